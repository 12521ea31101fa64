/*
 * Stand-in for ProtocolLib's PacketContainer (not the real ProtocolLib): wraps the server's chat
 * packet and reads and writes its chat component.
 */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import net.minecraft.server.IChatBaseComponent;
import net.minecraft.server.PacketPlayOutChat;

public class PacketContainer {

	private final PacketPlayOutChat handle;

	/**
	 * A new chat packet, at position 0.
	 */
	public PacketContainer(PacketType type) {
		this(type, new PacketPlayOutChat(null, 0));
	}

	public PacketContainer(PacketType type, PacketPlayOutChat handle) {
		this.handle = handle;
	}

	public Object getHandle() {
		return handle;
	}

	public StructureModifier<WrappedChatComponent> getChatComponents() {
		return new StructureModifier<WrappedChatComponent>() {

			@Override
			public WrappedChatComponent read(int index) {
				return handle.a == null ? null : WrappedChatComponent.fromHandle(handle.a);
			}

			@Override
			public void write(int index, WrappedChatComponent value) {
				handle.a = (IChatBaseComponent) value.getHandle();
			}
		};
	}
}
