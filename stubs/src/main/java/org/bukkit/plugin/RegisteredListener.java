/*
 * Stand-in for Bukkit's RegisteredListener (not the real Bukkit API): one @EventHandler method of
 * a plugin's listener.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {

	private final Listener listener;
	private final Plugin plugin;
	private final Method method;
	private final EventPriority priority;
	private final boolean ignoreCancelled;

	public RegisteredListener(Listener listener, Plugin plugin, Method method, EventPriority priority, boolean ignoreCancelled) {
		this.listener = listener;
		this.plugin = plugin;
		this.method = method;
		this.priority = priority;
		this.ignoreCancelled = ignoreCancelled;
	}

	public Listener getListener() {
		return listener;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public EventPriority getPriority() {
		return priority;
	}

	public void callEvent(Event event) throws Exception {
		if(ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
			return;
		}
		// Exceptions from the handler reach the caller wrapped in InvocationTargetException here,
		// where Bukkit wraps them in EventException.
		method.invoke(listener, event);
	}
}
