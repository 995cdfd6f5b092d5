package net.milkbowl.vault.permission;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permissions service, backed by the server folder's permissions.yml
 * (player name: list of permissions), as a permissions plugin would serve it.
 */
public class Permission {

	private final Map<String, List<String>> permissions;

	public Permission(Map<String, List<String>> permissions) {
		this.permissions = permissions;
	}

	public boolean has(Player player, String permission) {
		List<String> granted = permissions.get(player.getName());
		return granted != null && granted.contains(permission);
	}
}
