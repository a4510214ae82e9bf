package com.lanvatix.engine.data;

/**
 * One field of a record layout. Types (nDataType): 0 text, 1 numeric text, 2 short, 3 int (4
 * bytes) or long (8), 4 float, 5 double, 6 long, 9 int shown without decimals.
 */
public class FieldInfo
{
	/** Attribute functions of REALAP links, in the order of MVBlockDataProc.getRealFieldAttr. */
	public static String[] FUNCTIONS = { "Compare", "CompareTo", "FluctBit", "TimeVolume",
		"UnitVolume", "TrdBit", "Zero", "MakeColor", "UsePClose" };

	/** The attribute function of a computed field and the field indexes (or constant) it reads. */
	public static class RealAttrInfo
	{
		/**
		 * -1 means the field has no attribute function.
		 */
		public int nFuncIndex = -1;
		public int[] nParams;
	}

	public String szFieldName = "";
	public int nIndex;
	public int nDataType;
	public int nLength;
	public int nDecimalLen;
	/**
	 * An offset within the field area, or within the computed area when isRealAP is set.
	 */
	public int nDataPos;
	/** 1 gives the field an attribute byte even when its block has none. */
	public int nAttr;
	public int m_nFID;
	public int m_nGID;
	public int nFieldFlag;
	/**
	 * Used instead of nLength in the send data when the field is key-encrypted.
	 */
	public int nKeyEncInputLen;
	public boolean isRealAP;
	public RealAttrInfo mRealAttrInfo;

	boolean m_bKeyEnc;
	/** Set by BlockInfo.configFieldMap: 1 when an attribute byte follows the data. */
	int m_nAttrLength;

	public boolean getKeyEncState()
	{
		return m_bKeyEnc;
	}

	public int getAttributeLength()
	{
		return m_nAttrLength;
	}

	/**
	 * A query file field line, "description,name,name,type,length;": char and date are text,
	 * long, int, float and double numeric text; a length "n.d" has d implied decimals.
	 */
	public void setFieldInfoDiv(String sFieldInfo)
	{
		String[] items = sFieldInfo.replace(";", "").split(",");
		szFieldName = items[1].trim();
		String sType = items[3].trim();
		// Any type other than char or date, such as long, becomes numeric text.
		nDataType = (sType.equals("char") || sType.equals("date")) ? 0 : 1;
		// "9.2" gives length 9 with 2 decimals. A plain "12" leaves nDecimalLen unchanged.
		String[] sLength = items[4].trim().split("\\.");
		nLength = Integer.parseInt(sLength[0].trim());
		if (sLength.length > 1)
			nDecimalLen = Integer.parseInt(sLength[1].trim());
	}
}
