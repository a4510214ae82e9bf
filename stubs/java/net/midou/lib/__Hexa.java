/*
 * Replacement of outside code: the hex-text helpers of the net.midou.lib library, which can't be
 * had. Only the members the engine calls.
 */
package net.midou.lib;

public class __Hexa {
	/** "0x" or "0X" followed by one or more hex digits. */
	public static boolean is_hexa_code(String s) {
		return s != null && s.matches("0[xX][0-9a-fA-F]+");
	}

	public static long tolong(String s) {
		return Long.parseUnsignedLong(s.substring(2), 16);
	}
}
