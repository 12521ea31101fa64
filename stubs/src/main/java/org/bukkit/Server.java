/*
 * Stand-in for the Bukkit (Minecraft) server, which cannot run here; not the real server. It
 * loads plugin jars, keeps the online players, sends chat through the ProtocolLib stand-in and
 * takes console lines: join, quit, chat, as, stop, or a command run by the console.
 */
package org.bukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.minecraft.server.IChatBaseComponent;
import net.minecraft.server.PacketPlayOutChat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Server {

	private final File root;
	private final PrintStream out;
	private final Logger logger;
	private final PluginManager pluginManager = new PluginManager();
	private final PluginLoader pluginLoader = new PluginLoader(this);
	private final ProtocolManager protocolManager = new ProtocolManager();
	private final Map<String, Command> commandMap = new HashMap<String, Command>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final CommandSender console;
	private final Queue<Thread> asyncTasks = new ConcurrentLinkedQueue<Thread>();
	private final Queue<Runnable> mainTasks = new ConcurrentLinkedQueue<Runnable>();

	/**
	 * Plugins keep their data under root/plugins; everything printed goes to out.
	 */
	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		this.logger = createLogger("");
		this.console = new CommandSender("CONSOLE", true, Collections.<String>emptyList(), out);
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		List<File> files = new ArrayList<File>();
		for(String arg : args) {
			files.add(new File(arg));
		}
		server.loadPlugins(files);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null) {
			if(!server.dispatch(line)) {
				return;
			}
		}
		server.stop();
	}

	/**
	 * Loads every plugin first, then enables them in the same order, as Bukkit does.
	 */
	public void loadPlugins(List<File> files) {
		List<Plugin> loaded = new ArrayList<Plugin>();
		for(File file : files) {
			try {
				loaded.add(pluginLoader.loadPlugin(file));
			} catch(Exception e) {
				logger.log(Level.SEVERE, "Could not load " + file, e);
			}
		}
		for(Plugin plugin : loaded) {
			pluginLoader.enablePlugin(plugin);
		}
		runTasks();
	}

	/**
	 * Runs one console line, then the tasks it started. False once the server has stopped.
	 */
	public boolean dispatch(String line) {
		String[] words = line.trim().split(" +", 3);
		Player player = words.length > 1 ? players.get(words[1]) : null;
		try {
			if(words[0].equals("stop")) {
				stop();
				return false;
			} else if(words[0].equals("join") && words.length > 1) {
				List<String> permissions = words.length > 2 ? Arrays.asList(words[2].split(" +")) : Collections.<String>emptyList();
				players.put(words[1], new Player(words[1], permissions.contains("op"), permissions, out));
			} else if(words[0].equals("quit") && player != null) {
				pluginManager.callEvent(new PlayerQuitEvent(player));
				players.remove(words[1]);
			} else if(words[0].equals("chat") && player != null && words.length > 2) {
				chat(player, words[2]);
			} else if(words[0].equals("as") && player != null && words.length > 2) {
				runCommand(player, words[2]);
			} else if(!words[0].isEmpty()) {
				runCommand(console, line.trim());
			}
		} catch(RuntimeException e) {
			logger.log(Level.SEVERE, "Error running '" + line + "'", e);
		}
		runTasks();
		return true;
	}

	public void stop() {
		runTasks();
		Plugin[] plugins = pluginManager.getPlugins();
		for(int i = plugins.length - 1; i >= 0; i--) {
			pluginLoader.disablePlugin(plugins[i]);
		}
	}

	/**
	 * Unlike Bukkit, which fires AsyncPlayerChatEvent off the main thread and sends the line to
	 * the event's recipients, this stub fires it on the calling thread and sends the formatted
	 * line to every online player.
	 */
	private void chat(Player player, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		pluginManager.callEvent(event);
		if(!event.isCancelled()) {
			String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
			for(Player receiver : new ArrayList<Player>(players.values())) {
				sendChat(receiver, line, 0);
			}
		}
	}

	private void runCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.replaceFirst("^/", "").split(" +");
		Command command = commandMap.get(words[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command");
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Sends a chat packet through the packet listeners: position 0 is chat, 1 a system line.
	 */
	@SuppressWarnings("unchecked")
	public void sendChat(Player receiver, String text, int position) {
		JSONArray extra = new JSONArray();
		extra.add(text);
		JSONObject json = new JSONObject();
		json.put("extra", extra);
		json.put("text", "");
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.CHAT, new PacketPlayOutChat(new IChatBaseComponent(json.toJSONString()), position));
		try {
			protocolManager.sendServerPacket(receiver, packet);
		} catch(InvocationTargetException e) {
			logger.log(Level.SEVERE, "Could not send a chat packet to " + receiver.getName(), e);
		}
	}

	public void schedule(Runnable task, boolean async) {
		if(async) {
			Thread thread = new Thread(task);
			asyncTasks.add(thread);
			thread.start();
		} else {
			mainTasks.add(task);
		}
	}

	/**
	 * Waits for the asynchronous tasks, then runs the main-thread tasks, until none is left.
	 */
	public void runTasks() {
		// Each pass joins any asynchronous thread before running a main-thread task, so a main
		// task queued by an asynchronous one still runs before this returns; Bukkit instead runs
		// main-thread tasks on its server ticks.
		while(true) {
			Thread thread = asyncTasks.poll();
			if(thread != null) {
				try {
					thread.join();
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				continue;
			}
			Runnable task = mainTasks.poll();
			if(task == null) {
				return;
			}
			try {
				task.run();
			} catch(RuntimeException e) {
				logger.log(Level.SEVERE, "A task generated an exception", e);
			}
		}
	}

	public Logger createLogger(final String prefix) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {

			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + prefix + record.getMessage());
				if(record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
				out.flush();
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	public String getName() {
		// A fixed name here, where Bukkit gives the name of the running server implementation.
		return "StandInServer";
	}

	public String getServerName() {
		return "Unknown Server";
	}

	public String getIp() {
		return "";
	}

	public int getPort() {
		// Always 25565 in this stub, where Bukkit gives the port the server is configured to use.
		return 25565;
	}

	public File getRoot() {
		return root;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ProtocolManager getProtocolManager() {
		return protocolManager;
	}

	public Map<String, Command> getCommandMap() {
		return commandMap;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}
}
