package com.lanvatix.engine.data;

import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.util.MVFileIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The record layouts of a screen (TRIO_INFO), kept by TR code. A transaction element without
 * block children is read from its query file.
 */
public class IOLayout
{
	private Map<String, TranInfo> m_mapTranInfo = new HashMap<String, TranInfo>();

	public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem, String strVer)
	{
		for (TBXML.TBXMLElement tranElem = elem.firstChild; tranElem != null; tranElem = tranElem.nextSibling)
		{
			// Each child of TRIO_INFO is read as one transaction whatever its element name.
			TranInfo tranInfo = new TranInfo(this);
			tranInfo.setXmlInfo(reader, tranElem, strVer);
			// A missing query file (null stream) leaves the transaction without blocks.
			if (tranElem.firstChild == null && MVFileIO.getInst() != null)
			{
				InputStream is = MVFileIO.getInst().GetQryFileStream(reader.valueOfAttributeForElement("name", tranElem));
				if (is != null)
				{
					tranInfo.readQryFromFile(is);
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			// Input blocks (type bit 1) go to the in list, every other block to the out list.
			for (BlockInfo blockInfo : tranInfo.getBlockInfoList())
			{
				// For example, type 5 (input, occurs) goes in, while types 6 and 0 go out.
				if ((blockInfo.m_nBlockType & 1) != 0)
					tranInfo.setInBlockList(blockInfo);
				else
					tranInfo.setOutBlockList(blockInfo);
			}
			// A repeated TR code replaces the earlier layout without closing it.
			m_mapTranInfo.put(tranInfo.sTrCode, tranInfo);
		}
	}

	/** The layout of that TR code, or null. */
	public TranInfo getTranInfoMap(String trCode)
	{
		return m_mapTranInfo.get(trCode);
	}

	public void close()
	{
		for (TranInfo tranInfo : m_mapTranInfo.values())
			tranInfo.close();
		m_mapTranInfo.clear();
	}
}
