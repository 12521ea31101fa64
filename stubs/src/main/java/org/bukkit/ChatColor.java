/*
 * Stand-in for Bukkit's ChatColor (not the real Bukkit API): the colours the plugin uses, as
 * Minecraft's section-sign codes.
 */
package org.bukkit;

public enum ChatColor {

	BLUE('9'), GRAY('7'), RED('c'), WHITE('f'), YELLOW('e');

	private final char code;

	private ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
