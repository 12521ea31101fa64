/*
 * Stand-in for Bukkit's static access to the server (not the real Bukkit API): only what the
 * plugin and the stand-in call.
 */
package org.bukkit;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static String getName() {
		return server.getName();
	}
}
