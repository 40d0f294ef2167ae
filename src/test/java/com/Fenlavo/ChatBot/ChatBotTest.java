/*
 * Each test starts the plug-in inside a ConsoleServer rooted in a fresh temporary folder,
 * optionally after rewriting the bundled config.yml, then types server lines and checks the
 * printed text, where each message follows its receiver's name and "> ". start stops any running
 * server first, so one test can restart with other edits, and the @After hook stops whatever is
 * still running. type empties the shared output buffer before each batch, so its result holds only
 * that batch's output. has and lacks only check substrings and print the whole output when they
 * fail.
 */
package com.Fenlavo.ChatBot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import host.ConsoleServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plug-in in the stand-in server, as its start command does, and reads what each player
 * and the console received.
 */
public class ChatBotTest {

	/**
	 * Prefix, in the § colour codes of ChatColor, that opens each reply the plug-in sends to a
	 * single sender; matching it tells a reply apart from a chat line.
	 */
	private static final String TAG = "§8[§9ChatBot§8]§7 ";
	/**
	 * A broadcast carries the tag plus a second bracketed label, so matching this shows a notice
	 * went to everyone rather than only to the sender.
	 */
	private static final String BROADCAST = "§8[§9ChatBot§8]§7§8[§cBroadcast§8] §a";

