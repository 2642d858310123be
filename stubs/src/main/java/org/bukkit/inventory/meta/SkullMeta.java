// Stand-in for the Paper API type org.bukkit.inventory.meta.SkullMeta: the meta of a player head, carrying a profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    PlayerProfile getPlayerProfile();

    void setPlayerProfile(PlayerProfile profile);

    @Override
    SkullMeta clone();
}
