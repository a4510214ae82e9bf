/*
 * Holds one block's fields and derives record offsets. Fields come from setXmlInfo or
 * addFieldInfo. configFieldMap must run before name lookup, sizes, offsets or attribute lengths
 * mean anything. It numbers the fields, sets each one's attribute-byte length and position, and
 * puts computed fields in an area after the normal ones. getRecordSendSize and constructKeyEncInfo
 * widen key-encrypted fields to their stored input length, and constructKeyEncInfo adds their
 * positions to the owning TranInfo.
 */
package com.lanvatix.engine.data;

import com.lanvatix.engine.parser.TBXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One block of a transaction layout. Block type bits: 1 input, 2 output, 4 occurs (repeating).
 * A record holds the fields in order, each followed by its attribute byte when it has one, then
 * the area of the computed (REALAP) fields.
 */
public class BlockInfo
{
	public String m_szBlockName = "";
	public int m_nBlockType;
	public int m_nRepeatCount;
	/**
	 * When true, configFieldMap gives every field one attribute byte, whatever its own nAttr.
	 */
	public boolean m_bAttribute;
	/** SFID input blocks: "OutBlock:GID[:Flag]". */
	public String m_strTargetOutBlockName = "";

	private TranInfo m_oTranInfo;
	private int m_nIndex;
	private List<FieldInfo> m_FieldInfoList = new ArrayList<FieldInfo>();
	/**
	 * Filled only by configFieldMap, so fields added after its last run are missing from name
	 * lookup.
	 */
	private Map<String, FieldInfo> m_FieldInfoMap = new HashMap<String, FieldInfo>();
	private int m_nRecordFieldSize;
	private int m_nRealAPSize;

	public BlockInfo(TranInfo tranInfo)
	{
		m_oTranInfo = tranInfo;
	}

	/**
	 * Drops the TranInfo link, after which constructKeyEncInfo and key-encrypted XML fields can no
	 * longer be handled.
	 */
	public void close()
	{
		m_FieldInfoList.clear();
		m_FieldInfoMap.clear();
		m_oTranInfo = null;
	}

	public void setIndex(int index)
	{
		m_nIndex = index;
	}

	public int getIndex()
	{
		return m_nIndex;
	}

	public void addFieldInfo(FieldInfo fieldInfo)
	{
		m_FieldInfoList.add(fieldInfo);
	}

	public int getFieldCount()
	{
		return m_FieldInfoList.size();
	}

	public FieldInfo getFieldInfo(int index)
	{
		if (index < 0 || index >= m_FieldInfoList.size())
			return null;
		return m_FieldInfoList.get(index);
	}

	public FieldInfo getFieldInfo(String name)
	{
		return m_FieldInfoMap.get(name);
	}

	public List<FieldInfo> getFieldInfoList()
	{
		// Returns the live list, so changes to it take effect at the next configFieldMap.
		return m_FieldInfoList;
	}

	/** Lays the fields out and maps their names; computed fields go to their own area. */
	public void configFieldMap()
	{
		m_nRecordFieldSize = 0;
		m_nRealAPSize = 0;
		m_FieldInfoMap.clear();
		for (int i = 0; i < m_FieldInfoList.size(); i++)
		{
			FieldInfo field = m_FieldInfoList.get(i);
			field.nIndex = i;
			// For fields a(6), b(8, realap) and c(8, nAttr 1) with no block attribute: a sits at
			// 0, b at 0 in the computed area, and c at 6 with 9 bytes. That gives 15 field bytes
			// and 23 in memory.
			field.m_nAttrLength = (m_bAttribute || field.nAttr == 1) ? 1 : 0;
			int nSize = field.nLength + field.m_nAttrLength;
			if (field.isRealAP)
			{
				field.nDataPos = m_nRealAPSize;
				m_nRealAPSize += nSize;
			}
			else
			{
				field.nDataPos = m_nRecordFieldSize;
				m_nRecordFieldSize += nSize;
			}
			// With duplicate names the later field wins in the map while both stay in the list.
			m_FieldInfoMap.put(field.szFieldName, field);
		}
	}

	public int getRecordFieldSize()
	{
		return m_nRecordFieldSize;
	}

