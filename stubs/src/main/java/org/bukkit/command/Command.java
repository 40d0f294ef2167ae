package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's command: a name registered in plugin.yml.
 */
public class Command {

	private final String label;

	protected Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
