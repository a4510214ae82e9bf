/*
 * Builds and owns the transaction and real-time data processors for one form from its XML layout,
 * then routes field reads and writes, requests and control bindings to them. setXmlInfo must run
 * first: it loads the IOLayout from TRIO_INFO, then walks TRID_INFO and creates an MVRealDataProc
 * or MVTranDataProc for each trcode the layout knows. Each processor goes into a list, where its
 * position is its index, and into a map keyed by its transaction ID. Index-based accessors use
 * list positions, name-based ones use the maps, and a lock flag holds transaction requests in a
 * queue until releaseLockedRequest.
 */
package com.lanvatix.engine.data;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.parser.TBXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the macro callback so macro expressions can turn "Tran.Block.Field" names into packed
 * indices and read numeric field values back through them.
 */
public class MVDataManager implements SmartMacro.ISmartMacroCallback
{
	protected MVFormManager m_oFormMngr;
	protected IOLayout m_oIOLayout;
	/**
	 * Transaction processors in creation order; each one's setIndex value equals its position
	 * here, and that position is the nTrIdx taken by the index-based accessors.
	 */
	protected List<MVTranDataProc> m_oTranDPList;
	/**
	 * Created lazily by setMVTranDataProcMap, so it stays null until the first transaction
	 * processor is registered; several lookups test for that null.
	 */
	protected Map<String, MVTranDataProc> m_oTranDPMap;
	/**
	 * Real-time processors in creation order; as with the transaction list, position equals the
	 * processor's index.
	 */
	protected List<MVRealDataProc> m_oRealDPList;
	/**
	 * Created lazily by setMVRealDataProcMap and null until the first real-time processor is
	 * registered.
	 */
	protected Map<String, MVRealDataProc> m_oRealDPMap;

	/**
	 * Transaction IDs asked for while m_isLock is true, each held at most once and replayed in
	 * order by releaseLockedRequest.
	 */
	protected List<String> m_oLockedTranList;
	protected boolean m_isLock = false;
	/**
	 * Passed to the transaction processor through setNoAck just before each request, so a change
	 * made by setNoAck applies from the next request on.
	 */
	private int m_NoAck = 1;

	/**
	 * Callback slots set through the matching setters at the end of the class; any of them may
	 * stay null.
	 */
	public OnReceiveTranDataListener mOnReceiveTranDataListener;
	public OnReceiveTranCompleteListener mOnReceiveTranCompleteListener;
	public OnReceiveTranErrorListener mOnReceiveTranErrorListener;
	public OnReceiveTranWarningListener mOnReceiveTranWarningListener;
	public OnRequestTimeOutListener mOnRequestTimeOutListener;
	public OnReceiveRealDataListener mOnReceiveRealDataListener;
	public OnReceiveRealCompleteListener mOnReceiveRealCompleteListener;

	/**
	 * Only the lists are created here; both maps are left null until setXmlInfo registers
	 * processors.
	 */
	public MVDataManager(MVFormManager formMngr)
	{
		m_oFormMngr = formMngr;
		m_oIOLayout = new IOLayout();
		m_oTranDPList = new ArrayList<MVTranDataProc>();

		m_oRealDPList = new ArrayList<MVRealDataProc>();

		m_oLockedTranList = new ArrayList<String>();
	}
	/**
	 * Pending requests are cleared first, while the lists still exist, then each processor is
	 * closed and every reference dropped. Lists and maps end up null, so the manager is not meant
	 * to be used after this.
	 */
	public void close()
	{
		clearAllRequest();


		if (m_oIOLayout != null)
		{
			m_oIOLayout.close();
			m_oIOLayout = null;
		}

		if (m_oTranDPList != null)
		{
			for (int i=0; i<m_oTranDPList.size(); i++)
				m_oTranDPList.get(i).close();
			m_oTranDPList.clear();
			m_oTranDPList = null;
		}

		if (m_oTranDPMap != null)
		{
			m_oTranDPMap.clear();
			m_oTranDPMap = null;
		}

		if (m_oRealDPList != null)
		{
			for (int i=0; i<m_oRealDPList.size(); i++)
				m_oRealDPList.get(i).close();
			m_oRealDPList.clear();
			m_oRealDPList = null;
		}

		if (m_oRealDPMap != null)
		{
			m_oRealDPMap.clear();
			m_oRealDPMap = null;
		}

		m_oFormMngr = null;
	}
	/**
	 * While true, RequestData queues transaction IDs instead of sending them; real-time requests
	 * are not affected.
	 */
	public void setLock(boolean bLock)
	{
		m_isLock = bLock;
	}

