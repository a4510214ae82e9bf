/*
 * Subscribes and unsubscribes real-time data for one transaction and passes arriving records on to
 * connected controls. requestRealData packs keys from the first input block into m_oInfoReq, hands
 * it to netRequestReal and keeps each key string in m_RegKeyList. cancelRealData rebuilds the key
 * bytes from that list and hands them to netReleaseReal. onDataReceived writes records into the
 * output blocks and joins the form manager's timer; the next onTimer sends each non-empty output
 * block to its controls and leaves the timer. The net* hooks are empty in this class, and InitData
 * must set m_nKeyLength before keys are split or rebuilt.
 */
package com.lanvatix.engine.data;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.baseintrf.IRealDataLink;
import com.lanvatix.engine.baseintrf.ITimerProc;
import com.lanvatix.engine.net.data.RequestRealData;
import com.lanvatix.engine.net.data.RequestRealInfo;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.UpdateDataInfo;
import com.lanvatix.engine.util.MVUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class MVRealDataProc extends BaseDataProc implements IRealDataLink, ITimerProc
{
	/**
	 * True while this object is in the form manager's timer list; registerTimer and deleteTimer
	 * check and flip it, so the object is added at most once.
	 */
	protected boolean m_bRegTimer;
	/**
	 * One request object serves both registration and release; each call overwrites its key list
	 * data before handing it to a net* hook.
	 */
	public RequestRealInfo m_oInfoReq;
	public static final int REAL_COUNT_MAX = 1;
	protected long m_lCurrTime;

	/**
	 * Keys sent by requestRealData, one string each, or a single empty string when keys have no
	 * length. It is null until the first request; cancelRealData releases it and empties it.
	 */
	protected ArrayList<String> m_RegKeyList;
	/**
	 * Byte length of one key: the record field size of the first input block, or 0 when there is
	 * no input block.
	 */
	protected int 	m_nKeyLength;

	public MVRealDataProc(MVDataManager dataMngr)
	{
		super();
		m_bRegTimer =  false;
		m_lCurrTime = 0;
		m_oDataMngr = dataMngr;
		m_oFormMngr = dataMngr.getFormMngr();

		makeRequestInfo();
	}

	@Override
	public void close()
	{
		// Runs before super.close and before the fields are nulled, because the release needs
		// m_RegKeyList and m_oInfoReq.
		cancelRealData();
		super.close();

		if(m_RegKeyList != null) {
			m_RegKeyList.clear();
			m_RegKeyList = null;
		}

		if(m_oInfoReq != null) {
			m_oInfoReq.close();
			m_oInfoReq = null;
		}
	}

	public void netClearRealRequest()
	{
	}

	public void clearRequest()
	{
		cancelRealData();
		netClearRealRequest();
	}


	public void makeRequestInfo()
	{
		m_oInfoReq = new RequestRealInfo();
		m_oInfoReq.setRealDataLink(this);
	}

	public void setTranInfo(TranInfo traninfo)
	{
		m_oTranInfo = traninfo;
		m_oInfoReq.setBcCode(m_oTranInfo.sTrCode);
	}

	public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem)
	{
		for(TBXML.TBXMLAttribute attr = elem.firstAttribute; attr != null; attr = attr.next) {
			if(reader.isAttributeName(attr, "tranid")) {
				m_szTranID = reader.attributeValue(attr);
			}
			else if(reader.isAttributeName(attr, "trcode")) {
				m_szTranCode = reader.attributeValue(attr);
			}
		}

		for(TBXML.TBXMLElement subElem = elem.firstChild; subElem != null; subElem = subElem.nextSibling) {
			// Each child is matched to a block processor by its name attribute; a child that names
			// no known block is ignored.
			MVBlockDataProc blockdataproc = m_blockDPMap.get(reader.valueOfAttributeForElement("name", subElem));
			if(blockdataproc != null) {
				blockdataproc.setXmlInfo(reader, subElem);
			}
		}
	}

	public void setRealDataInfo(String sTranID, String sTrCode)
	{
		m_szTranID = sTranID;
		m_szTranCode = sTrCode;
	}

	public void setCopy(String sTranID, MVRealDataProc oCopyProc)
	{
		m_szTranID = sTranID;
		m_szTranCode = oCopyProc.m_szTranCode;
	}

	public void InitData()
	{
		// Example: a first input block with record field size 8 gives m_nKeyLength 8, so each key
		// takes 8 bytes of the key list data.
		if(m_InblockDPList.size() == 0)
			m_nKeyLength = 0;
		else
			m_nKeyLength = m_InblockDPList.get(0).getBlockInfo().getRecordFieldSize();

		m_oInfoReq.setKeyLength(m_nKeyLength);
	}

	public void netRequestReal(RequestRealInfo realInfo)
	{
	}

	public void requestRealData()
	{
		updateLinkData(false);
		int nKeyCount = 0;

		if(m_oFormMngr != null)
			m_oFormMngr.fireEvent("DATAMANAGER", "OnSendRealBefore", "S", String.format("<<%s>>", m_szTranID));

		// With no input block, or a first input block without fields, one keyless request is made;
		// otherwise there is one key per valid record, and a valid count of 0 sends nothing.
		if(m_InblockDPList.size() > 0)
		{
			BlockInfo blockInfo = m_InblockDPList.get(0).getBlockInfo();
			if(blockInfo == null || blockInfo.getFieldCount() <= 0)
				nKeyCount = 1;
			else
			{
				MVBlockDataProc oBlockProc = m_InblockDPList.get(0);
				nKeyCount = oBlockProc.getValidCount();
			} 
		}
		else
			nKeyCount = 1;

		if (nKeyCount == 0)
			return;

		byte[] keydata = getInputData();

		m_oInfoReq.setKeyListData(keydata);
		netRequestReal(m_oInfoReq);

		// Keys are appended, so a second request with no cancel in between keeps the earlier keys
		// as well.
		if(m_RegKeyList == null)
			m_RegKeyList = new ArrayList<String>();

		if(m_nKeyLength == 0)
			m_RegKeyList.add("");
		else {
			try {
				int nStartPos = 0;
				// Key data is cut into fixed slices: with length 6 and 3 keys, bytes 0-5, 6-11 and
				// 12-17 become three strings. If the data is shorter, the exception ends the loop
				// and the keys already added stay.
				for(int i=0; i<nKeyCount; ++i)
				{
					String s = new String(keydata, nStartPos, m_nKeyLength, "EUC-KR");
					m_RegKeyList.add(s);
					nStartPos += m_nKeyLength;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void netReleaseReal(RequestRealInfo realInfo)
	{
	}

	public void cancelRealData()
	{
		// Null means nothing was requested yet or the object is closed, and then data and timer
		// are left as they are.
		if(m_RegKeyList == null)
			return;

		clearInputData();
		clearOutputData();
		deleteTimer();

		int nKeyCount = m_RegKeyList.size();
		if(nKeyCount == 0)
			return;

		byte[] keydata;
		if(m_nKeyLength > 0)
		{
			// Slots start as spaces (byte 32), so shorter keys end up space padded: length 6 with
			// keys AB and CDEF gives AB plus four spaces, then CDEF plus two spaces.
			int nDataSize = m_nKeyLength*nKeyCount;
			keydata = new byte[nDataSize];
			MVUtil.memset(keydata, 32, nDataSize);

			int nOffset = 0;
			for(int i=0; i<nKeyCount; ++i)
			{
				String sKeyData = m_RegKeyList.get(i);
				// Encoded back as EUC-KR, the way the keys were decoded, so the same bytes go out.
				byte[] keyBytes = sKeyData.getBytes(Charset.forName("EUC-KR"));
				System.arraycopy(keyBytes, 0,keydata,nOffset,keyBytes.length);
				nOffset += m_nKeyLength;
			}
			m_oInfoReq.setKeyListData(keydata);
		}
		else
		{
			keydata = null;
			m_oInfoReq.setKeyListData(keydata);
		}

		netReleaseReal(m_oInfoReq);
		// Emptying the list makes a repeated cancel stop at the count check, so no second release
		// is sent.
		m_RegKeyList.clear();
	}

	/**
	 * Puts the record in front of each output block, computes its REALAP fields and attribute
	 * functions, tells the form and the listener, and lets the timer push the blocks to controls.
	 */
	@Override
	public void onDataReceived(RequestRealData infoData)
	{
		for(MVBlockDataProc blockproc : m_OutblockDPList) {
			// Blocks that reject the record are skipped. A non-empty link expression writes the
			// macro result into row 0, which needs parseMacro to have run first.
			if(!blockproc.insertRealData(infoData.getData(), 0, infoData.getDataLength()))
				continue;
			for(int i=0; i<blockproc.getRealLinkCount(); ++i) {
				MVBlockDataProc.RealAPLinkInfo info = blockproc.getRealLinkInfo(i);
				FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(info.nFieldIndex);
				if(fieldinfo == null)
					continue;
				if(info.sExpression.length() > 0)
					blockproc.setFieldData(fieldinfo, 0, info.m_oSmartMacro.calc());
				if(info.bRealAttr) {
					fieldinfo.mRealAttrInfo = new FieldInfo.RealAttrInfo();
					fieldinfo.mRealAttrInfo.nFuncIndex = info.nFuncIndex;
					// Parameters are comma-separated integers, e.g. "3, 10" gives {3, 10}; a
					// non-numeric item makes parseInt throw out of this method.
					String[] params = info.sFuncParam.split(",");
					fieldinfo.mRealAttrInfo.nParams = new int[params.length];
					for(int k=0; k<params.length; ++k)
						fieldinfo.mRealAttrInfo.nParams[k] = Integer.parseInt(params[k].trim());
					blockproc.setFieldAttr(fieldinfo, 0, blockproc.getRealFieldAttr(fieldinfo, 0));
				}
			}
		}

		if(m_oFormMngr != null)
			m_oFormMngr.onReceiveRealData(m_szTranID);

		if(m_oDataMngr.mOnReceiveRealDataListener != null)
			m_oDataMngr.mOnReceiveRealDataListener.onReceiveRealData(m_szTranID);

		// Controls are updated later from onTimer, so records that arrive before the tick share
		// one update.
		registerTimer();
	}

	public void sendDataToForm(MVBlockDataProc BlockDP)
	{
		UpdateDataInfo updateInfo = new UpdateDataInfo();
		// Real-time records are output data; updateRealData tells the controls they are real-time.
		updateInfo.nType = UpdateDataInfo.OUTPUT;
		updateInfo.nTranIndex = getIndex();
		// Index, size and count fall back to 0 for a null block. bOccurs is true when the block
		// type has the bit with value 4 set.
		updateInfo.nBlockIndex = BlockDP != null ? BlockDP.getBlockInfo().getIndex() : 0;
		updateInfo.nBlockSize = BlockDP != null ? BlockDP.getBlockInfo().getRecordMemSize() : 0;
		updateInfo.nCount = BlockDP != null ? BlockDP.getValidCount() : 0;
		updateInfo.bAttribute = m_oTranInfo.bAttribute;
		updateInfo.bOccurs = BlockDP != null ? (BlockDP.getBlockInfo().m_nBlockType & 4) != 0 : false;

		ArrayList<ICtlBase> arrCtl = BlockDP.getConnCtlList();
		for(int i=0; i<arrCtl.size(); ++i)
		{
			ICtlBase connCtl = arrCtl.get(i);
			connCtl.updateRealData(updateInfo);
		}

		if(m_oFormMngr != null)
			m_oFormMngr.onReceiveRealComplete(m_szTranID);

		if(m_oDataMngr.mOnReceiveRealCompleteListener != null)
			m_oDataMngr.mOnReceiveRealCompleteListener.onReceiveRealComplete(m_szTranID);
	}

	public void registerTimer()
	{
		if(m_bRegTimer == false) {
			m_oDataMngr.getFormMngr().addTimerProc(this);
			m_bRegTimer = true;
		}
	}

	public void deleteTimer()
	{
		if(m_bRegTimer == true) {
			m_oDataMngr.getFormMngr().removeTimerProc(this);
			m_bRegTimer = false;
		}
	}

	@Override
	public void onTimer()
	{
		// Blocks with a valid count of 0 are skipped. The timer is removed after a single pass,
		// and the next onDataReceived registers it again.
		for(int i=0; i<m_OutblockDPList.size(); ++i) {
			if(m_OutblockDPList.get(i).getValidCount() != 0) {
				sendDataToForm(m_OutblockDPList.get(i));
				m_OutblockDPList.get(i).initRealBufferIndex();
			}
		}
		deleteTimer();
	}

	public void parseMacro(SmartMacro.ISmartMacroCallback callback)
	{
		for(MVBlockDataProc blockdataproc : m_OutblockDPList) {

			// Blocks without a link list are skipped. The callback is set before parse so that
			// lookups made during parsing reach it.
			if(blockdataproc.m_RealAPLinkInfoList == null) continue;

			for(MVBlockDataProc.RealAPLinkInfo info : blockdataproc.m_RealAPLinkInfoList) {
				info.m_oSmartMacro.setCallback(callback);
				info.m_oSmartMacro.parse(info.sExpression);
			}
		}
	}
}
