/*
 * Stand-in for ProtocolLib's StructureModifier (not the real ProtocolLib): reads and writes the
 * fields of one type in a packet.
 */
package com.comphenix.protocol.reflect;

public abstract class StructureModifier<T> {

	public abstract T read(int index);

	public abstract void write(int index, T value);
}
