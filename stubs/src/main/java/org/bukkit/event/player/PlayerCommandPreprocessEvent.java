package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a command line typed by a player; unless cancelled, the server answers "Unknown command".
 */
public class PlayerCommandPreprocessEvent extends PlayerEvent {

	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
