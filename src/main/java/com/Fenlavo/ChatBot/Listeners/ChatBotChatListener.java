package com.Fenlavo.ChatBot.Listeners;

import com.Fenlavo.ChatBot.CBPermissions;
import com.Fenlavo.ChatBot.ChatBotMain;
import com.Fenlavo.ChatBot.ChatUtils;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatBotChatListener implements Listener{

	private ChatBotMain plugin;
	
	public ChatBotChatListener(ChatBotMain plugin){
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		
		// Check if muted
		if (plugin.getMutedPlayers().contains(event.getPlayer().getName())){
			ChatUtils.sendMessage(event.getPlayer(), "You have been muted, you cannot message global chat" + (plugin.shouldMuteWhispers() ? " and you cannot whisper." : "."));
			// Muted players are stopped before any formatting or filtering. The whisper setting
			// only changes the wording of the notice.
			event.setCancelled(true);
			return;
		}
		
		// Format setup
		Player player = event.getPlayer();
		String preUsername = ChatColor.DARK_GRAY + "[" + ChatColor.AQUA + player.getName() + ChatColor.DARK_GRAY + "]";
		String rank = plugin.getDefaultPrefix().replaceAll("&", "§");
		String colour = plugin.getDefaultColour().replaceAll("&", "§"); // Default, unless player is in list of special players.
		// Special player formatting setup
		int customIndex = 0;
		for (List<String> list : plugin.getCustomPlayers()){
			if (list.contains(player.getName())){
				// customIndex counts the lists checked so far. The first list naming the player
				// picks the prefix and colour at the same position in the two arrays.
				rank = plugin.getCustomPrefixes()[customIndex].replaceAll("&", "§");
				colour = plugin.getCustomColours()[customIndex].replaceAll("&", "§");
				break;
			}
			customIndex++;
		}
		
		String newMessage = "";
		
		// Check if moderation is enabled
		if(plugin.shouldModerate()){
			if(!player.hasPermission(CBPermissions.EXEMPT_PLAYER)){
				
				// Format the words and replace bad words
				String createMessage = "";
				// Words are split on single spaces and must match a banned entry exactly,
				// including case. If only "bad" is listed, "Bad" or "bad!" still passes.
				for (String word : event.getMessage().split(" ")){
					if (plugin.getBannedWords().contains(word)){
						if (plugin.shouldCancelMessage()){
							ChatUtils.sendBadMessage(player, "You cannot use that word in your message.");
							event.setCancelled(true);
							return;
						} else {
							createMessage += "**** "; // Replace the word with 4 asterisks.
						}
					} else {
						// Every kept or masked word gets a trailing space, so the built message
						// always ends with one: "hi there" becomes "hi there ".
						createMessage += word + " "; // If the word isn't bad, add the word to the message.
					}
				}
				
				// Capitalize the first letter of the message and lower case all the other letters.
				String correctedMessage = "";
				// A message of one character is left as is. Longer ones become, for example,
				// "HELLO World " to "Hello world ".
				if (createMessage.toCharArray().length > 1){
					correctedMessage = createMessage.substring(0, 1).toUpperCase() + createMessage.substring(1).toLowerCase();
				} else {
					correctedMessage = createMessage;
				}
				
				//Colour message
				newMessage = colour + correctedMessage;
				
			} else {
				
				// Exempt players skip the word filter, but the message is still capitalized.
				String correctedMessage = "";
				if (event.getMessage().toCharArray().length > 1){
					correctedMessage = event.getMessage().substring(0, 1).toUpperCase() + event.getMessage().substring(1).toLowerCase();
				} else {
					correctedMessage  = event.getMessage();
				}
				newMessage = colour + correctedMessage;
				
			}
			
		} else {
			
			//Colour message
			newMessage = colour + event.getMessage();
			
		}
		
		// If the player has permission to send coloured messages, they can do so if they type the correct colour code.
		if (event.getPlayer().hasPermission(CBPermissions.COLOUR_CHAT)){
			
			// Replace the ampersands (colour codes) within the message with the special character (colours the message).
			newMessage = newMessage.replaceAll("&", "§");
			
		}
		
		// Set the message and add the prefix and name.
		event.setMessage(newMessage);
		
		// The format is passed through String.format, so percent signs in the message are escaped.
		event.setFormat(rank + preUsername + " " + event.getMessage().replace("%", "%%"));
	}
	
}
