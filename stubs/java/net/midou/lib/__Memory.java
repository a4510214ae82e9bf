/*
 * Replacement of outside code: the little-endian memory helpers of the net.midou.lib library,
 * which can't be had. Only the members the engine calls.
 */
package net.midou.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class __Memory {
	private static ByteBuffer le(byte[] data, int nSize) {
		byte[] b = new byte[nSize];
		System.arraycopy(data, 0, b, 0, Math.min(nSize, data.length));
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static byte[] tobytes_l(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	public static short toshort_l(byte[] data) {
		return le(data, 2).getShort();
	}

	public static int toint_l(byte[] data) {
		return le(data, 4).getInt();
	}

	public static long tolong_l(byte[] data) {
		return le(data, 8).getLong();
	}

	public static float tofloat_l(byte[] data) {
		return le(data, 4).getFloat();
	}
}
