package org.bukkit;

/**
 * Stand-in for a player known to the server, online or not.
 */
public class OfflinePlayer {

	private final String name;
	protected long firstPlayed;
	protected long lastPlayed;
	protected boolean online;

	protected OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	/** @return when the player first joined, 0 if never */
	public long getFirstPlayed() {
		return firstPlayed;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}
}
