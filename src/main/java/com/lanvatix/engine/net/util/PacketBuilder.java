/*
 * Reads and writes a packet as a byte array with one cursor, m_nBufferPos, that most get and set
 * calls advance by the bytes they handle, so fields must be read in the same order they were
 * written. Binary integers are big-endian, text fields are EUC-KR bytes padded to a fixed width,
 * and numeric text fields are right-aligned decimal strings. The append and insert methods grow
 * the packet by allocating a new array and copying, while the cursor-based setters write in place
 * and need the array to already have room. m_nBufferLength, not the array size, marks where
 * readable data ends.
 */
package com.lanvatix.engine.net.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.lanvatix.engine.net.packet.header.PacketHeader;

import net.midou.lib.__String;

public class PacketBuilder
{
	/**
	 * Base positions for seek: absolute, relative to the cursor, or relative to m_nBufferLength.
	 */
	public static final int SEEK_START = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;

	private byte[] m_szBuffer = null;
	private int m_nBufferPos = 0;
	/**
	 * Logical end of the data, which can be smaller than m_szBuffer.length when a caller passes a
	 * shorter length; the bounds checks in getString, getRemainDataSize and setBytes with dstPos
	 * use it.
	 */
	private int m_nBufferLength = 0;

	public PacketBuilder(int nLength)
	{
		m_szBuffer = new byte[nLength];
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}

	/**
	 * Wraps the caller's array without copying, so writes through this builder change that array.
	 */
	public PacketBuilder(byte[] szBuffer)
	{
		m_szBuffer = szBuffer;
		m_nBufferLength = szBuffer.length;
		m_nBufferPos = 0;
	}

	public PacketBuilder(byte[] szBuffer, int nLength)
	{
		m_szBuffer = szBuffer;
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}

	/**
	 * Copies nLength bytes from nPos into a fresh array, so later writes do not touch szBuffer;
	 * for example nPos 4 and nLength 10 keep bytes 4 to 13.
	 */
	public PacketBuilder(byte[] szBuffer, int nPos, int nLength)
	{
		byte[] tempBuffer = new byte[nLength];
		System.arraycopy(szBuffer, nPos, tempBuffer, 0, nLength);
		m_szBuffer = tempBuffer;
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}

	public byte[] getBuffer()
	{
		return (m_szBuffer);
	}

	/**
	 * 기존버퍼로 새로운 크기의 버퍼를 재설정합니다.
	 */
	public void resetBuffer(int nLength)
	{
		// Discards the old contents; the new array is zero-filled and the cursor returns to 0.
		m_szBuffer = new byte[nLength];
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}

	/**
	 * Replaces the array and length but keeps the cursor where it was.
	 */
	public void setBuffer(byte[] szBuffer, int nLength)
	{
		m_szBuffer = szBuffer;
		m_nBufferLength = nLength;
	}

	public int getBufferPos()
	{
		return (m_nBufferPos);
	}

	public void setBufferPos(int nPos)
	{
		m_nBufferPos = nPos;
	}
	
	public int getBufferLength()
	{
		return (m_nBufferLength);
	}

	public void append(PacketBuilder packetBuilder)
	{
		// Only the first m_nBufferLength bytes of each side are copied into the new array, and the
		// cursor is not moved.
		byte[] szNewPacket = new byte[m_nBufferLength + packetBuilder.m_nBufferLength];
		System.arraycopy(m_szBuffer, 0, szNewPacket, 0, m_nBufferLength);
		System.arraycopy(packetBuilder.m_szBuffer, 0, szNewPacket, m_nBufferLength, packetBuilder.m_nBufferLength);
		m_szBuffer = szNewPacket;
		m_nBufferLength = szNewPacket.length;
	}

