/*
 * Stand-in for Bukkit's Player (not the real Bukkit API): a player online on the stand-in server,
 * who prints each chat packet received as "<name> <- <component json>".
 */
package org.bukkit.entity;

import com.comphenix.protocol.events.PacketContainer;

import java.io.PrintStream;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(String name, boolean op, Collection<String> permissions, PrintStream out) {
		super(name, op, permissions, out);
	}

	public String getDisplayName() {
		return getName();
	}

	/**
	 * Sent as a system line, at position 1 of the chat packet.
	 */
	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().sendChat(this, message, 1);
	}

	public void receive(PacketContainer packet) {
		out.println(getName() + " <- " + packet.getChatComponents().read(0).getJson());
	}
}
