/*
 * Each test starts a server on its own temporary folder, loading the plugin from target/classes,
 * optionally with the default config.yml rewritten first. The test then drives the server with
 * console action strings and reads what they printed from one shared buffer. It checks sign text
 * through "show" and the player sign files through signs(). start must come before run or signs,
 * because both use the server or data folder that start sets up.
 */
package com.ss.statussign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin as the stand-in server loads it, driven by console actions
 */
class StatusSignTest {

	/**
	 * A fresh folder for each test; the plugin's data lives under its plugins/StatusSign.
	 */
	@TempDir
	File folder;
	/**
	 * The server's printer writes here with autoflush on, so run can read the text straight after
	 * the actions.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	/**
	 * The built default config, which must exist before tests run; it is both the expected copy
	 * and the text that replacements edit.
	 */
	static final Path CONFIG = Path.of("target/classes/config.yml");

	/**
	 * Starts the server with the plugin
	 * @param replacements pairs of a text of the default config.yml and what stands instead
	 */
	void start(String... replacements) throws Exception {
		// With no replacements nothing is written, so the plugin writes its own default config.
		if (replacements.length > 0) {
			String config = Files.readString(CONFIG);
			// Arguments go in pairs, and an odd count throws on replacements[i + 1]. replace
			// changes every occurrence, so "enabled: true" would alter each such line.
			for (int i = 0; i < replacements.length; i += 2) {
				config = config.replace(replacements[i], replacements[i + 1]);
			}
			// The config is written before the server starts, so the plugin finds it already
			// present and keeps it.
			Files.createDirectories(folder.toPath().resolve("plugins/StatusSign"));
			Files.writeString(folder.toPath().resolve("plugins/StatusSign/config.yml"), config);
		}
		// A second start in one test makes a new server on the same folder, so sign files from the
		// first one remain.
		server = new Server(folder, new PrintStream(output, true));
		server.load(new File("target/classes"));
	}

	/**
	 * @return what the console actions printed
	 */
	String run(String... actions) {
		// The buffer is cleared so the result holds only these actions' output.
		output.reset();
		for (String action : actions) {
			server.run(action);
		}
		return output.toString();
	}

	/**
	 * @return the player's file of signs, null when there is none
	 */
	String signs(String name) throws Exception {
		// The file is named after the player's full name, even when a sign names the player by
		// fewer characters.
		Path file = folder.toPath().resolve("plugins/StatusSign/players/" + name + ".yml");
		return Files.exists(file) ? Files.readString(file) : null;
	}

	@Test
	void startWritesTheConfigAndListens() throws Exception {
		start();
		assertEquals(Files.readString(CONFIG), Files.readString(folder.toPath().resolve("plugins/StatusSign/config.yml")));
		assertTrue(run("cmd alice /css").contains("All the status sign files has been reviewed"));
	}

	@Test
	void updateSignPutsTheStatusBack() throws Exception {
		start();
		// "set" after "sign" leaves a blank sign post, so the Online text checked below can only
		// come from /us rewriting it.
		run("join bob", "sign alice 0 65 0 [STATUS]|bob", "set 0 65 0 SIGN_POST");
		assertTrue(run("cmd alice /us").contains("The status sign has been updated"));
		assertTrue(run("show 0 65 0").contains("Online"));
	}

