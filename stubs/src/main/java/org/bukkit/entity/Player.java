package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for a player: what is sent to the player is printed with the player's name.
 */
public class Player extends OfflinePlayer {

	private final PrintStream out;

	public Player(String name, PrintStream out) {
		super(name);
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println("[" + getName() + "] " + message);
	}
}
