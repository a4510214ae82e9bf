/*
 * Maps section tag names to the TYPE_ constants, which equal their positions in FILTER_TREE; for
 * example "CONTROL_INFO" maps to 2.
 */
package com.lanvatix.engine.form;

public class MapTokenFilter {
	public static final int NONE = -1;
	public static final int TYPE_MAP_INFO = 0;
	public static final int TYPE_FORM_INFO = 1;
	public static final int TYPE_CONTROL_INFO = 2;
	public static final int TYPE_SCRIPT_INFO = 3;
	public static final int TYPE_DATAIO_INFO = 4;
	
	public static final String FILTER_ROOT = "ROOT";
	
	public static String[] FILTER_TREE = { "MAP_INFO", "FORM_INFO", "CONTROL_INFO", "SCRIPT_INFO", "DATAIO_INFO" };
	public static String[] FILTER_CTL_ATTR = { "name", "caption", "bgcolor", "fgcolor", "layer1", "layer2" };
	public static String[] FILTER_LAY_ATTR = { "width", "height", "left", "top" };	
	
	public static int getTreeCount()
	{
		return FILTER_TREE.length;		
	}
	
	public static String getTreeName( int idx )
	{
		return FILTER_TREE[idx];
	}
	
	/**
	 * A linear scan that ignores case, so "form_info" gives 1; a name not in the list gives NONE,
	 * which is -1.
	 */
	public static int getTreeIndex( String treeName )
	{
		 for ( int idx = 0; idx < getTreeCount(); idx ++ )
		 {
			 if ( treeName.equalsIgnoreCase( getTreeName( idx ) ) )
			 {
				 return idx;
			 }
		 }
		 return NONE;		
	}
}
