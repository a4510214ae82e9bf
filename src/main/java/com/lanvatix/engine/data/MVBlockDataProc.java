/*
 * Holds a block of fixed-size records in one byte array and reads and writes single fields in it
 * by data type. BlockInfo supplies the layout: record size, field offsets, lengths and types.
 * setXmlInfo loads the field-link and REALAP link lists from XML. setData, setDataReverse and
 * insertRealData fill the buffer from received bytes, and insertRealData fills a window backwards
 * through m_nStartIndex and m_nValidCount. getFieldData and the attribute helpers decode fields of
 * record (m_nStartIndex + index), setFieldData encodes strings back and grows the buffer, and
 * getStructInputData packs record 0 into a send buffer. setBlockInfo must be called before any
 * method that reads the layout.
 */
package com.lanvatix.engine.data;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.DataAttr;
import com.lanvatix.engine.util.MVUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.midou.lib.__Hexa;
import net.midou.lib.__Memory;
import net.midou.lib.__String;

public class MVBlockDataProc {

    /**
     * Copies the received records with setData, then reverses their order in place. Only the first
     * m_nValidCount records are swapped, so spare records beyond them keep their positions. The
     * method always returns true, including for an empty receive, where the valid count becomes 0
     * and nothing is swapped.
     */
    public boolean setDataReverse(byte[] data, int nStartPos, int nRecvSize) {
        setData(data, nStartPos, nRecvSize);
        // swap the records end for end, so the last one received is record 0
        int nSize = m_oBlockInfo.getRecordMemSize();
        // Scratch space for exactly one record, reused for every swap.
        byte[] temp = new byte[nSize];
        // The indexes meet in the middle, so an odd middle record stays put. With records A, B, C,
        // the pass i=0, j=2 gives C, B, A, and the loop then stops because i=1 is not less than
        // j=1.
        for(int i = 0, j = m_nValidCount - 1; i < j; i++, j--) {
            System.arraycopy(m_pBlockData, i * nSize, temp, 0, nSize);
            System.arraycopy(m_pBlockData, j * nSize, m_pBlockData, i * nSize, nSize);
            System.arraycopy(temp, 0, m_pBlockData, j * nSize, nSize);
        }
        return true;
    }

    /**
     * Filled by setXmlInfo from each child element that is not REALAP.
     */
    public class FieldLinkInfo {
        /**
         * Comes from the idx attribute when present, otherwise from setXmlInfo's running counter.
         */
        public int nFieldIndex;
        /**
         * The first three comma-separated integers of the deflink attribute. It stays null when
         * that attribute is absent or has fewer than three parts.
         */
        public int[] LinkIndex;
        /**
         * Text of the defconst attribute, or "" when there is none.
         */
        public String szDefaultValue;

    	public FieldLinkInfo(int idx) {
            LinkIndex = null;
            szDefaultValue = "";
            nFieldIndex = idx;
        }
    }

    /**
     * Filled by setXmlInfo from each REALAP child element. fieldinfo holds three integers from the
     * fieldinfo attribute and sExpression holds the unescaped exp attribute. The last four fields
     * are set only from an attrfunc value that contains "attr_".
     */
    public class RealAPLinkInfo {
        public int 		nFieldIndex;
        public String   sFieldName;
        public int[]   	fieldinfo;
        public String   sExpression;
    	public String   sJsonPath;
    	public boolean  bRealAttr;
    	/**
    	 * Position of the parsed function name in FieldInfo.FUNCTIONS, or -1 when nothing matched.
    	 */
    	public int      nFuncIndex;
    	public String   sFuncParam;

    	public SmartMacro m_oSmartMacro;

    	public RealAPLinkInfo(int idx) {
    		sFieldName = "";
    		fieldinfo = null;
    		sExpression = "";
    		sJsonPath 	= "";
    		bRealAttr	= false;
    		nFuncIndex	= -1;
    		sFuncParam	= null;
    		m_oSmartMacro = new SmartMacro();
            nFieldIndex = idx;
        }
    }

    /**
     * Set by setBlockName, by setBlockInfo from the BlockInfo, or by the name attribute in
     * setXmlInfo, whichever runs last.
     */
    protected String m_szBlockName;
    protected boolean m_bReceived;
    /**
     * Layout source for every offset calculation. It stays null until setBlockInfo is called, and
     * close sets it back to null.
     */
    protected BlockInfo m_oBlockInfo;
    /**
     * Created lazily by addFieldLinkInfo. The getters treat null as an empty list.
     */
    protected List<FieldLinkInfo> m_FieldLinkInfoList;
    protected List<RealAPLinkInfo> m_RealAPLinkInfoList;

    /**
     * Controls attached to this block, kept free of duplicates by reference identity in
     * addConnCtl.
     */
    protected ArrayList<ICtlBase> m_ConnCtlList;
    /**
     * Byte width of a double. setFieldData writes doubles big-endian with it, and setFieldDataEx
     * writes them little-endian.
     */
    protected final int DOUBLE_SIZE = 8;

	/**
	 * Records are stored back to back, each getRecordMemSize bytes long, starting at offset 0. The
	 * array stays null until DefaultMemory, setData, insertRealData or a setter allocates it.
	 */
	protected byte[] m_pBlockData;
    /**
     * Number of record slots the buffer is treated as having. Readers and writers compare indexes
     * against it.
     */
    protected int m_nBufCount;
    /**
     * Number of readable records, counted from m_nStartIndex. Reads at or beyond it return "" or
     * 0.0.
     */
    protected int m_nValidCount;
    /**
     * Record index of the first readable record. It is 0 after a first insert and is moved back
     * one step per insertRealData call.
     */
    protected int m_nStartIndex;

    /**
     * Shared 128-byte scratch area for the decimal-point insertion in getFieldData and
     * getFieldDoubleData. Its contents do not survive from one call to the next.
     */
    protected byte[] m_pTempData;

    /**
     * Leaves m_oBlockInfo null, so setBlockInfo has to follow before any buffer or field method is
     * used.
     */
    public MVBlockDataProc() {
        m_szBlockName = "";
        m_bReceived = false;
        m_FieldLinkInfoList = null;
        m_RealAPLinkInfoList = null;
        m_ConnCtlList = new ArrayList<ICtlBase>();
        m_pBlockData = null;
        m_nBufCount = 0;
        m_nValidCount = 0;
        m_nStartIndex = 0;
        m_pTempData = new byte[128];
    }

    /**
     * Nulls the link lists, the control list and both buffers. Nothing here recreates
     * m_ConnCtlList or m_pTempData, so control management and decimal reads cannot be used on this
     * instance after close.
     */
    public void close() {
        if(m_oBlockInfo != null) m_oBlockInfo=null;
        if(m_FieldLinkInfoList != null) {
                m_FieldLinkInfoList.clear();
                m_FieldLinkInfoList = null;
        }
        if(m_RealAPLinkInfoList != null) {
                m_RealAPLinkInfoList.clear();
                m_RealAPLinkInfoList = null;
        }
        if(m_ConnCtlList != null){
                m_ConnCtlList.clear();
                m_ConnCtlList = null;
        }
        m_pTempData = null;
        m_pBlockData = null;
    }

    /**
     * Replaces the layout without touching the buffer or counters. The buffer is resized only by
     * the next DefaultMemory or setData.
     */
    public void setBlockInfo(BlockInfo blockinfo) {
        m_oBlockInfo = blockinfo;
        m_szBlockName = blockinfo.m_szBlockName;
    }
    public BlockInfo getBlockInfo() {
        return m_oBlockInfo;
    }

    public void setBlockName(String name) {
        m_szBlockName = name;
    }
    public String getBlockName() {
        return m_szBlockName;
    }

    public int getValidCount(){
        return m_nValidCount;
    }
    public int getBufCount(){
        return m_nBufCount;
    }
    /**
     * The value is not checked against m_nBufCount. Readers use it as the upper bound on record
     * indexes relative to m_nStartIndex.
     */
    public void setValidCount(int count) {
        m_nValidCount = count;
    }

    public void addFieldLinkInfo(FieldLinkInfo linkinfo) {
        if(m_FieldLinkInfoList == null) {
            m_FieldLinkInfoList = new ArrayList<FieldLinkInfo>();
        }

        m_FieldLinkInfoList.add(linkinfo);
    }

    /**
     * Returns null when no link was ever added. An index out of range throws
     * IndexOutOfBoundsException from List.get.
     */
    public FieldLinkInfo getLinkInfo(int index) {
        if(m_FieldLinkInfoList == null) {
            return null;
        }
        return m_FieldLinkInfoList.get(index);
    }

    public int getLinkCount() {
        if(m_FieldLinkInfoList == null) {
            return 0;
        }
        return m_FieldLinkInfoList.size();
    }

    public void addRealAPLinkInfo(RealAPLinkInfo linkinfo) {
        if(m_RealAPLinkInfoList == null) {
            m_RealAPLinkInfoList = new ArrayList<RealAPLinkInfo>();
        }

        m_RealAPLinkInfoList.add(linkinfo);
    }

    /**
     * Same rules as getLinkInfo: null without a list, and an exception for an index out of range.
     */
    public RealAPLinkInfo getRealLinkInfo(int index) {
        if(m_RealAPLinkInfoList == null) {
            return null;
        }
        return m_RealAPLinkInfoList.get(index);
    }

    public int getRealLinkCount() {
        if(m_RealAPLinkInfoList == null) {
            return 0;
        }
        return m_RealAPLinkInfoList.size();
    }

    public byte[] getData() {
        return m_pBlockData;
    }

    /**
     * Needs setBlockInfo first, because m_oBlockInfo is dereferenced without a check.
     */
    public int getBlockRepCount() {
    	return m_oBlockInfo.m_nRepeatCount;
    }

    public void setReceived(boolean bReceived) {
        m_bReceived = bReceived;
    }
    public boolean getReceived() {
        return m_bReceived;
    }

