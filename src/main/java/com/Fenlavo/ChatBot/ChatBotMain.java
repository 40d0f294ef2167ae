package com.Fenlavo.ChatBot;

import com.Fenlavo.ChatBot.Commands.BroadcastCommand;
import com.Fenlavo.ChatBot.Commands.ChatBotCommand;
import com.Fenlavo.ChatBot.Commands.WhisperCommand;
import com.Fenlavo.ChatBot.Listeners.ChatBotChatListener;
import com.Fenlavo.ChatBot.Listeners.ChatBotLoginListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the state loaded from config.yml. The commands change the returned lists in place, and
 * saveConfig writes them back.
 */
public class ChatBotMain extends JavaPlugin {

	private String defaultColour;
	private String defaultPrefix;
	private String[] customColours;
	private String[] customPrefixes;
	private List<List<String>> customPlayers;
	private List<String> customGroups;
	private List<String> bannedWords;
	private boolean cancelMessage;
	private List<String> mutedPlayers;
	private boolean whisperEnabled;
	private boolean moderateWhispers;
	private boolean muteWhispers;
	private boolean moderate;
	private File configFile;
	
	public void onEnable() {
		if (!this.getDataFolder().exists()) { // If folder doesn't exist, create folder
			this.getLogger().info("No data folder found, creating it now.");
			this.getDataFolder().mkdirs();
		}
		
		// This local shadows the configFile field, so the field stays null until saveConfig sets
		// it.
		File configFile = new File(this.getDataFolder(), "config.yml");
		if (!configFile.exists()) { // If file doesn't exist create file
			this.getLogger().info("No config file, creating it now.");
			this.getLogger().info("Copying defaults for config.yml.");
			this.saveDefaultConfig();
		}
		
		this.getLogger().info("Loading configuration data...");
		
		customGroups = this.getConfig().getStringList("chat.groups");
		// customColours, customPrefixes and customPlayers run parallel to customGroups: index i in
		// each belongs to the same group name. A group with no colour or prefix key leaves null at
		// its index.
		customColours = new String[customGroups.size()];
		customPrefixes = new String[customGroups.size()];
		customPlayers = new ArrayList<List<String>>();
		int i = 0;
		for (String group : customGroups) { // Load in all the custom groups
			customColours[i] = this.getConfig().getString("chat.colours.ranks." + group);
			customPrefixes[i] = this.getConfig().getString("chat.prefixes.ranks." + group);
			customPlayers.add(this.getConfig().getStringList("chat.players.ranks." + group));
			i++;
		}
		
		// The default rank is never listed in chat.groups, so it is read here with fallbacks of
		// its own.
		defaultColour = this.getConfig().getString("chat.colours.ranks.default", "&f");
		defaultPrefix = this.getConfig().getString("chat.prefixes.ranks.default", "&8[&9Player&8]");
		bannedWords = this.getConfig().getStringList("chat.banned_words");
		cancelMessage = this.getConfig().getBoolean("chat.actions.cancel_message", false);
		mutedPlayers = this.getConfig().getStringList("chat.muted");
		whisperEnabled = this.getConfig().getBoolean("chat.actions.whisper", true);
		moderateWhispers = this.getConfig().getBoolean("chat.actions.moderate_whispers", true);
		muteWhispers = this.getConfig().getBoolean("chat.actions.mute_whispers", false);
		moderate = this.getConfig().getBoolean("chat.actions.moderate", true);
		
		// Registered only after every field is loaded, since the commands read them through the
		// getters.
		this.getServer().getPluginManager().registerEvents(new ChatBotChatListener(this), this);
		this.getServer().getPluginManager().registerEvents(new ChatBotLoginListener(this), this);
		this.getCommand("chatbot").setExecutor(new ChatBotCommand(this));
		this.getCommand("broadcast").setExecutor(new BroadcastCommand());
		this.getCommand("whisper").setExecutor(new WhisperCommand(this));
		getLogger().info("ChatBot Enabled.");
	}
	
