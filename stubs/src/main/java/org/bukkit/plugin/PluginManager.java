/*
 * Stand-in for Bukkit's PluginManager (not the real Bukkit API): the loaded plugins and the
 * registration and calling of their event listeners.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {

	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public void addPlugin(Plugin plugin) {
		plugins.add(plugin);
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[plugins.size()]);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		if(!plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		}
		// Only public methods are searched here; Bukkit also finds the listener class's own
		// non-public handler methods.
		for(Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if(handler == null || method.getParameterTypes().length != 1) {
				continue;
			}
			try {
				HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
				handlers.register(new RegisteredListener(listener, plugin, method, handler.priority(), handler.ignoreCancelled()));
			} catch(ReflectiveOperationException e) {
				throw new IllegalArgumentException("No handler list for " + method, e);
			}
		}
	}

	public void callEvent(Event event) {
		for(RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
			try {
				listener.callEvent(event);
			} catch(Exception e) {
				Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + listener.getPlugin().getName(), e);
			}
		}
	}
}
