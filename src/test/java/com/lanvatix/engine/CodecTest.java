/*
 * Tests the byte-level codecs and request bookkeeping without an Android runner. PacketBuilder
 * writes a frame that is then read back in the same order, and PacketHeader sizes and labels
 * frames. DataBuilder parses fixed-width text numbers, the RequestTran* classes track flags,
 * buffers and timeouts, and MVUtil does conversions. Each test builds its own objects, so no state
 * passes between tests. The read-side assertions only hold when reads are issued in the same order
 * as the writes, because both sides move a single cursor.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;

import com.lanvatix.engine.net.data.RequestTranData;
import com.lanvatix.engine.net.data.RequestTranInfo;
import com.lanvatix.engine.net.data.RequestTranItem;
import com.lanvatix.engine.net.packet.header.PacketHeader;
import com.lanvatix.engine.net.util.DataBuilder;
import com.lanvatix.engine.net.util.PacketBuilder;
import com.lanvatix.engine.util.MVUtil;

import org.junit.Test;

import java.util.Arrays;

/** Byte codecs, request bookkeeping and utilities. */
public class CodecTest
{
	@Test
	public void packetFrameWrittenAndReadBack() throws Exception
	{
		// Fields go in one after another, 21 bytes in all, and getBufferPos after the last write
		// is the frame length used to trim the backing array below.
		PacketBuilder w = new PacketBuilder(32);
		w.setByte(PacketHeader.PACKET_STX);
		// The two-byte length sits just after the STX byte, which is why getPacketSize(frame, 1)
		// reads it from offset 1.
		w.setDataLength2(300);
		// With false, the '_' padding goes before the text, so the read-back of this four-byte
		// field is "__AB".
		w.setString("AB", 4, (byte)'_', false);
		w.setShort((short)-2);
		w.setInt(0x01020304);
		w.setInt(5, 42);
		// The read-back "가 " shows the character takes two of the three bytes and the last byte is
		// a pad space.
		w.setString(3, "가");
		byte[] frame = Arrays.copyOf(w.getBuffer(), w.getBufferPos());
		assertEquals(300, PacketHeader.getPacketSize(frame, 1));
		// The size comes from the declared length, not from the real 21 bytes: 3 header bytes (STX
		// plus two length bytes) + 300 + 1 trailing byte = 304.
		assertEquals(3 + 300 + 1, PacketHeader.getPacketSize(frame));

		PacketBuilder r = new PacketBuilder(frame);
		assertEquals(PacketHeader.PACKET_STX, r.getByte());
		assertEquals(300, r.getDataLength2());
		assertEquals("__AB", r.getString(4));
		assertEquals(-2, r.getShort());
		assertEquals(0x01020304, r.getInt());
		assertEquals(42, r.getInt(5));
		// getStringNENM does not advance the cursor, so getStringNE reads the same three bytes
		// again and then moves to the end of the frame.
		assertEquals("가 ", r.getStringNENM(3));
		assertEquals("가 ", r.getStringNE(3));
		// past the end: empty, position kept
		assertEquals("", r.getStringNE(1));
		assertEquals(frame.length, r.getBufferPos());
		// patching an earlier offset works once the cursor is at the end
		PacketBuilder p = new PacketBuilder(4);
		// setInt fills all four bytes, so the cursor is already at the end when the single byte is
		// copied back to position 0.
		p.setInt(7);
		p.setBytes(new byte[] { 9 }, 0, 0, 1);
		assertEquals(9, p.getBuffer()[0]);
	}

	@Test
	public void packetHeaderHelpers()
	{
		// ENCRYPT combined with LAST_DATA still gets a named label, while RELEASE_DATA on its own
		// gets the other label.
		assertEquals("완료패킷", PacketHeader.getPacketFlagInfo((byte)(PacketHeader.PACKET_FLAG_ENCRYPT | PacketHeader.PACKET_FLAG_LAST_DATA)));
		assertEquals("알수없음", PacketHeader.getPacketFlagInfo(PacketHeader.PACKET_FLAG_RELEASE_DATA));
		assertTrue(PacketHeader.isRealData(PacketHeader.PACKET_COMMAND_PUSH_DATA));
		assertFalse(PacketHeader.isRealData(PacketHeader.PACKET_COMMAND_RELEASEDATA));
		// An unrecognised header type such as 0x7F has a header size of 0.
		assertEquals(0, PacketHeader.getDataHeaderSize((byte)0x7F));
	}

	@Test
	public void dataBuilderReadsTextNumbersInSequence()
	{
		// Fixed-width fields: " 1234" (5), "  5678" (6), " 12345" (6), "12345" (5). Leading spaces
		// are ignored, and the second argument sets the implied decimals, so " 12345" with 2 gives
		// 123.45 and "12345" with 5 gives 0.12345.
		byte[] data = " 1234  5678 1234512345".getBytes();
		DataBuilder b = new DataBuilder(data, data.length);
		assertEquals(1234L, b.getLong(5));
		assertEquals(5678.0, b.getDouble(6, 0), 0);
		assertEquals(123.45f, b.getFloat(6, 2), 0.001f);
		assertEquals(0.12345, b.getDouble(5, 5), 1e-9);
		// The four reads use exactly 5 + 6 + 6 + 5 = 22 bytes, the whole buffer.
		assertEquals(data.length, b.getBufferPos());
	}

