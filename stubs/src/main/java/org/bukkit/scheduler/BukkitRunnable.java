package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a task that the server's scheduler runs on its main thread.
 */
public abstract class BukkitRunnable implements Runnable {

	/** Runs the task after delay ticks, then every period ticks (20 ticks a second). */
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		plugin.getServer().schedule(this, delay, period);
	}
}
