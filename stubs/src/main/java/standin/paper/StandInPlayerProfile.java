// Stand-in runtime (Paper server): a PlayerProfile completed from the stand-in server's profile cache (joined players and added profiles; no network).
package standin.paper;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class StandInPlayerProfile implements PlayerProfile {

    private UUID id;
    private String name;
    private Map<String, ProfileProperty> properties = new LinkedHashMap<>();
    /** Finds a known profile by id or name; set by the server that made this profile. */
    private final Function<StandInPlayerProfile, PlayerProfile> cache;

    public StandInPlayerProfile(UUID id, String name, Function<StandInPlayerProfile, PlayerProfile> cache) {
        if (id == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID can not both be blank");
        }
        this.id = id;
        this.name = name;
        this.cache = cache;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        // Returns an unmodifiable snapshot, so adding to or removing from the returned set throws
        // UnsupportedOperationException, while Paper documents the set of a profile's properties
        // as mutable.
        return Set.copyOf(properties.values());
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public boolean isComplete() {
        return id != null && name != null && !name.isBlank();
    }

    @Override
    public boolean completeFromCache() {
        fill();
        return isComplete();
    }

    /** Copies the missing id, name and properties from the profile the server knows (the stand-in has no network lookup). */
    private void fill() {
        PlayerProfile known = cache == null ? null : cache.apply(this);
        if (known == null) {
            return;
        }
        if (id == null) {
            id = known.getId();
        }
        if (name == null) {
            name = known.getName();
        }
        known.getProperties().forEach(property -> properties.putIfAbsent(property.getName(), property));
    }

    @Override
    public CompletableFuture<PlayerProfile> update() {
        return CompletableFuture.supplyAsync(() -> {
            StandInPlayerProfile copy = clone();
            copy.fill();
            return copy;
        });
    }

    @Override
    public StandInPlayerProfile clone() {
        try {
            StandInPlayerProfile copy = (StandInPlayerProfile) super.clone();
            copy.properties = new LinkedHashMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInPlayerProfile other && Objects.equals(id, other.id)
                && Objects.equals(name, other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, properties);
    }

    @Override
    public String toString() {
        return "StandInPlayerProfile{id=" + id + ", name=" + name + ", properties=" + properties.keySet() + "}";
    }
}
