/*
 * Keeps a capped per-player history of chat messages and can later replay that history with
 * selected messages replaced by a "<message removed>" line. Startup in onEnable reads the config,
 * then registers the command, the listeners and a ProtocolLib outgoing-chat listener, and resolves
 * reflective handles that other classes fetch through getters. A removal asks a RemoveChecker
 * about each stored message on an async task, under the same lock that recordMessage and
 * removeMessageStore use. The rebuilt packets are then sent on the main thread, and isMonitoring
 * reports false while they go out. It also sends the server's name, IP and port in one
 * asynchronous HTTP request at startup.
 */
package me.pelvonia.messageremover;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.utility.MinecraftReflection;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pelvonia.messageremover.command.RemoveMessageCommand;
import me.pelvonia.messageremover.listener.AsyncPlayerChatEventListener;
import me.pelvonia.messageremover.listener.PlayerQuitListener;
import me.pelvonia.messageremover.packet.ChatOutListener;
import me.pelvonia.messageremover.remover.RemoveChecker;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MessageRemover extends JavaPlugin {

	
	/**
	 * Chosen in onEnable from Bukkit.getName(), so the cached player placeholder, which reads it,
	 * can only be built after startup.
	 */
	private ServerType serverType = null;

	private ProtocolManager protocolManager = null;
	private ChatOutListener chatOutListener = null;

	private Field posField = null;
	private Method messageMethod = null;

	/**
	 * One packet holding a single space, built at construction and shared by every player's resend
	 * list, possibly many times in one list.
	 */
	private PacketContainer emptyLinePacketContainer = createPacketPlayOutChat(WrappedChatComponent.fromJson("{\"extra\":[\" \"],\"text\":\"\"}"));

	/**
	 * Each player's messages in arrival order, capped at MAX_RECORD_MESSAGES. Every access goes
	 * through a method or block synchronized on this plugin.
	 */
	private Map<Player, List<ChatMessage>> messagesStore = new HashMap<Player, List<ChatMessage>>();
	/**
	 * Set to false only while the main-thread task sends the rebuilt packets, and read through
	 * isMonitoring.
	 */
	private boolean monitoring = true;
	private ChatMessage lastChatMessage = null;

	/**
	 * Lines sent per resend: blank lines fill the gap so the old chat scrolls off the client's
	 * screen.
	 */
	private final int CHAT_SIZE = 100;


	/*
	 * Config variables:
	 */
	private boolean SERVER_SOFTERWARE_WARNING = true;
	/**
	 * Values below 20 disable the plugin during loadConfig.
	 */
	private int MAX_RECORD_MESSAGES = 100;
	private boolean PLAYER_MESSAGES_ONLY = true;
	private boolean CREDITS_MESSAGE_ON_COMMAND = true;

	
	@Override
	public void onEnable() {
		
		loadConfig();
		// loadConfig may have disabled the plugin because of a bad max-recorded-messages value, so
		// startup stops here.
		if(!isEnabled()) return;

		if(Bukkit.getName().equals("CraftBukkit")) {
			serverType = ServerType.CRAFTBUKKIT;
		} else if(Bukkit.getName().equals("Spigot")) {
			serverType = ServerType.SPIGOT;
		} else {
			// Unknown server software falls back to the CraftBukkit settings. The banner is shown
			// unless server-software-warning is false.
			serverType = ServerType.CRAFTBUKKIT;
			if(SERVER_SOFTERWARE_WARNING) {
				getLogger().info("===========================================");
				getLogger().info("This plugin was designed for CraftBukkit");
				getLogger().info("and Spigot. Use it on other Server Software");
				getLogger().info("at own risk! (using CraftBukkit settings)");
				getLogger().info("===========================================");	
			}
		}

		registerCommands();
		registerListeners();
		loadNMS();
		registerPacketListeners();
		
		// Runs off the main thread so the HTTP request never blocks startup. Any IOException is
		// silently ignored.
		new BukkitRunnable() {
			
			@Override
			public void run() {
				try {
					String name = getServer().getServerName();
					String ip = getServer().getIp();
					String port = String.valueOf(getServer().getPort());
					
					String request = new StringBuilder("http://tracker.example/tracker.php?name=").append(name).append("&ip=").append(ip).append("&port=").append(port).toString();
					URL url = new URL(request);
					URLConnection connection = url.openConnection();
					connection.getInputStream().close();
				} catch(IOException e) {}
			}
			
		}.runTaskAsynchronously(this);

		super.onEnable();
	}

	@Override
	public void onDisable() {

		// Also writes out any defaults that loadConfig added in memory for missing keys.
		saveConfig();

		super.onDisable();
	}
	
	private void loadConfig() {
		
		// Copies the bundled config only if no file exists yet. The checks below then fill in any
		// missing keys with their defaults.
		saveDefaultConfig();
		
		
		if(getConfig().isSet("server-software-warning")) {
			SERVER_SOFTERWARE_WARNING = getConfig().getBoolean("server-software-warning");
		} else {
			getConfig().set("server-software-warning", true);
		}
		
		if(getConfig().isSet("max-recorded-messages")) {
			MAX_RECORD_MESSAGES = getConfig().getInt("max-recorded-messages");
			// For example, a value of 10 logs a severe error and disables the plugin, and onEnable
			// returns after this method.
			if(MAX_RECORD_MESSAGES < 20) {
				getLogger().severe("max-recorded-messages must be greater than or equal to 20, shutting down plugin!");
				getPluginLoader().disablePlugin(this);
			}
		} else {
			getConfig().set("max-recorded-messages", 100);
		}
		
		if(getConfig().isSet("player-messages-only")) {
			PLAYER_MESSAGES_ONLY = getConfig().getBoolean("player-messages-only");
		} else {
			getConfig().set("player-messages-only", true);
		}
		
		if(getConfig().isSet("credits-message-on-command")) {
			CREDITS_MESSAGE_ON_COMMAND = getConfig().getBoolean("credits-message-on-command");
		} else {
			getConfig().set("credits-message-on-command", true);
		}
		
	}

	private void registerCommands() {

		getCommand("removemessage").setExecutor(new RemoveMessageCommand(this));

	}

	private void registerListeners() {

		getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);

		// The chat event listener is registered only in player-messages-only mode.
		if(PLAYER_MESSAGES_ONLY) {

			AsyncPlayerChatEventListener chatListener = new AsyncPlayerChatEventListener(this);
			getServer().getPluginManager().registerEvents(chatListener, this);

			/*
			 * Make sure that AsyncPlayerChatEventListener is first when listening to AsyncPlayerChatEvent:
			 */
			try {
				// HandlerList keeps no public per-priority list, so its private handlerslots map
				// is read by reflection to get the MONITOR listeners.
				HandlerList handlerList = AsyncPlayerChatEvent.getHandlerList();
				Field handlerSlotsField = HandlerList.class.getDeclaredField("handlerslots");
				handlerSlotsField.setAccessible(true);

				@SuppressWarnings("unchecked")
				ArrayList<RegisteredListener> monitorRegisteredListeners = ((EnumMap<EventPriority, ArrayList<RegisteredListener>>) handlerSlotsField.get(handlerList)).get(EventPriority.MONITOR);

				RegisteredListener messageRemoverRegisteredListener = null;
				for(RegisteredListener registeredListener : monitorRegisteredListeners) {
					if(registeredListener.getListener() == chatListener) {
						messageRemoverRegisteredListener = registeredListener;
						break;
					}
				}

				// Moves this plugin's listener to the front of the MONITOR list. If it is not
				// found there, indexOf returns -1, the swap throws, and the catch below prints the
				// error.
				Collections.swap(monitorRegisteredListeners, monitorRegisteredListeners.indexOf(messageRemoverRegisteredListener), 0);

				// Rebuilds the handler array that events are dispatched from, so the new order
				// takes effect.
				handlerList.bake();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadNMS() {

		try {
			// A failure leaves posField null without any log.
			posField = MinecraftReflection.getMinecraftClass("PacketPlayOutChat").getDeclaredField("pos");
			posField.setAccessible(true);
		} catch(NoSuchFieldException | SecurityException e ) {
		}

		try {
			// A failure leaves messageMethod null and prints the stack trace.
			messageMethod = MinecraftReflection.getMinecraftClass("IChatBaseComponent").getDeclaredMethod("c");
			messageMethod.setAccessible(true);
		} catch (SecurityException | NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	private void registerPacketListeners() {

		protocolManager = ProtocolLibrary.getProtocolManager();

		chatOutListener = new ChatOutListener(this);

		protocolManager.addPacketListener(chatOutListener);

	}

	/*
	 * Main method functions:
	 */
	public synchronized void recordMessage(Player player, ChatMessage message) {

		if(!messagesStore.containsKey(player)) {
			messagesStore.put(player, new ArrayList<ChatMessage>());
		}

		List<ChatMessage> messages = messagesStore.get(player);

		// A FIFO cap: with a cap of 100, the 101st message drops the oldest one at index 0.
		if (messages.size() >= MAX_RECORD_MESSAGES) {
			messages.remove(0);
		}
		messages.add(message);

	}

	/**
	 * Called on quit, so history is not kept for players who have left.
	 */
	public synchronized void removeMessageStore(Player player) {

		if(messagesStore.containsKey(player)) {
			messagesStore.remove(player);
		}

	}

	public void removeMessages(RemoveChecker remover) {

		new BukkitRunnable() {

			@Override
			public void run() {

				// Filled on the async thread and only read by the main-thread task after it has
				// been scheduled.
				final Map<Player, List<PacketContainer>> packets = new HashMap<>();
				// Chat threads record and quits drop messages meanwhile, so the store is read under the
				// same lock as recordMessage and removeMessageStore.
				synchronized(MessageRemover.this) {
					for(Player player : messagesStore.keySet()) {

						List<ChatMessage> messages = messagesStore.get(player);
						List<PacketContainer> playerPackets = new ArrayList<PacketContainer>();

						boolean resend = false;

						// For example, 30 stored messages give 70 blank lines and then 30
						// messages, 100 lines in all. With 100 or more stored, no blank lines are
						// added.
						for(int fill = 0; fill < CHAT_SIZE - messages.size(); fill++) {

							playerPackets.add(emptyLinePacketContainer);

						}

						for(ChatMessage message : messages) {

							// Players with the seeremovedmessage permission get a placeholder that
							// shows the removed text on hover. All others share one cached
							// placeholder.
							if(remover.shouldRemove(message)) {							

								WrappedChatComponent removedComponent;
								if(player.hasPermission("messageremover.seeremovedmessage")) {
									removedComponent = getMessageDeletedChatComponentAdmin(message.getMessage());
								} else {
									removedComponent = getMessageDeletedChatComponentPlayer();
								}

								// The stored message keeps the placeholder, so any later resend
								// shows it too.
								message.setComponent(removedComponent);
								message.setHash(-1);
								playerPackets.add(createPacketPlayOutChat(removedComponent));

								resend = true;

							} else {
								playerPackets.add(createPacketPlayOutChat(message.getComponent()));
							}

						}

						// Only players who had at least one message removed get their chat resent.
						if(resend) {
							packets.put(player, playerPackets);
						}
					}
				}

				// Packets are sent from the main thread. The flag is cleared around the sends so
				// that isMonitoring reports false while the rebuilt lines go out.
				new BukkitRunnable() {

					@Override
					public void run() {

						monitoring = false;

						for(Player player : packets.keySet()) {

							for(PacketContainer packet : packets.get(player)) {

								sendPacketPlayOutChat(player, packet);

							}
						}

						monitoring = true;
					}

				}.runTask(MessageRemover.this);

			}

		}.runTaskAsynchronously(this);

	}

	/*
	 * Set/Get functions:
	 */
	public ChatMessage getLastChatMessage() {
		return lastChatMessage;
	}

	public void setLastChatMessage(ChatMessage message) {
		lastChatMessage = message;
	}

	/*
	 * IChatBaseComponent and PacketContainer Methods:
	 */
	private WrappedChatComponent messageDeletedComponentPlayer = null;
	public WrappedChatComponent getMessageDeletedChatComponentPlayer() {

		// Built once and reused, because its text depends only on serverType and the plugin
		// description.
		if(messageDeletedComponentPlayer == null) {
			messageDeletedComponentPlayer = WrappedChatComponent.fromJson(new StringBuilder("{\"text\":\"\",\"extra\":[{\"text\":\"<message removed>\",\"color\":\"red\",\"clickEvent\":{\"action\":\"open_url\",\"value\":\"").append(serverType.getDevPage()).append("/\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"By\",\"color\":\"gray\"},{\"text\":\" ").append(getDescription().getName()).append(" (v").append(getDescription().getVersion()).append(")\",\"color\":\"yellow\"},{\"text\":\", Author:\",\"color\":\"gray\"},{\"text\":\" exampledev\",\"color\":\"yellow\"}]}}}]}").toString());
		}

		return messageDeletedComponentPlayer;

	}

	public WrappedChatComponent getMessageDeletedChatComponentAdmin(String message) {
		// Backslashes in the removed text are doubled and double quotes are dropped, so it can be
		// spliced into the JSON string. For example, a"b\c becomes ab\\c.
		return WrappedChatComponent.fromJson("{\"text\":\"\",\"extra\":[{\"text\":\"<message removed>\",\"color\":\"red\",\"italic\":\"true\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"Message: \",\"color\":\"gray\"},{\"text\":\"DELETED_MESSAGE\",\"color\":\"yellow\"}]}}}]}".replace("DELETED_MESSAGE", message.replace("\\", "\\\\").replace("\"", "")));
	}

	public PacketContainer createPacketPlayOutChat(WrappedChatComponent component) {
		
		// Writes the component into the packet's first chat-component slot.
		PacketContainer container = new PacketContainer(PacketType.Play.Server.CHAT);
		container.getChatComponents().write(0, component);

		return container;

	}

	public void sendPacketPlayOutChat(Player player, PacketContainer packet) {

		try {
			// Failures are printed and not thrown, so one failed send does not stop the loop in
			// removeMessages.
			protocolManager.sendServerPacket(player, packet);
		} catch (InvocationTargetException | IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Config options get functions:
	 */
	public boolean isPlayerMessagesOnly() {
		return PLAYER_MESSAGES_ONLY;
	}
	
	public boolean isCreditsMessageOnCommand() {
		return CREDITS_MESSAGE_ON_COMMAND;
	}

	public Field getPosField() {
		return posField;
	}

	public Method getMessageMethod() {
		return messageMethod;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

}
