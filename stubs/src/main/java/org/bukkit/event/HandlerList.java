/*
 * Stand-in for Bukkit's HandlerList (not the real Bukkit API): the listeners of one event type,
 * kept by priority in the field "handlerslots", which the plugin reorders and reads by reflection.
 */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {

	private static final List<HandlerList> allLists = new ArrayList<HandlerList>();

	private final EnumMap<EventPriority, ArrayList<RegisteredListener>> handlerslots = new EnumMap<EventPriority, ArrayList<RegisteredListener>>(EventPriority.class);
	private RegisteredListener[] handlers = new RegisteredListener[0];

	public HandlerList() {
		for(EventPriority priority : EventPriority.values()) {
			handlerslots.put(priority, new ArrayList<RegisteredListener>());
		}
		synchronized(allLists) {
			allLists.add(this);
		}
	}

	public synchronized void register(RegisteredListener listener) {
		handlerslots.get(listener.getPriority()).add(listener);
		bake();
	}

	/**
	 * Rebuilds the call order from handlerslots.
	 */
	public synchronized void bake() {
		List<RegisteredListener> baked = new ArrayList<RegisteredListener>();
		for(ArrayList<RegisteredListener> slot : handlerslots.values()) {
			baked.addAll(slot);
		}
		handlers = baked.toArray(new RegisteredListener[baked.size()]);
	}

	public synchronized RegisteredListener[] getRegisteredListeners() {
		return handlers;
	}

	public static void unregisterAll(Plugin plugin) {
		synchronized(allLists) {
			for(HandlerList list : allLists) {
				synchronized(list) {
					for(ArrayList<RegisteredListener> slot : list.handlerslots.values()) {
						for(Iterator<RegisteredListener> it = slot.iterator(); it.hasNext();) {
							if(it.next().getPlugin() == plugin) {
								it.remove();
							}
						}
					}
					list.bake();
				}
			}
		}
	}
}
