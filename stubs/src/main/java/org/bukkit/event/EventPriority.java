/*
 * Stand-in for Bukkit's EventPriority (not the real Bukkit API), in call order.
 */
package org.bukkit.event;

public enum EventPriority {

	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR;
}