	/**
	 * Call setLock(false) first: if the lock is still on, each replayed ID is found already
	 * queued, nothing is sent, and the queue is then emptied.
	 */
	public void releaseLockedRequest()
	{
		for (int i=0; i<m_oLockedTranList.size(); i++)
			RequestData(m_oLockedTranList.get(i));

		// Emptied only after the loop, so the list is not changed while it is being walked.
		m_oLockedTranList.clear();
	}

	/**
	 * A repeated trcode replaces the earlier processor in the map, while the list keeps both.
	 */
	public void setMVTranDataProcMap(String szTrCode, MVTranDataProc trandataproc)
	{
		if(m_oTranDPMap == null)
			m_oTranDPMap = new HashMap<String, MVTranDataProc>();
		m_oTranDPMap.put(szTrCode, trandataproc);
	}

	/**
	 * Same lazy creation and replace-on-duplicate rule as the transaction map.
	 */
	public void setMVRealDataProcMap(String szTrCode, MVRealDataProc realdataproc)
	{
		if(m_oRealDPMap == null)
			m_oRealDPMap = new HashMap<String, MVRealDataProc>();
		m_oRealDPMap.put(szTrCode, realdataproc);
	}

	public MVFormManager getFormMngr() {
		return m_oFormMngr;
	}

	/**
	 * Factory hooks used by setXmlInfo; each new processor is built with this manager.
	 */
	public MVRealDataProc createRealDataProc()	{ return new MVRealDataProc(this); }
	public MVTranDataProc createTranDataProc()	{ return new MVTranDataProc(this); }

	/**
	 * Returns without creating processors if TRIO_INFO or TRID_INFO is absent. The layout is
	 * loaded first because each processor takes its TranInfo from it. The screen version falls
	 * back to "0" without a form manager. Once every processor exists, the real-time ones parse
	 * their macros with this manager, because getIndexFromName can only resolve names already in
	 * the maps.
	 */
	public void setXmlInfo(TBXML reader, TBXML.TBXMLElement subRoot)
	{
		//수신전문 개수 및 Index 정보 설정 해주는 곳!!!!!
		String sScrVer = "0";

		TBXML.TBXMLElement io_ele = reader.childElement("TRIO_INFO", subRoot);
		if (io_ele == null) return;

		sScrVer = (m_oFormMngr == null) ? "0" : m_oFormMngr.getScreenVer();

		m_oIOLayout.setXmlInfo(reader, io_ele, sScrVer);

		TBXML.TBXMLElement id_ele = reader.childElement("TRID_INFO", subRoot);
		if (id_ele == null) return;

		MVTranDataProc tranproc;
		TranInfo traninfo;

		TBXML.TBXMLElement subid_ele = id_ele.firstChild;
		while (subid_ele != null)
		{
			String trcode = reader.valueOfAttributeForElement("trcode", subid_ele);

			// trcodes that the layout does not define are skipped and get no processor.
			traninfo = m_oIOLayout.getTranInfoMap(trcode);
			if (traninfo == null) {
				subid_ele = subid_ele.nextSibling;
				continue;
			}
			traninfo.setScreenNo(m_oFormMngr.getScreenNo());
			if (traninfo.bRealMode) {
				MVRealDataProc realproc = createRealDataProc();
				// The index is the list size before the add, so it equals the final position; the
				// third real-time processor created gets 2.
				realproc.setIndex(m_oRealDPList.size());
				realproc.setTranInfo(traninfo);

				realproc.setBlockInfo();
				realproc.setXmlInfo(reader, subid_ele);
				realproc.InitData();

				m_oRealDPList.add(realproc);

				// Keyed by the processor's m_szTranID as set by the calls above, not by the trcode
				// attribute read from the XML.
				setMVRealDataProcMap(realproc.m_szTranID, realproc);
			}
			else {
				tranproc = createTranDataProc();
				tranproc.setIndex(m_oTranDPList.size());
				tranproc.setTranInfo(traninfo);

				tranproc.setBlockInfo();
				tranproc.setXmlInfo(reader, subid_ele);
				tranproc.InitData();

				m_oTranDPList.add(tranproc);

				setMVTranDataProcMap(tranproc.m_szTranID, tranproc);
			}

			subid_ele = subid_ele.nextSibling;
		}

		//실시간의 경우에는 Manager를 넘겨줘야하는데 위의 함수에서는 getMVRealDataProcMap 설정이 안되어 있어서
		//별도로 처리해야함.
		for (MVRealDataProc realproc : m_oRealDPList)
			realproc.parseMacro(this);
	}

