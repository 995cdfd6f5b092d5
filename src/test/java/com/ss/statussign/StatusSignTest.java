package com.ss.statussign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin as the stand-in server loads it, driven by console actions
 */
class StatusSignTest {

	@TempDir
	File folder;
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	static final Path CONFIG = Path.of("target/classes/config.yml");

	/**
	 * Starts the server with the plugin
	 * @param replacements pairs of a text of the default config.yml and what stands instead
	 */
	void start(String... replacements) throws Exception {
		if (replacements.length > 0) {
			String config = Files.readString(CONFIG);
			for (int i = 0; i < replacements.length; i += 2) {
				config = config.replace(replacements[i], replacements[i + 1]);
			}
			Files.createDirectories(folder.toPath().resolve("plugins/StatusSign"));
			Files.writeString(folder.toPath().resolve("plugins/StatusSign/config.yml"), config);
		}
		server = new Server(folder, new PrintStream(output, true));
		server.load(new File("target/classes"));
	}

	/**
	 * @return what the console actions printed
	 */
	String run(String... actions) {
		output.reset();
		for (String action : actions) {
			server.run(action);
		}
		return output.toString();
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
		run("join bob", "sign alice 0 65 0 [STATUS]|bob", "set 0 65 0 SIGN_POST");
		assertTrue(run("cmd alice /us").contains("The status sign has been updated"));
		assertTrue(run("show 0 65 0").contains("Online"));
	}

	@Test
	void blankCustomTagTakesStatusSigns() throws Exception {
		start("customTag: STATUS", "customTag: ''");
		assertTrue(run("seen bob 2", "sign alice 0 65 0 [STATUS]|bob").contains("The sign has been added successfully"));
	}
}
