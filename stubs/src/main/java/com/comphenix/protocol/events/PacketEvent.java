/*
 * Stand-in for ProtocolLib's PacketEvent (not the real ProtocolLib): a packet on its way to a
 * player.
 */
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

public class PacketEvent {

	private final PacketContainer packet;
	private final Player player;
	private boolean cancelled = false;

	public PacketEvent(PacketContainer packet, Player player) {
		this.packet = packet;
		this.player = player;
	}

	public PacketContainer getPacket() {
		return packet;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
