/*
 * Stand-in for Bukkit's Plugin (not the real Bukkit API).
 */
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

	public String getName();

	public PluginDescriptionFile getDescription();

	public Server getServer();

	public boolean isEnabled();
}
