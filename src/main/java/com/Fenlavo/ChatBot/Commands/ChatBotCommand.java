package com.Fenlavo.ChatBot.Commands;

import com.Fenlavo.ChatBot.CBPermissions;
import com.Fenlavo.ChatBot.ChatBotMain;
import com.Fenlavo.ChatBot.ChatUtils;
import com.Fenlavo.ChatBot.UUIDFetcher;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /chatbot subcommands, chosen by argument count. Unmatched forms return false, so
 * Bukkit shows the command's usage.
 */
public class ChatBotCommand implements CommandExecutor {

	private ChatBotMain plugin;
	
	public ChatBotCommand(ChatBotMain plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getLabel().equals("chatbot")) {
			if (args.length == 0) { // Cannot just be /chatbot - Send info etc.
				ChatUtils.generateTitle(sender, "Help: /chatbot");
				ChatUtils.prefixlessMessage(sender, "/chatbot credits - Displays the description and author");
				ChatUtils.prefixlessMessage(sender, "/chatbot mute <player> - Mutes the specified player - Alias: /chatbot ignore <player>");
				ChatUtils.prefixlessMessage(sender, "/chatbot unmute <player> - Unmutes the specified player");
				ChatUtils.prefixlessMessage(sender, "/chatbot changerank <player> <rank> - Changes a player's rank.");
				return true;
			}
			if (args.length == 1) { // /chatbot credits - /chatbot help
				if (args[0].equals("help")) {
					ChatUtils.generateTitle(sender, "Help: /chatbot");
					ChatUtils.prefixlessMessage(sender, "/chatbot credits - Displays the description and author");
					ChatUtils.prefixlessMessage(sender, "/chatbot mute <player> - Mutes the specified player");
					ChatUtils.prefixlessMessage(sender, "/chatbot unmute <player> - Unmutes the specified player");
					ChatUtils.prefixlessMessage(sender, "/chatbot changerank <player> <rank> - Changes a player's rank.");
					return true;
				}
				else if (args[0].equals("credits")) {
					ChatUtils.sendMessage(sender, "Author: PluginDev");
					ChatUtils.sendMessage(sender, "Description:  " + plugin.getDescription().getDescription());
					return true;
				}
			}
			else if (args.length == 2) { // /chatbot mute <user> - /chatbot unmute <user>
				if (args[0].equals("mute") || args[0].equals("ignore")) { // Mute a player.
					// Check permissions
					if (!sender.hasPermission(CBPermissions.MUTE_PLAYER)) {
						ChatUtils.sendNoPerm(sender, CBPermissions.MUTE_PLAYER);
						return true;
					}
					
					// Check to see if user is already muted.
					if (plugin.getMutedPlayers().contains(args[1])) {
						ChatUtils.sendMessage(sender, "That player is already muted.");
						return true;
					}
					
					String mutedUser = args[1]; // The user we want to mute
					Player p = null;
					try {
						// If the lookup throws, p stays null and the mute goes ahead by name. The
						// exempt check therefore only applies to players who are found and online.
						p = Bukkit.getPlayer(UUIDFetcher.getUUIDOf(mutedUser)); // Are they online?
					} catch (Exception e) {  } // Lookup failed, mute by name anyway
					
					// Exempt players cannot be muted.
					if (p != null && p.isOnline() && p.hasPermission(CBPermissions.EXEMPT_PLAYER)) {
						ChatUtils.sendMessage(sender, "Unable to mute player, they are exempt from muting.");
						return true;
					}
					// Stores the name as typed, not a UUID. Whisper compares this entry with
					// sender.getName(), so the spelling and case must match.
					plugin.getMutedPlayers().add(mutedUser); // Muted!
					ChatUtils.sendMessage(sender, "Muted " + mutedUser + " from talking in global chat.");
					ChatUtils.broadcast(mutedUser + " has been muted from talking in global chat.");
					return true;
				}
				else if (args[0].equals("unmute")) { // Unmute someone
					// Check permissions
					if (!sender.hasPermission(CBPermissions.UNMUTE_PLAYER)) {
						ChatUtils.sendNoPerm(sender, CBPermissions.UNMUTE_PLAYER);
						return true;
					}
					
					// Are they muted?
					if (!plugin.getMutedPlayers().contains(args[1])) {
						ChatUtils.sendMessage(sender, "That player isn't muted.");
						return true;
					}
					
					String mutedUser = args[1]; // User to unmute
					// Removes the exact stored string. A name muted with different case cannot be
					// removed with another spelling.
					plugin.getMutedPlayers().remove(mutedUser); // Removed!
					ChatUtils.sendMessage(sender, "Unmuted " + mutedUser + ".");
					ChatUtils.broadcast(mutedUser + " has been unmuted.");
					return true;
				}
			}
			else if (args.length == 3) { // /chatbot changerank <user> <rank>
				if (args[0].equals("changerank")) {
					// Check perms
					if (!sender.hasPermission(CBPermissions.CHANGE_RANK_PLAYER)) {
						ChatUtils.sendNoPerm(sender, CBPermissions.CHANGE_RANK_PLAYER);
						return true;
					}
					
					String userToChange = args[1]; // User to change
					String rank = args[2]; // Rank to change to
					
					// Check to see if valid rank
					if (!plugin.getCustomGroups().contains(rank) && !rank.equals("default")) { // Rank doesn't exist.
						ChatUtils.sendMessage(sender, "Invalid rank, the valid ranks are: ");
						for (String item : plugin.getCustomGroups()) {
							ChatUtils.sendMessage(sender, item);
						}
						ChatUtils.sendMessage(sender, "default");
						return true;
					}
					
					// Get by UUID. If can't be found, error.
					Player toChange = null;
					try {
						// Unlike mute, a failed lookup here aborts the rank change.
						toChange = Bukkit.getPlayer(UUIDFetcher.getUUIDOf(userToChange));
					} catch (Exception e) {
						ChatUtils.sendMessage(sender, "Failed to get unique id of player, do they exist?");
						return true;
					}
					
					if (toChange != null && toChange.isOnline()) {
						// Remove them from all groups first, including the target one, to avoid duplicates.
						for (List<String> group : plugin.getCustomPlayers()) {
							if (group.contains(toChange.getName())) {
								group.remove(toChange.getName());
							}
						}
						
						// Gets the position of the rank
						int i = 0;
						for (String group : plugin.getCustomGroups()) {
							if (group.equals(rank)) {
								break;
							}
							i++;
						}
						
						// Set them to default
						if (rank.equals("default")) {
							ChatUtils.sendMessage(toChange, "Your group has been changed to default.");
							ChatUtils.sendMessage(sender, "Changed " + toChange.getName() + " group successfully");
							// Saves the changed lists to disk, then re-reads the file into
							// getConfig(). The fields loaded in onEnable are not refreshed.
							plugin.saveConfig();
							plugin.reloadConfig();
							return true;
						}
						
						// set the rank properly
						plugin.getCustomPlayers().get(i).add(toChange.getName());
						ChatUtils.sendMessage(toChange, "Your group has been changed to: " + rank);
						ChatUtils.sendMessage(sender, "Changed " + toChange.getName() + " group successfully.");
						plugin.saveConfig();
						plugin.reloadConfig();
						return true;
					}
					else { // player offline
						ChatUtils.sendMessage(sender, "That player is not online");
						return true;
					}
				}
			}
		}
		return false;
	}
}
