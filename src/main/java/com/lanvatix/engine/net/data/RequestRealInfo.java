package com.lanvatix.engine.net.data;

import com.lanvatix.engine.baseintrf.IRealDataLink;

/**
 * What a real-time registration or release carries to the app's transport: the feed code, the
 * key width, the packed keys and the link that receives the records.
 */
public class RequestRealInfo {
	private IRealDataLink	m_linkRealData	= null;
	private String			m_strBcCode		= "";
	private int				m_nKeyLength	= 0;
	private byte[]			m_keyListData	= null;

	/**
	 * Drops the link and keys but keeps the feed code and key width.
	 */
	public void close() {
		m_linkRealData = null;
		m_keyListData = null;
	}

	public void setRealDataLink(IRealDataLink link) {
		m_linkRealData = link;
	}

	public IRealDataLink getRealDataLink() {
		return m_linkRealData;
	}

	public void setBcCode(String sBcCode) {
		m_strBcCode = sBcCode;
	}

	public String getBcCode() {
		return m_strBcCode;
	}

	/**
	 * The width in bytes of each key packed in the key list data.
	 */
	public void setKeyLength(int nKeyLength) {
		m_nKeyLength = nKeyLength;
	}

	public int getKeyLength() {
		return m_nKeyLength;
	}

	public void setKeyListData(byte[] keyData) {
		m_keyListData = keyData;
	}

	public byte[] getKeyListData() {
		return m_keyListData;
	}
}
