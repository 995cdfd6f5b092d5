package org.bukkit.block;

import org.bukkit.World;

/**
 * Stand-in for the state of a sign block: a copy of its lines until update(),
 * which cuts each line to 15 characters as the server does.
 */
public class Sign {

	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		this.lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public boolean update() {
		for (int i = 0; i < lines.length; i++) {
			block.lines[i] = lines[i].length() > 15 ? lines[i].substring(0, 15) : lines[i];
		}
		return true;
	}

	public World getWorld() {
		return block.getWorld();
	}

	public int getX() {
		return block.getX();
	}

	public int getY() {
		return block.getY();
	}

	public int getZ() {
		return block.getZ();
	}
}
