/*
 * Byte constants for attribute and color flags, grouped by prefix: a use flag, a color mask with
 * seven color values, a reverse flag, and separate BC_ and TR_ code sets. Some values repeat
 * across groups: COLOR_BLUE, BC_ATTR_NONE and TR_ATTR_NONE are all 0x20. A byte alone therefore
 * cannot tell the groups apart, and the caller's context must decide.
 */
package com.lanvatix.engine.shared.data;

public class DataAttr {
	
	/**
	 * The cast is needed because 0x80 exceeds the byte range, so the stored value is -128.
	 */
	public final static byte ATTR_USE	= (byte)0x80;

	public final static byte COLOR_MASK = (byte)0x70;

	public final static byte COLOR_BLACK = (byte)0x10;		
	public final static byte COLOR_BLUE = (byte)0x20;		
	public final static byte COLOR_RED = (byte)0x30;			
	public final static byte COLOR_GREEN = (byte)0x40;		
	public final static byte COLOR_BROWN = (byte)0x50;		
	public final static byte COLOR_CYAN	= (byte)0x60;	
	/**
	 * Equal to COLOR_MASK, so masking with COLOR_MASK returns this value unchanged.
	 */
	public final static byte COLOR_LIGHTRED = (byte)0x70;	
	
	public final static byte REVERSE	= (byte)0x02;
	
	public final static byte BC_ATTR_NONE	= (byte)0x20;
	
	public final static byte BC_COLOR_REVERSE_RED	= (byte)0x31;
	public final static byte BC_COLOR_RED		= (byte)0x32;
	public final static byte BC_COLOR_GREEN		= (byte)0x33;
	public final static byte BC_COLOR_REVERSE_BLUE	= (byte)0x34;
	public final static byte BC_COLOR_BLUE		= (byte)0x35;
	
	public final static byte TR_ATTR_NONE		= (byte)0x20;

	public final static byte TR_COLOR_BLUE		= (byte)0xA0;
	public final static byte TR_COLOR_RED		= (byte)0xB0;
	public final static byte TR_COLOR_GREEN		= (byte)0xC0;
	public final static byte TR_COLOR_GREEN2		= (byte)0x38;

}
