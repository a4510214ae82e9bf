package com.lanvatix.engine.data;

/**
 * One field's value and attribute byte, filled by MVBlockDataProc.getFieldDataAndAttr.
 */
public class FieldData
{
	/**
	 * Starts empty, so an unfilled value reads as "" rather than null.
	 */
	public String strData = "";
	public byte bAttrValue = 0;
	/** The attribute byte's in-use bit (DataAttr.ATTR_USE). */
	public boolean bAttrAbleValue = false;
}
