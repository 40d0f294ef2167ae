package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server: loads one plug-in, then takes typed lines for its players and
 * console, printing each line a player or the console receives behind the receiver's name. It also
 * stands in for the player-profile service, on loopback: GET /NAME answers with the UUID of a
 * player who has joined, 204 for any other name. See README.md for the lines it takes.
 */
public class ConsoleServer implements Server {

	/** The system property that points the plug-in's profile lookups at a base address. */
	public static final String PROFILES = "chatbot.profiles";

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, User> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Sender console = new Console();
	private final HttpServer profiles;
	private final JavaPlugin plugin;

	/** Starts the profile service, then loads and enables the plug-in whose plugin.yml the loader holds. */
	public ConsoleServer(File root, ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		profiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		profiles.createContext("/", this::profile);
		profiles.start();
		InetSocketAddress address = profiles.getAddress();
		System.setProperty(PROFILES, "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/");
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ConsoleServer.class.getClassLoader());
		ConsoleServer server = new ConsoleServer(new File("."), loader, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.line(line.trim());
		}
		server.stop();
	}

	/** Takes one typed line: join, quit, op, perm, NAME: /command, /command, NAME: chat. */
	public void line(String line) throws ReflectiveOperationException {
		int colon = line.indexOf(": ");
		if (line.startsWith("/")) {
			command(console, line.substring(1));
		} else if (colon > 0) {
			User user = players.get(line.substring(0, colon));
			String text = line.substring(colon + 2);
			if (user == null || !user.online) {
				out.println(line.substring(0, colon) + " is not online.");
			} else if (text.startsWith("/")) {
				command(user, text.substring(1));
			} else {
				chat(user, text);
			}
		} else if (!line.isEmpty()) {
			String[] words = line.split(" ");
			boolean perm = words[0].equals("perm");
			if (words.length != (perm ? 3 : 2) || !Arrays.asList("join", "quit", "op", "perm").contains(words[0])) {
				out.println("Lines: join NAME, quit NAME, op NAME, perm NAME NODE, NAME: /command, /command, NAME: chat, stop");
				return;
			}
			User user = players.computeIfAbsent(words[1], User::new);
			if (perm) {
				user.nodes.add(words[2]);
			} else if (words[0].equals("op")) {
				user.op = true;
			} else {
				// Bukkit fires a PlayerQuitEvent when a player leaves; here quit only marks the
				// player offline and no event reaches the plug-in.
				user.online = words[0].equals("join");
				if (user.online) {
					if (user.id == null) {
						user.id = UUID.randomUUID();
					}
					pluginManager.callEvent(new PlayerJoinEvent(user));
				}
			}
		}
	}

	private void command(Sender sender, String text) {
		String[] words = text.split(" ");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command.");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void chat(User user, String text) throws ReflectiveOperationException {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(user, text);
		// Listeners run on the caller's thread here, whereas Bukkit fires this event
		// asynchronously for player chat.
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			// Bukkit sends the formatted line only to the event's recipients; this stub's event
			// has no recipient set, and the line goes to every online player.
			toOnlinePlayers(String.format(event.getFormat(), user.getName(), event.getMessage()));
		}
	}

	private void toOnlinePlayers(String message) {
		for (User user : players.values()) {
			if (user.online) {
				user.sendMessage(message);
			}
		}
	}

	private void profile(HttpExchange exchange) throws IOException {
		User user = players.get(exchange.getRequestURI().getPath().substring(1));
		if (user == null || user.id == null) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] body = ("{\"id\":\"" + user.id.toString().replace("-", "") + "\",\"name\":\"" + user.name + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream response = exchange.getResponseBody()) {
				response.write(body);
			}
		}
		exchange.close();
	}

	/** Disables the plug-in and stops the profile service. */
	public void stop() {
		plugin.onDisable();
		profiles.stop(0);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Player getPlayer(UUID id) {
		for (User user : players.values()) {
			if (user.online && id.equals(user.id)) {
				return user;
			}
		}
		return null;
	}

	@Override
	public void broadcastMessage(String message) {
		// Bukkit's broadcastMessage returns the number of receivers and reaches only holders of
		// the user broadcast permission; here it returns nothing and reaches the console and every
		// online player.
		console.sendMessage(message);
		toOnlinePlayers(message);
	}

	private abstract class Sender implements CommandSender {

		final String name;
		final Set<String> nodes = new HashSet<>();
		boolean op;

		Sender(String name) {
			this.name = name;
		}

		@Override
		public void sendMessage(String message) {
			out.println(name + "> " + message);
		}

		@Override
		public boolean hasPermission(String node) {
			return op || nodes.contains(node);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private class Console extends Sender implements ConsoleCommandSender {

		Console() {
			super("CONSOLE");
			op = true;
		}
	}

	/** A player: known to the profile service from the first join on. */
	private class User extends Sender implements Player {

		UUID id;
		boolean online;

		User(String name) {
			super(name);
		}

		@Override
		public boolean isOnline() {
			return online;
		}
	}
}