	@Test
	void blankCustomTagTakesStatusSigns() throws Exception {
		// With an empty tag, signs tagged [STATUS] are still accepted.
		start("customTag: STATUS", "customTag: ''");
		assertTrue(run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob").contains("The sign has been added successfully"));
	}

	@Test
	void createStatusSign() throws Exception {
		start();
		assertTrue(run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob").contains("The sign has been added successfully"));
		// Each sign is stored as one "world,x,y,z" line.
		assertEquals("world,0,65,0\n", signs("bob"));
		assertTrue(run("show 0 65 0").contains(ChatColor.RED + "Offline"));
	}

	@Test
	void joinAndQuitUpdateTheSigns() throws Exception {
		start();
		run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob");
		// An entry in another world is added ahead of the real sign, and join must still update
		// the world sign.
		Files.writeString(folder.toPath().resolve("plugins/StatusSign/players/bob.yml"), "nether,4,65,4\nworld,0,65,0\n");
		run("join bob");
		assertTrue(run("show 0 65 0").contains(ChatColor.GREEN + "Online"));
		run("quit bob");
		// substring(0, 9) keeps "dd/MM HH:" and drops the minutes, so a change of minute between
		// quit and the check still matches.
		String now = new SimpleDateFormat("dd/MM HH:mm").format(System.currentTimeMillis());
		assertTrue(run("show 0 65 0").contains(
				ChatColor.RED + "Offline | " + ChatColor.RED + "since | " + ChatColor.RED + now.substring(0, 9)));
	}

	@Test
	void timerUpdatesEveryKnownPlayersSigns() throws Exception {
		start();
		run("join bob", "seen carol 2", "sign alice 0 65 0 [STATUS]|bob", "sign alice 2 65 0 [STATUS]|carol",
				"set 0 65 0 SIGN_POST", "set 2 65 0 SIGN_POST");
		// Both signs were blanked by "set", so the text comes only from the timer task that this
		// tick runs.
		server.tick();
		assertTrue(run("show 0 65 0").contains("Online"));
		assertTrue(run("show 2 65 0").contains("Offline"));
	}

	@Test
	void breakingASignOrItsBlockRemovesIt() throws Exception {
		start();
		// The second sign gets stone below it, so breaking that stone must remove the sign too.
		run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob", "set 2 64 0 STONE", "sign alice 2 65 0 [STATUS]|bob");
		assertTrue(run("break alice 0 65 0").contains("The sign has been removed successfully"));
		// One entry remains after the first break; after the last break the file is gone, so signs
		// gives null.
		assertEquals("world,2,65,0\n", signs("bob"));
		assertTrue(run("break alice 2 64 0").contains("The sign has been removed successfully"));
		assertNull(signs("bob"));
	}

	@Test
	void explosionsSpareStatusSigns() throws Exception {
		start();
		run("seen bob 2", "set 0 64 0 STONE", "sign alice 0 65 0 [STATUS]|bob", "set 5 64 5 STONE");
		// Explosions at the sign and two blocks below it are cancelled, and the sign keeps its
		// text, while one at 5 64 5, away from any sign, destroys its single stone block.
		assertTrue(run("boom 0 65 0").contains("cancelled"));
		assertTrue(run("boom 0 63 0").contains("cancelled"));
		assertTrue(run("show 0 65 0").contains("bob"));
		assertTrue(run("boom 5 64 5").contains("destroyed 1 blocks"));
	}

	@Test
	void cleanStatusSignDropsTheSignsThatAreGone() throws Exception {
		start();
		run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob", "sign alice 2 65 0 [STATUS]|bob", "set 2 65 0 AIR");
		// The appended entry names another world; clean keeps it and its place, and it drops only
		// the position turned to AIR.
		Files.writeString(folder.toPath().resolve("plugins/StatusSign/players/bob.yml"), "nether,4,65,4\n", StandardOpenOption.APPEND);
		assertTrue(run("cmd alice /cleanStatusSign").contains("All the status sign files has been reviewed"));
		assertEquals("world,0,65,0\nnether,4,65,4\n", signs("bob"));
	}

	@Test
	void secondLineMustNameAPlayerWhoPlayed() throws Exception {
		start();
		// A refused sign leaves the block AIR and writes no file.
		assertTrue(run("sign alice 0 65 0 [STATUS]|nobody").contains("The second line should contain the name of a player"));
		assertEquals("AIR\n", run("show 0 65 0"));
		assertNull(signs("nobody"));
	}

	@Test
	void longNamesAreFoundFromTheirFirstFifteenCharacters() throws Exception {
		start();
		// The name has 16 characters and the sign line gives the first 15, yet the sign is filed
		// under the full name.
		run("join abcdefghijklmnop", "set 0 64 0 STONE", "sign alice 0 65 0 [STATUS]|abcdefghijklmno");
		assertEquals("world,0,65,0\n", signs("abcdefghijklmnop"));
		assertTrue(run("boom 0 64 0").contains("cancelled"));
		assertTrue(run("break alice 0 65 0").contains("The sign has been removed successfully"));
		assertNull(signs("abcdefghijklmnop"));
	}

	@Test
	void customTag() throws Exception {
		start("customTag: STATUS", "customTag: SEEN");
		assertTrue(run("seen bob 2", "sign alice 0 65 0 [SEEN]|bob").contains("added successfully"));
		// Once the tag is SEEN, a [STATUS] sign gets no reply at all and is not stored.
		assertEquals("", run("sign alice 2 65 0 [STATUS]|bob"));
		assertEquals("world,0,65,0\n", signs("bob"));
	}

	@Test
	void permissionsRefusedByVault() throws Exception {
		// Only bob holds a permission, and only to create, so every action by alice is refused.
		Files.writeString(folder.toPath().resolve("permissions.yml"), "bob: [statussign.create]\n");
		start();
		run("seen carol 2", "sign bob 0 65 0 [STATUS]|carol");
		String refused = "You don't have enough permissions to do that";
		assertTrue(run("sign alice 2 65 0 [STATUS]|carol").contains(refused));
		assertEquals("AIR\n", run("show 2 65 0"));
		assertTrue(run("break alice 0 65 0").contains(refused));
		assertTrue(run("show 0 65 0").contains("carol"));
		assertEquals("[alice] " + ChatColor.GOLD + "[Status Sign] " + ChatColor.RED + refused + "\n", run("cmd alice /css"));
		assertEquals("[alice] " + ChatColor.GOLD + "[Status Sign] " + ChatColor.RED + refused + "\n", run("cmd alice /us"));
		assertEquals("world,0,65,0\n", signs("carol"));
	}

	@Test
	void permissionsDisabledAllowEverything() throws Exception {
		Files.writeString(folder.toPath().resolve("permissions.yml"), "bob: [statussign.create]\n");
		// With permission checks disabled, alice may do everything despite holding no permission.
		start("enabled: true", "enabled: false");
		assertTrue(run("seen carol 2", "sign alice 0 65 0 [STATUS]|carol").contains("added successfully"));
		assertTrue(run("cmd alice /us").contains("The status sign has been updated"));
		assertTrue(run("cmd alice /css").contains("All the status sign files has been reviewed"));
		assertTrue(run("break alice 0 65 0").contains("removed successfully"));
	}

	@Test
	void liveDelayInDaysAndHours() throws Exception {
		start("offline: timestamp", "offline: liveDelay");
		// "seen bob 50" is 50 hours ago, which shows as 2 days 2 hours; 0 hours shows "last hour".
		run("seen bob 50", "sign alice 0 65 0 [STATUS]|bob", "seen carol 0", "sign alice 2 65 0 [STATUS]|carol");
		assertTrue(run("show 0 65 0").endsWith(ChatColor.RED + "2days 2hours\n"));
		assertTrue(run("show 2 65 0").endsWith(ChatColor.RED + "last hour\n"));
		// The plural switch drops the trailing s, giving "2day 2hour".
		start("offline: timestamp", "offline: liveDelay", "offlinePlurial: true", "offlinePlurial: false");
		run("seen bob 50", "sign alice 0 65 0 [STATUS]|bob");
		assertTrue(run("show 0 65 0").endsWith(ChatColor.RED + "2day 2hour\n"));
	}

	@Test
	void timestampFormatAndInvalidColour() throws Exception {
		// An unknown colour name for online still leaves the online player's name green.
		start("dd/MM HH:mm", "yyyy-MM-dd", "online: green", "online: nocolour");
		// Matches "seen bob 2", two hours back; only the date is compared, so it differs only
		// across midnight.
		long lastPlayed = System.currentTimeMillis() - 2 * 3600000;
		run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob", "join carol", "sign alice 2 65 0 [STATUS]|carol");
		assertTrue(run("show 0 65 0").endsWith(new SimpleDateFormat("yyyy-MM-dd").format(lastPlayed) + "\n"));
		assertTrue(run("show 2 65 0").contains(ChatColor.GREEN + "carol"));
	}
}