	public void onDisable() {
		// Runs the overridden saveConfig, so mutes, rank changes and toggles made in game are
		// written to disk.
		this.saveConfig();
	}
	
	/**
	 * Gets the list of banned words.
	 * @return The list of banned words.
	 */
	public List<String> getBannedWords() {
		return bannedWords;
	}
	
	/**
	 * Gets the default chat colour.
	 * @return The default chat colour.
	 */
	public String getDefaultColour() {
		return defaultColour;
	}
	
	/**
	 * Gets the default prefix.
	 * @return The default prefix
	 */
	public String getDefaultPrefix() {
		return defaultPrefix;
	}
	
	/**
	 * Gets if the message should be canceled if a bad word is detected.
	 * @return If the message should be canceled.
	 */
	public boolean shouldCancelMessage() {
		return cancelMessage;
	}
	
	/**
	 * Gets the list of muted players.
	 * @return The list of muted players.
	 */
	public List<String> getMutedPlayers() {
		// Returns the live list. The mute and unmute commands change it directly, and saveConfig
		// persists it.
		return mutedPlayers;
	}
	
	/**
	 * Set if player can whisper.
	 * @param enable If whisper is enabled.
	 */
	public void setWhisperEnabled(boolean enable) {
		whisperEnabled = enable;
	}
	
	/**
	 * Gets if player can whisper.
	 * @return If whisper is enabled.
	 */
	public boolean isWhisperEnabled() {
		return whisperEnabled;
	}
	
	/**
	 * Gets if muted players should be blocked from whispering.
	 * @return If muted players are blocked from whispering.
	 */
	public boolean shouldMuteWhispers() {
		return muteWhispers;
	}
	
	/**
	 * Gets if whispers should be moderated.
	 * @return If whispers should be moderated.
	 */
	public boolean shouldModerateWhispers() {
		return moderateWhispers;
	}
	
	/**
	 * Gets the custom ranks colours.
	 * @return The custom ranks colours.
	 */
	public String[] getCustomColours() {
		return customColours;
	}
	
	/**
	 * Gets the custom ranks players.
	 * @return The custom ranks players.
	 */
	public List<List<String>> getCustomPlayers() {
		return customPlayers;
	}
	
	/**
	 * Gets the custom rank prefixes.
	 * @return The custom rank prefixes.
	 */
	public String[] getCustomPrefixes() {
		return customPrefixes;
	}
	
	/**
	 * Gets the custom rank names.
	 * @return The custom rank names.
	 */
	public List<String> getCustomGroups() {
		return customGroups;
	}
	
	/**
	 * Sets if message should be moderated.
	 * @param moderate If the message should be moderated.
	 */
	public void setModerate(boolean moderate) {
		this.moderate = moderate;
	}
	
	/**
	 * Gets if the message should be moderated.
	 * @return If the message should be moderated.
	 */
	public boolean shouldModerate() {
		return moderate;
	}
	
	/**
	 * Saves the current config to file.
	 */
	public void saveConfig() {
		// Only mutes, banned words, the whisper and moderate flags, and group members are written
		// back. Colours, prefixes and the other flags keep the values already in the config.
		this.getConfig().set("chat.muted", mutedPlayers);
		this.getConfig().set("chat.banned_words", bannedWords);
		this.getConfig().set("chat.actions.whisper", whisperEnabled);
		this.getConfig().set("chat.actions.moderate", moderate);
		// Relies on getCustomPlayers() being index-aligned with getCustomGroups().
		for (int i = 0; i < this.getCustomGroups().size(); i++) {
			this.getConfig().set("chat.players.ranks." + this.getCustomGroups().get(i), this.getCustomPlayers().get(i));
		}
		// Null on the first call, because onEnable used a local variable rather than this field.
		if (configFile == null)
	        configFile = new File(getDataFolder(), "config.yml");
		try {
			this.getConfig().save(configFile);
			this.getLogger().warning("Saved config file");
		} catch (IOException e) {
			this.getLogger().warning("Failed to save config file.");
		}
	}
}
