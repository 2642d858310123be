// Stand-in for the Paper API type org.bukkit.command.ConsoleCommandSender: the server console; what it is sent is printed to the log.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
