package com.lanvatix.engine.net.data;

/**
 * One item exchanged between the screen and the transport: a type code (2 integer, 5 string),
 * its value and its length in bytes.
 */
public class ReqExchangeItem {
	private byte	m_bType		= 0;
	private String	m_strValue	= "";
	private int		m_nValue	= 0;
	private int		m_nLength	= 0;

	/**
	 * The string form leaves m_nValue as it was, and the int form leaves m_strValue.
	 */
	public void setData(byte bType, String sValue, int nLength) {
		m_bType = bType;
		m_strValue = sValue;
		m_nLength = nLength;
	}

	public void setData(byte bType, int nValue, int nLength) {
		m_bType = bType;
		m_nValue = nValue;
		m_nLength = nLength;
	}
}
