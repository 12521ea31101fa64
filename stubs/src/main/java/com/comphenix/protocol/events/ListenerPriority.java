/*
 * Stand-in for ProtocolLib's ListenerPriority (not the real ProtocolLib), in call order.
 */
package com.comphenix.protocol.events;

public enum ListenerPriority {

	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR;
}
