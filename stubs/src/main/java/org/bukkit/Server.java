/*
 * Simulates a server around one loaded plugin: main reads console lines on a daemon thread into a
 * queue, and the main loop passes each line to run() between ticks, catching up with one tick()
 * for every 50 ms that has passed. run() turns each action into changes to the world and its
 * players and fires the matching event through the plugin manager; for sign, break, boom and cmd
 * it skips its own effect when a handler cancels the event. Scheduled tasks are kept in a list and
 * run from tick() on the main thread.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft (Bukkit) server: one world, its players, the events, the services
 * and a scheduler ticking 20 times a second, driven by console actions, one a line.
 * It loads one plugin, from a jar or a classes folder, with the data folder plugins/NAME/.
 */
public class Server {

	private static final String ACTIONS = "actions: join NAME | quit NAME | seen NAME HOURS"
			+ " | sign NAME X Y Z LINE1|LINE2|LINE3|LINE4 | set X Y Z MATERIAL | break NAME X Y Z"
			+ " | boom X Y Z | cmd NAME /COMMAND | show X Y Z | stop";

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final File folder;
	private final PrintStream out;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final List<Task> tasks = new ArrayList<>();
	private long ticks;
	private JavaPlugin plugin;

	/**
	 * @param folder the server's folder; its permissions.yml, when there, backs a Vault Permission
	 * @param out where the console and the players' messages are printed
	 */
	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		File permissions = new File(folder, "permissions.yml");
		if (permissions.exists()) {
			try (Reader in = new FileReader(permissions)) {
				servicesManager.register(Permission.class, new Permission(new Yaml().load(in)));
			}
		}
	}

	/** Loads the plugin from a jar or classes folder, as its plugin.yml says, and enables it. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return player(name);
	}

	/**
	 * Lists only the names added by join or seen, unlike Bukkit, which lists everyone who has ever
	 * played; quit, sign, break and cmd with an unknown name leave no record.
	 */
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public void schedule(Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, ticks + delay, period));
	}

	/** One server tick: runs the tasks that are due. */
	public void tick() {
		ticks++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.next <= ticks) {
				task.next = ticks + Math.max(1, task.period);
				task.runnable.run();
			}
		}
	}

	/** @return a known player, or one who never played (first played 0) */
	private Player player(String name) {
		Player player = players.get(name);
		return player != null ? player : new Player(name, out);
	}

	private Player known(String name) {
		return players.computeIfAbsent(name, key -> new Player(key, out));
	}

	private Block block(String[] words, int first) {
		return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
				Integer.parseInt(words[first + 2]));
	}

	/**
	 * Does one console action.
	 * @return false at stop
	 */
	public boolean run(String line) {
		String[] words = line.trim().split(" +", 6);
		long now = System.currentTimeMillis();
		switch (words[0]) {
		case "join": {
			Player player = known(words[1]);
			if (player.firstPlayed == 0) {
				player.firstPlayed = now;
			}
			player.online = true;
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		}
		case "quit": {
			Player player = player(words[1]);
			pluginManager.callEvent(new PlayerQuitEvent(player));
			player.online = false;
			player.lastPlayed = now;
			break;
		}
		case "seen": {
			Player player = known(words[1]);
			player.online = false;
			player.lastPlayed = now - Long.parseLong(words[2]) * 3600000;
			player.firstPlayed = player.lastPlayed - 3600000;
			break;
		}
		case "sign": {
			Block block = block(words, 2);
			block.setType(Material.SIGN_POST);
			String[] lines = {"", "", "", ""};
			String[] typed = (words.length > 5 ? words[5] : "").split("\\|", 4);
			System.arraycopy(typed, 0, lines, 0, typed.length);
			if (!pluginManager.callEvent(new SignChangeEvent(block, player(words[1]), lines)).isCancelled()) {
				Sign sign = block.getState();
				for (int i = 0; i < 4; i++) {
					sign.setLine(i, lines[i]);
				}
				sign.update();
			}
			break;
		}
		case "set":
			block(words, 1).setType(Material.valueOf(words[4].toUpperCase()));
			break;
		case "break": {
			Block block = block(words, 2);
			if (!pluginManager.callEvent(new BlockBreakEvent(block, player(words[1]))).isCancelled()) {
				block.setType(Material.AIR);
			}
			break;
		}
		case "boom": {
			Block center = block(words, 1);
			List<Block> blocks = new ArrayList<>(List.of(center));
			for (BlockFace face : BlockFace.values()) {
				blocks.add(center.getRelative(face));
			}
			blocks.removeIf(block -> block.getType() == Material.AIR);
			if (pluginManager.callEvent(new EntityExplodeEvent(blocks)).isCancelled()) {
				out.println("The explosion was cancelled");
			} else {
				blocks.forEach(block -> block.setType(Material.AIR));
				out.println("The explosion destroyed " + blocks.size() + " blocks");
			}
			break;
		}
		case "cmd": {
			Player player = player(words[1]);
			String command = line.trim().split(" +", 3)[2];
			// An uncancelled command is never run, unlike Bukkit, which passes it on to its
			// commands; the player is only told that it is unknown.
			if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, command)).isCancelled()) {
				player.sendMessage("Unknown command");
			}
			break;
		}
		case "show": {
			Block block = block(words, 1);
			Sign sign = block.getState();
			out.println(block.getType() + (block.getType().name().contains("SIGN") ? ": " + sign.getLine(0)
					+ " | " + sign.getLine(1) + " | " + sign.getLine(2) + " | " + sign.getLine(3) : ""));
			break;
		}
		case "stop":
			return false;
		default:
			out.println(ACTIONS);
		}
		return true;
	}

	/** Starts the server: java -jar server.jar PLUGIN.jar [FOLDER], console actions on standard input. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server(new File(args.length > 1 ? args[1] : "."), System.out);
		server.load(new File(args[0]));
		System.out.println(ACTIONS);
		BlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					input.add(line);
				}
			} catch (IOException e) {
				// end of input
			}
			input.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.currentTimeMillis();
		while (true) {
			String line = input.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			try {
				if (line != null && !line.isBlank() && !server.run(line)) {
					break;
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
			for (; nextTick <= System.currentTimeMillis(); nextTick += 50) {
				server.tick();
			}
		}
		server.stop();
	}
}
