/*
 * Stand-in for Bukkit's Player (not the real Bukkit API): a player online on the stand-in server,
 * who prints each chat packet received as "<name> <- <component json>" (null without one).
 */
package org.bukkit.entity;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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
		WrappedChatComponent chat = packet.getChatComponents().read(0);
		out.println(getName() + " <- " + (chat == null ? null : chat.getJson()));
	}
}
