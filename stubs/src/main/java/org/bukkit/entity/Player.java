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

    /** Resends the open inventory's contents to the client. */
    void updateInventory();

    /** Hides the entity from this player until every plugin that hid it shows it again. */
    void hideEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    void showEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    boolean canSee(Entity entity);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    /** Runs the command as this player; false when it failed or is unknown. */
    boolean performCommand(String command);

    void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message);
}
