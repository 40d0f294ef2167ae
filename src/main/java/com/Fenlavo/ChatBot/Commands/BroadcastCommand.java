/*
 * Handles /broadcast: checks the permission and shows help when there are no arguments. Otherwise
 * it joins the arguments, turns & into § colour codes, and broadcasts the result.
 */
package com.Fenlavo.ChatBot.Commands;

import com.Fenlavo.ChatBot.CBPermissions;
import com.Fenlavo.ChatBot.ChatUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BroadcastCommand implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		if (command.getLabel().equals("broadcast")) {
			
			// Check permissions
			if (!sender.hasPermission(CBPermissions.BROADCAST_MESSAGE)) {
				ChatUtils.sendNoPerm(sender, CBPermissions.BROADCAST_MESSAGE);
				// Returning true on denial stops Bukkit from also printing the command's usage
				// text.
				return true;
			}
			
			// If they haven't specified a message.
			if (args.length == 0) {
				ChatUtils.generateTitle(sender, "Help: /broadcast");
				ChatUtils.prefixlessMessage(sender, "/broadcast <message> - Broadcasts a message to global chat.");
				return true;
			}
			
			String message = "";
			
			// writes out the message
			for (String arg : args) {
				// Each argument is followed by a space, so "hi all" becomes "hi all " with a
				// trailing space.
				message += arg + " ";
			}
			
			// Every ampersand becomes §, so "&aHi" renders green.
			message = message.replaceAll("&", "§");
			// broadcast it
			ChatUtils.broadcast(message);
			return true;
		}
		
		return false;
	}
}
