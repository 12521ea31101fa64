package me.pelvonia.messageremover.listener;

import me.pelvonia.messageremover.ChatMessage;
import me.pelvonia.messageremover.MessageRemover;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChatEventListener implements Listener {

	private MessageRemover plugin;
	
	public AsyncPlayerChatEventListener(MessageRemover plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Keeps the line the server is about to send, so ChatOutListener can pair the chat packets
	 * (one for each viewer, with the same hash of its plain text) with its sender.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
		plugin.setLastChatMessage(new ChatMessage(null, player.getName(), line, line.hashCode()));
	}
}
