/*
 * Stand-in for ProtocolLib's PacketAdapter (not the real ProtocolLib): a plugin's packet listener.
 */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {

	private final Plugin plugin;
	private final ListenerPriority priority;

	public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
		this.plugin = plugin;
		this.priority = priority;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public ListenerPriority getPriority() {
		return priority;
	}

	public void onPacketSending(PacketEvent event) {
	}
}
