package com.Fenlavo.ChatBot;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Looks a player's UUID up by name at the profile service. The system property chatbot.profiles
 * names another base address for the lookups.
 */
public class UUIDFetcher {

	private static final String PROFILE_URL = "https://api.mojang.com/users/profiles/minecraft/";

	/**
	 * Gets the UUID of a player.
	 * @param name The player's name.
	 * @return The player's UUID.
	 * @throws Exception If the name is unknown or the service fails.
	 */
	public static UUID getUUIDOf(String name) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("chatbot.profiles", PROFILE_URL) + name).openConnection();
		if (connection.getResponseCode() != 200) { // Unknown names get no profile
			throw new Exception("No profile found for " + name);
		}
		try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			// The id comes without dashes, 32 hex digits.
			String id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
			return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
		}
	}
}
