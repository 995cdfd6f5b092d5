package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for a block of the world: its material and, for a sign, its four lines.
 */
public class Block {

	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	String[] lines = {"", "", "", ""};

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	/** A new block: a sign placed this way is blank. */
	public void setType(Material type) {
		this.type = type;
		lines = new String[] {"", "", "", ""};
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.x, y + face.y, z + face.z);
	}

	/** @return a copy of the sign, written back by update() */
	public Sign getState() {
		return new Sign(this);
	}

	public boolean breakNaturally() {
		setType(Material.AIR);
		return true;
	}
}
