/*
 * Stand-in for Bukkit's Java plugin loader (not the real Bukkit API): loads a plugin jar (or a
 * folder of built classes) with a class loader of its own, enables and disables plugins.
 */
package org.bukkit.plugin;

import com.comphenix.protocol.ProtocolLibrary;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginLoader {

	private final Server server;

	public PluginLoader(Server server) {
		this.server = server;
	}

	/**
	 * This stub ignores depend entries and loads plugins in the given order; Bukkit orders loading
	 * by dependencies and refuses plugins whose dependencies are missing.
	 */
	public Plugin loadPlugin(File file) throws Exception {
		@SuppressWarnings("resource")
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if(yml == null) {
			throw new IllegalArgumentException(file + " has no plugin.yml");
		}
		PluginDescriptionFile description;
		try(InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, this, description, new File(server.getRoot(), "plugins/" + description.getName()));
		if(description.getCommands() != null) {
			for(String name : description.getCommands().keySet()) {
				// Commands are registered at load here; Bukkit registers them when the plugin is
				// enabled.
				server.getCommandMap().put(name.toLowerCase(), new Command(plugin));
			}
		}
		server.getPluginManager().addPlugin(plugin);
		return plugin;
	}

	/**
	 * An exception thrown by onEnable is logged, and the plugin is left disabled.
	 */
	public void enablePlugin(Plugin plugin) {
		server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch(Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if(plugin.isEnabled()) {
			server.getLogger().info("Disabling " + plugin.getName());
			try {
				((JavaPlugin) plugin).setEnabled(false);
			} catch(Throwable e) {
				server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
			}
			HandlerList.unregisterAll(plugin);
			ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
		}
	}
}
