package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's console sender.
 */
public interface ConsoleCommandSender extends CommandSender {
}
