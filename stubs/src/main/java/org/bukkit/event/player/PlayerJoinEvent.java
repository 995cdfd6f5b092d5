package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a player joining: the player is online already.
 */
public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
