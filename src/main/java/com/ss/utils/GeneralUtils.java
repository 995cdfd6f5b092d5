package com.ss.utils;

import com.ss.statussign.StatusSign;

import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Helpers shared by the Status Sign commands and listeners for messaging, sign detection and
 * permission checks.
 */
public class GeneralUtils
{
    static Logger log = Logger.getLogger("minecraft");
    
    /**
     * Will return a safe string, if null will return an empty one
     * @param param
     * @return
     */
    public static String getSafeString(String param)
    {
        String value = "";
        if (param != null)
        {
            value = param;
        }
        return value;
    }
    
    /**
     * Will send a nice message to the player
     * @param player
     */
    public static void sendMessage(Player player, ChatColor color, String message)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ChatColor.GOLD);
        sb.append("[Status Sign] ");
        if (color != null)
        {
            sb.append(color);
        }
        sb.append(message);
        player.sendMessage(sb.toString());
    }
    
    /**
     * Will return an union of all sign blocks : ex : Sign On Post, Sign on wall etc.
     * @param block
     * @return True if the block is a sign
     */
    public static boolean isBlockSign(Block block)
    {
        boolean isSign = false;
        
        if (block != null)
        {
            Material material = block.getType();
            if (material == Material.WALL_SIGN ||
                    material == Material.SIGN ||
                    material == Material.SIGN_POST)
            {
                isSign = true;
            }
        }
        return isSign;
    }
    
    /**
     * Will return true if the permissions plugin says that the player has the permission.
     * @param player
     * @param permissionStr the permission to check
     * @return
     */
    public static boolean hasPermission(StatusSign plugin, Player player, String permissionStr)
    {
        boolean hasPerm = false;
        Permission permission = plugin.permission;
        if (permission != null)
        {
            if (permission.has(player, permissionStr))
            {
                hasPerm = true;
            }
        }
        else // If there is no permissions plugin, default allow
        {
            hasPerm = true;
        }
        
        if (!hasPerm)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(ChatColor.GOLD).append("[Status Sign] ");
            sb.append(ChatColor.RED).append("You don't have enough permissions to do that");
            player.sendMessage(sb.toString());
        }
        
        return hasPerm;
    }
}