	public void append(byte[] szData)
	{
		byte[] szNewPacket = new byte[m_nBufferLength + szData.length];
		System.arraycopy(m_szBuffer, 0, szNewPacket, 0, m_nBufferLength);
		System.arraycopy(szData, 0, szNewPacket, m_nBufferLength, szData.length);
		m_szBuffer = szNewPacket;
		m_nBufferLength = szNewPacket.length;
	}

	public void append(byte[] szData, int nLength)
	{
		// Appends only the first nLength bytes of szData.
		byte[] szNewPacket = new byte[m_nBufferLength + nLength];
		System.arraycopy(m_szBuffer, 0, szNewPacket, 0, m_nBufferLength);
		System.arraycopy(szData, 0, szNewPacket, m_nBufferLength, nLength);
		m_szBuffer = szNewPacket;
		m_nBufferLength = szNewPacket.length;
	}
	
	public void insert(int nPos, byte[] szData)
	{
		// Out-of-range positions are clamped, so a negative nPos prepends and any position at or
		// past the end appends.
		if (nPos < 0)
		{
			nPos = 0;
		}
		if (nPos >= m_nBufferLength)
		{
			nPos = m_nBufferLength;
		}
		
		int nInsDataLength = szData.length;
		// An empty array leaves the packet unchanged.
		if (nInsDataLength <= 0)
		{
			return;
		}
		
		int nNewLength = m_nBufferLength + nInsDataLength;
		// Bytes from nPos to the end shift right by the inserted length; for example length 10,
		// nPos 4 and 3 inserted bytes give length 13, with old bytes 4 to 9 moved to 7 to 12.
		int nRemainLength = m_nBufferLength - nPos;
		
		byte[] szNewPacket = new byte[nNewLength];
		
		// 삽입위치 앞까지 복사한다.
		if (nPos > 0)
		{
			System.arraycopy(m_szBuffer, 0, szNewPacket, 0, nPos);
		}
		
		// 삽입할 데이터를 복사한다.
		System.arraycopy(szData, 0, szNewPacket, nPos, nInsDataLength);
		
		// 삽입위치 뒤에 있는 데이터를 복사해서 더해준다.
		if (nRemainLength > 0)
		{
			System.arraycopy(m_szBuffer, nPos, szNewPacket, nPos + nInsDataLength, nRemainLength);
		}
		
		m_szBuffer = szNewPacket;
		m_nBufferLength = szNewPacket.length;
	}

	public void seek(int nPos, int nBase)
	{
		// An unknown nBase leaves the cursor unchanged, and the result is not clamped, so the
		// cursor can end up negative or past the data.
		switch (nBase)
		{
			case SEEK_START:
				m_nBufferPos = nPos;
			break;
			case SEEK_CUR:
				m_nBufferPos += nPos;
			break;
			case SEEK_END:
				m_nBufferPos = m_nBufferLength + nPos;
			break;
		}
	}

	public void incPos()
	{
		++m_nBufferPos;
	}
	
	public void skipHeaderPrefix()
	{
		// Moves past the header prefix, whose size PacketHeader defines.
		m_nBufferPos += PacketHeader.PACKET_PREFIX_SIZE;
	}
	
	public int getRemainDataSize()
	{
		int nDataSize =  m_nBufferLength - m_nBufferPos;
		// Clamps to zero when the cursor has been moved past the logical end.
		if (nDataSize < 0)
		{
			nDataSize = 0;
		}
		return (nDataSize);
	}

	public byte getByte()
	{
		return (m_szBuffer[m_nBufferPos++]);
	}

	public void setByte(byte bData)
	{
		m_szBuffer[m_nBufferPos++] = bData;
	}

	public byte[] getBytes(int nLength)
	{
		byte[] szBuffer = new byte[nLength];

		// Copies the next nLength bytes and advances the cursor by the same amount.
		System.arraycopy(m_szBuffer, m_nBufferPos, szBuffer, 0, nLength);

		m_nBufferPos += nLength;

		return (szBuffer);
	}
	
