package me.pelvonia.messageremover;

import com.comphenix.protocol.wrappers.WrappedChatComponent;

/**
 * One chat line as a player saw it: its component, the name of the player who sent it (or null),
 * its plain text and the hash of that text (-1 once it has been removed).
 */
public class ChatMessage {

	private WrappedChatComponent component;
	private String sender;
	private String message;
	private int hash;

	public ChatMessage(WrappedChatComponent component, String sender, String message, int hash) {
		this.component = component;
		this.sender = sender;
		this.message = message;
		this.hash = hash;
	}

	public WrappedChatComponent getComponent() {
		return component;
	}

	public void setComponent(WrappedChatComponent component) {
		this.component = component;
	}

	public String getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public int getHash() {
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}
}
