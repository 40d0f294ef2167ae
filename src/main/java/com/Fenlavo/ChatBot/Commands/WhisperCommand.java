package com.Fenlavo.ChatBot.Commands;

import com.Fenlavo.ChatBot.CBPermissions;
import com.Fenlavo.ChatBot.ChatBotMain;
import com.Fenlavo.ChatBot.ChatUtils;
import com.Fenlavo.ChatBot.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WhisperCommand implements CommandExecutor {

	private ChatBotMain plugin;
	
	public WhisperCommand(ChatBotMain plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getLabel().equals("whisper")) { // Should always be


			if (!sender.hasPermission(CBPermissions.MESSAGE_PLAYER)) {
				ChatUtils.sendNoPerm(sender, CBPermissions.MESSAGE_PLAYER);
				return true;
			}

			if (args.length == 0) { // Message with no arguments?
				ChatUtils.generateTitle(sender, "Help: /whisper");
				ChatUtils.prefixlessMessage(sender, "/whisper disable - Disables whispering");
				ChatUtils.prefixlessMessage(sender, "/whisper enable - Enables whispering");
				ChatUtils.prefixlessMessage(sender, "/whisper <username> <message> - Whisper to a player.");
				return true;
			}
			else if (args.length == 1) { // /whisper disable - /whisper enable
				if (args[0].equals("disable")) {
					if (!sender.hasPermission(CBPermissions.DISABLE_WHISPER)) {
						ChatUtils.sendNoPerm(sender, CBPermissions.DISABLE_WHISPER);
						return true;
					}
					plugin.setWhisperEnabled(false);
					ChatUtils.sendMessage(sender, "Whisper disabled, type /whisper enable to turn it on.");
					return true;
				}
				if (args[0].equals("enable")) {
					if (!sender.hasPermission(CBPermissions.ENABLE_WHISPER)) {
						ChatUtils.sendNoPerm(sender, CBPermissions.ENABLE_WHISPER);
						return true;
					}
					plugin.setWhisperEnabled(true);
					ChatUtils.sendMessage(sender, "Whisper enabled, type /whisper disable to turn it off.");
					return true;
				}
			}
			else { // Send the actual message.
				// Double check they have permission
				if (!sender.hasPermission(CBPermissions.MESSAGE_PLAYER)) {
					ChatUtils.sendNoPerm(sender, CBPermissions.MESSAGE_PLAYER);
					return true;
				}


				if (!plugin.isWhisperEnabled()) {
					ChatUtils.sendMessage(sender, "Whispering is currently disabled on this server."); // Not enabled? Sad times.
					return true;
				}

				if (args.length < 2) { // Must provide more arguments, end dialog.
					ChatUtils.sendMessage(sender, "You must provide more arguments!");
					return true;
				}

				String userToMessage = args[0]; // User we're messaging
				String message = "";
				int skipCount = 0;

				// The first argument is the recipient and is skipped. "/whisper Bob hi there"
				// gives "hi there " with a trailing space.
				for (String arg : args) { // Joins every argument after the username into the message
					if (skipCount == 0) {
						skipCount++;
					}
					else {
						message += arg + " ";
					}
				}

				// Only blocks muted senders when mute_whispers is on. The name must match the
				// muted entry exactly.
				if (plugin.getMutedPlayers().contains(sender.getName()) && plugin.shouldMuteWhispers()) { // Don't whisper if muted.
					ChatUtils.sendMessage(sender, "You are muted, you cannot whisper.");
					return true;
				}

				String correctedMessage = "";

				// Words are filtered only when global moderation and whisper moderation are both
				// on and the sender lacks the exempt node.
				if (plugin.shouldModerate()) {
					if (plugin.shouldModerateWhispers()) {
						if (!sender.hasPermission(CBPermissions.EXEMPT_PLAYER)) { // We must check for bad words.
							String createMessage = "";
							// Each space-separated word is compared whole against the banned list.
							for (String word : message.split(" ")) { // Replace each banned word with ****
								if (plugin.getBannedWords().contains(word)) {
									// With cancel_message on, the first banned word stops the
									// whole whisper and nothing is sent.
									if (!plugin.shouldCancelMessage()) {
										createMessage += "**** ";
									}
									else { // If we want to cancel message if banned word used.
										ChatUtils.sendBadMessage(sender, "You cannot use that word in your message.");
										return true; // Don't send the message
									}
								}
								else {
									createMessage += word + " "; // Add the word if good to output
								}
							}
							correctedMessage = ""; // corrected message

							// Moderated whispers are recased: "HELLO There " becomes "Hello there
							// ". The trailing space means any non-empty message is longer than one
							// character.
							if (createMessage.toCharArray().length > 1) { // Check to make sure that the message isn't like....1 character.
								correctedMessage = createMessage.substring(0, 1).toUpperCase() + createMessage.substring(1).toLowerCase();
							}
							else { // Tiny message
								correctedMessage = createMessage;
							}
						}
						else { // Exempt from banned words
							correctedMessage = message;
						}
					}
					else { // Not moderating whispers
						correctedMessage = message;
					}
				}
				else { // Not moderating chat
					correctedMessage = message;
				}

				Player messageTo = null; // Player object of who we're messaging

				try {
					// The recipient is resolved by UUID before the online check. A lookup failure
					// ends the command and logs a warning.
					messageTo = Bukkit.getPlayer(UUIDFetcher.getUUIDOf(userToMessage)); // Get them by UUID
				} catch (Exception e) {
					plugin.getLogger().warning("Error in retriving UUID for " + userToMessage);
					ChatUtils.sendBadMessage(sender, "Unable to get UUID for specified player.");
					return true; // We'll end here, can't find them.
				}

				if (messageTo != null && messageTo.isOnline()) { // Sanity check, they probably do exist
					// Colour codes are translated after moderation and recasing, so &C has already
					// become &c. Without the colour node the & text is sent as is.
					if (sender.hasPermission(CBPermissions.COLOUR_CHAT)) {
						correctedMessage = correctedMessage.replaceAll("&", "§");
					}
					ChatUtils.whisper(sender, messageTo, correctedMessage); // Whisper them and send them the man and their words.
					// The confirmation echoes the name as the sender typed it.
					ChatUtils.sendMessage(sender, "Sent the message to " + userToMessage);
					return true;
				}
				else { // They're not online
					ChatUtils.sendMessage(sender, userToMessage + " is not online.");
					return true;
				}

			}
		}

		return false;
	}
}
