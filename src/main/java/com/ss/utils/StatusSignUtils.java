/*
 * Records which signs belong to which player in per-player files under the plugin's "players"
 * folder, and redraws those signs to show online or offline status. managePlayerFile writes or
 * deletes a player file. isStatusSign and removeSignFromFile find a sign's file by reading its
 * first line as the player name, then search its "world,x,y,z" lines. cleanSignsList drops entries
 * whose block is no longer a sign. updateSign walks all offline players into updateAllPlayerSigns,
 * which calls manageSign for each stored location. The lookups strip two characters from the
 * sign's first line, and that relies on manageSign writing the color code in front of the name.
 */
package com.ss.utils;

import com.ss.statussign.StatusSign;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Sign;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;

public class StatusSignUtils
{
    /**
     * Shared logger, used by manageSign to report a color name in the config that does not match
     * any ChatColor.
     */
    static Logger log = Logger.getLogger("minecraft");
    
    // All Permissions
    public static final String PERM_CREATE = "statussign.create";
    /**
     * Permission node strings kept next to the config keys so that all plugin identifiers sit in
     * one place.
     */
    public static final String PERM_REMOVE = "statussign.remove";
    public static final String PERM_CLEANUP = "statussign.cleanup";
    public static final String PERM_UPDATESIGN = "statussign.updatesign";
    // All Configs
    public static final String OPTIONS_OFFLINE_TIMESTAMP = "timestamp";
    /**
     * Accepted values of the options.configuration.offline key: manageSign compares liveDelay
     * ignoring case, and treats any other value, timestamp included, as the timestamp mode.
     */
    public static final String OPTIONS_OFFLINE_LIVEDELAY = "liveDelay";
    
    /**
     * Config paths. manageSign reads its string keys through getSafeString, so a missing key
     * becomes empty and the built-in defaults ("Online", "Offline", "since", "hour", "day",
     * GREEN/RED) take over.
     */
    public static final String CONFIG_PERMISSIONS = "permissions.enabled";
    public static final String CONFIG_MESSAGES_TRANSLATION_ONLINE = "messages.translation.online";
    public static final String CONFIG_MESSAGES_TRANSLATION_OFFLINE = "messages.translation.offline";
    public static final String CONFIG_MESSAGES_TRANSLATION_SINCE = "messages.translation.since";
    public static final String CONFIG_MESSAGES_TRANSLATION_DAY = "messages.translation.day";
    public static final String CONFIG_MESSAGES_TRANSLATION_HOUR = "messages.translation.hour";
    public static final String CONFIG_MESSAGES_TRANSLATION_LASTHOUR = "messages.translation.lasthour";
    public static final String CONFIG_OPTIONS_COLOR_ONLINE = "options.color.online";
    public static final String CONFIG_OPTIONS_COLOR_OFFLINE = "options.color.offline";
    public static final String CONFIG_OPTIONS_CONFIGURATION_OFFLINE = "options.configuration.offline";
    public static final String CONFIG_OPTIONS_CONFIGURATION_TIMESTAMP_FORMAT = "options.configuration.timestampFormat";
    public static final String CONFIG_OPTIONS_CONFIGURATION_REFRESHDELAY = "options.configuration.refreshDelay";
    public static final String CONFIG_OPTIONS_CONFIGURATION_OFFLINEPLURIAL = "options.configuration.offlinePlurial";
    public static final String CONFIG_OPTIONS_CONFIGURATION_CUSTOMTAG = "options.configuration.customTag";
    
    /**
     * Will manage files in system : create, write and delete.
     * @param plugin
     * @param playerName
     * @param value - Empty to delete the file, otherwise will have its right
     * @param append - Only set to true if append is enabled
     * @return If edit/create/delete is a success
     */
    public static boolean managePlayerFile(Plugin plugin, String playerName, String value, boolean append)
    {
        // Becomes false only when an IOException is thrown or the folder check rejects the path;
        // the results of mkdir, createNewFile and delete do not affect it.
        boolean success = true;
        
        try
        {
            // Ensure the players directory exists
            File dataFolder = new File(plugin.getDataFolder().getCanonicalPath() + "/players/");
            // The players folder is created on first use, so the file below always gets a parent
            // directory to live in.
            if (!dataFolder.exists())
            {
                dataFolder.mkdir();
            }
            
            // The file is the player name plus ".yml", for example "Steve" gives
            // players/Steve.yml. The name may come from sign text, so the canonical-path check
            // that follows must pass before anything is created or deleted.
            File saveTo = new File(dataFolder, playerName + ".yml");
            if (!isInPlayersFolder(plugin, saveTo))
            {
                return false;
            }
            // value must be non-null, because isEmpty is called on it. A non-empty value creates a
            // missing file, and an empty value deletes an existing one.
            if (!saveTo.exists() && value.isEmpty() == false)
            {
                saveTo.createNewFile();
            }
            else if (saveTo.exists() && value.isEmpty() == true)
            {
                // After a delete the write block below is skipped, so the file stays gone.
                // removeSignFromFile and cleanSignsList depend on this when the last entry of a
                // player is removed.
                saveTo.delete();
            }
            
            if (value.isEmpty() == false)
            {
                // With append true, the value is added as a new last line. With false, the whole
                // file is replaced. println ends the value with a line separator, so each appended
                // entry lands on its own line.
                FileWriter fw = new FileWriter(saveTo, append);
                PrintWriter pw = new PrintWriter(fw);
                pw.println(value);
                pw.flush();
                pw.close();
            }
        }
        catch (IOException e)
        {
            success = false;
        }
        
        return success;
    }
    
