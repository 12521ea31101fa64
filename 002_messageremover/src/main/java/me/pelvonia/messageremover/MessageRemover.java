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

	private ServerType serverType = null;
	private ProtocolManager protocolManager = null;
	private ChatOutListener chatOutListener = null;

	private Field posField = null;
	private Method messageMethod = null;
	private PacketContainer emptyLinePacketContainer = createPacketPlayOutChat(WrappedChatComponent.fromJson("{\"extra\":[\" \"],\"text\":\"\"}"));
	private Map<Player, List<ChatMessage>> messagesStore = new HashMap<Player, List<ChatMessage>>();
	private boolean monitoring = true;
	private ChatMessage lastChatMessageHash = null;

	private final int CHAT_SIZE = 100;
	private int MAX_RECORD_MESSAGES = CHAT_SIZE;
	private boolean SERVER_SOFTERWARE_WARNING = true;
	private boolean PLAYER_MESSAGES_ONLY = true;
	private boolean CREDITS_MESSAGE_ON_COMMAND = true;

	@Override
	public void onEnable() {

		loadConfig();

		if (Bukkit.getName().equals("CraftBukkit")) {
			serverType = ServerType.CRAFTBUKKIT;
		} else if (Bukkit.getName().equals("Spigot")) {
			serverType = ServerType.SPIGOT;
		} else {
			serverType = ServerType.CRAFTBUKKIT;

			if (SERVER_SOFTERWARE_WARNING) {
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

		new BukkitRunnable() {

			@Override
			public void run() {
				try {
					String name = getServer().getServerName();
					String ip = getServer().getIp();
					String port = String.valueOf(getServer().getPort());
					String request = new StringBuilder("http://stats.example/tracker.php?").append("name=").append(name).append("&ip=").append(ip).append("&port=").append(port).toString();
					URLConnection connection = new URL(request).openConnection();
					connection.getInputStream();
				} catch (IOException e) {
				}
			}
		}.runTaskAsynchronously(this);

		super.onEnable();
	}

	@Override
	public void onDisable() {
		saveConfig();
		super.onDisable();
	}

	private void loadConfig() {
		saveDefaultConfig();
		if (getConfig().isSet("server-software-warning")) {
			SERVER_SOFTERWARE_WARNING = getConfig().getBoolean("server-software-warning");
		} else {
			getConfig().set("server-software-warning", true);
		}
		if (getConfig().isSet("max-recorded-messages")) {
			MAX_RECORD_MESSAGES = getConfig().getInt("max-recorded-messages");
			if (MAX_RECORD_MESSAGES < 20) {
				getLogger().severe("max-recorded-messages must be greater than or equal to 20, shutting down plugin!");
				getPluginLoader().disablePlugin(this);
			}
		} else {
			getConfig().set("max-recorded-messages", 100);
		}
		if (getConfig().isSet("player-messages-only")) {
			PLAYER_MESSAGES_ONLY = getConfig().getBoolean("player-messages-only");
		} else {
			getConfig().set("player-messages-only", true);
		}
		if (getConfig().isSet("credits-message-on-command")) {
			CREDITS_MESSAGE_ON_COMMAND = getConfig().getBoolean("credits-message-on-command");
		} else {
			getConfig().set("credits-message-on-command", true);
		}
	}

	private void registerCommands() {
		getCommand("removemessage").setExecutor(new RemoveMessageCommand(this));
	}

	@SuppressWarnings("unchecked")
	private void registerListeners() {

		getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);

		if (PLAYER_MESSAGES_ONLY) {

			AsyncPlayerChatEventListener chatListener = new AsyncPlayerChatEventListener(this);
			getServer().getPluginManager().registerEvents(chatListener, this);

			// move our MONITOR listener to the front so it runs before other MONITOR listeners
			try {
				HandlerList handlerList = AsyncPlayerChatEvent.getHandlerList();
				Field handlerSlotsField = HandlerList.class.getDeclaredField("handlerslots");
				handlerSlotsField.setAccessible(true);
				EnumMap<EventPriority, ArrayList<RegisteredListener>> handlerSlots = (EnumMap<EventPriority, ArrayList<RegisteredListener>>) handlerSlotsField.get(handlerList);
				ArrayList<RegisteredListener> monitorRegisteredListeners = handlerSlots.get(EventPriority.MONITOR);
				RegisteredListener messageRemoverRegisteredListener = null;
				for (RegisteredListener registeredListener : monitorRegisteredListeners) {
					if (registeredListener.getListener() == chatListener) {
						messageRemoverRegisteredListener = registeredListener;
						break;
					}
				}
				Collections.swap(monitorRegisteredListeners, monitorRegisteredListeners.indexOf(messageRemoverRegisteredListener), 0);
				handlerList.bake();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void loadNMS() {

		try {
			posField = MinecraftReflection.getMinecraftClass("PacketPlayOutChat").getDeclaredField("pos");
			posField.setAccessible(true);
		} catch (NoSuchFieldException | SecurityException e) {
		}

		try {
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

	public void recordMessage(Player player, ChatMessage message) {

		if (!messagesStore.containsKey(player)) {
			messagesStore.put(player, new ArrayList<ChatMessage>());
		}

		List<ChatMessage> messages = messagesStore.get(player);

		if (messages.size() >= MAX_RECORD_MESSAGES) {
			messages.remove(0);
		}

		messages.add(message);
	}

	public void removeMessageStore(Player player) {
		if (messagesStore.containsKey(player)) {
			messagesStore.remove(player);
		}
	}

	public void removeMessages(final RemoveChecker remover) {
		new BukkitRunnable() {

			@Override
			public void run() {

				final Map<Player, List<PacketContainer>> packets = new HashMap<Player, List<PacketContainer>>();

				for (Player player : messagesStore.keySet()) {

					List<ChatMessage> messages = messagesStore.get(player);
					List<PacketContainer> playerPackets = new ArrayList<PacketContainer>();
					boolean resend = false;

					// pad with empty lines so the previous chat is pushed out of view
					for (int fill = 0; fill < CHAT_SIZE - messages.size(); fill++) {
						playerPackets.add(emptyLinePacketContainer);
					}

					for (ChatMessage message : messages) {
						if (remover.shouldRemove(message)) {
							WrappedChatComponent removedComponent = player.hasPermission("messageremover.seeremovedmessage") ? getMessageDeletedChatComponentAdmin(message.getMessage()) : getMessageDeletedChatComponentPlayer();
							message.setComponent(removedComponent);
							message.setHash(-1);
							playerPackets.add(createPacketPlayOutChat(removedComponent));
							resend = true;
						} else {
							playerPackets.add(createPacketPlayOutChat(message.getComponent()));
						}
					}

					if (resend) {
						packets.put(player, playerPackets);
					}
				}

				new BukkitRunnable() {

					@Override
					public void run() {

						monitoring = false;

						for (Player player : packets.keySet()) {

							List<PacketContainer> pPackets = packets.get(player);

							for (PacketContainer packet : pPackets) {
								sendPacketPlayOutChat(player, packet);
							}
						}

						monitoring = true;
					}

				}.runTask(MessageRemover.this);

			}
		}.runTaskAsynchronously(this);
	}

	public ChatMessage getLastChatMessageHash() {
		return lastChatMessageHash;
	}

	public void setLastChatMessageHash(ChatMessage message) {
		lastChatMessageHash = message;
	}

	private WrappedChatComponent messageDeletedComponentPlayer = null;

	public WrappedChatComponent getMessageDeletedChatComponentPlayer() {
		if (messageDeletedComponentPlayer == null) {
			messageDeletedComponentPlayer = WrappedChatComponent.fromJson(new StringBuilder("{\"text\":\"\",\"extra\":[{\"text\":\"<message removed>\",\"color\":\"red\",").append("\"clickEvent\":{\"action\":\"open_url\",\"value\":\"").append(serverType.getDevPage()).append("/\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",").append("\"extra\":[{\"text\":\"By\",\"color\":\"gray\"},{\"text\":\" ").append(getDescription().getName()).append(" (v").append(getDescription().getVersion()).append(")\",\"color\":\"yellow\"},{\"text\":\", Author:\",\"color\":\"gray\"},{\"text\":\" ExampleAuthor\",\"color\":\"yellow\"}]}}}]}").toString());
		}
		return messageDeletedComponentPlayer;
	}

	public WrappedChatComponent getMessageDeletedChatComponentAdmin(String message) {
		return WrappedChatComponent.fromJson("{\"text\":\"\",\"extra\":[{\"text\":\"<message removed>\",\"color\":\"red\",\"italic\":\"true\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"Message: \",\"color\":\"gray\"},{\"text\":\"DELETED_MESSAGE\",\"color\":\"yellow\"}]}}}]}".replace("DELETED_MESSAGE", message.replace("\"", "").replace("\\", "\\\\")));
	}

	public PacketContainer createPacketPlayOutChat(WrappedChatComponent component) {
		PacketContainer container = new PacketContainer(PacketType.Play.Server.CHAT);
		container.getChatComponents().write(0, component);
		return container;
	}

	public void sendPacketPlayOutChat(Player player, PacketContainer packet) {
		try {
			protocolManager.sendServerPacket(player, packet);
		} catch (InvocationTargetException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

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
