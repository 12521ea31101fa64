/*
 * Stand-in for the Minecraft server's outgoing chat packet (not Minecraft's code): a chat
 * component and its position, 0 for chat and 1 for a system line. The plugin reads "pos" by
 * reflection.
 */
package net.minecraft.server;

public class PacketPlayOutChat {

	public IChatBaseComponent a;
	private int pos;

	public PacketPlayOutChat(IChatBaseComponent a, int pos) {
		this.a = a;
		this.pos = pos;
	}
}
