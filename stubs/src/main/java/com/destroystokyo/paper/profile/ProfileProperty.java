// Stand-in for the Paper API type com.destroystokyo.paper.profile.ProfileProperty: one signed profile property (e.g. "textures").
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {

    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }

    public ProfileProperty(String name, String value, String signature) {
        this.name = Objects.requireNonNull(name, "ProfileProperty name can not be null");
        this.value = Objects.requireNonNull(value, "ProfileProperty value can not be null");
        // Paper's constructor also rejects an over-long name, value or signature, while this stub
        // checks only that name and value are not null.
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProfileProperty other && name.equals(other.name) && value.equals(other.value)
                && Objects.equals(signature, other.signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, signature);
    }
}
