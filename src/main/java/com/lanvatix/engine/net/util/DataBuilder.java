/*
 * DataBuilder wraps a byte array with one cursor, m_nBufferPos, and encodes or decodes fixed-width
 * message fields: text padded to a set length, numbers written as ASCII digits with an implied
 * decimal point, and big- or little-endian binary integers. Each get or set works at the cursor
 * and moves it by the field width, and when attribute mode is on most of them skip one extra byte
 * after the field. Methods ending in NM read or write without moving the cursor. Text is converted
 * with MVUtil.CHAR_SET. Field writes never grow the array, so callers must size it first with the
 * constructor, resetBuffer, resizeBuffer, incBuffer or append.
 */
package com.lanvatix.engine.net.util;

import com.lanvatix.engine.util.MVUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataBuilder {
	public static final String LOG_TAG = "DataBuilder";
	
	/**
	 * Base values for seek(); any other base leaves the position unchanged.
	 */
	public static final int SEEK_START = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;
	
	private byte[] m_szBuffer = null;
	private int m_nBufferPos = 0;
	/**
	 * Logical length, which can be smaller than the array (see the two-argument constructor and
	 * setBuffer); the end checks, SEEK_END and the remain sizes use it.
	 */
	private int m_nBufferLength = 0;
	/**
	 * When true, each field accessor also steps over one byte after the field, so fields are laid
	 * out as value plus one separator byte.
	 */
	private boolean m_isAttribute = false;
	
	/**
	 * Fills the new array with spaces (0x20), so unwritten text fields read back blank and numeric
	 * fields trim to empty and parse to 0.
	 */
	public DataBuilder(int nLength) {
		m_szBuffer = new byte[nLength];
		m_nBufferLength = nLength;
		m_nBufferPos = 0;

		for(int i=0; i<nLength; i++) {
			m_szBuffer[i] = 0x20;
		}
	}

	/**
	 * Wraps the caller's array without copying it, so writes through this builder change the
	 * caller's array.
	 */
	public DataBuilder(byte[] szBuffer) {
		m_szBuffer = szBuffer;
		m_nBufferLength = szBuffer.length;
		m_nBufferPos = 0;
	}

	public DataBuilder(byte[] szBuffer, int nLength) {
		m_szBuffer = szBuffer;
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}
	
	/**
	 * Copies the slice, so later changes to szBuffer do not show here.
	 */
	public DataBuilder(byte[] szBuffer, int nOffset, int nLength) {
		m_szBuffer = new byte[nLength];
		System.arraycopy(szBuffer, nOffset, m_szBuffer, 0, nLength);
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
	}

	public void clearData() {
		// Any accessor then throws NullPointerException until resetBuffer or setBuffer installs a
		// new array.
		m_szBuffer = null;
	}
	
	public byte[] getBuffer() {
		return m_szBuffer;
	}

	public void setAttrUse(boolean bAttr) {
		m_isAttribute = bAttr;
	}
	
	public void resetBuffer(int nLength) { //버퍼를 리셋 한다.(DataBuilder를 재사용하기 위함.)
		m_szBuffer = new byte[nLength];
		m_nBufferLength = nLength;
		m_nBufferPos = 0;
		m_isAttribute = false;
		
		for(int i=0; i<nLength; i++) {
			m_szBuffer[i] = 0x20;
		}
	}
	
	/**
	 * Leaves the position and attribute flag as they were, unlike resetBuffer.
	 */
	public void setBuffer(byte[] szBuffer, int nLength) { //내부 버퍼와 길이를 강제로 설정해 준다.(DataBuilder를 재사용하기 위함.)
		m_szBuffer = szBuffer;
		m_nBufferLength = nLength;
	}
	
	public int getBufferPos() {
		return m_nBufferPos;
	}
	
	public void setBufferPos(int nPos) {
		m_nBufferPos = nPos;
	}
	
	public int getBufferLength() {
		return m_nBufferLength;
	}

	/**
	 * Builds a new array of both logical lengths, for example 10 + 5 = 15 bytes; the position is
	 * not changed.
	 */
	public void append(DataBuilder dataBuilder) {
		final byte szNewData[] = new byte[m_nBufferLength + dataBuilder.m_nBufferLength];
		
		System.arraycopy(m_szBuffer, 0, szNewData, 0, m_nBufferLength);		
		System.arraycopy(dataBuilder.m_szBuffer, 0, szNewData, m_nBufferLength, dataBuilder.m_nBufferLength);

		m_szBuffer = szNewData;
		m_nBufferLength = szNewData.length;
	}
	
	public void append(byte[] szData, int nOffset, int nLength) {
		final byte szNewData[] = new byte[m_nBufferLength + nLength];
		
		System.arraycopy(m_szBuffer, 0, szNewData, 0, m_nBufferLength);		
		System.arraycopy(szData, nOffset, szNewData, m_nBufferLength, nLength);
		
		m_szBuffer = szNewData;
		m_nBufferLength = szNewData.length;
	}

	/**
	 * Truncates or zero-fills to nLength; the position is kept even if it now lies past the new
	 * length.
	 */
	public void resizeBuffer(int nLength) {
		final byte szNewData[] = new byte[nLength];
		
		System.arraycopy(m_szBuffer, 0, szNewData, 0, (m_nBufferLength > nLength ? nLength : m_nBufferLength));
		
		m_szBuffer = szNewData;
		m_nBufferLength = nLength;
	}

	/**
	 * Only bytes before the position survive; bytes between the position and the old length become
	 * zero. For example length 10, position 4, increment 6 gives a 16-byte array holding the first
	 * 4 bytes.
	 */
	public void incBuffer(int nIncBufferSize) { // 버퍼 크기를 nIncBufferSize 만큼 늘림 (현재 위치까지의 데이터만 복사)
		final int nLength = m_nBufferLength + nIncBufferSize;
		final byte szNewData[] = new byte[nLength];

		System.arraycopy(m_szBuffer, 0, szNewData, 0, m_nBufferPos);
		
		m_szBuffer = szNewData;
		m_nBufferLength = nLength;
	}
	
	public void skipData(int nPos) {
		m_nBufferPos += nPos;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
	}

	public void seek(int nPos, int nBase) {
		switch(nBase) {
		case SEEK_START: m_nBufferPos = nPos;
			break;
		case SEEK_CUR: m_nBufferPos += nPos;
			break;
		// Pass a negative nPos to move back from the logical end.
		case SEEK_END: m_nBufferPos = m_nBufferLength + nPos;
			break;
		}
	}
	
	public void incPos(){
		  m_nBufferPos++;
	}
	
	public int getRemainDataSize() {
		// Clamped at 0, whereas getRemainBufferSize can return a negative value when the position
		// has run past the length.
		int nDataSize = m_nBufferLength - m_nBufferPos;
		if(nDataSize < 0) {
			nDataSize = 0;
		}
		return nDataSize;
	}

	public int getRemainBufferSize() {
		return (m_nBufferLength - m_nBufferPos);
	}
	
	public byte getByte() {
		byte bData = m_szBuffer[m_nBufferPos++];
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		return bData;
	}

	/**
	 * Peeks at the current byte without moving.
	 */
	public byte getByteNM() {
		return m_szBuffer[m_nBufferPos];
	}

	public void setByte(byte bData) {
		 m_szBuffer[m_nBufferPos++] = bData;
		 if(m_isAttribute) {
			 ++m_nBufferPos;
		 }
	}

	public byte[] getBytes(int nLength) {
		final byte[] szBuffer = new byte[nLength];
		
		System.arraycopy(m_szBuffer, m_nBufferPos, szBuffer, 0, nLength);
		
		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}

		return szBuffer;
	}

	public byte[] getBytes() {
		final int nLength = m_nBufferLength - m_nBufferPos;
		if(nLength <= 0) {
			return null;
		}
		return getBytes(nLength);
	}

	public void setBytes(final byte[] szBuffer, final int nLength) {		
		System.arraycopy(szBuffer, 0, m_szBuffer, m_nBufferPos, nLength);
		
		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
	}
	
	public void setBytes(final byte[] szBuffer, final int nOffset, final int nLength) {		
		System.arraycopy(szBuffer, nOffset, m_szBuffer, m_nBufferPos, nLength);

		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
	}

	public void setBytes(final byte[] szBuffer) {		
		setBytes(szBuffer, szBuffer.length);
	}

	public void setBytes(byte bData, int nLength) {		
		for(int i = 0; i < nLength; i++) {
			m_szBuffer[m_nBufferPos + i] = bData;
		}
		
		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
	}
	
	/**
	 * Fills like setBytes(byte, int) but leaves the position where it was.
	 */
	public void setBytesNM(byte bData, int nLength) {		
		for(int i = 0; i < nLength; i++) {
			m_szBuffer[m_nBufferPos + i] = bData;
		}
	}
	
	public short getShort() {
		// A fresh ByteBuffer is big-endian, so this reads two bytes high byte first.
		final ByteBuffer buffer = ByteBuffer.allocate(2);

		buffer.put(m_szBuffer, m_nBufferPos, 2);
		buffer.rewind();

		m_nBufferPos += 2;
		if(m_isAttribute) {
			++m_nBufferPos;
		}

		return buffer.getShort();
	}
	
	public short getShort(boolean isByteOrderLE) {
		// The order argument picks little- or big-endian decoding of the two bytes.
		short nValue = (short)(ByteBuffer.wrap(m_szBuffer, m_nBufferPos, 2).order((isByteOrderLE? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)).getShort() & 0x0000FFFF);
		m_nBufferPos += 2;
		
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		return nValue;
	}
	
	public String getLong(boolean isByteOrderLE, int nDecimalPoint) {
		// Decodes four bytes as a signed int; a value of -12345 with nDecimalPoint 2 gives
		// "-123.45".
		String strValue = Long.toString(ByteBuffer.wrap(m_szBuffer, m_nBufferPos, 4).order((isByteOrderLE? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)).getInt());
		m_nBufferPos += 4;
		
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		if(nDecimalPoint > 0) {
			return insertDecimalPoint(strValue, nDecimalPoint);
		} else {
			return strValue;
		}
	}
	
	public String getULong(boolean isByteOrderLE, int nDecimalPoint) {
		// Masking with 0xFFFFFFFFL reads the four bytes as unsigned, so all 0xFF bytes give
		// "4294967295" instead of "-1".
		String strValue = Long.toString(ByteBuffer.wrap(m_szBuffer, m_nBufferPos, 4).order((isByteOrderLE? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)).getInt() & 0xFFFFFFFFL);
		m_nBufferPos += 4;
		
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		if(nDecimalPoint > 0) {
			return insertDecimalPoint(strValue, nDecimalPoint);
		} else {
			return strValue;
		}
	}
	
	public int getInt() {
		final ByteBuffer buffer = ByteBuffer.allocate(4);

		buffer.put(m_szBuffer, m_nBufferPos, 4);
		buffer.rewind();

		m_nBufferPos += 4;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		return buffer.getInt();
	}

	public long getLong() {
		final ByteBuffer buffer = ByteBuffer.allocate(8);

		buffer.put(m_szBuffer, m_nBufferPos, 8);
		buffer.rewind();

		m_nBufferPos += 8;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		return buffer.getLong();
	}

	/**
	 * Parses an ASCII digit field of nLength bytes; blank or non-numeric text gives 0. Unlike
	 * getString it does not cut trailing 0x00 bytes first.
	 */
	public int getInt(int nLength) {
		String strData = null;

		try {
			strData = new String(m_szBuffer, m_nBufferPos, nLength, MVUtil.CHAR_SET);
		} catch(UnsupportedEncodingException exUE) {
			strData = "";
		}
		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
		
		try {
			return Integer.parseInt(strData.trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public long getLong(int nLength) {
		// Going through getString drops trailing 0x00 bytes before parsing.
		final String strData = getString(nLength);

		
		try {
			return Long.parseLong(strData.trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	public float getFloat(int nLength, int nPoint) {
		final String strData = getString(nLength);
		int nValueLength;

		
		try {
			String strValue = strData.trim();
			
			// The digits carry an implied decimal point nPoint places from the right: "12345" with
			// nPoint 2 gives "123.45"; "5" with nPoint 3 is padded to "005" and gives "0.005".
			if(nPoint > 0) {
				nValueLength = strValue.length();
				
				if(nValueLength == nPoint) {
					// 0.xxx
					strValue = "0." + strValue;
				} else if(nValueLength < nPoint) {
					// 0.000xxx
					for(int i=0; i<nPoint-nValueLength; i++) {
						strValue = "0" + strValue;
					}
					strValue = "0." + strValue;
				} else {
					// xxx.xxx
					strValue = strValue.substring(0, nValueLength - nPoint) + "." + strValue.substring(nValueLength - nPoint);
				}
			}
			
			return Float.parseFloat(strValue);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
	
	public double getDouble(int nLength, int nPoint) {
		final String strData = getString(nLength);
		int nValueLength;

		
		try {
			String strValue = strData.trim();
			
			// Same implied-decimal rule as getFloat, parsed as a double.
			if(nPoint > 0) {
				nValueLength = strValue.length();
				
				if(nValueLength == nPoint) {
					// 0.xxx
					strValue = "0." + strValue;
				} else if(nValueLength < nPoint) {
					// 0.000xxx
					for(int i=0; i<nPoint-nValueLength; i++) {
						strValue = "0" + strValue;
					}
					strValue = "0." + strValue;
				} else {
					// xxx.xxx
					strValue = strValue.substring(0, nValueLength - nPoint) + "." + strValue.substring(nValueLength - nPoint);
				}
			}

			return Double.parseDouble(strValue);
		} catch (NumberFormatException nfe) {
			return 0.0;
		}
	}
	
	// 뒤쪽 0x00을 제외하고 String 을 자를 길이를 리턴해 주는 메소드
	//	return 0 : nLength 보다 버퍼 사이즈가 작을 때
	//	return nLength : 전체가 0x00 이거나 마지막 바이트가 0x00이 아닐 때
	public int checkLengthNull(int nLength)
	{
		// Compares against the array length, not the logical length.
		if( m_szBuffer.length < m_nBufferPos + nLength ){
			return 0;
		}
		for(int index = nLength - 1 ; index >= 0 ; index --){
			if(m_szBuffer[m_nBufferPos + index] != 0x00)
			{
				// 뒤에서부터 0x00이 아닌 처음 위치까지의 길이를 리턴
				return index + 1 ; 
			}
		}
		// Reached only when every byte is 0x00, so an all-zero field keeps its full length and
		// decodes as NUL characters.
		return nLength;
	}
	
	/**
	 * Writes the four bytes high byte first (big-endian), matching getInt().
	 */
	public void setInt(int nValue) {
		m_szBuffer[m_nBufferPos]	= (byte)((nValue>>24) & 0x000000FF);
		m_szBuffer[m_nBufferPos + 1]= (byte)((nValue>>16) & 0x000000FF);
		m_szBuffer[m_nBufferPos + 2]= (byte)((nValue>>8) & 0x000000FF);
		m_szBuffer[m_nBufferPos + 3]= (byte)(nValue & 0x000000FF);
		
		m_nBufferPos += 4;
		if(m_isAttribute) {
			++m_nBufferPos;
		}
	}

	public String getString(int nLength) {
		String strData = null;

		try {
			// 전문에서 NULL(0x00)값을 체크해야 함.
			int nNullLength = checkLengthNull(nLength);
			if( nNullLength == 0 )
				return "";
			else
				strData = new String(m_szBuffer, m_nBufferPos, nNullLength, MVUtil.CHAR_SET);
		} catch(UnsupportedEncodingException exUE) {
			strData = "";
		}
		
		m_nBufferPos += nLength;
		if(m_isAttribute) {
			++m_nBufferPos;
		}

		return strData;
	}
	
	// NM : none move
	public String getStringNM(int nLength) {
		// Returns empty when the field would run past the array.
		if( m_szBuffer.length < m_nBufferPos + nLength ){
			return "";
		}
		String strData = null;
		try {
			strData = new String(m_szBuffer, m_nBufferPos, nLength, MVUtil.CHAR_SET);
		} catch(UnsupportedEncodingException UEEx) {
			strData = "";
		}
		return strData;
	}

	public String getString() {
		return getString(m_nBufferLength - m_nBufferPos);	// 현재 포지션부터 버퍼 끝까지
	}

	/**
	 * Returns the number of bytes the cursor moved: nLength, plus 1 in attribute mode.
	 */
	public int setString(String strData, int nLength, byte bPaddingByte, boolean isPaddingRear) throws UnsupportedEncodingException {
		if (strData == null || strData.length() ==0 ) {
			
			for (int i = 0; i < nLength; i++) {
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			
			m_nBufferPos += nLength;
			if (m_isAttribute) {
				++m_nBufferPos;
				nLength++;
			}
			return nLength;
		}
		
		// Longer text is cut to nLength bytes of its encoding; shorter text is padded, at the rear
		// ("ABC" in 5 with spaces gives "ABC  ") or at the front ("  ABC").
		byte szBuffer[] = strData.getBytes(MVUtil.CHAR_SET);
		final int nDataLength = ( szBuffer.length < nLength ) ? szBuffer.length : nLength;
		final int nPaddingLength = ( (nLength - szBuffer.length) > 0 ) ? (nLength - szBuffer.length) : 0;
		if( !isPaddingRear ){
			for (int i = 0; i < nPaddingLength; i++) {
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			m_nBufferPos += nPaddingLength;
		}
		
		for (int i = 0; i < nDataLength; i++) {
			m_szBuffer[m_nBufferPos + i] = szBuffer[i];
		}
		m_nBufferPos += nDataLength;
		
		if( isPaddingRear ){
			for (int i = 0; i < nPaddingLength; i++) {
				m_szBuffer[m_nBufferPos + i] = bPaddingByte;
			}
			m_nBufferPos += nPaddingLength;
		}
		
		if(m_isAttribute) {
			++m_nBufferPos;
			nLength++;
		}
		
		return nLength;
	}
	
	/**
	 * A null string writes nLength space bytes; encoding failure is printed and returns 0.
	 */
	public int setString(String strData, int nLength) {
		try {
			if(strData == null) {
				return setString("", nLength, (byte)0x20, true);
			} else {
				return setString(strData, nLength, (byte)0x20, true);
			}
		} catch(UnsupportedEncodingException exUE) {
			exUE.printStackTrace();
		}
		
		return 0;
	}
	
	public int setString(String strData, int nLength, byte bPaddingByte) {
		try {
			if(strData == null) {
				return setString("", nLength, bPaddingByte, true);
			} else {
				return setString(strData, nLength, bPaddingByte, true);
			}
		} catch(UnsupportedEncodingException exUE) {
			exUE.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Writes at an absolute position and then restores the cursor, so it can fill in a field after
	 * later fields are written.
	 */
	public void setStringPos(int nPos, String strData, int nLength) {
		int nSavePos = m_nBufferPos;

		m_nBufferPos = nPos;
		setString(strData, nLength);
		m_nBufferPos = nSavePos;
	}

	public int findByte(int nStartIndex, byte bFindChar) {
		// A negative start means search from the cursor; -1 means the byte was not found before
		// the logical end.
		if( nStartIndex < 0 ){
			nStartIndex = m_nBufferPos;
		}
		for (int nIndex = nStartIndex; nIndex < m_nBufferLength; nIndex++) {
			if (m_szBuffer[nIndex] == bFindChar) {
				return nIndex;
			}
		}

		return -1;
	}
	
	public int findByte(int nStartIndex, byte bFindChar,int nEndIndex) {
		if( nStartIndex < 0 ){
			nStartIndex = m_nBufferPos;
		}
		// nEndIndex is exclusive and capped at the logical length.
		final int nEnd = Math.min(m_nBufferLength,nEndIndex);
		for (int nIndex = nStartIndex; nIndex < nEnd; nIndex++) {
			if (m_szBuffer[nIndex] == bFindChar) {
				return nIndex;
			}
		}

		return -1;
	}
	
	/**
	 * Reads delimiter-separated tokens: for "A|B" with '|' the first call returns "A" and leaves
	 * the cursor at 2, the next returns "B" and leaves it at the end, and a further call returns
	 * null.
	 */
	public String getStringByByte(byte bFindChar) {
		if(m_nBufferPos >= m_nBufferLength) {
			return null;
		}
		
		String strData = null;
		int nFindIndex = findByte(m_nBufferPos, bFindChar);
		
		nFindIndex = (nFindIndex < 0 ? m_nBufferLength : nFindIndex);

		try {
			// 현재 위치부터 데이터까지
			strData = new String(m_szBuffer, m_nBufferPos, nFindIndex - m_nBufferPos, MVUtil.CHAR_SET);
		} catch (UnsupportedEncodingException exUEE) {
			exUEE.printStackTrace();
			strData = null;
		}
		// Skips past the delimiter; the clamp covers the case where no delimiter was found.
		m_nBufferPos = nFindIndex + 1;
		if(m_nBufferPos > m_nBufferLength) {
			m_nBufferPos = m_nBufferLength;
		}
		return strData;
	}
	
	/**
	 * Shifts the decimal point nPos digits left, keeping any minus sign: "-5" with nPos 3 is
	 * padded to "005" and gives "-0.005".
	 */
	private String insertDecimalPoint(String strValue, int nPos) {
		String strSign = "";
		
		int nValueLen = strValue.length();
		
		if(nValueLen > 0 && strValue.charAt(0) == '-') {
			strValue = strValue.substring(1);
			--nValueLen;
			strSign = "-";
		}
		
		if(nValueLen == nPos) {
			// 0.xxx
			return strSign+"0." + strValue;
		} else if(nValueLen < nPos) {
			// 0.000xxx
			for(int i=0; i<nPos-nValueLen; i++) {
				strValue = "0" + strValue;
			}
			return strSign+"0." + strValue;
		} else {
			// xxx.xxx
			return strSign+strValue.substring(0, nValueLen - nPos) + "." + strValue.substring(nValueLen - nPos);
		}
	}
}
