package com.ss.listener;

import com.ss.statussign.StatusSign;
import com.ss.utils.GeneralUtils;
import com.ss.utils.StatusSignUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener for sign actions
 */
public class SignsListener implements Listener{

	Logger log = Logger.getLogger("minecraft");
	StatusSign plugin;
	
	//Default sign label
	private static final String STATUSSIGN_LABEL = "STATUS";
	
	/**
	 * Constructor
	 * @param statusSign 	the plugin object
	 */
	public SignsListener(StatusSign statusSign) {
		this.plugin = statusSign;
	}
	
	/**
	 * Listens to sign place events
	 * @param event the bukkit event
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onSignPlace(SignChangeEvent event) {
		
		Block block = event.getBlock();
		Player player = event.getPlayer();
		String[] lines = event.getLines();
		
		//The four lines should be available
		if (lines != null && lines.length == 4) {
			
			String lineOne = GeneralUtils.getSafeString(lines[0]);
			String lineTwo = GeneralUtils.getSafeString(lines[1]);
			
			//Get the custom tag (if available)
			String customTag = GeneralUtils.getSafeString(
					plugin.getConfig().getString(
					StatusSignUtils.CONFIG_OPTIONS_CONFIGURATION_CUSTOMTAG));
			
			//If custom tag is null (not found), it is put to the default tag
			if (customTag.isEmpty()) {
				customTag = STATUSSIGN_LABEL;
			}
			
			//Should have the status label
			if (lineOne.equalsIgnoreCase("[" + customTag + "]")) {
				
				//Check create permissions
				if (!GeneralUtils.hasPermission(plugin, player, StatusSignUtils.PERM_CREATE)) {
					//Break the block
					block.breakNaturally();
					
					// The block is broken first so the sign item drops, then the event is
					// cancelled so the sign text is not applied.
					event.setCancelled(true);
					return;
				}
				
				//Get player: accepting uncompleted names
				OfflinePlayer signPlayer = null;
				// Names of 14 characters or fewer are looked up exactly as typed. Longer text goes
				// to getPlayerWithLongName, which may return null; the null check below handles
				// that.
				if (lineTwo.length() <= 14) {
					signPlayer = plugin.getServer().getOfflinePlayer(lineTwo);
				}
				else {
					//Partial Name: try to guess the full name
					signPlayer = StatusSignUtils.getPlayerWithLongName(plugin, lineTwo);
				}
				
				//Player should have been played on this server in the past (should have an entry in the users data)
				if (signPlayer != null && signPlayer.getFirstPlayed() != 0) {
					StringBuilder sb = new StringBuilder();
					// The location key is "world,x,y,z", for example "world,10,64,-3".
					sb.append(block.getWorld().getName()).append(",");
					sb.append(block.getX()).append(",");
					sb.append(block.getY()).append(",");
					sb.append(block.getZ());
					
					//Add sign to list
					boolean success = StatusSignUtils.managePlayerFile(plugin, signPlayer.getName(), sb.toString(), true);
					
					if (success) {
						//Sign management
						Sign sign = StatusSignUtils.manageSign(plugin, (Sign)event.getBlock().getState(), signPlayer, signPlayer.isOnline());
						
						//Set sign info
						event.setLine(0, sign.getLine(0));
						event.setLine(1, sign.getLine(1));
						event.setLine(2, sign.getLine(2));
						event.setLine(3, sign.getLine(3));
						
						//success message
						GeneralUtils.sendMessage(player, ChatColor.GREEN, "The sign has been added successfully");
					}
					else {
						//error occurs: the sign is not created
						
						//Break the block
						block.breakNaturally();
						
						//Error message
						GeneralUtils.sendMessage(player, ChatColor.RED, "An error has occurred while writing to file");
						
						event.setCancelled(true);
					}
				}
				else {
					//Invalid name
					
					//Break the block
					block.breakNaturally();
					
					//Error message
					GeneralUtils.sendMessage(player, ChatColor.RED, 
							"The second line should contain the name of a player " +
							"who has played on the server");
					
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Listens to sign break events
	 * @param event the bukkit event
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onSignBreak(BlockBreakEvent event) {
		
		Block block = event.getBlock();
		
		// A non-sign block may hold status signs attached to its four sides or its top. DOWN is
		// not checked.
		if (!GeneralUtils.isBlockSign(block)) {
			
			//not a sign. Check the adjacent blocks
			
			List<Sign> signs = new ArrayList<Sign>();
			
			//The blocks to check (sign coming from them should still be removed)
			Block[] blocks = {
				block.getRelative(BlockFace.NORTH),
				block.getRelative(BlockFace.SOUTH),
				block.getRelative(BlockFace.EAST),
				block.getRelative(BlockFace.WEST),
				block.getRelative(BlockFace.UP)};
			
			//Check sign existence from adjacent blocks
			for (Block blockItem : blocks) {
				if (GeneralUtils.isBlockSign(blockItem)) {
					
					//check status sign
					Sign sign = (Sign) blockItem.getState();
					if (StatusSignUtils.isStatusSign(plugin, sign)) {
						signs.add(sign);
					}
				}
			}
			
			//one or more status sign is found
			if (!signs.isEmpty()) {
				
				//Check break permissions
				if (!GeneralUtils.hasPermission(plugin, event.getPlayer(), StatusSignUtils.PERM_REMOVE)) {
					// Cancelling the break keeps the supporting block, so the attached status
					// signs stay too.
					event.setCancelled(true);
					return;
				}
				
				boolean success = false;
				
				//clean all the found signs (the last result decides the message)
				for (Sign sign : signs) {
					// Each sign is removed from its file even when an earlier removal fails.
					success = StatusSignUtils.removeSignFromFile(plugin, event, sign);
				}
				
				if (success) {
					//status sign found
					GeneralUtils.sendMessage(event.getPlayer(), ChatColor.GREEN, "The sign has been removed successfully");
				}
			}
		}
		else {
			//block sign
			
			Sign sign = (Sign) block.getState();
			
			if (StatusSignUtils.isStatusSign(plugin, sign)) {
				
				//Check break permissions
				if (!GeneralUtils.hasPermission(plugin, event.getPlayer(), StatusSignUtils.PERM_REMOVE)) {
					
					event.setCancelled(true);
					return;
				}
				
				//remove this sign from file
				boolean success = StatusSignUtils.removeSignFromFile(plugin, event, sign);
				
				if (success) {
					//status sign found
					GeneralUtils.sendMessage(event.getPlayer(), ChatColor.GREEN, "The sign has been removed successfully");
				}
			}
		}
	}
	
	/**
	 * Listens to entity explode events
	 * @param event the bukkit event
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onSignExplosion(EntityExplodeEvent event) {
		
		// A status sign on or beside any exploded block cancels the whole explosion, not just that
		// block.
		List<Block> blocks = event.blockList();
		
		for (Block block : blocks) {
			
			if (!GeneralUtils.isBlockSign(block)) {
				
				//not a sign. Check the adjacent blocks
				
				//The blocks to check (signs attached to them would be destroyed too)
				Block[] blocksFace = {
					block.getRelative(BlockFace.NORTH),
					block.getRelative(BlockFace.SOUTH),
					block.getRelative(BlockFace.EAST),
					block.getRelative(BlockFace.WEST),
					block.getRelative(BlockFace.UP)};
				
				//Sign removed due to adjacent block explosion. Cancel explosion to keep signs safe
				for (Block blockItem : blocksFace) {
					if (GeneralUtils.isBlockSign(blockItem)) {
						
						//check status sign
						Sign sign = (Sign) blockItem.getState();
						if (StatusSignUtils.isStatusSign(plugin, sign)) {
							
							event.setCancelled(true);
							// This only leaves the inner face loop. The outer loop still goes on
							// through the remaining blocks, although the event is already
							// cancelled.
							break;
						}
					}
				}
			}
			else {
				//block sign
				
				Sign sign = (Sign) block.getState();
				
				if (StatusSignUtils.isStatusSign(plugin, sign)) {
					event.setCancelled(true);
					// Here the break leaves the outer loop, so the remaining blocks are not
					// checked.
					break;
				}
			}
		}
	}
	
	/**
	 * Listens to actions when a player joins
	 * @param event the bukkit event
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerlogin(PlayerJoinEvent event) {
		//update all players status signs
		StatusSignUtils.updateAllPlayerSigns(plugin, event.getPlayer(), true);
	}
	
	/**
	 * Listens to actions when a player Leaves
	 * @param event the bukkit event
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerLogout(PlayerQuitEvent event) {
		//update all players status signs
		StatusSignUtils.updateAllPlayerSigns(plugin, event.getPlayer(), false);
	}
}
