// Stand-in for the Paper API type org.bukkit.entity.Player: only the members the project calls (standin.paper.StandInPlayer implements them).
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {

    @Override
    String getName();

    boolean isOnline();

    PlayerProfile getPlayerProfile();

    void setPlayerProfile(PlayerProfile profile);
}