	public byte[] getBytes(int nPos, int nLength)
	{
		byte[] szBuffer = new byte[nLength];
		
		// When the request runs past the array end, the missing tail is filled with spaces; for
		// example an array of 10, nPos 8 and nLength 5 copies 2 bytes and adds 3 spaces. The
		// cursor is neither used nor moved.
		if (m_szBuffer.length - nPos < nLength)
		{
			int nTempLen = m_szBuffer.length - nPos;
			System.arraycopy(m_szBuffer, nPos, szBuffer, 0, nTempLen);
			
			byte[] szTemp = new byte[nLength - nTempLen];
			Arrays.fill(szTemp, (byte)' ');
			System.arraycopy(szTemp, 0, szBuffer, nTempLen, szTemp.length);
		}
		else
		{
			System.arraycopy(m_szBuffer, nPos, szBuffer, 0, nLength);
		}
		
		return (szBuffer);
	}
	
	public byte[] getBytesFromPos(int nPos)
	{
		// Copies from nPos to the array end, ignoring m_nBufferLength and the cursor.
		byte[] szBuffer = new byte[m_szBuffer.length - nPos];

		System.arraycopy(m_szBuffer, nPos, szBuffer, 0, szBuffer.length);

		return (szBuffer);
	}
	

	public byte[] getBytes()
	{
		int nLength = m_nBufferLength - m_nBufferPos;
		// Returns null rather than an empty array when nothing remains.
		if (nLength <= 0)
		{
			return (null);
		}
		return (getBytes(nLength));
	}

	public void setBytes(byte[] szBuffer, int nLength)
	{
		if (szBuffer == null)
		{
			return;
		}

		// Writes at the cursor and advances it; the array must have room for nLength bytes from
		// the cursor.
		System.arraycopy(szBuffer, 0, m_szBuffer, m_nBufferPos, nLength);

		m_nBufferPos += nLength;
	}
	
	public void setBytes(byte[] szBuffer, int nOffset, int nLength)
	{
		if (szBuffer == null)
		{
			return;
		}

		System.arraycopy(szBuffer, nOffset, m_szBuffer, m_nBufferPos, nLength);

		m_nBufferPos += nLength;
	}
	
	public void setBytes(byte[] szBuffer, int nOffset, int dstPos, int nLength)
	{
		if (szBuffer == null)
		{
			return;
		}
		
		// The call does nothing, instead of throwing, when the range would end past
		// m_nBufferLength.
		if (dstPos + nLength > this.m_nBufferLength)
		{
			return;
		}
		
		// Writes at dstPos and leaves m_nBufferPos unchanged. The length check is against dstPos.
		System.arraycopy(szBuffer, nOffset, m_szBuffer, dstPos, nLength);
	}

	public void setBytes(byte[] szBuffer)
	{
		if (szBuffer == null)
		{
			return;
		}
		setBytes(szBuffer, szBuffer.length);
	}

	public void setBytes(byte bData, int nLength)
	{
		// Fills nLength bytes at the cursor with bData, for padding or reserved fields.
		for (int i = 0; i < nLength; i++)
		{
			m_szBuffer[m_nBufferPos + i] = bData;
		}
		m_nBufferPos += nLength;
	}

	public void setShort(short nValue)
	{
		// High byte first, so 0x1234 is written as 0x12 then 0x34.
		m_szBuffer[m_nBufferPos] = (byte) ((nValue >> 8) & 0xff);
		m_szBuffer[m_nBufferPos + 1] = (byte) (nValue & 0xff);
		m_nBufferPos += 2;
	}

	public void setInt(int nValue)
	{
		m_szBuffer[m_nBufferPos] = (byte) ((nValue >> 24) & 0xff);
		m_szBuffer[m_nBufferPos + 1] = (byte) ((nValue >> 16) & 0xff);
		m_szBuffer[m_nBufferPos + 2] = (byte) ((nValue >> 8) & 0xff);
		m_szBuffer[m_nBufferPos + 3] = (byte) (nValue & 0xff);
		m_nBufferPos += 4;
	}
	