    /**
     * Checks that the given file lies directly within the plugin's players folder
     * @param plugin
     * @param file
     * @return True if the file resolves inside the players folder
     */
    private static boolean isInPlayersFolder(Plugin plugin, File file) throws IOException
    {
        // Both paths are canonicalized, so "..", "." and links are resolved before comparing. The
        // separator is added to the prefix so that a sibling folder such as "players2", or the
        // players folder itself, does not count as inside.
        String folder = new File(plugin.getDataFolder().getCanonicalPath(), "players").getCanonicalPath();
        return file.getCanonicalPath().startsWith(folder + File.separator);
    }
    
    /**
     * Will update all the signs of the player
     * @param plugin
     * @param player
     * @param online
     */
    public static void updateAllPlayerSigns(Plugin plugin, OfflinePlayer player, boolean online)
    {
        // The BufferedReader only wraps fr, so the finally block closes fr alone.
        BufferedReader br = null;
        FileReader fr = null;
        
        try
        {
            // Same location that managePlayerFile writes to, keyed by the player's current name.
            File playerFile = new File(plugin.getDataFolder().getCanonicalPath() + "/players/", player.getName() + ".yml");
            if (playerFile != null && playerFile.exists())
            {
                // Each line is "world,x,y,z"
                fr = new FileReader(playerFile);
                br = new BufferedReader(fr);
                String line = "";
                while ((line = br.readLine()) != null)
                {
                    String[] values = line.split(",");
                    // Lines that do not split into exactly four parts are skipped, such as blank
                    // lines.
                    if (values.length == 4)
                    {
                        // getWorld returns null for a world that is not loaded or does not exist.
                        // The next line checks this before touching the block.
                        Location nloc = new Location(plugin.getServer().getWorld(values[0]),Double.valueOf(values[1]) , Double.valueOf(values[2]), Double.valueOf(values[3]));
                        if (nloc.getWorld() != null && GeneralUtils.isBlockSign(nloc.getBlock()))
                        {
                            // manageSign edits a BlockState snapshot. update() writes the new text
                            // back to the block in the world, and without it nothing changes for
                            // players.
                            Sign sign = manageSign(plugin, (Sign)nloc.getBlock().getState(), player, online);
                            sign.update();
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (fr != null)
                {
                    fr.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * Will update the player name sign with new informations
     * @param sign
     * @param signPlayer
     */
    public static Sign manageSign(Plugin plugin, Sign sign, OfflinePlayer signPlayer, boolean online)
    {
        String playerName = signPlayer.getName();
        if (online)
        {
            // An empty translation falls back to "Online" when line two is written below.
            String onlineMsg = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_ONLINE));
            String color = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_OPTIONS_COLOR_ONLINE));
            ChatColor chatColor = null;
            try
            {
                // The config value is uppercased to match the enum constant, for example
                // "dark_green" becomes DARK_GREEN. An unknown or empty name throws
                // IllegalArgumentException, gets logged, and leaves chatColor null, so GREEN is
                // used.
                chatColor = ChatColor.valueOf(color.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                log.info("The entered online color is invalid : " + color);
            }
            if (chatColor == null)
            {
                chatColor = ChatColor.GREEN;
            }
            
            // First line - Player name
            sign.setLine(0, chatColor + playerName);
            // Second line - custom or default : Online
            if (!onlineMsg.isEmpty())
            {
                // ChatColor's string form is a two-character color code, so every line is
                // prefixed. isStatusSign and removeSignFromFile strip exactly these two characters
                // from line one to recover the name.
                sign.setLine(1, chatColor + onlineMsg);
            }
            else
            {
                sign.setLine(1, chatColor + "Online");
            }
            // Third
            sign.setLine(2, "");
            // Fourth
            sign.setLine(3, "");
        }
        else
        {
            String offline = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_OFFLINE));
            String since = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_SINCE));
            String color = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_OPTIONS_COLOR_OFFLINE));
            ChatColor chatColor = null;
            try
            {
                // Same parsing as the online case, but an invalid or missing color falls back to
                // RED.
                chatColor = ChatColor.valueOf(color.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                log.info("The entered offline color is invalid : " + color);
            }
            if (chatColor == null)
            {
                chatColor = ChatColor.RED;
            }
            
            // First line - Player name
            sign.setLine(0, chatColor.toString() + playerName);
            // Second and third line - custom or default : Offline since
            if (!offline.isEmpty())
            {
                sign.setLine(1, chatColor + offline);
            }
            else
            {
                sign.setLine(1, chatColor + "Offline");
            }
            if (!since.isEmpty())
            {
                sign.setLine(2, chatColor + since);
            }
            else
            {
                sign.setLine(2, chatColor + "since");
            }
            
            // Fourth line - delay
            long lastPlayed = 0;
            // The caller's online flag and the player's actual state can differ, for example when
            // a player is drawn as offline while still connected. In that case the current time is
            // used, so the delay comes out as zero.
            if (signPlayer.isOnline())
            {
                lastPlayed = new Date().getTime();
            }
            else
            {
                lastPlayed = signPlayer.getLastPlayed();
            }
            
            String offlineOption = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_OPTIONS_CONFIGURATION_OFFLINE));
            // Missing key reads as false unless the config supplies a default, and then no plural
            // "s" is added.
            Boolean plurialOption = plugin.getConfig().getBoolean(CONFIG_OPTIONS_CONFIGURATION_OFFLINEPLURIAL);
            
            // lasthour has no built-in default, so if it is unset the fourth line holds only the
            // color code while the delay is under one hour.
            String lasthour = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_LASTHOUR));            
            String hour = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_HOUR));
            String day = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_MESSAGES_TRANSLATION_DAY));
            // Units are appended directly after the number with no space, for example "3hour".
            if (hour.isEmpty())
            {
                hour = "hour";
            }
            if (day.isEmpty())
            {
                day = "day";
            }
            
            if (offlineOption.equalsIgnoreCase(OPTIONS_OFFLINE_LIVEDELAY))
            {
                // Configured to live delays, need to transfrom the timestamp to delays
                StringBuilder sb = new StringBuilder();
                
                // transform delay to hour
                int hourDelay = (int) ((new Date().getTime() - lastPlayed) / 3600000);
                int daysDelay = 0;
                // Whole hours since last played, truncated. Only more than 24 hours counts as
                // days. For example 50 hours gives "2day", plus "s" if plurals are on, a space,
                // then "2hour(s)". Exactly 24 hours stays "24hours". 48 hours gives "2days " with
                // no hour part.
                if (hourDelay > 24)
                {
                    daysDelay = hourDelay / 24;
                    sb.append(daysDelay).append(day);
                    if (plurialOption && daysDelay > 1)
                    {
                        sb.append("s");
                    }
                    sb.append(" ");
                    hourDelay = hourDelay % 24;
                }
                
                // Under one hour shows the lasthour text. When there are whole days but the
                // remainder is zero hours, neither branch runs and only the days part is shown.
                if (daysDelay == 0 && hourDelay == 0)
                {
                    sb.append(lasthour);
                }
                else if (hourDelay > 0)
                {
                    sb.append(hourDelay).append(hour);
                    if (plurialOption && hourDelay > 1)
                    {
                        sb.append("s");
                    }
                }
                
                // Fourth line - custom hour, hours if amount > 1 ( plurial option ) ( custom )
                sign.setLine(3, chatColor.toString() + sb.toString());
            }
            else
            {
                // Timestamp option
                SimpleDateFormat dateFormat = null;
                // The pattern comes from the config each time the sign is drawn.
                String timestampFormat = GeneralUtils.getSafeString(plugin.getConfig().getString(CONFIG_OPTIONS_CONFIGURATION_TIMESTAMP_FORMAT));
                try
                {	
                    // SimpleDateFormat rejects an invalid pattern with an exception, and then the
                    // fixed "dd/MM HH:mm" pattern is used. format accepts the long because
                    // DateFormat formats a Number as epoch milliseconds.
                    dateFormat = new SimpleDateFormat(timestampFormat);
                }
                catch (Exception e)
                {
                    dateFormat = new SimpleDateFormat("dd/MM HH:mm");
                }
                // Fourth line - timestamp of when the player last played
                sign.setLine(3, chatColor.toString() + dateFormat.format(lastPlayed));   	
            }
     }
     // The same Sign object is returned after being changed. It only reaches the world once the
     // caller calls update().
     return sign;
    }
    
    /**
     * It will try to get the status sign, if not null (success), will verify if its a status sign or not.
     * @param plugin
     * @param sign
     * @return true if status sign, otherwise false or any exceptions
     */
    public static boolean isStatusSign(Plugin plugin, Sign sign)
    {
        boolean isStatusSign = false;

        if (sign != null)
        {
            String worldName = sign.getWorld().getName();
            int signX = sign.getX();
            int signY = sign.getY();
            int signZ = sign.getZ();
            
            // Line one as written by manageSign: the color code, then the name. The first two
            // characters are dropped, and a line shorter than two characters is used as it is.
            String playerName = sign.getLine(0);
            if (playerName.length() >= 2)
            {
                playerName = playerName.substring(2);
            }
            
            BufferedReader br = null;
            FileReader fr = null;
            
            try
            {
                // A 13-character remainder is treated as a possibly cut-short name. It is widened
                // to the first player whose name contains it, ignoring case. If no player matches,
                // the text is used unchanged.
                if (playerName.length() == 13)
                {
                    OfflinePlayer player = getPlayerWithLongName(plugin, playerName);
                    if (player != null)
                    {
                        playerName = player.getName();
                    }
                }
                File playerFile = new File(plugin.getDataFolder().getCanonicalPath() + "/players/", playerName + ".yml");
                // The name comes from editable sign text, so the file must resolve inside the
                // players folder before it is opened.
                if (playerFile != null && isInPlayersFolder(plugin, playerFile) && playerFile.exists())
                {
                    // Each line is "world,x,y,z"
                    fr = new FileReader(playerFile);
                    br = new BufferedReader(fr);
                    String line = "";
                    while ((line = br.readLine()) != null)
                    {
                        String[] values = line.split(",");
                        // Coordinates are compared as strings against integer block coordinates,
                        // so a sign at 10,64,-5 in "world" matches only the line "world,10,64,-5".
                        // Any matching line makes the result true.
                        if (values.length == 4 && values[0].equals(worldName) && values[1].equals(String.valueOf(signX)) && values[2].equals(String.valueOf(signY)) && values[3].equals(String.valueOf(signZ)))
                        {
                            isStatusSign = true;
                        }
                    }
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    if (fr != null)
                    {
                        fr.close();
                    }
                }
                catch (IOException e)
                {   
                }
            }
        }
        return isStatusSign;
    }
    
    /**
     * Will create or overwrite the text file.
     * @param plugin
     * @param event
     * @return True if the status sign has been removed from the plugin
     */
    public static boolean removeSignFromFile(StatusSign plugin, BlockBreakEvent event, Sign sign)
    {	
        // Becomes true only if at least one stored line matched this sign's location.
        boolean success = false;
        
        if (sign != null)
        {
            String worldName = sign.getWorld().getName();
	    int signX = sign.getX();
	    int signY = sign.getY();
	    int signZ = sign.getZ();
	    
	    String playerName = sign.getLine(0);
	    if (playerName.length() >= 2)
	    {
	        // The same two-character color prefix stripping as in isStatusSign. The file lookup
	        // must resolve names the same way so that both find the same file.
	        playerName = playerName.substring(2);
	    }
	    
	    BufferedReader br = null;
	    FileReader fr = null;
	    
	    try
	    {
	        if (playerName != null && playerName.length() == 13 )
	        {
	            OfflinePlayer player = getPlayerWithLongName(plugin, playerName);
	            if (player != null)
	            {
	                playerName = player.getName();
	            }
	        }
	        File playerFile = new File(plugin.getDataFolder().getCanonicalPath() + "/players/", playerName + ".yml");
	        if (playerFile != null && isInPlayersFolder(plugin, playerFile) && playerFile.exists())
	        {
	            // Rebuild the file without the matching sign
	            StringBuilder newFile = new StringBuilder();
	            fr = new FileReader(playerFile);
	            br = new BufferedReader(fr);
	            String line = "";
	            while ((line = br.readLine()) != null)
	            {
	                String[] values = line.split(",");
	                // Every line that matches is left out, so duplicate entries for the same sign
	                // are all removed.
	                if (values.length == 4 && values[0].equals(worldName) && values[1].equals(String.valueOf(signX)) && values[2].equals(String.valueOf(signY)) && values[3].equals(String.valueOf(signZ)))
	                {
	                    // sign matches
	                    success = true;
	                }
	                else if (!line.isEmpty()) // to avoid the last empty line
	                {
	                    // Kept lines are joined with "\n" and no separator at the end.
	                    // managePlayerFile's println then adds one final line break.
	                    if (newFile.length() != 0)
	                    {
	                        newFile.append("\n");
	                    }
	                    newFile.append(line);
	                }
	            }
	            
	            // Rewrites the file in full (append false). If no lines remain, the empty string
	            // makes managePlayerFile delete the file.
	            managePlayerFile(plugin, playerName, newFile.toString(), false);
	        }
	    }
	    catch (IOException e)
	    {
	    }
	    finally
	    {
	        try
	        {
	            if (fr != null)
	            {
	                fr.close();
	            }
	        }
	        catch (IOException e)
	        {
	        }
	    }
        }
        return success;
    }
    
    /**
     * Will verify if each block of the list is a sign ( from file ), if it is not, will remove it
     */
    public static void cleanSignsList(Plugin plugin)
    {
        BufferedReader br = null;
        FileReader fr = null;

        try
        {
            // The players folder is scanned directly, so every file in it is processed, whatever
            // its extension.
            File directory = new File(plugin.getDataFolder().getCanonicalPath() + "/players/");
            if (directory != null && directory.exists())
            {
                for (File playerFile : directory.listFiles())
                {
                    if (playerFile != null && playerFile.exists())
                    {
                        // Rebuild the file keeping only existing signs
                        StringBuilder newFile = new StringBuilder();
                        // The readers are replaced for each file. The finally block closes only
                        // the last FileReader opened.
                        fr = new FileReader(playerFile);
                        br = new BufferedReader(fr);
						
                        // A file is rewritten only when an entry was dropped, which avoids a write
                        // for every player on each cleanup.
                        boolean hasChanged = false;
                        String line = "";
                        while ((line = br.readLine()) != null)
                        {
                            String[] values = line.split(",");
                            // Lines that do not split into four parts are left out of newFile, but
                            // they do not set hasChanged. They disappear only if another line in
                            // the same file causes a rewrite.
                            if (values != null && values.length == 4)
                            {
                                Location nloc = new Location(plugin.getServer().getWorld(values[0]), Double.valueOf(values[1]), Double.valueOf(values[2]), Double.valueOf(values[3]));
                                if (nloc != null)
                                {
                                    // An entry of a world that is not loaded is kept
                                    if (nloc.getWorld() == null || GeneralUtils.isBlockSign(nloc.getBlock()))
                                    {
			                if (!line.isEmpty())
			                {
			                    if ( newFile.length() != 0 )
			                    {
			                        newFile.append("\n");
			                    }
			                    
			                    newFile.append(line);
			                }
			                else
			                { 
			                    hasChanged = true;
			                }
                                    }
                                    else
			            {
                                        // The world is loaded but the block is no longer a sign,
                                        // so the entry is dropped.
                                        hasChanged = true;
			            }
                                }
                            }
                        }
                        
                        if ( hasChanged )
                        {
                            String fileName = playerFile.getName();
                            if ( fileName != null && fileName.contains("."))
                            {
                                // The name is cut at the first dot, for example "Steve.yml"
                                // becomes "Steve", and it becomes managePlayerFile's player name
                                // so the same file gets rewritten.
                                fileName = fileName.substring(0, fileName.indexOf("."));
                            }
                            
                            // Replaces the file with the kept lines, or deletes it when none are
                            // left.
                            managePlayerFile(plugin, fileName, newFile.toString(), false);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (fr != null)
                {
                    fr.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * Will update all signs
     */
    public static void updateSign(Plugin plugin)
    {
        // Each known player is redrawn with their current online state, so each call opens one
        // player file per known player.
        OfflinePlayer[] players = plugin.getServer().getOfflinePlayers();
        for (OfflinePlayer player : players)
        {
            updateAllPlayerSigns(plugin, player, player.isOnline());
        }
    }
    
    /**
     * Will return the first offline player whose name contains the given (truncated) name
     * @param name
     * @return
     */
    public static OfflinePlayer getPlayerWithLongName(Plugin plugin, String name)
    {
        // Null when no player name matches.
        OfflinePlayer offlinePlayer = null;
        OfflinePlayer[] players = plugin.getServer().getOfflinePlayers();
        
        for (OfflinePlayer player : players)
        {
            // Case-insensitive substring match in the order the server returns players. If several
            // names contain the text, for example "Steve" and "SteveTheGreat" for "steve", the
            // first one wins.
            if (player.getName().toUpperCase().contains(name.toUpperCase()))
            {
                offlinePlayer = player;
                break;
            }
        }
        return offlinePlayer;
    }
}
