/*
 * Stand-in for ProtocolLib's PacketType (not the real ProtocolLib): only the chat packet.
 */
package com.comphenix.protocol;

public class PacketType {

	public static class Play {

		public static class Server {

			public static final PacketType CHAT = new PacketType();
		}
	}
}
