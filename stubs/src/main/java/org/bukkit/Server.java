package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API's server: what a plug-in asks of the program that runs it.
 */
public interface Server {

	PluginManager getPluginManager();

	/** The online player with this id, or null. */
	Player getPlayer(UUID id);

	/** Sends the line to every online player and the console. */
	void broadcastMessage(String message);
}
