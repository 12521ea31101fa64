/*
 * Stand-in for ProtocolLib's ProtocolManager (not the real ProtocolLib): runs the packet
 * listeners, lowest priority first, on each packet the server sends, then delivers it to the
 * player unless a listener cancelled it.
 */
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {

	private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<PacketAdapter>();

	public synchronized void addPacketListener(PacketAdapter listener) {
		int index = 0;
		while(index < listeners.size() && listeners.get(index).getPriority().compareTo(listener.getPriority()) <= 0) {
			index++;
		}
		listeners.add(index, listener);
	}

	public synchronized void removePacketListeners(Plugin plugin) {
		for(PacketAdapter listener : listeners) {
			if(listener.getPlugin() == plugin) {
				listeners.remove(listener);
			}
		}
	}

	public void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException {
		PacketEvent event = new PacketEvent(packet, receiver);
		for(PacketAdapter listener : listeners) {
			listener.onPacketSending(event);
		}
		if(!event.isCancelled()) {
			receiver.receive(packet);
		}
	}
}
