/*
 * Selects chat messages whose sender exactly equals one of the given names; messages recorded
 * without a paired sender have a null sender and never match.
 */
package me.pelvonia.messageremover.remover;

import java.util.List;

import me.pelvonia.messageremover.ChatMessage;

public class PlayerMessageRemover implements RemoveChecker {

	private List<String> names;
	
	public PlayerMessageRemover(List<String> names) {
		this.names = names;
	}
	
	@Override
	public boolean shouldRemove(ChatMessage message) {
		for(String name: names)
			if(message.getSender() != null && message.getSender().equals(name)) return true;
		
		return false;
	}

}