	public void setInt(int nLength, int nValue)
	{
		// Right-aligns the decimal text in nLength characters; for example nLength 5 and 42 give
		// three spaces then 42, while 123456 is cut to its first five characters, 12345.
		String strValue = String.format("%" + nLength + "d", nValue);
		if (strValue.length() > nLength)
		{
			strValue = strValue.substring(0, nLength);
		}
		setStringNE(strValue, nLength);
	}

	public short getShort()
	{
		// ByteBuffer reads big-endian by default, which matches the order setShort writes.
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.put(m_szBuffer, m_nBufferPos, 2);
		buffer.rewind();
		m_nBufferPos += 2;
		return (buffer.getShort());
	}

	public int getInt()
	{
		// Each shifted byte is masked so the sign extension of a negative byte cannot spill into
		// the higher bits.
		int nValue = (((m_szBuffer[m_nBufferPos] << 24) & 0xff000000) + ((m_szBuffer[m_nBufferPos + 1] << 16) & 0x00ff0000)
				+ ((m_szBuffer[m_nBufferPos + 2] << 8) & 0x0000ff00) + (m_szBuffer[m_nBufferPos + 3] & 0x000000ff));

		m_nBufferPos += 4;

		return (nValue);
	}
	
	public int getInt(int nLength)
	{		
		int result = __String.toint(m_szBuffer, m_nBufferPos, nLength);
		
		// Always advances by nLength, the full field width, to pair with setInt(int, int).
		m_nBufferPos += nLength;
		
		return (result);
	}

	/** 2자리 길이 정보를 가져온다. */
	public int getDataLength2()
	{
		// Reads an unsigned 16-bit big-endian value from 0 to 65535; unlike getShort it never
		// returns a negative number.
		int nLength = (((m_szBuffer[m_nBufferPos] << 8) & 0x0000ff00) + (m_szBuffer[m_nBufferPos + 1] & 0x000000ff));

		m_nBufferPos += 2;

		return (nLength);
	}

	/** 2자리 길이 정보를 설정한다. */
	public void setDataLength2(int nLength)
	{
		// Zero and negative lengths are both written as 0; otherwise the value is split into high
		// and low bytes, so 300 becomes 1 and 44.
		if (nLength <= 0)
		{
			m_szBuffer[m_nBufferPos] = 0;
			m_szBuffer[m_nBufferPos + 1] = 0;
		}
		else
		{
			m_szBuffer[m_nBufferPos] = (byte) (nLength / 256);
			m_szBuffer[m_nBufferPos + 1] = (byte) (nLength % 256);
		}
		m_nBufferPos += 2;
	}

	/**
	 * nLength 만큼 읽는다.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String getString(int nLength) throws UnsupportedEncodingException
	{
		// If fewer than nLength bytes remain before the logical end, returns an empty string and
		// leaves the cursor where it was.
		if (m_nBufferPos + nLength > m_nBufferLength)
			return "";

		String strData = __String.toString(m_szBuffer, m_nBufferPos, nLength);

		m_nBufferPos += nLength;

		return strData;
	}
	
	/**
	 * nLength 만큼 읽는다.(예외처리 발생하지 않는다.)
	 */
	public String getStringNE(int nLength)
	{
		// Same bounds rule as getString; only the signature differs, declaring no checked
		// exception.
		if (m_nBufferPos + nLength > m_nBufferLength)
			return "";

		String strData = __String.toString(m_szBuffer, m_nBufferPos, nLength);

		m_nBufferPos += nLength;

		return strData;
	}
	
	/**
	 * nLength 만큼 읽는다.<span style='color:red;'>(Position 을 이동시키지 않는다.)</span><br/>
	 * (예외처리 발생하지 않는다.)
	 */
	public String getStringNENM(int nLength)
	{
		if (m_nBufferPos + nLength > m_nBufferLength)
			return "";

		return __String.toString(m_szBuffer, m_nBufferPos, nLength);
	}

