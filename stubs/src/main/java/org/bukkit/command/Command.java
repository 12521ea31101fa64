/*
 * Stand-in for Bukkit's plugin command (not the real Bukkit API): a command named in plugin.yml,
 * run by its plugin's executor while the plugin is enabled.
 */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {

	private final Plugin plugin;
	private CommandExecutor executor;

	public Command(Plugin plugin) {
		this.plugin = plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		if(!plugin.isEnabled()) {
			sender.sendMessage("Cannot execute command '" + label + "': plugin " + plugin.getName() + " is disabled");
		} else if(executor != null) {
			executor.onCommand(sender, this, label, args);
		}
	}
}
