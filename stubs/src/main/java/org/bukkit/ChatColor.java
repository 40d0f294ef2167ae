package org.bukkit;

/**
 * Stand-in for the Bukkit API's chat colours: the ones the plug-in uses, each a section sign and its code.
 */
public enum ChatColor {
	GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
