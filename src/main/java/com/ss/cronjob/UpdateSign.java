package com.ss.cronjob;

import com.ss.utils.StatusSignUtils;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Cron Job for sign updates
 */
public class UpdateSign extends BukkitRunnable {

	private final JavaPlugin plugin;
	Logger log = Logger.getLogger("minecraft");
	
	/**
	 * Constructor
	 * @param plugin the status sign plugin instance
	 */
	public UpdateSign(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Runs on the main server thread at the period set in onEnable, and is first called as soon as
	 * the timer is scheduled. It refreshes every stored sign and logs a line on each run.
	 */
	public void run() {
		StatusSignUtils.updateSign(plugin);
		log.info("[Status Sign] All the status sign has been updated");
	}
}