	/**
	 * JUnit gives every test a new empty folder, so no config.yml is left over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One buffer gathers the lines of every receiver, in the order they were printed.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ConsoleServer server;

	/** Starts the server; each pair of edits first replaces text in the default config.yml. */
	private void start(String... edits) throws Exception {
		// Stopping first lets the old server's onDisable finish before the new config is written,
		// so the edited file is not overwritten by what the old server saves.
		stop();
		if (edits.length > 0) {
			// Edits always apply to the bundled default, not to a file an earlier server saved, so
			// each start sees the default plus only its own edits.
			String yaml = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
			for (int i = 0; i < edits.length; i += 2) {
				// String.replace changes every match, and a first text that is not found leaves
				// the YAML unchanged; e.g. ("muted: []", "muted: [Bob]") only takes effect while
				// the default holds exactly "muted: []".
				yaml = yaml.replace(edits[i], edits[i + 1]);
			}
			// In a fresh folder the plug-in's data folder does not exist yet, and
			// Files.writeString does not create parent folders.
			config().getParentFile().mkdirs();
			Files.writeString(config().toPath(), yaml);
		}
		// Every server prints into the same buffer with autoflush, so output from earlier servers
		// goes away only when type resets it.
		server = new ConsoleServer(folder.getRoot(), getClass().getClassLoader(), new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void stop() {
		// The null check lets both start and the @After hook call stop when no server runs, and
		// clearing the field keeps a stopped server from being stopped twice.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private File config() {
		return new File(folder.getRoot(), "plugins/ChatBot/config.yml");
	}

	/** Types the lines and returns what they printed. */
	private String type(String... lines) throws Exception {
		// Clearing drops what start, joins and earlier batches printed, so the checks see only
		// these lines' output.
		printed.reset();
		for (String line : lines) {
			server.line(line);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private static void has(String printed, String... parts) {
		for (String part : parts) {
			assertTrue("missing <" + part + "> in:\n" + printed, printed.contains(part));
		}
	}

	private static void lacks(String printed, String... parts) {
		for (String part : parts) {
			assertFalse("unwanted <" + part + "> in:\n" + printed, printed.contains(part));
		}
	}

	@Test
	public void startCopiesDefaultConfigAndRegistersCommands() throws Exception {
		start();
		// With no edits start writes no file, so this one must have been copied by the plug-in on
		// enable, and it must match the bundled resource exactly.
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8), Files.readString(config().toPath()));
		// A bare command answers with its help line, which shows that all three commands were
		// registered.
		has(type("/chatbot", "/broadcast", "/whisper"), "Help: /chatbot", "Help: /broadcast", "Help: /whisper");
	}

	@Test
	public void stopSavesWhatTheNextStartReads() throws Exception {
		start();
		type("join Alice", "join Bob", "op Alice", "Alice: /chatbot changerank Alice Admin", "Alice: /chatbot mute Bob", "Alice: /whisper disable");
		stop();
		// The expected text follows the block-style YAML that FileConfiguration writes, with each
		// list nested under its key; a change to that layout breaks these matches.
		has(Files.readString(config().toPath()), "Admin:\n      - Alice", "muted:\n  - Bob", "whisper: false");
		start();
		// Ops and permission nodes are not saved, so after the restart Alice holds only the
		// whisper node and her Admin rank has to come from the saved file.
		type("join Alice", "join Bob", "perm Alice chatbot.message.player");
		has(type("Bob: hi"), "Bob> " + TAG + "You have been muted");
		has(type("Alice: /whisper Bob hi"), "Whispering is currently disabled");
		has(type("Alice: hi"), "Bob> §8[§cAdmin§8]§8[§bAlice§8] §cHi ");
	}

	@Test
	public void chatReachesEveryoneWithRankPrefixAndName() throws Exception {
		// Puts Alice into the Admin list; this needs the default to contain exactly "Admin: []".
		start("Admin: []", "Admin: [Alice]");
		type("join Alice", "join Bob");
		// Every online player, the sender included, gets the line, with the first letter
		// capitalised and a space after the message.
		has(type("Bob: hi there"), "Alice> §8[§9Player§8]§8[§bBob§8] §fHi there ", "Bob> §8[§9Player§8]§8[§bBob§8] §fHi there ");
		// The percent sign has to survive ConsoleServer.chat, which passes the message as an
		// argument to String.format rather than as part of the format.
		has(type("Alice: 100% done"), "Bob> §8[§cAdmin§8]§8[§bAlice§8] §c100% done ");
	}

	@Test
	public void chatMasksBannedWordsAndRecases() throws Exception {
		start("banned_words: []", "banned_words: [bad]");
		type("join Alice", "join Bob");
		// The banned word becomes **** and the rest is recased, so "THIS" turns into "This".
		has(type("Bob: THIS is bad"), "Alice> §8[§9Player§8]§8[§bBob§8] §fThis is **** ");
	}

	@Test
	public void cancelMessageStopsChatAndWhispersAndExemptPlayersSkipOnlyTheFilter() throws Exception {
		// With cancel_message on, a banned word stops the message outright instead of masking it.
		start("banned_words: []", "banned_words: [bad]", "cancel_message: false", "cancel_message: true");
		type("join Alice", "join Bob", "perm Bob chatbot.message.player", "perm Alice chatbot.controls.exempt");
		// Both chat and a whisper containing the word must produce only the warning to Bob, with
		// no chat line showing the Player rank and nothing printed for Alice.
		for (String line : new String[] { "Bob: this is bad", "Bob: /whisper Alice bad" }) {
			String out = type(line);
			has(out, "Bob> " + TAG + "§cYou cannot use that word in your message.");
			lacks(out, "Alice>", "Player");
		}
		// Alice is exempt, so "bad" stays unmasked, yet "BAD" is still recased to "Bad": exemption
		// skips only the filter.
		has(type("Alice: BAD is bad"), "Bob> §8[§9Player§8]§8[§bAlice§8] §fBad is bad");
	}

	@Test
	public void moderationOffPassesChatAndWhispersAsTyped() throws Exception {
		start("banned_words: []", "banned_words: [bad]", "moderate: true", "moderate: false");
		type("join Alice", "join Bob", "perm Alice chatbot.message.player");
		// With moderation off, both lines arrive exactly as typed, with neither masking nor
		// recasing.
		has(type("Bob: this is BAD bad", "Alice: /whisper Bob so BAD bad"), "§fthis is BAD bad", "§7so BAD bad ");
		// A second server in the same test turns off only moderate_whispers, so chat is filtered
		// again while whispers are not.
		start("banned_words: []", "banned_words: [bad]", "moderate_whispers: true", "moderate_whispers: false");
		type("join Alice", "join Bob", "perm Alice chatbot.message.player");
		has(type("Bob: so bad", "Alice: /whisper Bob so BAD bad"), "§fSo **** ", "§7so BAD bad ");
	}

	@Test
	public void colourCodesNeedTheColourNode() throws Exception {
		start();
		type("join Alice", "join Bob", "perm Alice chatbot.message.colour");
		// Only Alice holds the colour node, so her &c becomes §c while Bob's is left as typed.
		has(type("Alice: &chot", "Bob: &chot"), "§8[§bAlice§8] §f§chot ", "§8[§bBob§8] §f&chot ");
	}

	@Test
	public void mutedPlayersChatIsCancelled() throws Exception {
		start("muted: []", "muted: [Bob]");
		type("join Alice", "join Bob");
		String out = type("Bob: hi");
		has(out, "Bob> " + TAG + "You have been muted, you cannot message global chat.");
		lacks(out, "Alice>");
	}

	@Test
	public void mutedPlayersWhisperUnlessMuteWhispers() throws Exception {
		start("muted: []", "muted: [Bob]");
		// Bob is op, so permissions cannot block his whisper and only the mute settings decide.
		type("join Alice", "join Bob", "op Bob");
		has(type("Bob: /whisper Alice hi"), "Alice> §9Bob --> Alice: §7hi ");
		start("muted: []", "muted: [Bob]", "mute_whispers: false", "mute_whispers: true");
		type("join Alice", "join Bob", "op Bob");
		// The second line checks that, with mute_whispers on, the refusal of chat also says he
		// cannot whisper.
		String out = type("Bob: /whisper Alice hi", "Bob: hi");
		has(out, "You are muted, you cannot whisper.", "global chat and you cannot whisper.");
		lacks(out, "Alice>");
	}

	@Test
	public void joinTellsMutedPlayersAndUnmutesExemptOnes() throws Exception {
		start("muted: []", "muted: [Bob, Carol]");
		has(type("join Bob"), "Bob> " + TAG + "You have been muted from global chat.");
		// The perm line creates Carol before she joins, so she already holds the exempt node when
		// the join event fires.
		String out = type("perm Carol chatbot.controls.exempt", "join Carol", "Carol: hi");
		lacks(out, "muted");
		// The newline right after "Hi" expects the line to end there, without the trailing space
		// the filtered lines of other tests end with.
		has(out, "Carol> §8[§9Player§8]§8[§bCarol§8] §fHi\n");
	}

	@Test
	public void helpAndCreditsShowNoUsageButUnmatchedFormsDo() throws Exception {
		start();
		String out = type("/chatbot", "/chatbot help", "/chatbot credits");
		has(out, "/chatbot credits - Displays", "Description:  Chat ranks, a word filter, mutes, whispers and broadcasts.");
		lacks(out, "/chatbot description", "[help|credits");
		// An unknown subcommand makes the executor return false, so PluginCommand prints the usage
		// from plugin.yml with <command> replaced by the label.
		has(type("/chatbot foo"), "CONSOLE> /chatbot [help|credits|");
		type("join Bob", "op Bob");
		// A whisper with a target but no message also gets the usage, sent to Bob.
		has(type("Bob: /whisper Bob"), "Bob> /whisper <player> <message>");
	}

	@Test
	public void muteNeedsTheNodeAndBroadcasts() throws Exception {
		start();
		type("join Alice", "join Bob", "op Alice");
		has(type("Bob: /chatbot mute Alice"), "'§cchatbot.controls.mute§7'");
		// "ignore" is expected to act as mute, with a broadcast telling everyone.
		has(type("Alice: /chatbot ignore Bob"), "Alice> " + TAG + "Muted Bob", "Bob> " + BROADCAST + "Bob has been muted");
		has(type("Alice: /chatbot mute Bob"), "already muted");
	}

	@Test
	public void unmuteNeedsTheNodeAndAMutedPlayer() throws Exception {
		start("muted: []", "muted: [Bob]");
		type("join Alice", "join Bob", "perm Alice chatbot.controls.unmute");
		has(type("Bob: /chatbot unmute Bob"), "'§cchatbot.controls.unmute§7'");
		has(type("Alice: /chatbot unmute Bob"), "Alice> " + TAG + "Unmuted Bob.", "Bob> " + BROADCAST + "Bob has been unmuted.");
		has(type("Alice: /chatbot unmute Bob"), "isn't muted");
		// Once unmuted, Bob's chat goes through again.
		has(type("Bob: hi"), "§fHi ");
	}

	@Test
	public void exemptOnlinePlayersCannotBeMuted() throws Exception {
		start();
		type("join Carol", "perm Carol chatbot.controls.exempt");
		// Exemption is checked only while the player is online: after quit the same name can be
		// muted.
		has(type("/chatbot mute Carol"), "they are exempt from muting");
		type("quit Carol");
		has(type("/chatbot mute Carol"), "Muted Carol");
	}

	@Test
	public void changerankMovesOnlinePlayerAndSavesIt() throws Exception {
		start();
		type("join Alice", "join Bob", "perm Alice chatbot.ranks.change");
		has(type("Bob: /chatbot changerank Bob Admin"), "'§cchatbot.ranks.change§7'");
		has(type("Alice: /chatbot changerank Bob Admin"), "Bob> " + TAG + "Your group has been changed to: Admin", "Changed Bob group successfully.");
		// The change is written to the file at once, without stopping the server.
		has(Files.readString(config().toPath()), "Admin:\n      - Bob");
		has(type("Bob: hi"), "§8[§cAdmin§8]§8[§bBob§8] §cHi ");
		has(type("Alice: /chatbot changerank Bob default"), "changed to default");
		// Moving Bob to default leaves the Admin list empty.
		has(Files.readString(config().toPath()), "Admin: []");
		has(type("Bob: hi"), "§8[§9Player§8]§8[§bBob§8] §fHi ");
	}

	@Test
	public void changerankListsTheRanksForAnInvalidOne() throws Exception {
		start();
		// The ranks appear one per line, each behind the tag, Admin first and then default.
		has(type("/chatbot changerank Bob Boss"), "Invalid rank, the valid ranks are: \nCONSOLE> " + TAG + "Admin\nCONSOLE> " + TAG + "default");
	}

	@Test
	public void unknownNamesAreMutedByNameButOfflineAndUnknownStopRankAndWhisper() throws Exception {
		start();
		type("join Bob", "quit Bob");
		// Nobody has never joined, so the profile service answers 204 and the lookup fails; Bob
		// has joined and has an id but is offline.
		String out = type("/chatbot mute Nobody", "/chatbot changerank Nobody Admin", "/chatbot changerank Bob Admin", "/whisper Nobody hi", "/whisper Bob hi");
		// Mute works by name even without a UUID, while changerank and whisper need both the
		// lookup and an online player.
		has(out, "Muted Nobody", "Failed to get unique id of player", "That player is not online", "Unable to get UUID for specified player.", "Bob is not online.");
	}

	@Test
	public void broadcastNeedsTheNodeAndWordsAndColours() throws Exception {
		start();
		type("join Alice", "join Bob");
		has(type("Bob: /broadcast hi"), "'§cchatbot.message.broadcast§7'");
		// The console holds every node, so a bare broadcast gets the help line rather than a
		// permission refusal.
		has(type("/broadcast"), "Help: /broadcast");
		// Through broadcastMessage the console's broadcast reaches every online player and the
		// console itself, with &c turned into §c.
		has(type("/broadcast &cserver restart"), "Alice> " + BROADCAST + "§cserver restart ", "Bob> ", "CONSOLE> ");
	}

	@Test
	public void whisperTogglesNeedTheirNodes() throws Exception {
		start();
		type("join Bob", "perm Bob chatbot.message.player");
		has(type("Bob: /whisper"), "Help: /whisper");
		// Bob holds chatbot.message.player but neither toggle node, and each toggle asks for its
		// own node.
		has(type("Bob: /whisper disable", "Bob: /whisper enable"), "'§cchatbot.message.disable§7'", "'§cchatbot.message.enable§7'");
		type("perm Bob chatbot.message.disable", "perm Bob chatbot.message.enable");
		// Whispering to oneself is allowed, which lets one player check the effect of each toggle.
		has(type("Bob: /whisper disable", "Bob: /whisper Bob hi"), "Whisper disabled", "Whispering is currently disabled");
		has(type("Bob: /whisper enable", "Bob: /whisper Bob hi"), "Whisper enabled", "Sent the message to Bob");
	}

	@Test
	public void whisperIsModeratedAndDelivered() throws Exception {
		start("banned_words: []", "banned_words: [bad]");
		type("join Alice", "join Bob", "perm Alice chatbot.message.player");
		// Carol never joined, so ConsoleServer itself answers and no command runs.
		has(type("Carol: /whisper Bob hi"), "Carol is not online.");
		has(type("Bob: /whisper Alice hi"), "'§cchatbot.message.player§7'");
		// "bob" still finds Bob because ConsoleServer keeps players in a case-insensitive map, and
		// the confirmation repeats the name as typed; without the colour node &c stays and "Red"
		// is lowercased to "red".
		has(type("Alice: /whisper bob SO bad &cRed"), "Bob> §9Alice --> Bob: §7So **** &cred ", "Alice> " + TAG + "Sent the message to bob");
		type("perm Alice chatbot.message.colour");
		has(type("Alice: /whisper Bob &cRed"), "Bob> §9Alice --> Bob: §7§cred ");
	}

	@Test
	public void uuidFetcherFindsJoinedPlayersAndThrowsOtherwise() throws Exception {
		start();
		type("join Bob");
		// The lookup goes over HTTP to ConsoleServer's loopback service named in chatbot.profiles,
		// and the returned UUID has to lead back to the joined player.
		assertEquals("Bob", Bukkit.getPlayer(UUIDFetcher.getUUIDOf("Bob")).getName());
		assertThrows(Exception.class, () -> UUIDFetcher.getUUIDOf("Nobody"));
		stop();
		// After stop the service no longer answers, so even a known name throws.
		assertThrows(Exception.class, () -> UUIDFetcher.getUUIDOf("Bob"));
	}
}
