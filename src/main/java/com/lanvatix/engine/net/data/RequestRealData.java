package com.lanvatix.engine.net.data;

/**
 * The bytes of a received real-time record, handed to IRealDataLink.onDataReceived.
 */
public class RequestRealData {
	private byte	m_szData[]		= null;
	private int		m_nDataLength	= 0;

	/**
	 * The length is stored as given, separately from the array's own length.
	 */
	public void setData(byte szData[], int nLength) {
		m_szData = szData;
		m_nDataLength = nLength;
	}

	public byte[] getData() {
		return m_szData;
	}

	public int getDataLength() {
		return m_nDataLength;
	}
}
