/*
 * Stand-in for ProtocolLib's MinecraftReflection (not the real ProtocolLib): finds the stand-in
 * Minecraft server classes by name.
 */
package com.comphenix.protocol.utility;

public class MinecraftReflection {

	public static Class<?> getMinecraftClass(String className) {
		try {
			return Class.forName("net.minecraft.server." + className);
		} catch(ClassNotFoundException e) {
			throw new RuntimeException("Cannot find net.minecraft.server." + className, e);
		}
	}
}
