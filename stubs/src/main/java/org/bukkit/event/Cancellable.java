/*
 * Stand-in for Bukkit's Cancellable (not the real Bukkit API).
 */
package org.bukkit.event;

public interface Cancellable {

	public boolean isCancelled();

	public void setCancelled(boolean cancelled);
}
