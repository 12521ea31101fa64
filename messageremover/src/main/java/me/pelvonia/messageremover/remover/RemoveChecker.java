/*
 * Decides from one recorded chat message whether it should be removed.
 */
package me.pelvonia.messageremover.remover;

import me.pelvonia.messageremover.ChatMessage;

public interface RemoveChecker {
	
	public boolean shouldRemove(ChatMessage message);
	
}
