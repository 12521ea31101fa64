/*
 * Selects chat messages whose text contains any of the given substrings, matching
 * case-sensitively; an empty list never selects a message.
 */
package me.pelvonia.messageremover.remover;

import java.util.List;

import me.pelvonia.messageremover.ChatMessage;

public class ContainsMessageRemover implements RemoveChecker {

	private List<String> parts;
	
	public ContainsMessageRemover(List<String> parts) {
		this.parts = parts;
	}
	
	@Override
	public boolean shouldRemove(ChatMessage message) {
		for(String part: parts)
			if(message.getMessage().contains(part)) return true;
		
		return false;
	}

}