    /**
     * Sets the window start to the end of the buffer with no readable records, so later
     * insertRealData calls fill slots from the tail towards slot 0. For example, with 10 slots the
     * start becomes 10, and the first single-record insert moves it to 9 with a valid count of 1.
     */
    public void initRealBufferIndex() {
        m_nStartIndex = Math.max(0, m_nBufCount);
        m_nValidCount = 0;
    }

    /**
     * Matching is by reference (==), not equals, so two equal but distinct controls can both be
     * added.
     */
    public void addConnCtl(ICtlBase ctl){
        // skip controls that are already connected
        for(int i=0; i<m_ConnCtlList.size(); i++) {
            if(m_ConnCtlList.get(i) == ctl)
                return;
        }
        m_ConnCtlList.add(ctl);
    }

    /**
     * Removes only the first identity match. Since addConnCtl never adds a duplicate, that is the
     * only one.
     */
    public void removeConnCtl(ICtlBase ctl){
        for(int i=0; i<m_ConnCtlList.size(); i++){
            if(m_ConnCtlList.get(i) == ctl) {
                m_ConnCtlList.remove(i);
                return;
            }
        }
    }
    public ArrayList<ICtlBase> getConnCtlList(){
        return m_ConnCtlList;
    }

    /**
     * Reads the name attribute of elem, then turns each child element into one link entry: REALAP
     * children become RealAPLinkInfo and every other element name becomes FieldLinkInfo. Entries
     * are appended to the existing lists, so a second call adds them again. A non-numeric idx or
     * link value throws NumberFormatException to the caller.
     */
    public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem) {

    	TBXML.TBXMLElement pBLOCKElem = elem.firstChild;
        TBXML.TBXMLAttribute attr = elem.firstAttribute;
        while(attr != null) {
            if ( reader.isAttributeName(attr, "name") ) {
                m_szBlockName = reader.attributeValue(attr);
            }
            attr = attr.next;
        }
        // Each kind of link has its own counter, incremented after every element of that kind. An
        // idx attribute resets it, so the following elements continue from idx+1. For example, two
        // REALAP elements without idx get 0 and 1, one with idx="5" gets 5, and the next gets 6.
        int nLinkIndex = 0;
        int nRealApIdx = 0;
        String szLinkInfo;
        String arLinkInfo[];
        while( pBLOCKElem != null ) {
        	if(reader.isElementName(pBLOCKElem, "REALAP")) {
        		attr = pBLOCKElem.firstAttribute;
        		// Built with the current counter before the attributes are read, so a later idx
        		// attribute overrides the index.
        		RealAPLinkInfo reallinkinfo = new RealAPLinkInfo(nRealApIdx);
        		while( attr != null ) {
		        	if( reader.isAttributeName(attr, "idx") ) {
		        		nRealApIdx = Integer.parseInt( reader.attributeValue(attr) );
		        		reallinkinfo.nFieldIndex = nRealApIdx;
		        	} else if( reader.isAttributeName(attr, "name") ) {
		        		reallinkinfo.sFieldName = reader.attributeValue(attr);
		        	}else if( reader.isAttributeName(attr, "fieldinfo") ) {
		        		szLinkInfo = reader.attributeValue(attr);
		                arLinkInfo = szLinkInfo.split(",");
		                // Parts beyond the third are ignored. With fewer than three parts,
		                // fieldinfo keeps whatever it held before, which is null for a fresh
		                // entry.
		                if( arLinkInfo.length >= 3 ) {
		                	if( reallinkinfo.fieldinfo == null ) {
		                		reallinkinfo.fieldinfo = new int[3];
		                	}
		                	reallinkinfo.fieldinfo[0] = Integer.parseInt(arLinkInfo[0]);
	                		reallinkinfo.fieldinfo[1] = Integer.parseInt(arLinkInfo[1]);
	                		reallinkinfo.fieldinfo[2] = Integer.parseInt(arLinkInfo[2]);
	                	}
		        	}else if( reader.isAttributeName(attr, "exp") ) {
		        		// unescape XML entities in the expression
		        		String sExpr = reader.attributeValue(attr);
		        		// &amp; is replaced after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and
		        		// not "<". These patterns contain no regex metacharacters.
		        		sExpr = sExpr.replaceAll("&lt;", "<");
		        		// replaceAll treats its first argument as a regex, but these entity
		        		// patterns match literally.
		        		sExpr = sExpr.replaceAll("&gt;", ">");
		        		sExpr = sExpr.replaceAll("&amp;", "&");
		        		sExpr = sExpr.replaceAll("&quot;", "\"");
		        		sExpr = sExpr.replaceAll("&apos;", "'");
		        		reallinkinfo.sExpression = sExpr;
		        	}
		        	else if( reader.isAttributeName(attr, "attrfunc") ) {
		        		String sAttrFunc = reader.attributeValue(attr);
		        		
		        		int		nFuncIndex	= -1;
		        		boolean	bRealAttr	= false;
		        		// Without "attr_" none of sJsonPath, bRealAttr, nFuncIndex or sFuncParam
		        		// is changed, so they keep their constructor values "", false, -1 and
		        		// null.
		        		if(sAttrFunc.contains("attr_")){
			        		final char CHAR_UNDERLINE	= '_';
			        		final char CHAR_OPENBR		= '(';
			        		final char CHAR_CLOSEBR		= ')';
			        		final String	ATTR_FUNC_PREFIX	= "attr_";
			        		
							String 	sFunction 		= null;
							String 	sFunctionName	= null;
							String  sParams			= null;
							
		        			int nFunctionIndex = sAttrFunc.indexOf(ATTR_FUNC_PREFIX);
		        			// Text before the first "attr_" is dropped, so the name and parameter
		        			// search starts at that prefix.
		        			sFunction = sAttrFunc.substring(nFunctionIndex);
		        			
		        			// parse
		        			int nFunctionStart 	= sFunction.indexOf(CHAR_UNDERLINE);	// _
		        			// The first '(' serves both as the end of the name and as the start of
		        			// the parameters.
		        			int nFunctionEnd 	= sFunction.indexOf(CHAR_OPENBR);	//	(
		        			int nParamStart 	= sFunction.indexOf(CHAR_OPENBR);		// (
		        			int nParamEnd 		= sFunction.indexOf(CHAR_CLOSEBR);	// )
		        			
		        			// Because sFunction begins with "attr_", the underscore found is
		        			// always at index 4, and the name starts at index 5. For
		        			// "attr_compare(3,4)", '(' is at 12 and ')' is at 16, so the name is
		        			// "compare" and the parameters are "3,4".
		        			if( nFunctionStart != -1 ) nFunctionStart++;
		        			if( nParamStart != -1 ) nParamStart++;
		        			
		        			// "attr_(x)" puts '(' at the name start itself, so the name stays
		        			// null.
		        			if( nFunctionStart != -1 && nFunctionEnd != -1 && nFunctionStart < nFunctionEnd ) {
		        				sFunctionName = sFunction.substring(nFunctionStart, nFunctionEnd);
		        			}
		        			// Empty parentheses give equal start and end positions, so the
		        			// parameters stay null and bRealAttr stays false.
		        			if( nParamStart != -1 && nParamEnd != -1 && nParamStart < nParamEnd ) {
		        				sParams = sFunction.substring(nParamStart, nParamEnd);
		        			}
		        			
		        			// bRealAttr becomes true whenever both parts parsed, even if the name
		        			// then matches no entry of FieldInfo.FUNCTIONS and nFuncIndex stays
		        			// -1. Matching uses equals, so it is exact and case-sensitive.
		        			if(	sFunctionName != null && sParams != null ) {
		        				bRealAttr = true;
		        				for(int i=0; i<FieldInfo.FUNCTIONS.length; i++){
		        					if(sFunctionName.equals(FieldInfo.FUNCTIONS[i])){
		        						nFuncIndex = i;
		        						break;
                                    }
                                }
                            }

                            // Stores the whole attrfunc text, including anything before "attr_".
                            reallinkinfo.sJsonPath = sAttrFunc;
                            reallinkinfo.bRealAttr = bRealAttr;
                            reallinkinfo.nFuncIndex = nFuncIndex;
                            reallinkinfo.sFuncParam = sParams;
		        		}
            		}
        			attr = attr.next;
        		}
        		addRealAPLinkInfo(reallinkinfo);
        		nRealApIdx++;
        	} else {
	        	attr = pBLOCKElem.firstAttribute;
	            // The counter value is used unless an idx attribute follows.
	            FieldLinkInfo fieldlinkinfo = new FieldLinkInfo(nLinkIndex);
	
	            while( attr != null ) {
		        	if( reader.isAttributeName(attr, "idx") ) {
		        		nLinkIndex = Integer.parseInt( reader.attributeValue(attr) );
		        		fieldlinkinfo.nFieldIndex = nLinkIndex;
		        	} else if( reader.isAttributeName(attr, "deflink") ) {
		                szLinkInfo = reader.attributeValue(attr);
		                arLinkInfo = szLinkInfo.split(",");
		                if( arLinkInfo.length >= 3 ) {
		                	if( fieldlinkinfo.LinkIndex == null ) {
		                		fieldlinkinfo.LinkIndex = new int[3];
		                	}
		                	fieldlinkinfo.LinkIndex[0] = Integer.parseInt(arLinkInfo[0]);
	                		fieldlinkinfo.LinkIndex[1] = Integer.parseInt(arLinkInfo[1]);
	                		fieldlinkinfo.LinkIndex[2] = Integer.parseInt(arLinkInfo[2]);
	                	}
		            } else if( reader.isAttributeName(attr, "defconst") ) {
		            	fieldlinkinfo.szDefaultValue = reader.attributeValue(attr);
		            }
	
	                attr = attr.next;
	            }
	            addFieldLinkInfo(fieldlinkinfo);
	            nLinkIndex++;
	        }
            pBLOCKElem = pBLOCKElem.nextSibling;
        }
    }

	/**
	 * Returns the position in BlockInfo's field list of the first field whose name equals
	 * sFieldName exactly, or -1 when there is none.
	 */
	public int getFieldIndexFromName(String sFieldName) {
        List<FieldInfo> fieldInfoList = m_oBlockInfo.getFieldInfoList();
        for(int i=0; i<fieldInfoList.size(); i++) {
            FieldInfo fieldInfo = fieldInfoList.get(i);
            if(fieldInfo.szFieldName.equals(sFieldName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses one record's memory size, whatever the repeat count.
     */
    public int calcPacketSize() {
        return m_oBlockInfo.getRecordMemSize();
    }

    public void DefaultMemory() {
        /*
            1.new Mem
            2.clear Mem
            3. BufCount
            4.Default Setting
            */
        int nDataCount = 1;
        // Bit 0x04 of the block type marks a repeating block, which gets m_nRepeatCount records.
        // Any other block gets a single record. For example, a repeat count of 5 with 40-byte
        // records needs 200 bytes.
        if( (m_oBlockInfo.m_nBlockType & 0x04)!=0) {
            nDataCount = m_oBlockInfo.m_nRepeatCount;
        }
        int nNeedDataSize = nDataCount * m_oBlockInfo.getRecordMemSize();

        // A buffer that already exists and has at least nDataCount slots is reused as it is. Only
        // a null or too-small buffer is reallocated and space-filled. With a repeat count of 0 and
        // no buffer, nothing is allocated.
        if(nDataCount > 0 && m_pBlockData == null ) {
            m_pBlockData = new byte[nNeedDataSize];
            MVUtil.memset( m_pBlockData, ' ', nNeedDataSize );
        } else if(m_nBufCount < nDataCount) {
            m_pBlockData = new byte[nNeedDataSize];
            MVUtil.memset( m_pBlockData, ' ', nNeedDataSize );
        }

        // Can shrink the slot count below the real array capacity when a larger buffer is reused.
        m_nBufCount = nDataCount;

        // Only field bytes are reset. Bytes outside every field, such as attribute bytes, keep the
        // space fill of a new buffer or their old contents in a reused one.
        for(int i=0; i<nDataCount; i++) {
            for(int j=0; j<m_oBlockInfo.getFieldCount(); j++) {
                FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(j);
                int nStartPos = m_oBlockInfo.getRecordMemSize() * i + fieldinfo.nDataPos;
                // string types are space-filled, binary types zero-filled
                if(fieldinfo.nDataType == 0
                        || fieldinfo.nDataType == 1) {
                    MVUtil.memset(m_pBlockData, 0x20, nStartPos, fieldinfo.nLength);
                }
                else {
                    MVUtil.memset(m_pBlockData, 0x00, nStartPos, fieldinfo.nLength);
                }
            }
        }
    }

    public void clearData() {
        if(m_pBlockData != null) {
            // Every slot is filled with spaces, binary fields included, unlike DefaultMemory,
            // which zero-fills those. m_nStartIndex is left as it is.
            MVUtil.memset( m_pBlockData, 0x20, m_oBlockInfo.getRecordMemSize() * m_nBufCount );
        }
        m_nValidCount = 0;
    }

    // maps the received attribute characters to internal attribute bytes
    public void ConvertBCAttribute(byte[] pData, int nStartPos) {
        // The attribute byte sits right after each field's data, at nDataPos + nLength from the
        // record start. Only the record beginning at nStartPos is converted, and codes other than
        // those listed are left unchanged.
        for(int j=0; j<m_oBlockInfo.getFieldCount(); j++) {
            FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(j);
            byte attr = pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength];
            if(attr == DataAttr.BC_ATTR_NONE)
                continue;
            if(attr == DataAttr.BC_COLOR_RED) {
                pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength] = DataAttr.TR_COLOR_RED;
            }
            else if(attr == DataAttr.BC_COLOR_REVERSE_RED) {
                pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength] = DataAttr.TR_COLOR_RED | DataAttr.REVERSE;
            }
            else if(attr == DataAttr.BC_COLOR_GREEN) {
                pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength] = DataAttr.TR_COLOR_GREEN;
            }
            else if(attr == DataAttr.BC_COLOR_BLUE) {
                pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength] = DataAttr.TR_COLOR_BLUE;
            }
            else if(attr == DataAttr.BC_COLOR_REVERSE_BLUE) {
                pData[ nStartPos + fieldinfo.nDataPos+fieldinfo.nLength] = DataAttr.TR_COLOR_BLUE | DataAttr.REVERSE;
            }
        }
    }

    /**
     * Prepends received records in front of the current window and returns false when they do not
     * fit. The record count is the whole number of records received, but at least 1. With 50-byte
     * records, 120 bytes give 2 records and copy 100 bytes, while 30 bytes give 1 record and copy
     * only those 30 bytes into the slot.
     */
    public boolean insertRealData(byte[] data, int nStartPos, int nRecvSize) {
        int nDataCount = nRecvSize / m_oBlockInfo.getRecordMemSize();
        if( nDataCount==0 ) nDataCount = 1;
        int nDataSize = nDataCount*m_oBlockInfo.getRecordMemSize();

        // On the first insert the buffer holds exactly the received records and the start index
        // is 0.
        if(m_pBlockData == null) {
            m_nBufCount = nDataCount;
            m_pBlockData = new byte[m_oBlockInfo.getRecordMemSize() * m_nBufCount];
            m_nStartIndex = 0;
        }
        else {
            // The start moves back by exactly one slot per call, and the fit check uses the moved
            // start. With 10 slots after initRealBufferIndex (start 10, valid 0), inserts succeed
            // until start 0 and valid 9; the next one tries start -1, passes the fit check (9 is
            // not above 10), and is refused at the negative-start test below.
            m_nStartIndex--;
            if(m_nBufCount < m_nStartIndex + m_nValidCount + nDataCount) {
                m_nStartIndex++;
                return false;
            }
        }

        // A refused insert leaves the window as it was, so the records held stay readable.
        if(m_nStartIndex < 0) {
            m_nStartIndex++;
            return false;
        }

        System.arraycopy(data, nStartPos, m_pBlockData, m_nStartIndex*m_oBlockInfo.getRecordMemSize(), Math.min(nDataSize, nRecvSize));
        // Attribute codes are converted only for the first record written at the new start.
        if( m_oBlockInfo.m_bAttribute ) {
            ConvertBCAttribute( m_pBlockData, m_nStartIndex*m_oBlockInfo.getRecordMemSize() );
        }
        m_nValidCount += nDataCount;

        return true;
    }

    /**
     * Overwrites the buffer from slot 0 and makes nRecvSize / recordSize records readable, at
     * least 1. m_nStartIndex is not reset, so readers see these records at their own indexes only
     * while it is 0.
     */
    public boolean setData(byte[] data, int nStartPos, int nRecvSize) {

        // An empty receive just hides all records. The buffer and BlockInfo are not touched.
        if(nRecvSize == 0) {
            m_nValidCount = 0;
            return true;
        }

        int nDataCount = nRecvSize / m_oBlockInfo.getRecordMemSize();
        if( nDataCount==0 ) nDataCount = 1;
        int nDataSize = nDataCount*m_oBlockInfo.getRecordMemSize();

        // A buffer with enough slots is reused, so bytes past the copied length keep their
        // previous contents.
        if(m_nBufCount < nDataCount || m_pBlockData == null) {
            m_pBlockData = new byte[nDataSize];
            m_nBufCount = nDataCount;
        }

        int nLength = Math.min(nDataSize, nRecvSize);
        // The copy is also limited by the bytes available in data after nStartPos. With 100 bytes
        // of data, nStartPos 80 and nLength 50, only 20 bytes are copied. Trailing bytes that do
        // not make a whole record are dropped: 100 bytes of 40-byte records copy 80.
        System.arraycopy(data, nStartPos, m_pBlockData, 0, Math.min(nLength,  data.length - nStartPos) );

        m_nValidCount = nDataCount;

        return true;
    }

    public String getFieldData(int nFieldIndex, int nIndex) {
        FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(nFieldIndex);
        return getFieldData( fieldinfo, nIndex );
    }

    /**
     * If the name lookup yields null, getFieldData returns "".
     */
    public String getFieldData(String szFieldName, int nIndex) {
        FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(szFieldName);
        return getFieldData( fieldinfo, nIndex );
    }

    /**
     * Returns "true" or "false" from the ATTR_USE bit of the field's attribute byte. It returns ""
     * when getFieldDataAndAttr fails, for example for an unknown field name.
     */
    public String getFieldEnable(String szFieldName, int nIndex){
        String returnString = "";
        FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(szFieldName);
        FieldData data = new FieldData();
        if(getFieldDataAndAttr(fieldinfo, nIndex, data)){
            returnString = String.valueOf(data.bAttrAbleValue);
        }
        return returnString;
    }

    /**
     * Byte offset of a field in record (m_nStartIndex + nIndex). Real-link fields are shifted by
     * the record field size. With 60-byte records, start 2, index 1 and nDataPos 10, the offset is
     * 190, or 238 for a real-link field when the record field size is 48.
     */
    private int getFieldPos(FieldInfo pFieldInfo, int nIndex) {
        int nStartPos = m_oBlockInfo.getRecordMemSize()* (m_nStartIndex + nIndex) + pFieldInfo.nDataPos;
        if(pFieldInfo.isRealAP)
            nStartPos += m_oBlockInfo.getRecordFieldSize();
        return nStartPos;
    }

    /**
     * Decodes one field to text by nDataType: 0 and 1 are text, 2, 3 and 9 are big-endian
     * integers, 6, 4 and 5 are a long, a float and a double read through ByteBuffer's default
     * big-endian order, and any other type gives "". nIndex counts from the window start. A
     * missing field, no buffer, an index past the valid count or any exception all yield "".
     */
    public String getFieldData(FieldInfo pFieldInfo, int nIndex){
        if( pFieldInfo == null || m_pBlockData == null || m_nValidCount <= nIndex ){
            return "";
        }

        try{
            int nStartPos = getFieldPos(pFieldInfo, nIndex);

            int nLength = pFieldInfo.nLength;
            String sFieldData = "";

            switch(pFieldInfo.nDataType){
                case 0:
                case 1:
                    // trim trailing spaces and zero bytes
                    for(int n = nStartPos + pFieldInfo.nLength - 1; n >= nStartPos;n--){
                        // A field that reaches outside the buffer yields "" instead of throwing.
                        if (n < 0 || m_pBlockData.length <= n)
                            return "";

                        if(m_pBlockData[n] != ' ' &&  m_pBlockData[n] != 0) {
                            break;
                        }
                        nLength--;
                    }

                    // After trimming, nLength is 0 for an all-blank field, which then skips this
                    // branch. An implied decimal point is added only when there are more digits
                    // than nDecimalLen.
                    if(pFieldInfo.nDecimalLen > 0 && nLength > pFieldInfo.nDecimalLen){
                        // insert the implied decimal point when the data has none

                        Arrays.fill(m_pTempData, (byte)0);

                        // Works on the scratch copy so that the record bytes themselves are never
                        // changed by a read.
                        System.arraycopy(m_pBlockData, nStartPos , m_pTempData, 0, nLength);

                        int n = 0;
                        boolean bDecimal = false;
                        for(n = 0; n < nLength; n++){
                            if( m_pTempData[n] == '.' )
                            {
                                bDecimal = true;
                                break;
                            }
                        }

                        // For "12345" with nDecimalLen 2 and no '.', nLeftLen is 3, so the scratch
                        // becomes "123.45". Data that already holds a '.' anywhere is returned
                        // unchanged.
                        if(!bDecimal) {
                            byte decimalData[] = new byte[nLength + 1];
                            int nLeftLen = nLength - pFieldInfo.nDecimalLen ;
                            System.arraycopy(m_pTempData, 0	                            , decimalData, 0, nLeftLen);
                            decimalData[nLeftLen] = '.';
                            System.arraycopy(m_pTempData, nLeftLen	                		, decimalData, nLeftLen+1, pFieldInfo.nDecimalLen);
                            Arrays.fill(m_pTempData, (byte)0);

                            System.arraycopy(decimalData, 0, m_pTempData, 0, nLength + 1);
                        }

                        // Skips leading spaces. The length grows by one only for an inserted '.'.
                        for(n = 0; n < nLength; n++){
                            if( m_pTempData[n] != ' ' )
                                break;
                        }

                        // The inserted point adds one byte, which is why the length becomes
                        // nLength+1 when no '.' was found.
                        sFieldData = __String.toString( m_pTempData, n, (bDecimal ? nLength : nLength+1)-n);
                    } else {
                        sFieldData = __String.toString( m_pBlockData, nStartPos , nLength);
                        // Type 1 also strips leading spaces ("  42" becomes "42"), while type 0
                        // keeps them.
                        if(pFieldInfo.nDataType == 1){
                            // skip leading spaces
                            int n = 0;
                            for(n = 0; n < nLength; n++){
                                if( m_pBlockData[n+nStartPos] != ' ' )
                                    break;
                            }

                            if(nLength-n > 0)
                                sFieldData = __String.toString( m_pBlockData, nStartPos + n, nLength-n);
                            else
                                sFieldData="";
                        }
                        else{
                            if(nLength > 0){
                                sFieldData = __String.toString( m_pBlockData, nStartPos , nLength);
                            } else{
                                sFieldData="";
                            }
                        }
                    }

                    break;

                case 2:
                    // Big-endian signed 16-bit value. The bytes 0xFF, 0xFE give -2.
                    short retVal = (short)(((short)m_pBlockData[nStartPos] << 8 & 0xFF00) + ((short)m_pBlockData[nStartPos + 1] << 0  & 0x00FF));
                    sFieldData = String.valueOf( retVal );
                    break;
                case 3:
                    sFieldData = Integer.toString( ByteBuffer.wrap(m_pBlockData,nStartPos, nLength).getInt());
                    // Big-endian signed 32-bit value. The bytes 0x00, 0x00, 0x04, 0xD2 give 1234,
                    // which becomes "12.34" with nDecimalLen 2.
                    int nRetVal = (m_pBlockData[nStartPos] << 24 & 0xFF000000) + (m_pBlockData[nStartPos + 1] <<16 & 0x00FF0000)
                            + (m_pBlockData[nStartPos + 2] << 8 & 0x0000FF00) + (m_pBlockData[nStartPos + 3] <<0 & 0x000000FF);
                    sFieldData = String.valueOf( nRetVal );
                    if(pFieldInfo.nDecimalLen > 0){
                        sFieldData = insertDecimalPoint(sFieldData, pFieldInfo.nDecimalLen);
                    }

                    break;
                case 6:
                    // The wrap limit is nStartPos + nLength, so a field shorter than 8 bytes
                    // underflows. The exception is caught below and gives "". Types 4 and 5
                    // likewise need at least 4 and 8 bytes.
                    sFieldData = Long.toString( ByteBuffer.wrap(m_pBlockData,nStartPos, nLength).getLong());
                    break;
                case 4:
                    sFieldData = Float.toString( ByteBuffer.wrap(m_pBlockData,nStartPos, nLength).getFloat());
                    break;
                case 5:
                    sFieldData = Double.toString( ByteBuffer.wrap(m_pBlockData, nStartPos, nLength).getDouble());
                    break;
                case 9:
                    // Same byte order as type 3, but no decimal point is ever inserted.
                    int nValue = (m_pBlockData[nStartPos] << 24 & 0xFF000000) + (m_pBlockData[nStartPos + 1] <<16 & 0x00FF0000)
                            + (m_pBlockData[nStartPos + 2] << 8 & 0x0000FF00) + (m_pBlockData[nStartPos + 3] <<0 & 0x000000FF);
                    sFieldData = String.valueOf( nValue );
                    break;
            }

            return sFieldData;

        } catch(Exception e) {
            e.printStackTrace( );
            return "";
        }
    }

    /**
     * Parses a text field as a double. Trailing spaces and zero bytes are trimmed, and an implied
     * decimal point is inserted before parsing with MVUtil.getDouble. A missing field, an index
     * past the valid count or any exception gives 0.0.
     */
    public double getFieldDoubleData(FieldInfo pFieldInfo, int nIndex){
        if( pFieldInfo == null || m_pBlockData == null || m_nValidCount <= nIndex ){
            return 0.0;
        }

        try{
            // Like getFieldData, a real-link field is read from its own area. The attribute byte,
            // when there is one, follows the data and is not read.
            int nStartPos = getFieldPos(pFieldInfo, nIndex);
            int nLength = pFieldInfo.nLength;

            // Unlike getFieldData there is no range check here. An out-of-range position throws
            // and is caught, returning 0.0.
            for(int n=nStartPos + pFieldInfo.nLength-1;n >= nStartPos;n--){
                if(m_pBlockData[n] != ' ' &&  m_pBlockData[n] != 0)
                    break;
                nLength--;
            }

            if(pFieldInfo.nDecimalLen > 0 && nLength > pFieldInfo.nDecimalLen){
                // Only two positions are checked for an existing '.': just before and at the last
                // nDecimalLen digits. For "12345" with 2 decimals neither holds one, so the
                // scratch becomes "123.45" with length 6. For "123.4", the '.' at the second
                // position means the bytes are parsed directly.
                if(m_pBlockData[nStartPos+ nLength-pFieldInfo.nDecimalLen-1] != '.' &&
                        m_pBlockData[nStartPos + nLength-pFieldInfo.nDecimalLen] != '.'){

                    int nLeftLen = nLength - pFieldInfo.nDecimalLen;

                    System.arraycopy(m_pBlockData, nStartPos , m_pTempData, 0, nLeftLen);
                    m_pTempData[nLeftLen] = '.';
                    System.arraycopy(m_pBlockData, nStartPos + nLeftLen	, m_pTempData, nLeftLen+1, pFieldInfo.nDecimalLen);
                    nLength ++;

                    return MVUtil.getDouble(m_pTempData, 0, nLength);
                }
            }

            return MVUtil.getDouble(m_pBlockData, nStartPos , nLength);

        } catch(Exception e) {
            e.printStackTrace( );
            return 0.0;
        }
    }

    // compares the fields nParams[0] and nParams[1]
    public byte getAttrByCompare(FieldInfo mCurFieldInfo, int nIndex){
        String sOrg;
        String sDes;
        float fOrg;
        float fDes;

        // nParams holds indexes into the block's field list, resolved with getFieldData(int, int).
        sOrg= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sOrg.equals("") || sOrg==null) sOrg="0";
        fOrg= Float.parseFloat(sOrg);

        sDes= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[1], nIndex);
        if(sDes.equals("") || sDes==null) sDes="0";
        fDes= Float.parseFloat(sDes);

        if(fOrg>fDes) return DataAttr.TR_COLOR_RED;
        if(fOrg<fDes) return DataAttr.TR_COLOR_BLUE;

        return DataAttr.TR_COLOR_GREEN;
    }

    // compares this field with the field nParams[0]
    public byte getAttrByCompareTo(FieldInfo mCurFieldInfo, int nIndex){
        String sOrg;
        String sDes;
        float fOrg;
        float fDes;

        sOrg= getFieldData(mCurFieldInfo, nIndex);
        if(sOrg.equals("") || sOrg==null) sOrg="0";
        fOrg= Float.parseFloat(sOrg);

        sDes= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sDes.equals("") || sDes==null) sDes="0";
        fDes= Float.parseFloat(sDes);

        if(fOrg>fDes) return DataAttr.TR_COLOR_RED;
        if(fOrg<fDes) return DataAttr.TR_COLOR_BLUE;

        return DataAttr.TR_COLOR_GREEN;
    }

    /**
     * Maps the single-character value of field nParams[0]: "0" and "9" give TR_COLOR_GREEN, "1"
     * to "4" give TR_COLOR_RED, "5" to "8" give TR_COLOR_BLUE, and anything else gives
     * TR_ATTR_NONE.
     */
    public byte getAttrByFluctBit(FieldInfo mCurFieldInfo, int nIndex){
        String sFluctBit;

        // Matching uses exact strings, so values such as "01" or "1.0" fall through to
        // TR_ATTR_NONE.
        sFluctBit= getFieldData((mCurFieldInfo.mRealAttrInfo.nParams[0]), nIndex);
        if(sFluctBit.equals("0") || sFluctBit.equals("9"))  return DataAttr.TR_COLOR_GREEN;
        if(sFluctBit.equals("1") || sFluctBit.equals("2") || sFluctBit.equals("3") || sFluctBit.equals("4"))  return DataAttr.TR_COLOR_RED;
        if(sFluctBit.equals("5") || sFluctBit.equals("6") || sFluctBit.equals("7") || sFluctBit.equals("8"))  return DataAttr.TR_COLOR_BLUE;

        return DataAttr.TR_ATTR_NONE;
    }

    /**
     * Sign of field nParams[0]: zero gives TR_COLOR_GREEN, positive gives TR_COLOR_RED, negative
     * gives TR_COLOR_BLUE. The final TR_ATTR_NONE is only reached for NaN.
     */
    public byte getAttrByZero(FieldInfo mCurFieldInfo, int nIndex){
        String sCompare;
        float fCompare;

        sCompare= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sCompare.equals("") || sCompare==null) sCompare="0";
        // An empty value counts as 0 and is therefore green. Non-numeric text throws
        // NumberFormatException to the caller.
        fCompare= Float.parseFloat(sCompare);

        if(fCompare == 0.0f) return DataAttr.TR_COLOR_GREEN;
        if(fCompare > 0.0f) return DataAttr.TR_COLOR_RED;
        if(fCompare < 0.0f) return DataAttr.TR_COLOR_BLUE;

        return DataAttr.TR_ATTR_NONE;
    }

    /**
     * The parameters are, in order, the market-bit, current, bid and offer fields. An empty market
     * bit, or one starting with 'A' or '4', gives TR_ATTR_NONE. Both bid and offer being zero
     * gives TR_COLOR_GREEN. At or above a positive offer gives TR_COLOR_RED; at or below the bid,
     * or with no bid, gives TR_COLOR_BLUE.
     */
    public byte getAttrByTimeVolume(FieldInfo mCurFieldInfo, int nIndex){
        String sMktBit;
        String sCurrent;
        String sBid;
        String sOffer;
        float fCurrent;
        float fBid;
        float fOffer;

        sMktBit= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sMktBit.equals("") || sMktBit==null) 					return DataAttr.TR_ATTR_NONE;

        sCurrent= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[1], nIndex);
        if(sCurrent.equals("") || sCurrent==null) sCurrent="0";
        fCurrent= Float.parseFloat(sCurrent);

        sBid= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[2], nIndex);
        if(sBid.equals("") || sBid==null) sBid="0";
        fBid= Float.parseFloat(sBid);

        sOffer= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[3], nIndex);
        if(sOffer.equals("") || sOffer==null) sOffer="0";
        fOffer= Float.parseFloat(sOffer);

        // Reached only after all four fields parsed, so a non-numeric price throws even when the
        // market bit would return TR_ATTR_NONE.
        if(sMktBit.charAt(0) == 'A' || sMktBit.charAt(0) == '4')	return DataAttr.TR_ATTR_NONE;

        // With bid 99 and offer 101, a current price of 101 gives red and 99 gives blue. 100,
        // strictly between them, reaches the final red. With bid 0 and offer 101, a current price
        // of 50 gives blue.
        if(fBid == 0.0f && fOffer == 0.0f) return DataAttr.TR_COLOR_GREEN;
        if(fCurrent>=fOffer && fOffer>0.0f) return DataAttr.TR_COLOR_RED;
        if(fCurrent<=fBid || fBid==0.0f) return DataAttr.TR_COLOR_BLUE;
        return DataAttr.TR_COLOR_RED;
    }

    /**
     * Like getAttrByTimeVolume, but a zero unit volume in nParams[0] also gives TR_COLOR_GREEN.
     * Prices come from nParams[1] to nParams[3].
     */
    public byte getAttrByUnitVolume(FieldInfo mCurFieldInfo, int nIndex){
        String sUnitVol;
        String sCurrent;
        String sBid;
        String sOffer;
        float fUnitVol;
        float fCurrent;
        float fBid;
        float fOffer;

        sUnitVol= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sUnitVol.equals("") || sUnitVol==null) sUnitVol="0";
        fUnitVol= Float.parseFloat(sUnitVol);

        sCurrent= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[1], nIndex);
        if(sCurrent.equals("") || sCurrent==null) sCurrent="0";
        fCurrent= Float.parseFloat(sCurrent);

        sBid= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[2], nIndex);
        if(sBid.equals("") || sBid==null) sBid="0";
        fBid= Float.parseFloat(sBid);

        sOffer= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[3], nIndex);
        if(sOffer.equals("") || sOffer==null) sOffer="0";
        fOffer= Float.parseFloat(sOffer);

        // A unit volume of 0 gives green whatever the prices are.
        if(fUnitVol ==0.0f || (fBid == 0.0f && fOffer == 0.0f)) return DataAttr.TR_COLOR_GREEN;
        if(fCurrent>=fOffer && fOffer>0.0f) return DataAttr.TR_COLOR_RED;
        if(fCurrent<=fBid || fBid==0.0f) return DataAttr.TR_COLOR_BLUE;
        return DataAttr.TR_COLOR_RED;
    }

    /**
     * The parameters are, in order, the trade-bit, unit-volume, current, bid and offer fields. A
     * trade bit starting with '2' gives TR_ATTR_NONE.
     */
    public byte getAttrByTrdBit(FieldInfo mCurFieldInfo, int nIndex){
        String sTrdBit;
        String sUnitVol;
        String sCurrent;
        String sBid;
        String sOffer;
        float fUnitVol;
        float fCurrent;
        float fBid;
        float fOffer;

        // The trade bit is not given a default, so an empty value reaches charAt(0) below and
        // throws StringIndexOutOfBoundsException to the caller, after all the prices have been
        // parsed.
        sTrdBit= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        sUnitVol= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[1], nIndex);
        if(sUnitVol.equals("") || sUnitVol==null) sUnitVol="0";
        fUnitVol= Float.parseFloat(sUnitVol);

        sCurrent= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[2], nIndex);
        if(sCurrent.equals("") || sCurrent==null) sCurrent="0";
        fCurrent= Float.parseFloat(sCurrent);

        sBid= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[3], nIndex);
        if(sBid.equals("") || sBid==null) sBid="0";
        fBid= Float.parseFloat(sBid);

        sOffer= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[4], nIndex);
        if(sOffer.equals("") || sOffer==null) sOffer="0";
        fOffer= Float.parseFloat(sOffer);

        if(sTrdBit.charAt(0) == '2') return DataAttr.TR_ATTR_NONE;
        if(fUnitVol ==0.0f || (fBid == 0.0f && fOffer == 0.0f)) return DataAttr.TR_COLOR_GREEN;
        if(fCurrent>=fOffer && fOffer>0.0f) return DataAttr.TR_COLOR_RED;
        if(fCurrent<=fBid || fBid==0.0f) return DataAttr.TR_COLOR_BLUE;
        return DataAttr.TR_COLOR_RED;
    }

    /**
     * Uses nParams[0] as a constant instead of a field index: -1, 0 and 1 map to TR_COLOR_BLUE,
     * TR_COLOR_GREEN and TR_COLOR_RED, and any other value gives TR_ATTR_NONE.
     */
    public byte getAttrByMakeColor(FieldInfo mCurFieldInfo){
        if(mCurFieldInfo.mRealAttrInfo.nParams[0] == -1)		return DataAttr.TR_COLOR_BLUE;
        else if(mCurFieldInfo.mRealAttrInfo.nParams[0] == 0)	return DataAttr.TR_COLOR_GREEN;
        else if(mCurFieldInfo.mRealAttrInfo.nParams[0] == 1)	return DataAttr.TR_COLOR_RED;

        return DataAttr.TR_ATTR_NONE;
    }

    /**
     * Returns 1 for "1" to "4", -1 for "5" to "8" and 0 for anything else, including "0", "9" and
     * "".
     */
    public int getSignByFluctBit(String sFluctBit){
        int returnVal = 0;
        if(sFluctBit.equals("1") || sFluctBit.equals("2") || sFluctBit.equals("3") || sFluctBit.equals("4"))  returnVal = 1;
        if(sFluctBit.equals("5") || sFluctBit.equals("6") || sFluctBit.equals("7") || sFluctBit.equals("8"))  returnVal = -1;

        return returnVal;
    }


    /**
     * Derives the previous close as current - sign * fluctuation, then compares field nParams[3]
     * with it. For example, current 100, bit "5" and amount 3 give 103, so a compare value of 104
     * returns TR_COLOR_RED.
     */
    public byte getAttrByUsePClose(FieldInfo mCurFieldInfo, int nIndex){
        String sCurrent;
        float fCurrent;

        String sFluctBit;
        float fPClose;

        String sFluctAmt;
        float fFluctAmt;

        String sCompare;
        float fCompare;

        sCurrent= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[0], nIndex);
        if(sCurrent.equals("") || sCurrent==null) sCurrent="0";
        fCurrent= Float.parseFloat(sCurrent);

        // Not defaulted: an empty bit gives sign 0, so the derived previous close equals the
        // current price.
        sFluctBit= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[1], nIndex);

        sFluctAmt= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[2], nIndex);
        if(sFluctAmt.equals("") || sFluctAmt==null) sFluctAmt="0";
        fFluctAmt= Float.parseFloat(sFluctAmt);

        sCompare= getFieldData(mCurFieldInfo.mRealAttrInfo.nParams[3], nIndex);
        if(sCompare.equals("") || sCompare==null) sCompare="0";
        fCompare= Float.parseFloat(sCompare);

        fPClose = fCurrent;
        int nSign = 0;
        nSign = getSignByFluctBit(sFluctBit);
        fPClose = fCurrent - (nSign * fFluctAmt);

        if(fCompare>fPClose) return DataAttr.TR_COLOR_RED;
        if(fCompare<fPClose) return DataAttr.TR_COLOR_BLUE;

        return DataAttr.TR_COLOR_GREEN;

    }

    /**
     * Dispatches on the function index set from FieldInfo.FUNCTIONS. An unknown index (-1) falls
     * through and returns BC_ATTR_NONE.
     */
    public byte getRealFieldAttr(FieldInfo pFieldInfo, int nIndex) {
        // nAttr starts as TR_ATTR_NONE, so both the default case and helpers that return
        // TR_ATTR_NONE end as BC_ATTR_NONE.
        byte nAttr = DataAttr.TR_ATTR_NONE;
        byte nReturn = DataAttr.BC_ATTR_NONE;
        // Parse failures inside the helpers are not caught here and reach the caller.
        switch(pFieldInfo.mRealAttrInfo.nFuncIndex){
            case 0:
                nAttr = getAttrByCompare(pFieldInfo, nIndex);
                break;
            case 1:
                nAttr = getAttrByCompareTo(pFieldInfo, nIndex);
                break;
            case 2:
                nAttr = getAttrByFluctBit(pFieldInfo, nIndex);
                break;
            case 3:
                nAttr = getAttrByTimeVolume(pFieldInfo, nIndex);
                break;
            case 4:
                nAttr = getAttrByUnitVolume(pFieldInfo, nIndex);
                break;
            case 5:
                nAttr = getAttrByTrdBit(pFieldInfo, nIndex);
                break;
            case 6:
                nAttr = getAttrByZero(pFieldInfo, nIndex);
                break;
            case 7:
                nAttr = getAttrByMakeColor(pFieldInfo);
                break;
            case 8:
                nAttr = getAttrByUsePClose(pFieldInfo, nIndex);
                break;
            default:
                break;
        }

        // convert the attribute byte to its character code
        if(nAttr == DataAttr.TR_COLOR_RED)
            nReturn = '4';
        else if(nAttr == DataAttr.TR_COLOR_BLUE)
            nReturn = '1';
        else if(nAttr == DataAttr.TR_COLOR_GREEN)
            nReturn = '5';

        return nReturn;
    }

    /**
     * Returns the attribute byte after the field's data as an unsigned value from 0 to 255. It is
     * read only when the block carries attributes or the field's nAttr is 1, and otherwise the
     * result is 0. Any exception also gives 0.
     */
    public int getFieldAttr(FieldInfo pFieldInfo, int nIndex) {

        try{
            int nAttr = 0;

            int nStartPos = getFieldPos(pFieldInfo, nIndex);
            if(m_oBlockInfo.m_bAttribute || pFieldInfo.nAttr==1) {
                nAttr = 0xFF & m_pBlockData[nStartPos + pFieldInfo.nLength];
            }
            return nAttr;

        } catch(Exception e) {
            e.printStackTrace( );
            return 0;
        }
    }

    /**
     * Fills data with the decoded text, the raw signed attribute byte and whether its ATTR_USE bit
     * is set. It returns false only when an exception escapes, such as a null pFieldInfo in
     * getFieldPos or an attribute read outside the buffer. getFieldData handles its own failures.
     */
    public boolean getFieldDataAndAttr(FieldInfo pFieldInfo, int nIndex, FieldData data) {
        try{

            int nStartPos = getFieldPos(pFieldInfo, nIndex);
            data.strData = getFieldData(pFieldInfo, nIndex);
            if(m_oBlockInfo.m_bAttribute || pFieldInfo.nAttr==1) {
                // A negative offset gives attribute 0 rather than an index exception.
                if (nStartPos + pFieldInfo.nLength < 0)
                    data.bAttrValue = 0;
                else
                    data.bAttrValue = m_pBlockData[nStartPos + pFieldInfo.nLength];
            } else
                data.bAttrValue = 0;
            data.bAttrAbleValue = (data.bAttrValue & DataAttr.ATTR_USE) != 0;

            return true;

        } catch(Exception e) {
            e.printStackTrace( );
            return false;
        }
    }

    public boolean setFieldData(String szFieldName, int nIndex, String szValue) {
        FieldInfo fieldinfo = m_oBlockInfo.getFieldInfo(szFieldName);
        return setFieldData( fieldinfo, nIndex, szValue );
    }

    /**
     * Writes szValue at the absolute offset nStartPos given by the caller, which nIndex does not
     * change. It returns nStartPos + nLength, so callers can chain one field after another. Types
     * 0 and 1 are written as text, 3 as a little-endian int and 5 as a little-endian double. Other
     * types write nothing but still advance the position. m_nValidCount is left unchanged and
     * exceptions are swallowed.
     */
    public int setFieldDataEx(FieldInfo pFieldInfo, int nIndex, String szValue, int nStartPos) {
        double dData = 0.0f;
        ByteBuffer bbuffer;

        try{
            int nRecMemSize = m_oBlockInfo.getRecordFieldSize();

            // Growth here counts in getRecordFieldSize units. With 2 slots, index 4 and a field
            // size of 30, the buffer becomes 150 bytes, and bytes 60 to 149 are set to spaces.
            if( m_nBufCount <= nIndex ) {
                int nOldBufCount = m_nBufCount;
                m_nBufCount = nIndex + 1;

                int nMemsize = m_nBufCount*nRecMemSize;

                // m_pBlockData is replaced with the array that reSizeBytes returns for nMemsize
                // bytes.
                byte[] pTemp = MVUtil.reSizeBytes(m_pBlockData, nMemsize);

                m_pBlockData = pTemp;

                MVUtil.memset(m_pBlockData, 0x20, nOldBufCount*nRecMemSize, (m_nBufCount - nOldBufCount)*nRecMemSize );
            }

            String sFieldData = szValue;
            switch(pFieldInfo.nDataType){
                case 0:
                case 1:
                    int nDecimalPos = szValue.indexOf(".");
                    // A '.' after the first character reformats the value to nDecimalLen places,
                    // so "3.14159" with 2 becomes "3.14". A value starting with '.' is written as
                    // given.
                    if(nDecimalPos > 0){
                        String sFormat = "%." + pFieldInfo.nDecimalLen + "f";
                        sFieldData = String.format(sFormat, __String.todouble(szValue));
                    }

                    byte[] bytes = sFieldData.getBytes("EUC-KR");
                    // Text is cut to the field length. For a key-encrypted field, the length
                    // stored in nKeyEncInputLen by an earlier setFieldData is used instead.
                    int nSetLength = ( bytes.length <= pFieldInfo.nLength ) ? bytes.length : pFieldInfo.nLength;
                    if( pFieldInfo.getKeyEncState() )
                        nSetLength = pFieldInfo.nKeyEncInputLen;

                    System.arraycopy(bytes, 0, m_pBlockData, nStartPos, nSetLength);
                    break;

                case 3:

                    // The cast below drops the fraction, so "12.9" is stored as 12.
                    dData = (Double.parseDouble(sFieldData));
                    // The number itself is stored, as a little-endian int.
                    int lData = (int)dData;
                    bytes = __Memory.tobytes_l(lData);
                    System.arraycopy(bytes, 0, m_pBlockData, nStartPos, pFieldInfo.nLength);
                    break;

                case 5:

                    bbuffer = ByteBuffer.allocate(DOUBLE_SIZE);
                    bbuffer.order(ByteOrder.LITTLE_ENDIAN);
                    bbuffer.putDouble(Double.parseDouble(sFieldData));
                    bytes = bbuffer.array();
                    System.arraycopy(bytes, 0, m_pBlockData, nStartPos, DOUBLE_SIZE);

                    break;

            }
            // The next offset is returned even when nothing was written.
            return nStartPos+pFieldInfo.nLength;

        } catch(Exception e) {
            e.printStackTrace( );
        }
        return  nStartPos+pFieldInfo.nLength;
    }

    /**
     * Encodes szValue into record nIndex of the window, growing the buffer when needed and making
     * records up to nIndex readable. Type 0 is raw left-aligned text, and type 1 is fixed-point
     * text with a sign and zero padding. Types 6, 2, 3 and 5 are written big-endian, matching
     * getFieldData, and any other type is right-aligned and zero-padded. It always returns false,
     * and exceptions are printed and swallowed, which can leave a field partly written.
     */
    public boolean setFieldData(FieldInfo pFieldInfo, int nIndex, String szValue) {
        boolean bRecalc = false;

        int nRecMemSize = m_oBlockInfo.getRecordMemSize();
        // The offset is computed before any growth and depends only on the layout and the window
        // start.
        int nStartPos = getFieldPos(pFieldInfo, nIndex);
        try{
            // When nIndex is beyond the slots, the buffer grows in getRecordMemSize units and the
            // new slots are space-filled. Otherwise only this field is blanked first, except for
            // key-encrypted fields.
            if( m_nBufCount <= nIndex ) {
                int nOldBufCount = m_nBufCount;
                m_nBufCount = nIndex + 1;

                int nMemsize = m_nBufCount*nRecMemSize;

                byte[] pTemp = MVUtil.reSizeBytes(m_pBlockData, nMemsize);

                m_pBlockData = pTemp;

                MVUtil.memset(m_pBlockData, 0x20, nOldBufCount*nRecMemSize, (m_nBufCount - nOldBufCount)*nRecMemSize );
            }
            else if( !pFieldInfo.getKeyEncState() ) 
                MVUtil.memset(m_pBlockData, 0x20, nStartPos, pFieldInfo.nLength);


            // Writing record N makes every record from 0 to N readable.
            m_nValidCount = Math.max(m_nValidCount, nIndex+1);

            if(szValue != null) {
                byte[] bytes = szValue.getBytes("EUC-KR");
                int nSetLength;

                // A key-encrypted field keeps its full byte length without cutting, and that
                // length is stored for getStructInputData and setFieldDataEx.
                if( !pFieldInfo.getKeyEncState() )
                    nSetLength = ( bytes.length <= pFieldInfo.nLength ) ? bytes.length : pFieldInfo.nLength;
                else
                    nSetLength = bytes.length;

                if( pFieldInfo.getKeyEncState() ) {
                    pFieldInfo.nKeyEncInputLen = bytes.length;
                }

                if(bytes != null) {

                    if(pFieldInfo.nDataType == 0) {
                        System.arraycopy(bytes, 0, m_pBlockData, nStartPos, nSetLength);

                    } else if(pFieldInfo.nDataType == 1) {
                        // Fixed-point layout. For nLength 8 and nDecimalLen 2, the value "12.5"
                        // becomes "00012.50", "7" becomes "00007.00", "-3.5" becomes "-0003.50"
                        // and "" becomes "00000.00".
                        int nLength = pFieldInfo.nLength;
                        String szNewValue = "";
                        int nSignIndex = 0;
                        int nSignCount = 0;
                        int nIntPart = 0;
                        int nDecimalPos = 0;
                        int nLocDecimalLen = 0;

                        if(szValue!=null && !szValue.equals("") && szValue.length() > 0) {

                            // sign
                            if(szValue.indexOf("+") == 0) {
                                nSignIndex = szValue.indexOf("+");
                                nSignCount = 1;
                                // The sign takes the first byte and is counted once in nSignCount,
                                // so padding and digits start after it.
                                System.arraycopy( "+".getBytes(), 0, m_pBlockData, nStartPos, 1 );
                            } else if(szValue.indexOf("-") == 0) {
                                nSignIndex = szValue.indexOf("-");
                                nSignCount = 1;
                                System.arraycopy( "-".getBytes(), 0, m_pBlockData, nStartPos, 1 );
                            }

                            nDecimalPos = szValue.indexOf(".");
                            // Counts the point and the digits after it. For "12.5" that is 2, and
                            // without a point it is the whole length.
                            nLocDecimalLen = szValue.length() - (nDecimalPos > 0 ? nDecimalPos : 0 );

                            if( (pFieldInfo.nDecimalLen > 0 && nLength > pFieldInfo.nDecimalLen) && nDecimalPos > 0) {

                                // For "12.5" with 2 decimals, nLocDecimalLen 2 is short of 3, so
                                // nIntPart = 4 - 0 - 2 + 1 = 3.
                                if(nLocDecimalLen < pFieldInfo.nDecimalLen+1)
                                    nIntPart = nSetLength - nSignCount - pFieldInfo.nDecimalLen + ((pFieldInfo.nDecimalLen+1) - nLocDecimalLen);
                                else
                                    nIntPart = nSetLength - nSignCount - pFieldInfo.nDecimalLen;
                            } else if( (pFieldInfo.nDecimalLen > 0 && nLength > pFieldInfo.nDecimalLen) && nDecimalPos < 0 ) {

                                // A value without a point gets one appended, so "7" is written as
                                // "7." and the decimal zeros are added afterwards.
                                String szTempValue = szValue;
                                szTempValue = szTempValue+".";
                                bytes = szTempValue.getBytes("EUC-KR");
                                if(!pFieldInfo.getKeyEncState())
                                    nSetLength = ( bytes.length <= pFieldInfo.nLength ) ? bytes.length : pFieldInfo.nLength;
                                else
                                    nSetLength = bytes.length;

                                nIntPart = nSetLength - nSignCount;

                            } else
                                nIntPart = nSetLength - nSignCount;

                        } else { // empty value

                            if( (pFieldInfo.nDecimalLen > 0 && nLength > pFieldInfo.nDecimalLen)) {

                                String szTempValue = "";
                                szTempValue = szTempValue+".";
                                bytes = szTempValue.getBytes("EUC-KR");
                                if(!pFieldInfo.getKeyEncState())
                                    nSetLength = ( bytes.length <= pFieldInfo.nLength ) ? bytes.length : pFieldInfo.nLength;
                                else
                                    nSetLength = bytes.length;

                                nIntPart = nSetLength - nSignCount;
                            }
                        }

                        // integer part length
                        int nRealIntPart = nLength - pFieldInfo.nDecimalLen - nSignCount;

                        // left zero fill
                        int nZeroFill = nRealIntPart - nIntPart;


                        // Continuing "12.5" in an 8-byte field: nRealIntPart is 6 and nZeroFill is
                        // 3, so bytes 0 to 2 become '0' and "12.5" fills bytes 3 to 6.
                        MVUtil.memset( m_pBlockData, '0', nStartPos + nSignCount, nZeroFill );
                        // the sign is already in the first byte, so only the digits follow the zeros
                        System.arraycopy( bytes, nSignCount, m_pBlockData, (nStartPos + nSignCount) + nZeroFill, nSetLength - nSignCount );

                        // zero fill the remaining decimal digits on the right
                        int realsize = nZeroFill + nSetLength;
                        // For "12.5", realsize is 7, below 8, so one more '0' goes at byte 7. A
                        // value without a point and the empty value both get nDecimalLen zeros.
                        if(pFieldInfo.nLength > realsize) {
                            if(nDecimalPos > 0)
                                MVUtil.memset(m_pBlockData, '0', nStartPos + nZeroFill + nSetLength, ((pFieldInfo.nDecimalLen+1) - nLocDecimalLen));
                            else if(nDecimalPos < 0)
                                MVUtil.memset(m_pBlockData, '0', nStartPos + nZeroFill + nSetLength, pFieldInfo.nDecimalLen);
                            else if( (pFieldInfo.nDecimalLen > 0))
                                MVUtil.memset(m_pBlockData, '0', nStartPos + nZeroFill + nSetLength, pFieldInfo.nDecimalLen);
                        }

                    } else if(pFieldInfo.nDataType == 6) {
                        // An empty value makes nSetLength 0, so the else branch zero-fills the
                        // whole field.
                        if(szValue!=null && !szValue.equals("") && szValue.length() > 0){
                            long lValue = Long.parseLong(szValue);
                            m_pBlockData[nStartPos] = (byte)((lValue >> 56)  & 0xFF);
                            m_pBlockData[nStartPos+1] = (byte)((lValue >> 48)  & 0xFF);
                            m_pBlockData[nStartPos+2] = (byte)((lValue >> 40)  & 0xFF);
                            m_pBlockData[nStartPos+3] = (byte)((lValue >> 32)  & 0xFF);
                            m_pBlockData[nStartPos+4] = (byte)((lValue >> 24)  & 0xFF);
                            m_pBlockData[nStartPos+5] = (byte)((lValue >> 16)  & 0xFF);
                            m_pBlockData[nStartPos+6] = (byte)((lValue >> 8)  & 0xFF);
                            m_pBlockData[nStartPos+7] = (byte)((lValue >> 0)  & 0xFF);

                        }else{
                            int nZeroFill = pFieldInfo.nLength - nSetLength;
                            if(nZeroFill > 0)
                                MVUtil.memset( m_pBlockData, (byte)0x00, nStartPos, nZeroFill );
                            System.arraycopy( bytes, 0, m_pBlockData, nStartPos+nZeroFill, nSetLength );

                        }

                    } else if(pFieldInfo.nDataType == 2) {
                        if(szValue!=null && !szValue.equals("") && szValue.length() > 0){
                            short sValue = Short.parseShort(szValue);
                            m_pBlockData[nStartPos] = (byte)((sValue >> 8)  & 0xFF);
                            m_pBlockData[nStartPos+1] = (byte)((sValue >> 0)  & 0xFF);

                        }else{
                            int nZeroFill = pFieldInfo.nLength - nSetLength;
                            if(nZeroFill > 0)
                                MVUtil.memset( m_pBlockData, (byte)0x00, nStartPos, nZeroFill );
                            System.arraycopy( bytes, 0, m_pBlockData, nStartPos+nZeroFill, nSetLength );

                        }

                    } else if(pFieldInfo.nDataType == 3) {
                        if(szValue != null && !szValue.equals("") && szValue.length() > 0){
                            // Only 4- and 8-byte fields are written. For any other length the
                            // field keeps the spaces it was blanked with. A value with a fraction
                            // throws NumberFormatException, which the outer catch swallows.
                            if(pFieldInfo.nLength == 4){
                                int lValue = Integer.parseInt(szValue);
                                m_pBlockData[nStartPos] = (byte)((lValue >> 24)  & 0xFF) ;
                                m_pBlockData[nStartPos+1] = (byte)((lValue >> 16)  & 0xFF);
                                m_pBlockData[nStartPos+2] = (byte)((lValue >> 8)  & 0xFF);
                                m_pBlockData[nStartPos+3] = (byte)((lValue >> 0)  & 0xFF);
                            } else if(pFieldInfo.nLength == 8) {
                                long lValue = Long.parseLong(szValue);
                                m_pBlockData[nStartPos] = (byte)((lValue >> 56)  & 0xFF) ;
                                m_pBlockData[nStartPos+1] = (byte)((lValue >> 48)  & 0xFF);
                                m_pBlockData[nStartPos+2] = (byte)((lValue >> 40)  & 0xFF);
                                m_pBlockData[nStartPos+3] = (byte)((lValue >> 32)  & 0xFF);
                                m_pBlockData[nStartPos+4] = (byte)((lValue >> 24)  & 0xFF) ;
                                m_pBlockData[nStartPos+5] = (byte)((lValue >> 16)  & 0xFF);
                                m_pBlockData[nStartPos+6] = (byte)((lValue >> 8)  & 0xFF);
                                m_pBlockData[nStartPos+7] = (byte)((lValue >> 0)  & 0xFF);
                            }

                        } else{
                            int nZeroFill = pFieldInfo.nLength - nSetLength;
                            if(nZeroFill > 0)
                                MVUtil.memset( m_pBlockData, (byte)0x00, nStartPos, nZeroFill );
                            System.arraycopy( bytes, 0, m_pBlockData, nStartPos+nZeroFill, nSetLength );
                        }
                    } else if(pFieldInfo.nDataType == 5) {

                        if(szValue!=null && !szValue.equals("") && szValue.length() > 0) {
                            double dValue = Double.parseDouble(szValue);
                            byte[] doubleBytes = new byte[DOUBLE_SIZE];
                            // ByteBuffer's default big-endian order is what getFieldData reads
                            // back for type 5.
                            ByteBuffer.wrap(doubleBytes).putDouble(dValue);
                            System.arraycopy(doubleBytes, 0, m_pBlockData, nStartPos, DOUBLE_SIZE);
                        }else{
                            int nZeroFill = pFieldInfo.nLength - nSetLength;
                            if(nZeroFill > 0)
                                MVUtil.memset( m_pBlockData, (byte)0x00, nStartPos, nZeroFill );
                            System.arraycopy( bytes, 0, m_pBlockData, nStartPos+nZeroFill, nSetLength );
                        }
                    } else { // NUM
                        // The value is right-aligned and padded with '0', so "42" in a 5-byte
                        // field becomes "00042".
                        int nZeroFill = pFieldInfo.nLength - nSetLength;
                        if(nZeroFill > 0)
                            MVUtil.memset( m_pBlockData, '0', nStartPos, nZeroFill );
                        System.arraycopy( bytes, 0, m_pBlockData, nStartPos+nZeroFill, nSetLength );
                        return bRecalc;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace( );
        }
        return bRecalc;
    }

    /**
     * Writes the low 8 bits of nAttr into the byte after the field. It does nothing when nIndex is
     * outside the slots, and it never grows the buffer.
     */
    public void setFieldAttr(FieldInfo pFieldInfo, int nIndex, int nAttr) {
        int nStartPos = getFieldPos(pFieldInfo, nIndex);
        int nLength = pFieldInfo.nLength;

        if( m_nBufCount > nIndex ) {
            m_pBlockData[nStartPos+nLength] = (byte)nAttr;
        }

    }

    public void setFieldAttrHexa(FieldInfo pFieldInfo, int nIndex, String sAttrHexa) {
        int nStartPos = getFieldPos(pFieldInfo, nIndex);
        int nLength = pFieldInfo.nLength;

        if( m_nBufCount > nIndex ) {
            // If __Hexa.is_hexa_code accepts the text, it is parsed with __Hexa.tolong, otherwise
            // with __String.tolong. Only the low byte is kept.
            m_pBlockData[nStartPos+nLength] = __Hexa.is_hexa_code(sAttrHexa) ? (byte)__Hexa.tolong(sAttrHexa) : (byte)__String.tolong(sAttrHexa);
        }
    }

    public void convertSign() {
    }

    /**
     * Returns "" when no field has that name.
     */
    public String getDataValueAllIdxFromName(boolean isReal, String sFieldName) {
        FieldInfo fieldInfo = m_oBlockInfo.getFieldInfo(sFieldName);
        if(fieldInfo == null) {
        	return "";
        } else {
            return getFieldDataAllIdxFromInfo(isReal, fieldInfo);
        }
    }

    /**
     * Concatenates this field's bytes from every readable record and decodes the result as one
     * value. Text types come back as one string with nothing trimmed. The numeric types are
     * decoded from the combined bytes with the __Memory helpers. For type 5, only the last 8 bytes
     * are read, little-endian, and formatted with nDecimalLen places. With no readable records the
     * array is empty and text types give "".
     */
    public String getFieldDataAllIdxFromInfo(boolean isReal, FieldInfo pFieldInfo) {
        if( pFieldInfo == null || m_pBlockData == null ){
            return "";
        }

        try{
            byte[] pBlockData = new byte[m_nValidCount*pFieldInfo.nLength];
            int nMemPos = 0;
            for(int index=0; index<m_nValidCount; index++ ) {
                int nStartPos = m_oBlockInfo.getRecordMemSize()*(m_nStartIndex+index) + pFieldInfo.nDataPos;
                // isReal switches to getFieldPos, which adds the real-link offset for real-link
                // fields.
                if(isReal)
                    nStartPos = getFieldPos(pFieldInfo, index);
                int nLength = pFieldInfo.nLength;
                // A zero-length field ends the method with "" at once.
                if(nLength > 0){
                    System.arraycopy(m_pBlockData, nStartPos , pBlockData, nMemPos, nLength);
                    nMemPos += nLength;
                } else {
                    return "";
                }
            }

            int nDataLength = nMemPos;
            String sFieldData = null;

            byte[] mTempData = new byte[nDataLength];
            switch(pFieldInfo.nDataType){
                case 0:
                case 1:
                    sFieldData = new String( pBlockData, 0, nDataLength, "EUC-KR");
                    if(sFieldData == null)
                        sFieldData = new String( pBlockData, 0, nDataLength-1, "EUC-KR");
                    break;

                case 2:
                    MVUtil.memset( mTempData, (byte)0x00, mTempData.length );
                    System.arraycopy(pBlockData , 0, mTempData, 0, nDataLength);
                    short bytetoshort;
                    bytetoshort = __Memory.toshort_l(mTempData);
                    sFieldData= String.format("%d",bytetoshort);
                    break;

                case 3:
                    MVUtil.memset( mTempData, (byte)0x00, mTempData.length );
                    System.arraycopy(pBlockData , 0, mTempData, 0, nDataLength);
                    sFieldData = Integer.toString(__Memory.toint_l(mTempData));
                    break;
                case 6:
                    MVUtil.memset( mTempData, (byte)0x00, mTempData.length );
                    System.arraycopy(pBlockData , 0, mTempData, 0, nDataLength);
                    sFieldData = Long.toString(__Memory.tolong_l(mTempData));
                    break;

                case 4:

                    MVUtil.memset( mTempData, (byte)0x00, mTempData.length );
                    System.arraycopy(pBlockData,  0, mTempData, 0, nDataLength);
                    sFieldData = Float.toString(__Memory.tofloat_l(mTempData));
                    break;

                case 5:

                    MVUtil.memset( mTempData, (byte)0x00, mTempData.length );
                    System.arraycopy(pBlockData,  0, mTempData, 0, nDataLength);

                    byte[] bytes = new byte[DOUBLE_SIZE];
                    // Takes the last 8 bytes, so with several records only the last record's
                    // double is shown.
                    System.arraycopy(mTempData, (nDataLength - DOUBLE_SIZE), bytes, 0, DOUBLE_SIZE);

                    ByteBuffer sbuffer = ByteBuffer.wrap(bytes);
                    sbuffer.order(ByteOrder.LITTLE_ENDIAN);	// read as little-endian

                    String sFormat = "%." + pFieldInfo.nDecimalLen + "f";
                    sFieldData = String.format(sFormat, sbuffer.getDouble());

                    break;
                default:
                    sFieldData= "";
                    break;
            }

            if(sFieldData != null)
                return sFieldData;

        } catch(Exception e) {
            e.printStackTrace( );
        }
        return "";
    }

    /**
     * Packs every field of slot 0 into sendBuf from nPos, each followed by its attribute bytes,
     * with no gaps and ignoring m_nStartIndex. A key-encrypted field contributes nKeyEncInputLen
     * bytes instead of its length. Fields of 4 and 6 bytes with one attribute byte each land at
     * nPos and nPos+5, 12 bytes in all.
     */
    public void getStructInputData(byte[] sendBuf, int nPos) {
        FieldInfo fieldinfo;
        int nOffset = 0;
        for(int j=0; j<m_oBlockInfo.getFieldCount(); j++) {
            fieldinfo = m_oBlockInfo.getFieldInfo(j);
            int nStartPos = fieldinfo.nDataPos;
            int nLength = fieldinfo.getKeyEncState() ? fieldinfo.nKeyEncInputLen : fieldinfo.nLength;
            nLength += fieldinfo.getAttributeLength();
            System.arraycopy(getData(), nStartPos, sendBuf, nPos+nOffset, nLength);
            nOffset += nLength;
        }
    }

    /**
     * Converts the whole buffer with __String.toString, including slots that are not readable.
     */
    public String getBlockData() {
        return __String.toString(m_pBlockData);
    }

    /**
     * Inserts a point nPos digits from the right and keeps a leading '-'. Short values are
     * left-padded with zeros. "12345" with 2 gives "123.45", "45" gives "0.45", and "-5" is
     * unsigned to "5", padded to "05" and gives "-0.05".
     */
    private String insertDecimalPoint(String strValue, int nPos) {
        String strSign = "";
        int nValueLen = strValue.length();
        if (nValueLen > 0 && strValue.charAt(0) == '-') {
            strValue = strValue.substring(1);
            nValueLen--;
            strSign = "-";
        }
        if (nValueLen == nPos) {
            return strSign + "0." + strValue;
        } else if (nValueLen < nPos) {
            for (int i = 0; i < nPos - nValueLen; i++) {
                strValue = "0" + strValue;
            }
            return strSign + "0." + strValue;
        } else {
            return strSign + strValue.substring(0, nValueLen-nPos) + "." + strValue.substring(nValueLen-nPos);
        }
    }


}
