package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for a player leaving: the player is still online during the event.
 */
public class PlayerQuitEvent extends PlayerEvent {

	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
