package org.bukkit.event;

/**
 * Stand-in for the order in which handlers are called, first to last.
 */
public enum EventPriority {
	NORMAL, HIGH
}
