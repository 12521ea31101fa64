/*
 * Stand-in for Bukkit's JavaPlugin (not the real Bukkit API): a plugin's data folder, config.yml,
 * logger, commands and enabled state.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {

	private Server server;
	private PluginLoader loader;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config = null;
	private boolean enabled = false;

	public final void init(Server server, PluginLoader loader, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.loader = loader;
		this.description = description;
		this.dataFolder = dataFolder;
		this.logger = server.createLogger("[" + description.getName() + "] ");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/**
	 * The state changes before onEnable or onDisable runs, as in Bukkit.
	 */
	public final void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			this.enabled = enabled;
			if(enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public Server getServer() {
		return server;
	}

	public PluginLoader getPluginLoader() {
		return loader;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return description.getName();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Command getCommand(String name) {
		return server.getCommandMap().get(name.toLowerCase());
	}

	public FileConfiguration getConfig() {
		if(config == null) {
			// Unlike Bukkit, this stub sets no defaults from the jar's config.yml, so keys missing
			// from the data folder's file read as unset.
			config = FileConfiguration.load(new File(dataFolder, "config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch(IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	/**
	 * Copies config.yml from the plugin's jar unless the data folder already holds one.
	 */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if(!file.exists()) {
			try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				// A jar without config.yml is only logged here; Bukkit's saveDefaultConfig throws
				// IllegalArgumentException instead.
				if(in == null) {
					throw new IOException("The plugin's jar has no config.yml");
				}
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			} catch(IOException e) {
				logger.log(Level.SEVERE, "Could not save config.yml", e);
			}
		}
	}
}