	/**
	 * Resolves by position: returns "" when nTrIdx is past the end of the chosen list, the block
	 * is not found, or the field index is unknown. For example isReal=true with nTrIdx=1 reads
	 * from the second real-time processor.
	 */
	public String getFieldData(boolean isReal, int nDataIdx, int nTrIdx, int nBlockIdx, int nFieldIdx)
	{
		FieldInfo fieldinfo;
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= m_oTranDPList.size())
				return "";

			blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= m_oRealDPList.size())
				return "";

			blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		if (blockproc != null)
		{
			fieldinfo = blockproc.getBlockInfo().getFieldInfo(nFieldIdx);
			if (fieldinfo != null)
				return blockproc.getFieldData(fieldinfo, nDataIdx);
		}

		return "";
	}

	/**
	 * Same lookup path as getFieldData, with 0 in place of "" for every miss.
	 */
	public double getFieldDoubleData(boolean isReal, int nDataIdx, int nTrIdx, int nBlockIdx, int nFieldIdx)
	{
		FieldInfo fieldinfo;
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= m_oTranDPList.size())
				return 0;

			blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= m_oRealDPList.size())
				return 0;

			blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		if (blockproc != null)
		{
			fieldinfo = blockproc.getBlockInfo().getFieldInfo(nFieldIdx);
			if (fieldinfo != null)
				return blockproc.getFieldDoubleData(fieldinfo, nDataIdx);
		}
		return 0;
	}

	/**
	 * The flag is stored on the FieldInfo itself, which describes the field, rather than on one
	 * data row.
	 */
	public void setFieldDataFlagInfo(boolean isReal, int nDataIdx, int nTrIdx, int nBlockIdx, int nFieldIdx, int nFlag)
	{
		FieldInfo fieldinfo;
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= m_oTranDPList.size())
				return;

			blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= m_oRealDPList.size())
				return;

			blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		if (blockproc != null)
		{
			fieldinfo = blockproc.getBlockInfo().getFieldInfo(nFieldIdx);
			if (fieldinfo != null)
				fieldinfo.nFieldFlag = nFlag;
		}
	}


	/**
	 * Out-of-range indices or an unknown block or field make this a silent no-op.
	 */
	public void setFieldData(boolean isReal, int nDataIdx, int nTrIdx, int nBlockIdx, int nFieldIdx, String szData)
	{
		FieldInfo fieldinfo;
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= m_oTranDPList.size())
				return;

			blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= m_oRealDPList.size())
				return;

			blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}

		if (blockproc != null)
		{
			fieldinfo = blockproc.getBlockInfo().getFieldInfo(nFieldIdx);
			if (fieldinfo != null)
				blockproc.setFieldData(fieldinfo, nDataIdx, szData);
		}
	}

	/**
	 * Has no bounds or null checks: an out-of-range index or a missing block throws, the catch
	 * turns it into false, and otherwise the result of getFieldDataAndAttr is returned.
	 */
	public boolean getFieldData(boolean isReal, int nDataIdx, int nTrIdx, int nBlockIdx, int nFieldIdx, FieldData data)
	{
		try
		{
			FieldInfo fieldinfo;
			MVBlockDataProc blockproc = null;

			if(!isReal)
				blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
			else
				blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);

			fieldinfo = blockproc.getBlockInfo().getFieldInfo(nFieldIdx);

			return blockproc.getFieldDataAndAttr(fieldinfo, nDataIdx, data);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Transaction processors only; null when nTrIdx is past the end.
	 */
	public MVBlockDataProc getTranBlockProc(int nTrIdx, int nBlockIdx)
	{
		if (m_oTranDPList.size() <= nTrIdx)
			return null;

		return m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
	}

	/**
	 * Unknown transaction IDs are ignored.
	 */
	public void setCertType(int nType, String szTranID)
	{
		MVTranDataProc oTranDataProc = m_oTranDPMap.get(szTranID);
		if (oTranDataProc != null)
			oTranDataProc.m_oInfoReq.setCertify(nType);
	}

	public String getErrMsgCode(String szTranID)
	{
		MVTranDataProc oTranDataProc = m_oTranDPMap.get(szTranID);
		if (oTranDataProc != null)
			return oTranDataProc.getDataMsgCode();

		return "";
	}

	public String getErrMsgText(String szTranID)
	{
		MVTranDataProc oTranDataProc = m_oTranDPMap.get(szTranID);
		if (oTranDataProc != null)
			return oTranDataProc.getDataMsgText();

		return "";
	}

	/**
	 * Sends at once even while locked; a non-negative request ID adds one to the form manager's
	 * pending count, which onDataRelease takes back.
	 */
	public int RequestDataWithParam(String szTranID, Object param)
	{
		MVTranDataProc oMVTranDataProc = m_oTranDPMap.get(szTranID);
		if (oMVTranDataProc == null)
			return -1;

		oMVTranDataProc.setNoAck(m_NoAck);
		int nRqID = oMVTranDataProc.requestDataWithParam(param);
		if ((nRqID >= 0) && (m_oFormMngr != null))
			m_oFormMngr.setTranReqCount(m_oFormMngr.getTranReqCount() + 1);

		return nRqID;
	}

	/**
	 * Returns -1 both for an unknown ID and for a request queued under the lock, so -1 does not by
	 * itself mean failure.
	 */
	public int RequestData(String szTranID)
	{
		if (m_oTranDPMap == null)
			return -1;

		MVTranDataProc oMVTranDataProc = m_oTranDPMap.get(szTranID);
		if (oMVTranDataProc == null)
			return -1;

		oMVTranDataProc.setNoAck(m_NoAck);

		// While locked, an ID is queued only once, so repeated requests for it collapse into a
		// single replay.
		if (m_isLock)
		{
			for (int i=0; i<m_oLockedTranList.size(); i++)
			{
				if (szTranID.equals(m_oLockedTranList.get(i)))
					return -1;
			}
			m_oLockedTranList.add(szTranID);
			return -1;
		}

		// A non-negative ID means the request went out; the pending count rises here and falls in
		// onDataRelease.
		int nRqID = oMVTranDataProc.requestData();

		if ((nRqID >= 0) && (m_oFormMngr != null))
		{
			m_oFormMngr.setTranReqCount(m_oFormMngr.getTranReqCount() + 1);
		}

		return nRqID;
	}

	/**
	 * Continuation requests bypass the lock and do not change the pending count.
	 */
	@SuppressWarnings("WeakerAccess")
	public int requestNextData(String szTranID)
	{
		MVTranDataProc oMVTranDataProc = m_oTranDPMap.get(szTranID);
		if (oMVTranDataProc == null)
			return -1;

		return oMVTranDataProc.requestNextData();
	}

	/**
	 * Real-time subscriptions bypass the lock and are not counted.
	 */
	public void requestRealData(String szTranID)
	{
		MVRealDataProc oMVRealDataProc = m_oRealDPMap.get(szTranID);
		if (oMVRealDataProc == null)
			return;

		oMVRealDataProc.requestRealData();
	}

	public void cancelRealData(String szTranID)
	{
		if (m_oRealDPMap == null)
			return;

		MVRealDataProc oMVRealDataProc = m_oRealDPMap.get(szTranID);
		if (oMVRealDataProc == null)
			return;

		oMVRealDataProc.cancelRealData();
	}


	/**
	 * Both indices are range-checked; out-of-range indices or a missing block silently leave the
	 * control unbound.
	 */
	public void connectToControl(boolean isReal, int nTrIdx, int nBlockIdx, ICtlBase ctl)
	{
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= 0 && m_oTranDPList.size() > nTrIdx)
				blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= 0 && m_oRealDPList.size() > nTrIdx)
				blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}

		if (blockproc != null)
			blockproc.addConnCtl(ctl);
	}

	/**
	 * Mirror of connectToControl with the same silent handling of bad indices.
	 */
	@SuppressWarnings("WeakerAccess")
	public void disconnectToControl(boolean isReal, int nTrIdx, int nBlockIdx, ICtlBase ctl)
	{
		MVBlockDataProc blockproc = null;

		if(!isReal)
		{
			if (nTrIdx >= 0 && m_oTranDPList.size() > nTrIdx)
				blockproc = m_oTranDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}
		else
		{
			if (nTrIdx >= 0 && m_oRealDPList.size() > nTrIdx)
				blockproc = m_oRealDPList.get(nTrIdx).getMVBlockDataProc(nBlockIdx);
		}

		if (blockproc != null)
			blockproc.removeConnCtl(ctl);
	}

	/**
	 * Removes the control from every block of every processor, for callers that do not know where
	 * it was bound.
	 */
	public void disconnectToControl(ICtlBase ctl)
	{
		MVBlockDataProc blockproc = null;
		BaseDataProc trproc;

		for (int i=0; i < m_oTranDPList.size(); i++)
		{
			trproc = m_oTranDPList.get(i);
			List<MVBlockDataProc> blockList = trproc.getMVBlockDataProcList();
			for (int k=0; k < blockList.size(); k++)
			{
				blockproc = blockList.get(k);
				if (blockproc != null)
					blockproc.removeConnCtl(ctl);
			}
		}

		for (int i=0; i < m_oRealDPList.size(); i++)
		{
			trproc = m_oRealDPList.get(i);
			List<MVBlockDataProc> blockList = trproc.getMVBlockDataProcList();
			for (int k = 0; k < blockList.size(); k++)
			{
				blockproc = blockList.get(k);
				if (blockproc != null)
					blockproc.removeConnCtl(ctl);
			}
		}
	}


	public MVRealDataProc getMVRealDataProcObject(String sTrID)
	{
		return m_oRealDPMap.get(sTrID);
	}

	public MVRealDataProc getMVRealDataProcObjectAt(int nIndex)
	{
		if(m_oRealDPList.size() <= nIndex)
			return null;

		return m_oRealDPList.get(nIndex);
	}

	/**
	 * Last processor found by getBlockProc, reused when the next call asks for the same
	 * transaction ID.
	 */
	protected BaseDataProc lastAccessBaseDataProc = null;

	/**
	 * A cache hit is decided by transaction ID alone, without comparing isReal. On a miss the map
	 * result, even null, replaces the cache. Any exception is printed and yields null.
	 */
	public MVBlockDataProc getBlockProc(boolean isReal, String sTranID, String sBlockID)
	{
		try
		{
			BaseDataProc baseDataProc = null;

			if (lastAccessBaseDataProc != null && (lastAccessBaseDataProc.m_szTranID != null) && (lastAccessBaseDataProc.m_szTranID.equals(sTranID)))
				baseDataProc = lastAccessBaseDataProc;
			else
			{
				if (!isReal)
				{
					if(m_oTranDPMap != null)
						baseDataProc = m_oTranDPMap.get(sTranID);
				}
				else
				{
					if (m_oRealDPMap != null)
						baseDataProc = m_oRealDPMap.get(sTranID);
				}
			}

			lastAccessBaseDataProc = baseDataProc;

			if (lastAccessBaseDataProc == null)
				return null;

			return lastAccessBaseDataProc.getMVBlockDataProcMap(sBlockID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain map lookup with no cache; null when the map has not been created or the ID is unknown.
	 */
	public BaseDataProc getTranProc(boolean isReal, String sTranID)
	{
		BaseDataProc tranProc = null;

		if (!isReal)
		{
			tranProc = (m_oTranDPMap == null) ? null : m_oTranDPMap.get(sTranID);
		}
		else
		{
			tranProc = (m_oRealDPMap == null) ? null : m_oRealDPMap.get(sTranID);
		}

		return tranProc;
	}

	/**
	 * Clears requests on real-time processors only; the lock queue and transaction processors are
	 * left alone.
	 */
	public void clearRealRequest()
	{
		if(m_oRealDPList != null) {
			for (int i = 0; i < m_oRealDPList.size(); i++)
				m_oRealDPList.get(i).clearRequest();
		}
	}


	/**
	 * Also empties the lock queue, so IDs deferred under the lock are dropped, not sent.
	 */
	public void clearAllRequest()
	{
		m_oLockedTranList.clear();

		if(m_oTranDPList != null)
		{
			for (int i=0; i<m_oTranDPList.size(); i++)
				m_oTranDPList.get(i).clearRequest();
		}

		if(m_oRealDPList != null) {
			for (int i = 0; i < m_oRealDPList.size(); i++)
				m_oRealDPList.get(i).clearRequest();
		}
	}

	/**
	 * Clears input and output data of every processor but leaves requests and the lock queue
	 * alone.
	 */
	public void clearAllContents()
	{
		MVTranDataProc tran;
		if (m_oTranDPList != null)
		{
			for (int i=0; i<m_oTranDPList.size(); i++)
			{
				tran = m_oTranDPList.get(i);
				tran.clearInputData();
				tran.ClearOutputData(false);
			}
		}
		MVRealDataProc rtran;
		if (m_oRealDPList != null) {
			for (int i = 0; i < m_oRealDPList.size(); i++)
			{
				rtran = m_oRealDPList.get(i);
				rtran.clearInputData();
				rtran.clearOutputData();
			}
		}
	}

	// "TranID.BlockID.FieldID" -> (TrIdx(+500 if real) << 32) | (BlockIdx << 16) | FieldIdx, or
	// -1 when the name does not resolve
	public long getIndexFromName(String sName)
	{
		// Extra name parts after the third are ignored, and the real-time map is searched first,
		// so an ID in both maps resolves as real. Example: real index 2, block 1, field 5 gives
		// (502 << 32) | (1 << 16) | 5 = 2156073648133. Block and field indices must fit in 16
		// bits, and transaction indices must stay below 500, for smartMacroGetNumber to decode
		// them correctly.
		String[] arrName = sName.split("\\.");
		if (arrName.length < 3) return -1;

		boolean isReal = true;
		BaseDataProc tranProc = m_oRealDPMap.get(arrName[0]);
		if (tranProc == null)
		{
			isReal = false;
			tranProc = m_oTranDPMap.get(arrName[0]);
		}
		if (tranProc == null) return -1;
		int nTrIdx = tranProc.getIndex();

		MVBlockDataProc blockProc = tranProc.getMVBlockDataProcMap(arrName[1]);
		int nBlockIdx = blockProc.getBlockInfo().getIndex();

		FieldInfo fieldinfo = blockProc.getBlockInfo().getFieldInfo(arrName[2]);
		if (fieldinfo == null) return -1;

		long lResult = 0;
		lResult = isReal ? nTrIdx + 500 : nTrIdx;
		lResult <<= 16;
		lResult |= nBlockIdx;
		lResult <<= 16;
		lResult |= fieldinfo.nIndex;

		return lResult;
	}

	//////////////////////////////////////////////////////////////////////////////
	// IOLayout Name 지원 Function

	public String getDataValue(int isReal, String sTranID, String sBlockID, String sFieldID, int nIndex)
	{
		// Any non-zero isReal selects real-time. A missing block or field raises a DataError alert
		// through the form manager, when there is one, and returns "".
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(sFieldID);
			if (fieldinfo != null)
				return blockproc.getFieldData(fieldinfo, nIndex);

			else if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataValue : can't search for %s, %s, %s", sTranID, sBlockID, sFieldID));
		}
		else
		{
			if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataValue : can't search for %s, %s, %s", sTranID, sBlockID, sFieldID));
		}

		return "";
	}

	/**
	 * Same lookup and alerts as getDataValue, returning 0 when nothing is found.
	 */
	public int getDataAttr(int isReal, String sTranID, String sBlockID, String sFieldID, int nIndex)
	{
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(sFieldID);
			if (fieldinfo != null)
				return blockproc.getFieldAttr(fieldinfo, nIndex);

			else if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataAttr : can't search for %s, %s, %s", sTranID, sBlockID, sFieldID));
		}
		else
		{
			if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataAttr : can't search for %s, %s, %s", sTranID, sBlockID, sFieldID));
		}

		return 0;
	}

	/**
	 * Returns the block's valid row count, or 0 when the block cannot be found; no alert is
	 * raised.
	 */
	public int getDataCount(int isReal, String sTranID, String sBlockID)
	{
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
			return blockproc.getValidCount();

		return 0;
	}

	/**
	 * Uses getTranProc, so it goes through no cache and does nothing for an unknown ID.
	 */
	public void clearInputData(int isReal, String sTranID)
	{
		BaseDataProc tranproc = getTranProc((isReal == 0) ? false : true, sTranID);
		if(tranproc != null)
			tranproc.clearInputData();
	}


	public void clearOutputData(int isReal, String sTranID)
	{
		BaseDataProc tranproc = getTranProc((isReal == 0) ? false : true, sTranID);
		if(tranproc != null)
				tranproc.clearOutputData();
	}

	public void setDataValue(int isReal, String sTranID, String sBlockID, String sFieldID, int nIndex, String sData)
	{
		// A null value is stored as an empty string.
		if(sData == null)
			sData = "";

		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(sFieldID);
			if (fieldinfo != null)
				blockproc.setFieldData(fieldinfo, nIndex, sData);
		}

		return;
	}

	public void setDataAttr(int isReal, String sTranID, String sBlockID, String sFieldID, int nIndex, int nAttr)
	{
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(sFieldID);
			if (fieldinfo != null)
				blockproc.setFieldAttr(fieldinfo, nIndex, nAttr);
		}

		return;
	}

	/**
	 * Passes the attribute text to the block unchanged; misses are ignored without an alert.
	 */
	public void setDataAttrHexa(int isReal, String sTranID, String sBlockID, String sFieldID, int nIndex, String sAttrHexa)
	{
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			FieldInfo fieldinfo = blockproc.getBlockInfo().getFieldInfo(sFieldID);
			if (fieldinfo != null)
				blockproc.setFieldAttrHexa(fieldinfo, nIndex, sAttrHexa);
		}

		return;
	}

	public String getDataMsgText(String sTranID)
	{
		// The cast holds because getTranProc(false, ...) reads only the transaction map.
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if (tranproc != null)
			return tranproc.getDataMsgText();

		return "";
	}

	public String getDataMsgCode(String sTranID)
	{
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if(tranproc != null)
			return tranproc.getDataMsgCode();

		return "";
	}

	public String getDataErrorType(String sTranID)
	{
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if(tranproc != null)
			return tranproc.getDataErrorType();

		return "";
	}


	public String getDataMsgDisplay(String sTranID)
	{
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if(tranproc != null)
			return tranproc.getDataMsgDisplay();

		return "";
	}


	/**
	 * false for an unknown transaction ID.
	 */
	public boolean isMoreNextData(String sTranID)
	{
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if(tranproc == null)
			return false;

		return tranproc.m_isMoreNextData;
	}

	public void setMoreNextData(boolean isMoreNext, String sTranID)
	{
		MVTranDataProc tranproc = (MVTranDataProc)getTranProc(false, sTranID);
		if(tranproc == null)
			return;

		tranproc.m_isMoreNextData = isMoreNext;
	}

	public String getDataEnable(int isReal, String sTranID, String sBlockName, String sFieldName, int nIndex)
	{
		// Only exactly 1 selects real-time here, unlike the name-based accessors that treat any
		// non-zero value as real, so isReal=2 reads transaction data in this method.
		boolean mReal = (isReal == 1) ? true : false;

		MVBlockDataProc blockProc = getBlockProc(mReal, sTranID, sBlockName);
		if(blockProc != null)
			return blockProc.getFieldEnable(sFieldName, nIndex);

		return "";
	}

	// 데이터를 받기 위해 요청한 전문에 대해 취소
	public void setDataReject(String sTranID)
	{
		// The transaction map is tried first and the real-time map only when the ID is not found
		// there.
		BaseDataProc tranproc = getTranProc(false, sTranID);
		if(tranproc != null)
			tranproc.setDataReject();
		else
		{
			tranproc = getTranProc(true, sTranID);
			if(tranproc != null)
				tranproc.setDataReject();
		}
	}

	/**
	 * Balances the increment made when a request was sent.
	 */
	public void onDataRelease(MVTranDataProc tran)
	{
		if (m_oFormMngr != null)
			m_oFormMngr.setTranReqCount(m_oFormMngr.getTranReqCount() - 1);
	}

	public void setProcAttr(String sTranID, String sFlag)
	{
		MVTranDataProc oDataProc = m_oTranDPMap.get(sTranID);
		// sFlag must be non-empty; only the first byte of its default-charset encoding is used, so
		// "Y" passes the byte for Y.
		if(oDataProc != null)
			oDataProc.setContFlg(sFlag.getBytes()[0]);
	}

	public void setAccountInfo(String sTranID, String sAccNO)
	{
		MVTranDataProc oDataProc = m_oTranDPMap.get(sTranID);
		if(oDataProc != null)
			oDataProc.getTranInfo().setAccNo(sAccNO);
	}

	public String getDataValueAllIdx(int isReal, String sTranID, String sBlockName, String sFieldName)
	{
		// As in getDataEnable, only exactly 1 selects real-time.
		boolean mReal=(isReal == 1)?true:false;

		MVBlockDataProc blockProc = getBlockProc(mReal, sTranID, sBlockName);

		if(blockProc != null)
			return blockProc.getDataValueAllIdxFromName(mReal, sFieldName);
		return "";
	}

	public void setNoAck(int nNoAck) 	{ m_NoAck = nNoAck; 	}

	public void setOnReceiveTranDataListener(OnReceiveTranDataListener l)  	{ mOnReceiveTranDataListener = l; }
	public void setOnReceiveTranCompleteListener(OnReceiveTranCompleteListener l) { mOnReceiveTranCompleteListener = l; }
	public void setOnReceiveTranErrorListener(OnReceiveTranErrorListener l) { mOnReceiveTranErrorListener = l; }
	public void setOnReceiveTranWarningListener(OnReceiveTranWarningListener l) { mOnReceiveTranWarningListener = l; }
	public void setOnRequestTimeOutListener(OnRequestTimeOutListener l) { mOnRequestTimeOutListener = l; }
	public void setOnReceiveRealDataListener(OnReceiveRealDataListener l)	{ mOnReceiveRealDataListener = l;	}
	public void setOnReceiveRealCompleteListener(OnReceiveRealCompleteListener l) { mOnReceiveRealCompleteListener = l; }

	@Override
	public long smartMacroParseNumber(String name)
	{
		return getIndexFromName(name);
	}

	@Override
	public int smartMacroParseString(String name)
	{
		// No string names resolve; -1 is returned for every name.
		return -1;
	}

	@Override
	public double smartMacroGetNumber(long index)
	{
		try
		{
			// Reverses getIndexFromName: for 2156073648133 the low 16 bits give field 5, the next
			// 16 give block 1, and the rest gives 502.
			int nFieldIndex = (int)(index & 0xFFFF);
			index >>= 16;
			int nBlockIndex = (int)(index & 0xFFFF);
			index >>= 16;
			int nTrIndex = (int)index;

			// An index of 500 or more marks real-time, so 502 becomes real processor 2.
			boolean isReal = (nTrIndex >= 500) ? true : false;
			if (isReal) nTrIndex -= 500;

			// Always reads data row 0; an empty value gives 0, and a non-numeric one makes
			// parseDouble throw, which the catch also turns into 0.
			String sRet = getFieldData(isReal, 0, nTrIndex, nBlockIndex, nFieldIndex);
			if (sRet.equals("")) return 0;

			return Double.parseDouble(sRet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public String smartMacroGetString(int index)
	{
		// No string values are supplied to macros.
		return null;
	}

	public Object getUserParam(String szTranID)
	{
		// null for an unknown transaction ID.
		MVTranDataProc oMVTranDataProc = m_oTranDPMap.get(szTranID);
		if (oMVTranDataProc == null)
			return null;

		return oMVTranDataProc.getUserParam();
	}

	// Block 전체 Data를 가져온다
	public String getBlockData(int isReal, String sTranID, String sBlockID)
	{
		// Returns the block's whole data when the block and its BlockInfo exist; otherwise it
		// raises the same kind of DataError alert as the field accessors and returns "".
		MVBlockDataProc blockproc = getBlockProc((isReal == 0) ? false : true, sTranID, sBlockID);
		if(blockproc != null)
		{
			BlockInfo blockinfo = blockproc.getBlockInfo();
			if (blockinfo != null)
				return blockproc.getBlockData();

			else if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataValue : can't search for %s, %s", sTranID, sBlockID));
		}
		else
		{
			if(m_oFormMngr != null)
				m_oFormMngr.showAlert("DataError", String.format("getDataValue : can't search for %s, %s", sTranID, sBlockID));
		}

		return "";
	}

	/////////////////////////////////////////////

	public interface OnReceiveTranDataListener {
		void onReceiveTranData(String szData, int nRqID);
	}

	public interface OnReceiveTranCompleteListener {
		void onReceiveTranComplete(String szTranID, int nRqID);
	}

	public interface OnReceiveTranErrorListener {
		void onReceiveTranError(String szMsgCode, int nRqID);
	}

	public interface OnReceiveTranWarningListener {
		void onReceiveTranWarning(String szMsgCode, int nRqID);
	}

	public interface OnRequestTimeOutListener {
		void onRequestTimeOut(String szTranID, int nRqID);
	}

	public interface OnReceiveRealDataListener {
		void onReceiveRealData(String szData);
	}

	public interface OnReceiveRealCompleteListener {
		void onReceiveRealComplete(String szTranID);
	}

}
