/*
 * Clears a quitting player's stored chat history by handing the player to the plugin's
 * removeMessageStore when Bukkit fires the quit event.
 */
package me.pelvonia.messageremover.listener;

import me.pelvonia.messageremover.MessageRemover;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

	private MessageRemover plugin;
	
	public PlayerQuitListener(MessageRemover plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent event) {
		plugin.removeMessageStore(event.getPlayer());
	}
}
