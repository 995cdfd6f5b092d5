package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the mcstats statistics client, whose server is gone: it sends nothing.
 */
public class MetricsLite {

	public MetricsLite(Plugin plugin) throws IOException {
	}

	public void start() {
	}
}