	public int getRecordMemSize()
	{
		return m_nRecordFieldSize + m_nRealAPSize;
	}

	/** The field area, with the stored input length of each key-encrypted field. */
	public int getRecordSendSize()
	{
		// A field of length 6 whose stored input length is 16 adds 10 bytes to the send size.
		int nSize = m_nRecordFieldSize;
		for (FieldInfo field : m_FieldInfoList)
		{
			if (field.getKeyEncState() && !field.isRealAP)
				nSize += field.nKeyEncInputLen - field.nLength;
		}
		return nSize;
	}

	/** Records where each key-encrypted field of this block sits in the send data. */
	public void constructKeyEncInfo(int nOffset)
	{
		// nOffset is the block's start in the send data. For a(6) then key-encrypted b with input
		// length 16, both with attribute bytes, b is recorded at nOffset+7 with length 16.
		int nPos = nOffset;
		for (FieldInfo field : m_FieldInfoList)
		{
			if (field.isRealAP)
				continue;
			if (field.getKeyEncState())
			{
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("pos", String.valueOf(nPos));
				info.put("len", String.valueOf(field.nKeyEncInputLen));
				m_oTranInfo.m_arrKeyEncCodeValue.add(info);
				m_oTranInfo.m_nKeyEncCount++;
				nPos += field.nKeyEncInputLen;
			}
			else
				nPos += field.nLength;
			nPos += field.getAttributeLength();
		}
	}

	/** A query file block line, "name,description,input|output[,occurs];". */
	public void setBlockInfoDiv(String sBlockInfo)
	{
		// "OutBlock,desc,output,occurs;" gives type 2|4 = 6. Any third item other than "input"
		// means output, and fewer than three items throws.
		String[] items = sBlockInfo.replace(";", "").split(",");
		m_szBlockName = items[0].trim();
		m_nBlockType = items[2].trim().equals("input") ? 1 : 2;
		if (items.length > 3 && items[3].trim().equals("occurs"))
			m_nBlockType |= 4;
	}

	/** One block element of TRIO_INFO with its field elements. */
	public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem, String strVer)
	{
		// Unknown attributes are ignored; a non-numeric type or repeat makes attributeIntValue
		// throw.
		for (TBXML.TBXMLAttribute attr = elem.firstAttribute; attr != null; attr = attr.next)
		{
			if (reader.isAttributeName(attr, "name"))
				m_szBlockName = reader.attributeValue(attr);
			else if (reader.isAttributeName(attr, "type"))
				m_nBlockType = reader.attributeIntValue(attr);
			else if (reader.isAttributeName(attr, "repeat"))
				m_nRepeatCount = reader.attributeIntValue(attr);
			else if (reader.isAttributeName(attr, "target"))
				m_strTargetOutBlockName = reader.attributeValue(attr);
		}

		// Every child element becomes a field, whatever its name.
		for (TBXML.TBXMLElement fieldElem = elem.firstChild; fieldElem != null; fieldElem = fieldElem.nextSibling)
		{
			FieldInfo field = new FieldInfo();
			for (TBXML.TBXMLAttribute attr = fieldElem.firstAttribute; attr != null; attr = attr.next)
			{
				if (reader.isAttributeName(attr, "name"))
					field.szFieldName = reader.attributeValue(attr);
				else if (reader.isAttributeName(attr, "type"))
					field.nDataType = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "len"))
					field.nLength = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "dec"))
					field.nDecimalLen = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "attr"))
					field.nAttr = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "fid"))
					field.m_nFID = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "gid"))
					field.m_nGID = reader.attributeIntValue(attr);
				else if (reader.isAttributeName(attr, "keyenc"))
				{
					// Only exactly "1" turns it on, and that also marks the whole transaction as
					// using key encryption.
					field.m_bKeyEnc = reader.attributeValue(attr).equals("1");
					if (field.m_bKeyEnc)
						m_oTranInfo.m_isUseKeyEnc = true;
				}
				else if (reader.isAttributeName(attr, "realap"))
					field.isRealAP = reader.attributeValue(attr).equals("1");
			}
			// Not yet reachable by name until configFieldMap runs.
			addFieldInfo(field);
		}
	}
}