	public String getString() throws UnsupportedEncodingException
	{
		// Reads everything from the cursor to the logical end.
		return getString(m_nBufferLength - m_nBufferPos);
	}
	
	/**
	 * 원하는 Length 길이만큼 기록하기 위해 지정된 값을 채운다.
	 * 
	 * @param strData 저장할 데이터
	 * @param nLength 설정할 길이
	 * @throws UnsupportedEncodingException 캐릭터 셋
	 */
	public void setString(String strData, int nLength, byte bPaddingByte, boolean isPaddingRear) throws UnsupportedEncodingException
	{
		// A null or empty string writes nLength padding bytes and needs no encoding.
		if (strData == null || strData.length() == 0)
		{
			for (int i = 0; i < nLength; i++)
			{
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			m_nBufferPos += nLength;
			return ;
		}
		
		// Width is counted in EUC-KR bytes, not characters, so a Korean syllable takes two bytes
		// of nLength.
		byte[] szBuffer = strData.getBytes("EUC-KR");
		
		// 원하는 길이 즉 Length 만큼 채워야 한다.
		// 작다면 작은만큼!!! 채워야 한다.
		// 그렇지 않다면 nLength만큼만 채워야 한다.
		int nDataLength = (szBuffer.length < nLength) ? szBuffer.length : nLength;
		
		// 채울 길이가 몇이냐!?
		int nPaddingLength = (nLength - szBuffer.length > 0) ? nLength - szBuffer.length : 0;
		
		// 뒤에 붙이지 않는다면, 데이터를 쓰기전에 채움값을 먼저 삽입한다.
		if (isPaddingRear == false)
		{
			// Left padding: for example nLength 6 and "AB" with space padding writes four spaces,
			// then A and B.
			for (int i = 0; i < nPaddingLength; i++)
			{
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			m_nBufferPos += nPaddingLength;
		}
		
		// 1. 데이터를 버퍼에 쓴다.
		for (int i = 0; i < nDataLength; i++)
		{
			// A string longer than nLength bytes is cut at exactly nLength bytes, which can split
			// a two-byte character.
			m_szBuffer[m_nBufferPos + i] = szBuffer[i];
		}
		m_nBufferPos += nDataLength;
		
		// 2. 채움값 처리를 한다.
		if (isPaddingRear)
		{
			for (int i = 0; i < nPaddingLength; i++)
			{
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			m_nBufferPos += nPaddingLength;
		}
	}
	
	/**
	 * 원하는 Length 길이만큼 기록하기 위해 지정된 값을 채운다.<br>
	 * (뒤쪽에 값을 채운다.)
	 * 
	 * @param nLength 설정할 길이
	 * @param strData 저장할 데이터
	 * @throws UnsupportedEncodingException 캐릭터 셋
	 */
	public void setString(String strData, int nLength, byte bPaddingByte) throws UnsupportedEncodingException
	{
		setString(strData, nLength, bPaddingByte, true);
	}

	/**
	 * 원하는 Length 길이만큼 기록하기 위해 공백을 채운다.<br>
	 * (뒤쪽에 공백을 채운다.)
	 * 
	 * @param nLength 설정할 길이
	 * @param strData 저장할 데이터
	 * @throws UnsupportedEncodingException 캐릭터 셋
	 */
	public void setString(int nLength, String strData) throws UnsupportedEncodingException
	{
		setString(strData, nLength, (byte)' ', true);
	}
	
	public void setStringNE(String strData, int nLength)
	{
		try
		{
			// If EUC-KR is unsupported, the exception is printed and swallowed; a non-empty string
			// then writes nothing and the cursor does not move.
			setString(strData, nLength, (byte)' ', true);
		}
		catch(UnsupportedEncodingException exUE)
		{
			exUE.printStackTrace();
		}
	}
}
