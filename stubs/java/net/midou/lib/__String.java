/*
 * Replacement of outside code: the text helpers of the net.midou.lib library, which can't be had.
 * Only the members the engine calls: EUC-KR text of bytes and decimal text to numbers.
 */
package net.midou.lib;

import java.nio.charset.Charset;

public class __String {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	public static String toString(byte[] data) {
		return data == null ? "" : new String(data, EUC_KR);
	}

	public static String toString(byte[] data, int nOffset, int nLength) {
		return new String(data, nOffset, nLength, EUC_KR);
	}

	/** Decimal text in the bytes, spaces ignored; 0 when there is no number. */
	public static int toint(byte[] data, int nOffset, int nLength) {
		return (int) tolong(toString(data, nOffset, nLength));
	}

	public static long tolong(String s) {
		return (long) todouble(s);
	}

	public static double todouble(String s) {
		if (s == null) return 0;
		String t = s.replace(" ", "");
		try {
			return t.isEmpty() ? 0 : Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
