// Stand-in for the Paper API type com.destroystokyo.paper.profile.PlayerProfile: only the members the project calls (standin.paper.StandInPlayerProfile implements them).
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerProfile extends Cloneable {

    String getName();

    UUID getId();

    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);

    /** Has a name and an id. */
    boolean isComplete();

    /** Fills missing name/id (and, in the stand-in, properties) from the server's profile cache; true when complete afterwards. */
    boolean completeFromCache();

    /** A new, completed copy of this profile, computed off the calling thread. */
    CompletableFuture<PlayerProfile> update();

    PlayerProfile clone();
}
