package com.ss.statussign;

import com.ss.cronjob.UpdateSign;
import com.ss.listener.CommandsListener;
import com.ss.listener.SignsListener;
import com.ss.utils.GeneralUtils;
import com.ss.utils.StatusSignUtils;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

/**
 * Status Sign Plugin
 */
public class StatusSign extends JavaPlugin{

	public Permission permission = null;
	
	/**
	 * Static but set from onEnable, so it reflects the last enable only.
	 */
	public static boolean hasPermission = false;
	public long startTime;
	
	Logger log = Logger.getLogger("minecraft");
	
	@Override
	public void onEnable() {
		super.onEnable();
		
		//Events Listening
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new CommandsListener(this), this);
		pm.registerEvents(new SignsListener(this), this);
		
		//load config
		saveDefaultConfig();
		
		//Permissions
		hasPermission = setupPermissions();
		
		//cleanup sign data
		StatusSignUtils.cleanSignsList(this);
		log.info("[StatusSign] All the status sign files has been reviewed");
		
		//update signs data	
		String refreshDelayStr = GeneralUtils.getSafeString(
				this.getConfig().getString(StatusSignUtils.CONFIG_OPTIONS_CONFIGURATION_REFRESHDELAY));
		
		//Delay is in seconds: must be multiplied by 20
		int refreshDelay = Integer.valueOf(refreshDelayStr) * 20;
		
		log.info("[Status Sign] Will update all the signs every " 
				+ refreshDelayStr 
				+ " seconds");
		
		UpdateSign updateSign = new UpdateSign(this);
		// An initial delay of 0 makes the first update run at once.
		updateSign.runTaskTimer(this, 0, refreshDelay);
		
		//Time to initialize
		startTime = new Date().getTime();
		
		// Load mcstats
        try {
            MetricsLite metrics = new MetricsLite(this);
            metrics.start();
        } catch (IOException e) {
            // Failed to submit the stats
        }
	}
	
	@Override
	public void onDisable() {
		super.onDisable();
	}
	
	/**
	 * Sets up permissions for this plugin (if needed)
	 * @return true if vault permissions are loaded
	 */
	private boolean setupPermissions() {
		
		//check if the permission should be used (or if vault permissions are disabled)
		String permissionsEnabled = GeneralUtils.getSafeString(
				this.getConfig().getString(StatusSignUtils.CONFIG_PERMISSIONS));
		
		if (!permissionsEnabled.equalsIgnoreCase("false")) {

			RegisteredServiceProvider<Permission> permissionProvider = 
					getServer().getServicesManager().getRegistration(Permission.class);
	        if (permissionProvider != null) {
	            permission = permissionProvider.getProvider();
	        }
		}
        
        // Returns false both when the config disables permissions and when no Vault provider is
        // registered.
        return permission != null;
	}
}
