/*
 * Selects chat messages whose stored hash equals any listed hash, such as the number in a delete
 * button's "/removemessage hash" command.
 */
package me.pelvonia.messageremover.remover;

import java.util.List;

import me.pelvonia.messageremover.ChatMessage;

public class HashMessageRemover implements RemoveChecker {

	private List<Integer> hashes;
	
	public HashMessageRemover(List<Integer> hashes) {
		this.hashes = hashes;
	}
	
	@Override
	public boolean shouldRemove(ChatMessage message) {
		for(int hash: hashes)
			if(message.getHash() == hash) return true;
		
		return false;
	}

}
