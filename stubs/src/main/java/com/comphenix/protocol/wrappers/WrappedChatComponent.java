/*
 * Stand-in for ProtocolLib's WrappedChatComponent (not the real ProtocolLib): wraps the server's
 * chat component, read and replaced as JSON.
 */
package com.comphenix.protocol.wrappers;

import net.minecraft.server.IChatBaseComponent;

public class WrappedChatComponent {

	private IChatBaseComponent handle;

	private WrappedChatComponent(IChatBaseComponent handle) {
		this.handle = handle;
	}

	public static WrappedChatComponent fromHandle(Object handle) {
		return new WrappedChatComponent((IChatBaseComponent) handle);
	}

	public static WrappedChatComponent fromJson(String json) {
		return new WrappedChatComponent(new IChatBaseComponent(json));
	}

	public String getJson() {
		return handle.getJson();
	}

	public void setJson(String json) {
		handle = new IChatBaseComponent(json);
	}

	public Object getHandle() {
		return handle;
	}
}
