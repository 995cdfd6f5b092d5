package org.bukkit;

/**
 * Stand-in for Bukkit's block materials: the signs and what the stand-in world needs.
 */
public enum Material {
	AIR, STONE, SIGN, SIGN_POST, WALL_SIGN
}
