// Stand-in for the Paper API type org.bukkit.command.CommandSender: who runs a command; an adventure Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    String getName();

    Server getServer();

    boolean isOp();

    boolean hasPermission(String name);
}