	@Test
	public void requestInfoFlagsModesAndTimeOut()
	{
		RequestTranInfo info = new RequestTranInfo();
		info.setCompress(true);
		info.setEncrypt(true);
		// Both flags set give 0x30, and clearing compress leaves 0x10, so encrypt is bit 0x10 and
		// compress is bit 0x20.
		assertEquals(0x30, info.getPacketFlag() & 0xFF);
		info.setCompress(false);
		assertEquals(0x10, info.getPacketFlag() & 0xFF);
		assertTrue(info.getEncrypt());
		// Certify levels map to fixed trFlag values: 1 to 0x08, 2 to 0x1A, and 0 clears the flag.
		info.setCertify(1);
		assertEquals(0x08, info.getTrFlag());
		info.setCertify(2);
		assertEquals(0x1A, info.getTrFlag());
		info.setCertify(0);
		assertEquals(0, info.getTrFlag());
		info.setDataMode(".SFID");
		assertEquals(1, info.getDataMode());
		info.setDataMode(".Feed");
		assertEquals(10, info.getDataMode());
		// The interval is given in seconds and stored in milliseconds (15 becomes 15000), and 0
		// falls back to 20000.
		info.setTimeOutInterval(15);
		assertEquals(15000, info.getTimeOutInterval());
		info.setTimeOutInterval(0);
		assertEquals(20000, info.getTimeOutInterval());
	}

	@Test
	public void requestDataAppendsBeyondItsBuffer()
	{
		RequestTranData data = new RequestTranData();
		data.initData();
		byte[] chunk = new byte[3000];
		Arrays.fill(chunk, (byte)'x');
		// Each three-argument setData appends, so the second 3000-byte chunk starts at index 3000,
		// where its leading 'y' is found.
		data.setData(chunk, 0, 3000);
		chunk[0] = 'y';
		data.setData(chunk, 0, 3000);
		assertEquals(6000, data.getDataLength());
		assertEquals('y', data.getData()[3000]);
		data.setData(chunk, 0, 0);
		assertEquals(6000, data.getDataLength());
		// the two-argument setData keeps its own copy
		byte[] whole = "abc".getBytes();
		// Unlike the appending form, this call writes from offset 0: byte 0 becomes 'a' in place
		// of the earlier 'x'.
		data.setData(whole, 3);
		whole[0] = 'z';
		assertEquals('a', data.getData()[0]);
		// a data header is of the form type 0x20 or the transaction type 0x00
		data.setDataHeaderType((byte)0x20);
		assertTrue(data.isDataHeaderTypeValid());
		data.setDataHeaderType((byte)7);
		assertFalse(data.isDataHeaderTypeValid());
	}

	@Test
	public void requestItemReportsTimeOutOnce() throws Exception
	{
		RequestTranItem item = new RequestTranItem();
		item.setTimeOutInterval(600);
		// Timeouts are only checked in the SEND status, and resetStartStopWatch starts the clock
		// the 600 ms interval is measured from.
		assertFalse(item.checkTimeOut()); // waiting items are not timed
		item.setRequestStatus(RequestTranItem.RQ_ITEM_STATUS_SEND);
		item.resetStartStopWatch();
		assertFalse(item.checkTimeOut());
		Thread.sleep(700);
		// After 700 ms the first check reports the timeout and moves the item to TIMEOUT, so the
		// next check returns false.
		assertTrue(item.checkTimeOut());
		assertFalse(item.checkTimeOut());
		assertEquals(RequestTranItem.RQ_ITEM_STATUS_TIMEOUT, item.getRequestStatus());
		item.setTimeOutInterval(15);
		assertEquals(20000, item.getTimeOutBell());
	}

	@Test
	public void utilities()
	{
		assertEquals(-42, MVUtil.getInteger("-42".toCharArray(), 0, 3));
		assertEquals(-12.34, MVUtil.getDouble(" -12.34".getBytes(), 1, 6), 1e-9);
		// A length of -1 reads up to the NUL byte, and the embedded space is skipped, so "1 .5"
		// gives 1.5.
		assertEquals(1.5, MVUtil.getDouble("1 .5\0".getBytes(), 0, -1), 1e-9);
		assertTrue(MVUtil.isDigit("-1.5"));
		assertFalse(MVUtil.isDigit(""));
		assertFalse(MVUtil.isDigit("1a"));
		// Empty pieces between consecutive separators are kept, and a trailing separator adds one
		// trailing empty piece. An empty input gives null, not an empty list.
		assertEquals(Arrays.asList("a", "", "b", ""), MVUtil.split("a::::b::", "::"));
		assertNull(MVUtil.split("", ","));
		// U+3000 ideographic spaces are trimmed as well as ASCII spaces.
		assertEquals("값", MVUtil.trimUni("\u3000 값 \u3000"));
		// Ties round toward positive infinity and the result is a string: 1.25 gives "1.3", -1.5
		// gives "-1".
		assertEquals("1.3", MVUtil.round(1.25, 1));
		assertEquals("-1", MVUtil.round(-1.5, 0));
		// Growing the array keeps the old prefix and zero-fills the new bytes.
		assertArrayEquals(new byte[] { 1, 0, 0 }, MVUtil.reSizeBytes(new byte[] { 1 }, 3));
	}
}
