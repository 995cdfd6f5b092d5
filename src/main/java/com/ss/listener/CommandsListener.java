/*
 * Intercepts typed commands before the server handles them and matches the whole message, ignoring
 * case, against two commands and their short forms. After a permission check through GeneralUtils,
 * one command cleans the stored sign lists and the other refreshes every status sign, both via
 * StatusSignUtils. Every matched command is cancelled, whether the permission check fails or the
 * action runs.
 */
package com.ss.listener;

import com.ss.statussign.StatusSign;
import com.ss.utils.GeneralUtils;
import com.ss.utils.StatusSignUtils;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Listener for user commands
 */
public class CommandsListener implements Listener{

	Logger log = Logger.getLogger("minecraft");
	StatusSign plugin;
	
	//Commands
	private static final String COMMAND_CLEANSTATUSSIGN = "/cleanStatusSign";
	private static final String COMMAND_CLEANSTATUSSIGN_ABR = "/css";
	private static final String COMMAND_UPDATESIGN = "/updateSign";
	private static final String COMMAND_UPDATESIGN_ABR = "/us";
	
	/**
	 * Constructor
	 * @param statusSign 	the plugin object
	 */
	public CommandsListener(StatusSign statusSign) {
		this.plugin = statusSign;
	}
	
	/**
	 * Listens to player commands
	 * @param event the bukkit command event
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		
		if (event == null) {
			return;
		}
		
		// The whole message is compared, so a command followed by arguments, such as "/us now",
		// matches nothing and passes through untouched.
		String command = GeneralUtils.getSafeString(event.getMessage());
		
		if (command.equalsIgnoreCase(COMMAND_CLEANSTATUSSIGN) || command.equalsIgnoreCase(COMMAND_CLEANSTATUSSIGN_ABR)) {
			//clear status sign data
			
			if (!GeneralUtils.hasPermission(plugin, event.getPlayer(), StatusSignUtils.PERM_CLEANUP)) {
				// Cancelled even when denied, so the command is not passed on to the server's own
				// command handling.
				event.setCancelled(true);
				return;
			}
			
			StatusSignUtils.cleanSignsList(plugin);
			GeneralUtils.sendMessage(event.getPlayer(), ChatColor.GREEN, "All the status sign files has been reviewed");
			event.setCancelled(true);
		}
		else if (command.equalsIgnoreCase(COMMAND_UPDATESIGN) || command.equalsIgnoreCase(COMMAND_UPDATESIGN_ABR)) {
			//update status sign
			
			if (!GeneralUtils.hasPermission(plugin, event.getPlayer(), StatusSignUtils.PERM_UPDATESIGN)) {
				event.setCancelled(true);
				return;
			}
			
			// Runs the same refresh as the scheduled UpdateSign task, but immediately.
			StatusSignUtils.updateSign(plugin);
			GeneralUtils.sendMessage(event.getPlayer(), ChatColor.GREEN, "The status sign has been updated");
			event.setCancelled(true);
		}
	}
}
