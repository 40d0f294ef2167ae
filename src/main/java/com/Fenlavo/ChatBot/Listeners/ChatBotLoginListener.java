/*
 * Checks each joining player against the plugin's muted-players list: a muted player holding the
 * exempt permission is removed from the list, while any other muted player is told of the mute.
 */
package com.Fenlavo.ChatBot.Listeners;

import com.Fenlavo.ChatBot.CBPermissions;
import com.Fenlavo.ChatBot.ChatBotMain;
import com.Fenlavo.ChatBot.ChatUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ChatBotLoginListener implements Listener {

	private ChatBotMain plugin;

	public ChatBotLoginListener(ChatBotMain plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (plugin.getMutedPlayers().contains(event.getPlayer().getName())) {
			if (event.getPlayer().hasPermission(CBPermissions.EXEMPT_PLAYER)) {
				// Removal uses the player's name, the same key the contains check above uses.
				plugin.getMutedPlayers().remove(event.getPlayer().getName());
			} else {
				ChatUtils.sendMessage(event.getPlayer(), "You have been muted from global chat.");
			}
		}
	}

}
