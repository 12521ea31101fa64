/*
 * Stand-in for Bukkit's CommandSender (not the real Bukkit API): the console, and the base of a
 * player. An operator has every permission.
 */
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Collection;

public class CommandSender {

	private final String name;
	private final boolean op;
	private final Collection<String> permissions;
	protected final PrintStream out;

	public CommandSender(String name, boolean op, Collection<String> permissions, PrintStream out) {
		this.name = name;
		this.op = op;
		this.permissions = permissions;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		out.println(message);
	}
}
