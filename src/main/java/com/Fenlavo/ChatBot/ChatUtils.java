/*
 * Static helpers that format chat lines with Bukkit colour codes and send them to one sender, one
 * player, or every online player through Bukkit.broadcastMessage. Most start with PREFIX, a dark
 * grey "[ChatBot]" tag; the two whisper helpers do not. The only shared state is that constant.
 */
package com.Fenlavo.ChatBot;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class ChatUtils {

	/**
	 * PREFIX ends in grey, so text appended after it shows grey unless the caller adds its own
	 * colour, as sendBadMessage does with red.
	 */
	public static final String PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.BLUE + "ChatBot" + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY;

	public static void whisperMessage(String from, Player to, String message) {
		to.sendMessage(ChatColor.GRAY + from + " whispers: " + message);
	}

	public static void generateTitle(CommandSender to, String mainText) {
		to.sendMessage(ChatColor.BLUE + "//--------------| " + ChatColor.RED + mainText + ChatColor.BLUE + " |--------------\\");
	}
	
	public static void prefixlessMessage(CommandSender to, String message) {
		to.sendMessage(ChatColor.BLUE + message);
	}

	public static void sendMessage(CommandSender to, String message) {
		to.sendMessage(PREFIX + " " + message);
	}

	public static void whisper(CommandSender from, Player to, String message) {
		// Only the recipient sees this line; the sender's name comes from getName(), so the
		// console can whisper as well.
		to.sendMessage(ChatColor.BLUE + from.getName() + " --> " + to.getName() + ": " + ChatColor.GRAY + message);
	}
	
	public static void broadcast(String message) {
		// The "[Broadcast]" tag follows PREFIX with no space between them, and the message text is
		// green.
		Bukkit.broadcastMessage(PREFIX + ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Broadcast" + ChatColor.DARK_GRAY + "] " + ChatColor.GREEN + message);
	}
	
	public static void sendBadMessage(CommandSender sender, String message) {
		sender.sendMessage(PREFIX +  " " + ChatColor.RED + message);
	}

	public static void sendNoPerm(CommandSender to, String perm) {
		// The node shows in red, then the colour switches back to grey for the rest of the line.
		to.sendMessage(PREFIX + " " + "You must have the permission '" + ChatColor.RED + perm + ChatColor.GRAY + "' to perform this command.");
	}
	
	public static void sendMBP(ConsoleCommandSender sender, String perm) {
		sender.sendMessage(PREFIX + " " + ChatColor.RED + "You must be a player to perform this command!");
	}
}
