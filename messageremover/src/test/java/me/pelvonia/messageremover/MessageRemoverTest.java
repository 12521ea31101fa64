/*
 * Each test starts a fresh test Server in a temporary root, loads the built plugin from
 * target/classes last, and drives it with console lines such as "join", "chat", "as" and
 * "removemessage". Everything the server prints, including each packet a player receives as
 * "<name> <- <json>", goes into one captured stream. Each run call clears the stream first, so a
 * test only sees the output of its own lines. The tests then check the packets, config.yml and
 * report.txt against what the plugin should do.
 */
package me.pelvonia.messageremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.IChatBaseComponent;
import net.minecraft.server.PacketPlayOutChat;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built plugin (target/classes with its plugin.yml) in the stand-in server, driven by
 * console lines.
 */
class MessageRemoverTest {

	/**
	 * Same JSON as the plugin's filler line, so resent chat can be checked for padding.
	 */
	private static final String BLANK = "{\"extra\":[\" \"],\"text\":\"\"}";
	/**
	 * Hash of the formatted line the chat listener stores for Steve saying "hello"; the
	 * "removemessage hash" command takes this number.
	 */
	private static final int HELLO = "<Steve> hello".hashCode();

	/**
	 * A new directory for each test, so config.yml and report.txt start out absent.
	 */
	@TempDir
	File root;

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	/**
	 * The config is written before the server exists, so loadConfig reads it. A null config leaves
	 * no file, and saveDefaultConfig writes the defaults.
	 */
	private String start(String config, File... otherPlugins) throws IOException {
		File configFile = new File(root, "plugins/MessageRemover/config.yml");
		if(config != null) {
			configFile.getParentFile().mkdirs();
			Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		output.reset();
		server = new Server(root, new PrintStream(output, true));
		List<File> plugins = new ArrayList<File>(Arrays.asList(otherPlugins));
		// Added after any other plugins, so those are enabled before MessageRemover.
		plugins.add(new File("target/classes"));
		server.loadPlugins(plugins);
		return output.toString();
	}

	private String run(String... lines) {
		output.reset();
		for(String line : lines) {
			server.dispatch(line);
		}
		return output.toString();
	}

	/**
	 * Keeps the payloads of lines sent to one player. For "Steve", the prefix "Steve <- " is 9
	 * characters, which is the name length plus 4.
	 */
	private static List<String> received(String output, String player) {
		List<String> packets = new ArrayList<String>();
		for(String line : output.split("\n")) {
			if(line.startsWith(player + " <- ")) {
				packets.add(line.substring(player.length() + 4));
			}
		}
		return packets;
	}

	/**
	 * Returns element index of the top-level "extra" array, where the removal text or the button
	 * sits.
	 */
	private static JSONObject extra(String json, int index) throws Exception {
		return (JSONObject) ((List<?>) ((JSONObject) new JSONParser().parse(json)).get("extra")).get(index);
	}

	/**
	 * Walks hoverEvent, then value, then extra to reach one part of the hover text.
	 */
	private static JSONObject hoverText(JSONObject part, int index) {
		JSONObject value = (JSONObject) ((JSONObject) part.get("hoverEvent")).get("value");
		return (JSONObject) ((List<?>) value.get("extra")).get(index);
	}

	private String file(String name) throws IOException {
		return new String(Files.readAllBytes(new File(root, "plugins/MessageRemover/" + name).toPath()), StandardCharsets.UTF_8);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void enableWritesDefaultConfigAndWarnsOnOtherServerSoftware() throws Exception {
		// The warning only prints when the server name is neither "CraftBukkit" nor "Spigot".
		String log = start(null);
		assertEquals("server-software-warning: true\nmax-recorded-messages: 100\nplayer-messages-only: true\ncredits-message-on-command: true\n", file("config.yml"));
		assertTrue(log.contains("[INFO] [MessageRemover] This plugin was designed for CraftBukkit"));

		// Stopped here so the second start does not run beside a live server.
		server.stop();
		assertFalse(start("server-software-warning: false\n").contains("designed for CraftBukkit"));
	}

	@Test
	void maxRecordedMessagesBelowTwentyShutsThePluginDown() throws Exception {
		assertTrue(start("max-recorded-messages: 19\n").contains("max-recorded-messages must be greater than or equal to 20, shutting down plugin!"));
		// The plugin was disabled during loadConfig, so the command prints no list.
		assertFalse(run("removemessage").contains("Commands"));
	}

	@Test
	void chatLineGetsTheButtonForEveryPermittedViewerAndSystemLinesAreLeftAlone() throws Exception {
		start(null);
		String out = run("join Steve op", "join Alex messageremover.removemessage", "chat Steve hello");
		JSONObject button = extra(received(out, "Steve").get(0), 1);
		assertEquals(" [X]", button.get("text"));
		assertEquals("red", button.get("color"));
		assertEquals("/removemessage hash " + HELLO, ((JSONObject) button.get("clickEvent")).get("value"));
		assertEquals("Remove Message", hoverText(button, 0).get("text"));
		assertEquals(received(out, "Steve"), received(out, "Alex"));

		// The four lines of the command list are system output and get no button.
		List<String> system = received(run("as Steve removemessage"), "Steve");
		assertEquals(4, system.size());
		for(String line : system) {
			assertFalse(line.contains("clickEvent"));
		}
		List<String> resent = received(run("removemessage hash " + HELLO), "Steve");
		// With player-messages-only, only the chat line is stored, so the resend is 99 blanks (0
		// to 98) and then the removed line.
		assertEquals(100, resent.size());
		assertEquals(BLANK, resent.get(98));
	}

	@Test
	void everyLineIsMarkedWithoutPlayerMessagesOnly() throws Exception {
		start("player-messages-only: false\n");
		String out = run("join Steve op", "join Alex messageremover.removemessage", "join Bob", "chat Steve hello", "removemessage report x");
		assertTrue(received(out, "Steve").get(0).contains("[X]"));
		assertTrue(received(out, "Alex").get(0).contains("[X]"));
		assertFalse(received(out, "Bob").get(0).contains("[X]"));
		// Without player-messages-only the chat listener is never registered, so MessageRemover is
		// missing from the Monitor list.
		assertFalse(file("report.txt").contains("Monitor:\n- MessageRemover"));
	}

	@Test
	void chatJsonThatIsNotAnObjectIsCountedAndPacketsWithoutAComponentPass() throws Exception {
		start("player-messages-only: false\n");
		run("join Steve op");
		output.reset();
		// The component JSON is a string rather than an object, so it passes through unchanged and
		// counts as one parse error. The packet with no component arrives as "null".
		ProtocolLibrary.getProtocolManager().sendServerPacket(server.getPlayer("Steve"), new PacketContainer(PacketType.Play.Server.CHAT, new PacketPlayOutChat(new IChatBaseComponent("\"plain\""), 0)));
		ProtocolLibrary.getProtocolManager().sendServerPacket(server.getPlayer("Steve"), new PacketContainer(PacketType.Play.Server.CHAT));
		assertEquals(Arrays.asList("\"plain\"", "null"), received(output.toString(), "Steve"));
		run("removemessage report x");
		assertTrue(file("report.txt").contains("Button JSON Parse Error Count: 1"));
	}

	@Test
	void hashRemovalResendsChatAndRemovedLinesStayRemoved() throws Exception {
		start(null);
		// Each player stores two chat lines, so a resend is 98 blanks (0 to 97) followed by both
		// lines.
		run("join Steve op", "join Alex", "chat Steve hello", "chat Alex hi");
		String out = run("as Steve /removemessage hash " + HELLO);
		List<String> steve = received(out, "Steve");
		assertEquals(100, steve.size());
		assertEquals(BLANK, steve.get(97));
		// Steve is op, so he sees the admin form with the original text in the hover.
		JSONObject admin = extra(steve.get(98), 0);
		assertEquals("<message removed>", admin.get("text"));
		assertEquals("true", admin.get("italic"));
		assertEquals("<Steve> hello", hoverText(admin, 1).get("text"));
		assertTrue(steve.get(99).contains("<Alex> hi"));

		List<String> alex = received(out, "Alex");
		// Alex lacks the see-removed permission and gets the player form with the link and the
		// credits.
		JSONObject player = extra(alex.get(98), 0);
		assertEquals("<message removed>", player.get("text"));
		assertEquals("open_url", ((JSONObject) player.get("clickEvent")).get("action"));
		assertEquals(" MessageRemover (v1.0)", hoverText(player, 1).get("text"));
		assertEquals(" exampledev", hoverText(player, 3).get("text"));

		// "abc" is not a number, so nothing is resent.
		assertFalse(run("removemessage hash abc").contains("<-"));
		// The removed line's hash is now -1, so the same hash matches nothing again.
		assertFalse(run("removemessage hash " + HELLO).contains("<-"));
		steve = received(run("removemessage hash " + "<Alex> hi".hashCode()), "Steve");
		assertTrue(steve.get(98).contains("<message removed>"));
		assertTrue(steve.get(99).contains("<message removed>"));
	}

	@Test
	void playerRemovalMatchesTheSenderInEveryViewersChatCaseSensitively() throws Exception {
		start(null);
		run("join Steve op", "join Alex", "chat Steve hello");
		server.sendChat(server.getPlayer("Steve"), "news", 0);
		// "steve" does not equal "Steve", so nothing is removed.
		assertFalse(run("removemessage player steve").contains("<-"));
		String out = run("removemessage player Steve");
		assertTrue(received(out, "Steve").get(98).contains("<message removed>"));
		// "news" is in Steve's record but has no matching sender, so it is resent as it was.
		assertEquals("{\"extra\":[\"news\"],\"text\":\"\"}", received(out, "Steve").get(99));
		assertTrue(received(out, "Alex").get(99).contains("<message removed>"));
	}

	@Test
	void containsRemovalMatchesTheTextCaseSensitively() throws Exception {
		start(null);
		run("join Steve op", "chat Steve hello");
		assertFalse(run("removemessage contains HELL").contains("<-"));
		assertTrue(received(run("removemessage contains ell"), "Steve").get(99).contains("<message removed>"));
	}

	@Test
	void tooFewArgumentsListTheCommands() throws Exception {
		start(null);
		// "hash" with no argument falls back to the four-line command list.
		String[] lines = run("removemessage hash").split("\n");
		assertEquals(4, lines.length);
		assertTrue(lines[0].contains("MessageRemover's Commands"));
		assertTrue(lines[1].contains("removemessage hash <arguments (number)...>"));
		assertTrue(lines[2].contains("removemessage player <arguments (player names)...>"));
		assertTrue(lines[3].contains("removemessage contains <arguments (text)...>"));
	}

	@Test
	void withoutPermissionTheCreditsOrTheDenialAreSent() throws Exception {
		start(null);
		// With credits-message-on-command on, a player without permission gets the credits line
		// rather than the denial.
		assertTrue(received(run("join Alex", "as Alex removemessage hash 1"), "Alex").get(0).contains("MessageRemover(v1.0) \u00a77made by \u00a7eexampledev"));

		server.stop();
		start("credits-message-on-command: false\n");
		assertTrue(received(run("join Alex", "as Alex removemessage hash 1"), "Alex").get(0).contains("You don't have permission to run this command!"));
	}

	@Test
	void reportListsTheMonitorListenersWithMessageRemoverFirst() throws Exception {
		File other = new File(root, "other");
		other.mkdirs();
		Files.write(new File(other, "plugin.yml").toPath(), ("name: Other\nversion: 1\nmain: " + OtherPlugin.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
		// Other is listed first, so it registers at MONITOR before MessageRemover. The report
		// shows MessageRemover first only because registerListeners swapped it to the front.
		start(null, other);
		String out = run("removemessage report x");
		assertTrue(out.contains("Succesfully created report file: " + new File(root, "plugins/MessageRemover/report.txt").getPath()));
		assertEquals("Version: 1.0\n\n\nDepend on ProtocolLib:\n- MessageRemover\n\n\nListen to AsyncPlayerChatEvent on EventPriority Monitor:\n- MessageRemover\n- Other\n\n\nButton JSON Parse Error Count: 0\n", file("report.txt"));

		// The report needs op; the removemessage permission alone is not enough.
		assertTrue(received(run("join Alex messageremover.removemessage", "as Alex removemessage report x"), "Alex").get(0).contains("You must be an OP to make a report file!"));
	}

	@Test
	void quittingDropsThePlayersRecord() throws Exception {
		start(null);
		// Quitting drops Steve's record, so the rejoined Steve has nothing to resend.
		String out = run("join Steve op", "join Alex", "chat Steve hello", "quit Steve", "join Steve op", "removemessage hash " + HELLO);
		assertEquals(1, received(out, "Steve").size());
		// Alex's 100 resent lines, plus one line that Steve also receives.
		assertEquals(101, received(out, "Alex").size());
	}

	@Test
	void stopWritesMissingKeysBackWithTheirDefaults() throws Exception {
		start("max-recorded-messages: 50\n");
		run("stop");
		// Keys that were missing are appended after the existing key with their defaults when
		// onDisable saves.
		assertEquals("max-recorded-messages: 50\nserver-software-warning: true\nplayer-messages-only: true\ncredits-message-on-command: true\n", file("config.yml"));
	}

	@Test
	void recordKeepsTheNewestMaxRecordedMessages() throws Exception {
		start("max-recorded-messages: 20\n");
		run("join Steve op");
		// 21 lines, m0 to m20, against a limit of 20, so m0 is dropped.
		for(int line = 0; line <= 20; line++) {
			run("chat Steve m" + line);
		}
		assertFalse(run("removemessage hash " + "<Steve> m0".hashCode()).contains("<-"));
		List<String> resent = received(run("removemessage hash " + "<Steve> m1".hashCode()), "Steve");
		// 20 stored lines give 80 blanks (0 to 79), then m1 at 80 and m20 at 99.
		assertEquals(BLANK, resent.get(79));
		assertTrue(resent.get(80).contains("<message removed>"));
		assertTrue(resent.get(99).contains("<Steve> m20"));
	}

	/**
	 * Another plugin that listens to chat at MONITOR and is enabled before MessageRemover.
	 */
	public static class OtherPlugin extends JavaPlugin implements Listener {

		@Override
		public void onEnable() {
			// Registers its empty MONITOR chat handler, which exists only to appear in the report.
			getServer().getPluginManager().registerEvents(this, this);
		}

		@EventHandler(priority = EventPriority.MONITOR)
		public void onChat(AsyncPlayerChatEvent event) {
		}
	}
}
