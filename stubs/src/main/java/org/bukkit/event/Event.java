/*
 * Stand-in for Bukkit's Event (not the real Bukkit API).
 */
package org.bukkit.event;

public abstract class Event {

	public abstract HandlerList getHandlers();
}
