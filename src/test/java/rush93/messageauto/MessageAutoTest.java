package rush93.messageauto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in as the stand-in server loads it from target/classes through plugin.yml. */
class MessageAutoTest {

	@TempDir
	File dir;
	/**
	 * Console replies and broadcasts both print to this one stream, so a test sees them
	 * interleaved in order.
	 */
	ByteArrayOutputStream console = new ByteArrayOutputStream();
	StandInServer server;
	MessageAuto plugin;
	boolean playerOp, playerAdmin;
	List<String> playerGot = new ArrayList<>();
	CommandSender player = new CommandSender() {
		public void sendMessage(String message) {
			playerGot.add(message);
		}

		public boolean isOp() {
			return playerOp;
		}

		public boolean hasPermission(String name) {
			// Grants only the exact node name, so any other permission the plug-in asks about is
			// refused.
			return playerAdmin && name.equals("MessageAuto.admin");
		}
	};

	@BeforeEach
	void start() throws Exception {
		server = new StandInServer(dir, new PrintStream(console, true, UTF_8));
		plugin = (MessageAuto) server.load(new File("target/classes"));
	}

	String run(String... lines) {
		// Cleared first so that only the output of these lines is returned.
		console.reset();
		for (String line : lines)
			server.dispatch(server, line);
		return console.toString(UTF_8);
	}

	List<String> ticks(int count) {
		console.reset();
		for (int i = 0; i < count; i++)
			server.tick();
		return console.toString(UTF_8).lines().toList();
	}

	@Test
	void addThenList() {
		String out = run("ma add &aHello all", "ma add &Ab", "ma list");
		// Expects lowercase & codes to become § codes, uppercase ones to stay as typed, and every
		// stored message to gain a trailing space.
		assertTrue(out.endsWith("§60 - §b§aHello all \n§61 - §b&Ab \n"), out);
	}

	@Test
	void editReplacesAndRefusesBadNumbers() {
		run("ma add a", "ma add b");
		assertTrue(run("ma edit 1 &cAutre", "ma list").contains("1 - §b§cAutre \n"));
		assertTrue(run("ma edit 2 x").contains("plus petit que 2."));
		assertTrue(run("ma edit x y").contains("plus petit que 2."));
		assertEquals(List.of("a ", "§cAutre "), plugin.messages);
	}

	@Test
	void deleteRemovesAndRefusesBadNumbers() {
		run("ma add a", "ma add b");
		assertTrue(run("ma delete 0", "ma list").endsWith("0 - §bb \n"));
		assertTrue(run("ma delete 1").contains("plus petit que 1."));
		assertEquals(List.of("b "), plugin.messages);
	}

	@Test
	void intervalIsInSecondsAndReplacesTheTask() {
		run("ma add a");
		assertTrue(run("ma interval 1").contains("Interval modifier."));
		// One second is 20 ticks, so 40 ticks give two broadcasts.
		assertEquals(List.of("a ", "a "), ticks(40));
		// Without (?s) the dot cannot cross a line break, so each bad value must print exactly one
		// line.
		assertTrue(run("ma interval -1", "ma interval abc").matches("(.*L'interval doit être un entier positif.\n){2}"));
	}

	@Test
	void broadcastsInTurnAndStaysInRange() {
		assertEquals(List.of(), ticks(1));
		run("ma add m0", "ma add m1", "ma add m2");
		// At the default 3000 ticks, 6000 ticks give two broadcasts, and the turn is expected to
		// start at m1 rather than m0.
		assertEquals(List.of("m1 ", "m2 "), ticks(6000));
		run("ma delete 2", "ma delete 1");
		assertEquals(List.of("m0 "), ticks(3000));
		// The same again on the task that ma interval starts.
		run("ma add m1", "ma add m2", "ma interval 1");
		// 100 ticks at 20 per broadcast give five broadcasts, cycling through all three messages.
		assertEquals(List.of("m1 ", "m2 ", "m0 ", "m1 ", "m2 "), ticks(100));
		run("ma delete 2", "ma delete 1");
		// After two deletions only index 0 is left, and the next broadcast must still land on it.
		assertEquals(List.of("m0 "), ticks(20));
		run("ma delete 0");
		assertEquals(List.of(), ticks(20));
	}

	@Test
	void listAndIntervalSurviveARestart() throws Exception {
		assertEquals(List.of(), plugin.messages);
		assertEquals(3000, plugin.time);
		run("ma add a", "ma interval 2");
		server.stop();
		// Builds a new server over the same temporary folder, so only what the plug-in saved there
		// carries over.
		start();
		assertEquals(List.of("a "), plugin.messages);
		// Two seconds stored as 40 ticks, which matches the default of 3000 ticks being 150
		// seconds.
		assertEquals(40, plugin.time);
	}

	@Test
	void onlyAdminsRunCommandsAndSeeTheFullHelp() {
		for (String line : List.of("ma add x", "ma list", "ma edit 0 x", "ma delete 0", "ma interval 1", "ma"))
			server.dispatch(player, line);
		// The accented spelling matches only the five subcommand refusals and not the help's
		// refusal line, which is spelled without the accent.
		assertEquals(5, playerGot.stream().filter(m -> m.contains("Vous n'avez pas la permission d'éxecuter")).count());
		// Indexes 0 to 4 are those refusals, so the bare ma help is expected to send its refusal
		// as its third line.
		assertTrue(playerGot.get(7).contains("Vous n'avez pas la permission d'executer les commandes"));
		assertFalse(String.join("\n", playerGot).contains("/ma add"));
		playerOp = true;
		server.dispatch(player, "ma add x");
		playerOp = false;
		playerAdmin = true;
		server.dispatch(player, "ma add y");
		assertEquals(List.of("x ", "y "), plugin.messages);
		assertTrue(run("ma", "ma add", "ma foo").matches("(?s)(.*/ma interval .*){3}"));
	}
}
