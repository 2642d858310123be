// Stand-in for the Velocity API type com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier: a "namespace:name" channel.
package com.velocitypowered.api.proxy.messages;

import java.util.regex.Pattern;

public final class MinecraftChannelIdentifier implements ChannelIdentifier {

    private static final Pattern VALID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    private final String id;

    private MinecraftChannelIdentifier(String id) {
        this.id = id;
    }

    /** Parses "namespace:name" (lower case letters, digits, {@code _ . -}, and {@code /} in the name). */
    public static MinecraftChannelIdentifier from(String identifier) {
        if (identifier == null || !VALID.matcher(identifier).matches()) {
            throw new IllegalArgumentException("Invalid channel identifier: " + identifier);
        }
        return new MinecraftChannelIdentifier(identifier);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MinecraftChannelIdentifier that && that.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Velocity's toString appends " (modern)" after the id, while this stub returns the bare id,
     * as getId does.
     */
    @Override
    public String toString() {
        return id;
    }
}
