/*
 * Stand-in for ProtocolLib's ProtocolLibrary (not the real ProtocolLib): the running stand-in
 * server's protocol manager.
 */
package com.comphenix.protocol;

import org.bukkit.Bukkit;

public class ProtocolLibrary {

	public static ProtocolManager getProtocolManager() {
		return Bukkit.getServer().getProtocolManager();
	}
}
