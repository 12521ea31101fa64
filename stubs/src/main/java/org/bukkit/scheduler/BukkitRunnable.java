/*
 * Stand-in for Bukkit's BukkitRunnable (not the real Bukkit API): a task run on the server's main
 * thread or on a thread of its own.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	public void runTask(Plugin plugin) {
		plugin.getServer().schedule(this, false);
	}

	public void runTaskAsynchronously(Plugin plugin) {
		plugin.getServer().schedule(this, true);
	}
}
