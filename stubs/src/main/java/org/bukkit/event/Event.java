package org.bukkit.event;

/**
 * Stand-in for a server event; the server skips its own part when a handler cancelled it.
 */
public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
