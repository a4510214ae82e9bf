/*
 * Holds one transaction's settings and its block layouts. They are filled either from an XML
 * element by setXmlInfo or from a text definition by readQryFromFile, which passes header lines to
 * setTranInfoDiv. Both paths set the same flags and data mode, and both append BlockInfo objects
 * to m_BlockInfoList with indices counted from 0 in reading order. The name map and the input and
 * output lists are filled only through their setters. constructKeyEncInfo walks the blocks once
 * key encoding is on, and close closes every block and nulls the collections.
 */
package com.lanvatix.engine.data;

import com.lanvatix.engine.net.data.ReqExchangeItem;
import com.lanvatix.engine.parser.TBXML;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranInfo
{
    public String sTrCode;
    public boolean bAttribute = false;
    public boolean bBlockMode = false;
    public boolean bRealMode = false;
    public int nDataHeaderType = 0;
    public boolean bOrder;
    /**
     * Holds .Func, .Block, .Feed or a raw datamode value, and the attribute read last wins:
     * blockmode=1 followed by realdata=1 leaves .Feed while bBlockMode stays true.
     */
    public String m_strDataMode = ".Func";
    public String m_strSvrDest;
    public String m_strScreenNo;
    public String m_strAccNO = "";
    public byte m_ucDwSvcGrp;
    /**
     * Set from the occurslen attribute or a RECLEN header item; it stays 4 when neither appears.
     */
    public int m_nOccursLen = 4;

    private IOLayout m_ioLayout;
    private List<BlockInfo> m_BlockInfoList;
    private Map<String, BlockInfo> m_blockInfoMap;

    /**
     * Request items are keyed by the attribute that produced them (func, reqcnt, ordtr or
     * headertype), and a repeated attribute replaces the earlier item.
     */
    public HashMap<String, ReqExchangeItem> m_DicTranInfoItems;
    public int m_nKeyEncCount = 0;
    public boolean m_isUseKeyEnc = false;
    public ArrayList<HashMap<String, String>> m_arrKeyEncCodeValue;
    /**
     * Both stay null until the first setter call, so their getters can return null.
     */
    private List<BlockInfo> m_InBlockList;
    private List<BlockInfo> m_OutBlockList;

    public TranInfo(IOLayout ioLayout)
    {
        super();
        m_ioLayout = ioLayout;
        m_BlockInfoList = new ArrayList<BlockInfo>();
        m_blockInfoMap = new HashMap<String, BlockInfo>();
        m_DicTranInfoItems = new HashMap<String, ReqExchangeItem>();
        m_arrKeyEncCodeValue = new ArrayList<HashMap<String, String>>();
    }

    /**
     * Do not reuse the object after close: getBlockInfo and the map methods would dereference null
     * fields, while constructKeyEncInfo returns early.
     */
    public void close()
    {
        if(m_BlockInfoList != null) {
            for(int i=0; i<m_BlockInfoList.size(); ++i) {
                m_BlockInfoList.get(i).close();
            }
            m_BlockInfoList.clear();
            m_BlockInfoList = null;
        }

        if(m_blockInfoMap != null) {
        	m_blockInfoMap.clear();
        	m_blockInfoMap = null;
        }
        
        if(m_InBlockList != null) {
        	m_InBlockList.clear();
        	m_InBlockList = null;
        }
        
        if(m_OutBlockList != null) {
        	m_OutBlockList.clear();
        	m_OutBlockList = null;
        }
        
        if(m_arrKeyEncCodeValue != null) {
        	for(int i=0; i<m_arrKeyEncCodeValue.size(); ++i) {
        		m_arrKeyEncCodeValue.get(i).clear();
        	}
        	m_arrKeyEncCodeValue.clear();
        	m_arrKeyEncCodeValue = null;
        }
    }

    public BlockInfo getBlockInfo(int index)
    {
        // The index is the position in reading order, which matches the index given to each block;
        // an index out of range throws IndexOutOfBoundsException.
        return m_BlockInfoList.get(index);
    }

    public List<BlockInfo> getBlockInfoList()
    {
        // Returns the live list, so changes made by the caller affect this object.
        return m_BlockInfoList;
    }

    public void setBlockInfoMap(String name, BlockInfo proc)
    {
        m_blockInfoMap.put(name, proc);
    }

    public BlockInfo getBlockInfoMap(String name)
    {
        if(m_blockInfoMap.containsKey(name))
            return m_blockInfoMap.get(name);

        return null;
    }

    public void setInBlockList(BlockInfo blockinfo)
    {
    	// The list is created lazily, and a block added twice appears twice.
    	if(m_InBlockList == null)
    		m_InBlockList = new ArrayList<BlockInfo>();
    	m_InBlockList.add(blockinfo);
    }

    public List<BlockInfo> getInBlockList()
    {
        return m_InBlockList;
    }

    public void setOutBlockList(BlockInfo blockinfo)
    {
    	if(m_OutBlockList == null)
    		m_OutBlockList = new ArrayList<BlockInfo>();
    	m_OutBlockList.add(blockinfo);
    }

    public List<BlockInfo> getOutBlockList()
    {
        return m_OutBlockList;
    }

    public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem, String strVer)
    {
        for (TBXML.TBXMLAttribute attr = elem.firstAttribute; attr != null; attr = attr.next)
        {
            if(reader.isAttributeName(attr, "name"))
            {
                sTrCode = reader.attributeValue(attr);
            }
            else if(reader.isAttributeName(attr, "useattr"))
            {
                // useattr counts any positive number as true and throws NumberFormatException on
                // text, while attribute is true only for the exact string 1. Both write
                // bAttribute, so the later one decides.
                if (Integer.parseInt(reader.attributeValue(attr)) > 0)
                    bAttribute = true;
                else
                    bAttribute = false;
            }
            else if(reader.isAttributeName(attr, "attribute"))
            {
                if (reader.attributeValue(attr).equals("1"))
                    bAttribute = true;
                else
                    bAttribute = false;
            }
            else if(reader.isAttributeName(attr, "blockmode"))
            {
                if (Integer.parseInt(reader.attributeValue(attr)) > 0)
                {
                    bBlockMode = true;
                    m_strDataMode = ".Block";
                }
                else
                {
                    bBlockMode = false;
                    m_strDataMode = ".Func";
                }
            }
            else if(reader.isAttributeName(attr, "realdata"))
            {
                if (Integer.parseInt(reader.attributeValue(attr)) > 0)
                {
                    bRealMode = true;
                    m_strDataMode = ".Feed";
                }
                else
                {
                    bRealMode = false;
                    m_strDataMode = ".Func";
                }
            }
            else if(reader.isAttributeName(attr, "dataheadertype"))
            {
                nDataHeaderType = Integer.parseInt(reader.attributeValue(attr));
            }
            else if (reader.isAttributeName(attr, "datamode"))
            {
                m_strDataMode = reader.attributeValue(attr);
            }
            else if (reader.isAttributeName(attr, "svrdest"))
            {
                // svrdest and dessvr both write m_strSvrDest, and whichever comes later wins.
                m_strSvrDest = reader.attributeValue(attr);
            }
            else if (reader.isAttributeName(attr, "dessvr"))
            {
                m_strSvrDest = reader.attributeValue(attr);
            }
            else if (reader.isAttributeName(attr, "func"))
            {
                ReqExchangeItem rqeitem = new ReqExchangeItem();
                String strValue = reader.attributeValue(attr);
                // String items are stored with their character count as length; reqcnt below is
                // stored as an int with length 4.
                rqeitem.setData((byte) 5, strValue, strValue.length());

                m_DicTranInfoItems.put("func", rqeitem);
            }
            else if (reader.isAttributeName(attr, "reqcnt"))
            {
                ReqExchangeItem rqeitem = new ReqExchangeItem();
                int nValue = Integer.parseInt(reader.attributeValue(attr));
                rqeitem.setData((byte) 2, nValue, 4);

                m_DicTranInfoItems.put("reqcnt", rqeitem);
            }
            else if (reader.isAttributeName(attr, "ordtr"))
            {
                ReqExchangeItem rqeitem = new ReqExchangeItem();
                String strValue = reader.attributeValue(attr);
                rqeitem.setData((byte) 5, strValue, strValue.length());

                m_DicTranInfoItems.put("ordtr", rqeitem);
            }
            else if (reader.isAttributeName(attr, "headertype"))
            {
                ReqExchangeItem rqeitem = new ReqExchangeItem();
                String strValue = reader.attributeValue(attr);
                rqeitem.setData((byte) 5, strValue, strValue.length());

                m_DicTranInfoItems.put("headertype", rqeitem);
            }
            else if (reader.isAttributeName(attr, "occurslen"))
            {
                m_nOccursLen = Integer.parseInt(reader.attributeValue(attr));
            }
        }

        // Attributes are read before children, so every block inherits this element's final
        // bAttribute. Each block gets its index and attribute flag before it parses its element,
        // and configFieldMap runs afterwards, once the fields are in place.
        int nBlockIndex = 0;

        for(TBXML.TBXMLElement subElem = elem.firstChild; subElem != null; subElem = subElem.nextSibling)
        {
            BlockInfo blockInfo = new BlockInfo(this);
            blockInfo.setIndex(nBlockIndex);
            blockInfo.m_bAttribute = bAttribute;
            blockInfo.setXmlInfo(reader, subElem, strVer);
            nBlockIndex++;
            blockInfo.configFieldMap();
            m_BlockInfoList.add(blockInfo);
        }
    }

    public void constructKeyEncInfo()
    {
        // Returns when closed or when key encoding is off; otherwise the count and values are
        // reset before the blocks are walked.
        if(m_BlockInfoList == null)
            return;

        if(!m_isUseKeyEnc)
            return;

        int nBlockCnt = m_BlockInfoList.size();
        m_nKeyEncCount = 0;
        m_arrKeyEncCodeValue.clear();
        int nOffset = 0;

        for(int i = 0; i<nBlockCnt; ++i)
        {
            BlockInfo blockInfo = m_BlockInfoList.get(i);
            if(blockInfo != null && blockInfo.getIndex() >= 0)
            {
                // Only blocks with an index of 0 or more and a type of exactly 1 take part.
                if(blockInfo.m_nBlockType != 1)
                    continue;

                blockInfo.constructKeyEncInfo(nOffset);
                // The next block's offset is this block's send size: with send sizes 10, 20 and
                // 30, the blocks get offsets 0, 10 and 20.
                nOffset = blockInfo.getRecordSendSize();
            }
        }
    }

    public int getKeyEncCount()
    {
        return m_nKeyEncCount;
    }

    public ArrayList<HashMap<String, String>> getKeyEncValue()
    {
        return m_arrKeyEncCodeValue;
    }


    public void setAccNo(String strAccNo)
    {
        m_strAccNO = strAccNo;
    }

    public String getAccNo()
    {
        return m_strAccNO;
    }

    public void setScreenNo(String strScreenNo) {
        m_strScreenNo = strScreenNo;
    }

    public String getScreenNo() {
        return m_strScreenNo;
    }

    /**
     * Reads the stream as EUC-KR, one trimmed line at a time, skipping blank lines. Nothing counts
     * until BEGIN_FUNCTION_MAP, and END_FUNCTION_MAP stops reading. Inside the function map, lines
     * outside the data map go to setTranInfoDiv. Inside the data map, a line outside begin/end
     * starts a new block, and each line between begin and end adds a field to the latest block.
     */
    public boolean readQryFromFile(InputStream fisQry)
    {
        boolean bRet = true;
        try
        {
            BufferedReader buffRead = new BufferedReader(new InputStreamReader(fisQry, "euc-kr"));
            String sReadLine = "";
            boolean bFuncBeginInfo = false;
            boolean bFuncEndInfo = false;

            boolean bDataMapBegin = false;
            boolean bBlockBegin = false;
            int nBlockIndex = 0;
            int nCurrBlockIndex = 0;
            while ( (sReadLine = buffRead.readLine() ) != null )
            {
                sReadLine = sReadLine.trim();
                if (sReadLine.equals(""))
                    continue;

                if (sReadLine.equals("BEGIN_FUNCTION_MAP"))
                {
                    bFuncBeginInfo = true;
                }
                else if (sReadLine.equals("END_FUNCTION_MAP"))
                {
                    bFuncEndInfo = true;
                    break;
                }
                else if (sReadLine.equals("BEGIN_DATA_MAP"))
                {
                    bDataMapBegin = true;
                }
                else if (sReadLine.equals("END_DATA_MAP"))
                {
                    bDataMapBegin = false;
                }
                else if (sReadLine.equals("begin"))
                {
                    bBlockBegin = true;
                }
                else if (sReadLine.equals("end"))
                {
                    bBlockBegin = false;
                    // end builds the latest block's field map. A begin/end or field line before
                    // any block line calls get(0) on an empty list, which throws
                    // IndexOutOfBoundsException; only I/O exceptions are caught.
                    m_BlockInfoList.get(nCurrBlockIndex).configFieldMap();
                }
                else if (bFuncBeginInfo && bDataMapBegin && bBlockBegin)
                {
                    BlockInfo blockInfo = m_BlockInfoList.get(nCurrBlockIndex);
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.setFieldInfoDiv(sReadLine);
                    blockInfo.addFieldInfo(fieldInfo);
                }
                else if (bFuncBeginInfo && bDataMapBegin)
                {
                    BlockInfo blockInfo = new BlockInfo(this);
                    blockInfo.setBlockInfoDiv(sReadLine);
                    blockInfo.setIndex(nBlockIndex);
                    nCurrBlockIndex = nBlockIndex;
                    blockInfo.m_bAttribute = bAttribute;
                    // bRealMode here comes from a .Feed header line read earlier. In real mode, a
                    // block whose type has the bit with value 1 set gets m_bAttribute cleared,
                    // whatever bAttribute says.
                    if(bRealMode && (blockInfo.m_nBlockType & 1) != 0)
                        blockInfo.m_bAttribute = false;
                    nBlockIndex++;
                    m_BlockInfoList.add(blockInfo);
                }
                else if (bFuncBeginInfo)
                {
                    setTranInfoDiv(sReadLine);
                }
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Splits one header line on commas. Items 0 and 2 are positional: item 0 is the data mode
     * (.Feed turns real mode on, other values leave it as it was), item 1 is ignored, and item 2
     * is the transaction code. Later items are tested by substring in the order below, so each is
     * handled by the first keyword it contains; COMPRESS, ENCRYPT, BASE21 and TUXCODE are accepted
     * and ignored.
     */
    public void setTranInfoDiv(String sTranInfo)
    {
        String[] sArrTranInfo = sTranInfo.split(",");
        for (int i = 0; i < sArrTranInfo.length; i++)
        {
            if (i == 0)
            {
                m_strDataMode = sArrTranInfo[i].trim();
                if (m_strDataMode.equals(".Feed"))
                    bRealMode = true;
            }
            else if (i == 1)
            {

            }
            else if (i == 2)
            {
                sTrCode = sArrTranInfo[i].trim();
            }
            else if (sArrTranInfo[i].contains("ATTR"))
            {
                bAttribute = true;
            }
            else if (sArrTranInfo[i].contains("COMPRESS") || sArrTranInfo[i].contains("ENCRYPT"))
            {

            }
            else if (sArrTranInfo[i].contains("BLOCK"))
            {
                // BLOCK also replaces the data mode that item 0 set.
                bBlockMode = true;
                m_strDataMode = ".Block";
            }
            else if ( sArrTranInfo[i].contains("BASE21") ||
                    sArrTranInfo[i].contains("TUXCODE"))
            {

            }
            else if (sArrTranInfo[i].contains("RECLEN"))
            {
                // The value after = is trimmed and stripped of semicolons, so "RECLEN = 8;" gives
                // 8. An item without = makes sArrItems[1] throw ArrayIndexOutOfBoundsException.
                String[] sArrItems = sArrTranInfo[i].split("=");
                sArrItems[1] = sArrItems[1].trim();
                sArrItems[1] = sArrItems[1].replaceAll(";", "");

                m_nOccursLen = Integer.parseInt(sArrItems[1]);
            }
            else if (sArrTranInfo[i].contains("SERVERNO"))
            {
                String[] sArrItems = sArrTranInfo[i].split("=");
                sArrItems[1] = sArrItems[1].trim();
                sArrItems[1] = sArrItems[1].replaceAll(";", "");

                // Kept as text after the same trimming, e.g. "SERVERNO=3;" gives "3".
                m_strSvrDest = sArrItems[1];
            }
        }
    }
}
