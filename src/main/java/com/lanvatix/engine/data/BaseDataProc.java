package com.lanvatix.engine.data;

import com.lanvatix.engine.data.parser.DataParserFID;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.util.MVUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tran의 Block Data Proc와 Indexing 정보를 저장한다.<br/>
 * 또한 사용자가 입력한 Data를 Tran Proc가 가지고 있는 Block Proc에 저장한다.<br/>
 * @see MVBlockDataProc
 * @see MVDataManager
 */
public class BaseDataProc
{
	/** 서버에 전달하기 위한 Tran ID값 */
	public String m_szTranID = "";
	/** Tran Code값을 저장한다 */
	public String m_szTranCode = "";
	/** Tran Proc를 관리하고 있는 Data Manager Interface */
	protected MVDataManager m_oDataMngr;
	/** Form Manager */
	protected MVFormManager m_oFormMngr;
	/** 사용하고자 하는 Tran의 정보를 가지고 있는 Tran Info Class */
	protected TranInfo m_oTranInfo;
	/**	Block의 개수만큼 갖는 Block Proc를 관리하는 List */
	protected List<MVBlockDataProc> m_blockDPList;
	/** 입력 Block Data Proc List */
	protected List<MVBlockDataProc> m_InblockDPList;
	/** 출력 Block Data Proc List */
	protected List<MVBlockDataProc> m_OutblockDPList;
	/** Block Name을 이용해서 Block Proc를 찾기위한 Map */
	protected Map<String, MVBlockDataProc> m_blockDPMap;

	/** Tran Proc의 Index값 */
	protected int m_nTranIndex;
	/** Data Reject 여부 */
	protected boolean m_isReject = false;
	
	public BaseDataProc()
	{
		m_blockDPList = new ArrayList<MVBlockDataProc>();
		m_blockDPMap = new HashMap<String, MVBlockDataProc>();
	}
	
	public void close()
	{
		if ( m_oTranInfo != null)
		{
			m_oTranInfo = null;
		}
		if ( m_blockDPList != null )	
		{
			// Each block proc is closed before the lists and map are dropped. The in and out lists
			// hold the same objects, so they are only cleared.
			for ( int i = 0; i < m_blockDPList.size(); ++i)
				m_blockDPList.get(i).close();
			m_blockDPList.clear();
            m_blockDPList = null;
		}		
		if ( m_blockDPMap != null )
		{
			m_blockDPMap.clear();
			m_blockDPMap = null;
		}
		lastAccessMVBlockDataProc = null;
		if ( m_InblockDPList != null )
		{
			m_InblockDPList.clear();
			m_InblockDPList = null;
		}
		if ( m_OutblockDPList != null )
		{
			m_OutblockDPList.clear();
			m_OutblockDPList = null;
		}
		m_oDataMngr = null;
		m_oFormMngr = null;
	}

	/**
	 * Tran ID를 지정하고 복사할 Tran Proc의 Tran Code만 복사한다.<br/>
	 * Block Data는 복사하지 않는다.
	 * @param sTranID : 서버에 전달하기 위한 Tran ID값
	 * @param oCopyProc : 복사할 Tran Proc
	 */
	public void setCopy(String sTranID, BaseDataProc oCopyProc)
	{
		this.m_szTranID = sTranID;
		m_szTranCode = oCopyProc.m_szTranCode;
	}
	
	/**
	 * Block Proc 를 관리할 Map에 지정한다.
	 * @param name : Block Proc가 있는 Map의 저장된 Key Value
	 * @param proc : 설정에 필요한 Block Proc
	 */
	public void setMVBlockDataProcMap( String name, MVBlockDataProc proc )
	{
		m_blockDPMap.put(name, proc);
		lastAccessMVBlockDataProc = null;
	}
	
	/**
	 * 최근에 접근한 Block Proc, 같은 Block Name을 요청할 경우 Map 검색 없이 돌려준다.
	 */
	protected MVBlockDataProc lastAccessMVBlockDataProc = null;
	
	/**
	 *  Block Name으로 Block Proc를 얻어오기 위한 함수
	 * @param name : 얻어오고자 하는 Block Proc 이름
	 * @return MVBlockDataProc : 
	 * 			- 성공시 Block Proc를 실패시 Null를 돌려 준다.
	 * 			- 최근에 접근한 Block Proc와 name이 일치할때는 Map에서 얻어오지 않고 저장공간에서<br/>
	 *			얻어온다.	
	 */
	public MVBlockDataProc getMVBlockDataProcMap(String name)
	{
		try
		{
			// The last block found is cached by name, so repeated lookups skip the map. A failed
			// lookup caches null, so the next call goes to the map again.
			if ( lastAccessMVBlockDataProc != null && lastAccessMVBlockDataProc.m_szBlockName != null &&
				name != null && lastAccessMVBlockDataProc.m_szBlockName.equals(name) )
			{
				return lastAccessMVBlockDataProc;
			}
			// The lookup throws once close has set the map to null; the catch then returns null.
			lastAccessMVBlockDataProc = m_blockDPMap.get(name);
			return lastAccessMVBlockDataProc;
		}
		catch (Exception e)
		{
            e.printStackTrace();
            return null;
		}
	}

	/**
	 * 해당 Index 위치의 Block Data Proc를 돌려준다
	 * @param index : 얻어오고자 하는 Block Proc의 Index
	 * @return MVBlockDataProc : 
	 * 			- 성공 시 Block Data Proc를 실패시 Null은 돌려준다.
	 */
	public MVBlockDataProc getMVBlockDataProc(int index)
	{
		try
		{
			return m_blockDPList.get(index);
		}
		catch (Exception e)
		{
			e.printStackTrace();
            return null;
		}
	}
	/** 
	 * 전체 Block Data Proc List를 돌려준다.
	 * @return List<MVBlockDataProc> : 사용중인 Block Data Proc List
	 */
	public List<MVBlockDataProc> getMVBlockDataProcList()
	{
		return m_blockDPList;
	}
	/** 
	 * 입력 Block Data Proc List를 돌려준다.
	 * @return List<MVBlockDataProc> : 입력 형태로 사용하는 Block<br/>
	 * 								   Data Proc List
	 */
	public List<MVBlockDataProc> getInMVBlockDataProcList()
	{
		return m_InblockDPList;
	}
	/** 
	 * 출력 Block Data Proc List를 돌려준다.
	 * @return List<MVBlockDataProc> : 출력 형태로 사용하는 Block<br/>
	 * 								   Data Proc List
	 */
	public List<MVBlockDataProc> getOutMVBlockDataProcList()
	{
		return m_OutblockDPList;
	}
	
	/**
	 * Tran Info를 돌려준다.
	 * @return TranInfo :  Tran 기본 사용 정보(Tran Name, TR Block 정보, 공통 TR 관련 Data 등등)
	 *			 를 가지고 있는 Info
	 */
	public TranInfo getTranInfo()
	{
		return m_oTranInfo;
	}
	/** 
	 * 해당 Data Proc의 Index를 돌려준다.
	 * @return int : Tran Data Proc의 Index 
	 */
	public int getIndex()
	{
		return m_nTranIndex;
	}
	/**
	 * 해당 Data Proc의 Index를 지정한다.
	 * @param index : 지정 하고자 하는 Index
	 */
	public void setIndex(int index)
	{
		m_nTranIndex = index;
	}
	
	/**
	 * Block Data Proc를 생성하는 함수
	 * @return MVBlockDataProc : 생성된 Block Data Proc
	 */
	public MVBlockDataProc createBlockObject()
	{
		return new MVBlockDataProc();
	}
	
	/**
	 * Block 설정에 필요한 정보를 설정하는 함수,
	 * 각각의 BlockInfo 정보를 Block에 설정하고, 입력값, 출력값을 구분해서 설정하기 위해
	 * 이 함수를 사용한다.
	 */
	public void setBlockInfo()
	{
		// The in and out lists are created lazily. Until this method runs, updateLinkData, the
		// input builders and the clear methods have no lists to work on.
		if ( m_InblockDPList == null )
			m_InblockDPList = new ArrayList<MVBlockDataProc>();
		if ( m_OutblockDPList == null )
			m_OutblockDPList = new ArrayList<MVBlockDataProc>();

		// Block procs are built in the order of getBlockInfoList, which is the order the
		// whole-list and index lookups follow. Blocks with the same name overwrite each other in
		// the map.
		int count = m_oTranInfo.getBlockInfoList().size();
		int i = 0;
		for ( i = 0; i < count; ++i )
		{
			MVBlockDataProc blockproc = createBlockObject();
			blockproc.setBlockInfo(m_oTranInfo.getBlockInfoList().get(i));
			m_blockDPList.add(blockproc);
			m_blockDPMap.put(blockproc.getBlockName(), blockproc);
		}
		
		boolean bCheck = false;
		// Each block goes into at most one of the in and out lists, and in takes priority. A block
		// that matches neither list is kept only in the full list and the map.
		for ( i = 0; i < m_blockDPList.size(); ++i )
		{
			MVBlockDataProc blockproc = m_blockDPList.get(i);
			if ( m_oTranInfo.getInBlockList() != null )
			{
				for ( int j = 0; j < m_oTranInfo.getInBlockList().size(); ++j )
				{
					BlockInfo blockinfo = m_oTranInfo.getInBlockList().get(j);
					if ( blockproc.getBlockName().equals(blockinfo.m_szBlockName) )
					{
						m_InblockDPList.add(blockproc);
						bCheck = true;
						break;
					}
				}
			}
			if ( !bCheck )
			{
				for ( int j = 0; j < m_oTranInfo.getOutBlockList().size(); ++j )
				{
					BlockInfo blockinfo = m_oTranInfo.getOutBlockList().get(j);
					if ( blockproc.getBlockName().equals(blockinfo.m_szBlockName) )
					{
						m_OutblockDPList.add(blockproc);
						break;
					}
				}
			}
			bCheck = false;
		}
	}

	/**
     * 입력 연계 정보를 Update 해준다.<br/>
     * 보내고자 하는 Block 설정된 Link Info의 따라서 가져오는 Block Proc에서 Link Info<br/>
     * 에서 설정된 Field Indexing 값으로 가져와 Field에 설정한다.<br/>
     * 재 호출이 들어 올 경우 연계 된 정보의 값으로 Update 할지 여부를 결정한다.<br/>
	 * @param bNextData : '@'로 시작하는 default 값을 넣을지 여부,<br/>
	 *                     false이면 해당 Field를 빈 값으로 초기화한다.
	 */
	public void updateLinkData(boolean bNextData)
	{
		String strData = "";
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oMVBlockDataProc = m_InblockDPList.get(i);
			for ( int j = 0; j < oMVBlockDataProc.getLinkCount(); ++j )
			{
				MVBlockDataProc.FieldLinkInfo oLinkInfo = oMVBlockDataProc.getLinkInfo(j);
				FieldInfo oFieldInfo = oMVBlockDataProc.getBlockInfo().getFieldInfo(oLinkInfo.nFieldIndex); // 필드
				
				if ( oFieldInfo == null )
                    continue;
				if ( oLinkInfo.LinkIndex != null )
				{
					// LinkIndex holds [tran, block, field]. The linked block lookup is not
					// null-checked here, but the field lookup is.
					MVBlockDataProc LinkBlock = m_oDataMngr.getTranBlockProc(oLinkInfo.LinkIndex[0], oLinkInfo.LinkIndex[1]); // 블록
					FieldInfo linkfield = LinkBlock.getBlockInfo().getFieldInfo(oLinkInfo.LinkIndex[2]); // 필드					
					if ( linkfield == null )
                        continue;

					int nDataCount = LinkBlock.getValidCount();
					// Every valid linked record k is copied into record k of this block, so the
					// target block must be able to take that many records.
					for ( int k = 0; k < nDataCount; ++k )
					{
						strData = LinkBlock.getFieldData(linkfield, k);
						// In real mode, a flag-1 link field loses its first character before it is
						// copied. A one-character value is copied as it is.
						if (linkfield.nFieldFlag == 1 && strData.length() > 1 && m_oTranInfo.bRealMode)
						{
							strData = strData.substring(1);
						}

						oMVBlockDataProc.setFieldData(oFieldInfo, k, strData);
					}
				}
				else if ( !oLinkInfo.szDefaultValue.equals("") ) 
				{
					// Defaults starting with '@' are applied only when bNextData is true.
					// Otherwise the field is blanked so that a value from an earlier call does not
					// carry over. Plain defaults are always written into record 0.
					if ( oLinkInfo.szDefaultValue.charAt(0) == '@' )
					{
						if ( bNextData )
							oMVBlockDataProc.setFieldData(oFieldInfo, 0, oLinkInfo.szDefaultValue.substring(1));
						else
	                        oMVBlockDataProc.setFieldData(oFieldInfo, 0, ""); // 초기화 해주어야 한다.
					}
					else
						oMVBlockDataProc.setFieldData(oFieldInfo, 0, oLinkInfo.szDefaultValue);
				}
			}
		}
	}
	
	/**
	 * Tabbed Type의 입력형태 Data를 만든다.<br/>
	 * Tabbed 형태는 Tabbed 형태의 <컬럼값><TAB><컬럼값><TAB>의 반복형태이다.<br/>
	 * 이 함수에서는 입력 형태로 사용하는 Block Proc List 만큼 반복문을 돌리면서 해당<br/>
	 * Block에 필요한 정보만큼 반복해서 Tabbed형태의 값으로 생성한다.<br/>
	 * 숫자형 Data는 이 함수에서 앞의 0을 제거해서 만들어 보낸다
	 * @return byte[] : Tabbed data로 생성된 Data 
	 * 					데이터가 없을경우 Tabbed Data는 보내지 않으므로 Null값을 돌려준다.
	 */
	public byte[] getTabbedInputData() 
	{
		int nTotalTempDataSize = 0;
		int nRecCount = 0;
		
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_InblockDPList.get(i);
			nRecCount = oBlockProc.getValidCount();
			
			// The buffer is sized at the worst case for every record: the full record bytes, one
			// tab per field and one extra byte. With 3 records of size 40 and 5 fields, that is 3
			// * (40 + 5 + 1) = 138 bytes. Trimming only shrinks the output, so Offset never goes
			// past this.
			nTotalTempDataSize += nRecCount * (oBlockProc.getBlockInfo().getRecordMemSize() + 
											   oBlockProc.getBlockInfo().getFieldCount() + 1);
		}
		
		if ( nTotalTempDataSize == 0 ) return null;
		
		byte[] sendTmpData = new byte[nTotalTempDataSize];
		MVUtil.memset(sendTmpData, ' ', nTotalTempDataSize);

		//최종적으로 서버에 보낼 TAB type의 데이터
		int Offset = 0;
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_InblockDPList.get(i);
			int nDataCount = oBlockProc.getValidCount();
			for ( int k = 0; k < nDataCount; ++k )
			{ 
				for (int j = 0; j < oBlockProc.getBlockInfo().getFieldCount(); ++j )
				{
					FieldInfo fieldInfo = oBlockProc.getBlockInfo().getFieldInfo(j);
					byte[] blockData = oBlockProc.getData();
					// Fields sit at a fixed offset inside each fixed-size record; for example,
					// with a record size of 50, record 2's field at nDataPos 10 starts at byte
					// 110.
					int startPos = (oBlockProc.getBlockInfo().getRecordMemSize() * k) + fieldInfo.nDataPos;
					int startOrgPos = startPos;
					int lastPos = startPos + fieldInfo.nLength - 1;
					int n = lastPos;
					// Trailing spaces are cut from the right end. A field that is all spaces ends
					// with lastPos below startPos, so fieldLen is 0 and only the tab is written.
					while( n >= startPos  && blockData[n] == ' ')
					{
						--lastPos;
						--n;
					}
					
					if (fieldInfo.nDataType != 0)
					{
						byte sign = 0;
						if ( blockData[startPos] == '+' || blockData[startPos] == '-')
						{
							sign = blockData[startPos];
							++startPos;
							++startOrgPos;
						}
									
						// Leading zeros are skipped after the sign, but the loop stops before
						// lastPos, so the last digit is always kept.
						if ( blockData[startPos] == '0' )
						{
							n = startPos;
							while( n < lastPos && blockData[n] == '0') 
							{
								++n;
								++startPos;
							}
						}
						
						// If zero stripping reached a decimal point, step back one byte so that
						// "000.5" is sent as "0.5". The startOrgPos check, which starts after the
						// sign, stops this from stepping back onto the sign byte.
						if ( startPos > startOrgPos && blockData[startPos] == '.')
							--startPos;
						
						int fieldLen = lastPos - startPos + 1;
						if ( sign != 0 )
						{
							// The sign is written on its own and then the digits are copied after
							// it, so "-00012" is sent as "-12".
							sendTmpData[Offset] = sign;
							++Offset;
							System.arraycopy(blockData, startPos, sendTmpData, Offset, fieldLen);
						}
						else
							System.arraycopy(blockData, startPos, sendTmpData, Offset, fieldLen);
						
						Offset = (Offset + fieldLen);
					}
					else
					{
						int fieldLen = lastPos - startPos + 1;
						System.arraycopy(blockData, startPos, sendTmpData, Offset, fieldLen);
						Offset = Offset + fieldLen;
					}

					// Every field, the last one included, is followed by a tab.
					sendTmpData[Offset++] = '\t';
				}
			}
		}

		// Only the bytes that were written are copied out; the space-padded rest of the worst-case
		// buffer is dropped.
		if ( Offset > 0 )
		{
			byte[] sendData = new byte[Offset];
			System.arraycopy(sendTmpData, 0, sendData, 0, Offset);
			return sendData;
		}
		else
			return null;
	}
	
	/**
	 * 입력 형태 Type에 따라서 Data를 설정해주는 함수
	 * @return : 입력 형태 Type에 따라서 입력 데이터를 생성
	 */
	public byte[] getInputData()
	{
		String strDataMode = m_oTranInfo.m_strDataMode;
		
		// The data mode picks the wire format; any value not matched here falls back to the
		// fixed-length struct format.
		if ( strDataMode.equals(".Tab") )
			return getTabbedInputData();
		else if ( strDataMode.equals(".SFID") )
			return getStringFIDInputData();
		else if ( strDataMode.equals(".TFID") )
			return getStructFIDInputData();
		else
			return getStructInputData();
	}
	
	protected byte[] getStringFIDInputData() 
	{
		return getStringFIDInputData((byte)0, "");
	}

	/**
	 * SFID request data built by DataParserFID, with the continuation flag and key of a next
	 * request.
	 */
	protected byte[] getStringFIDInputData(byte nContFlag, String strContKey)
	{
		DataParserFID parser = new DataParserFID(this);
		parser.setContFlag(nContFlag);
		parser.setContKey(strContKey);
		parser.convData2SFID();
		return parser.getBuffer();
	}

	protected byte[] getStructFIDInputData() 
	{
		return null;
	}
	
	/**
	 * 입력 Block들의 Data로 Struct 형태의 입력 Data를 생성한다.<br/>
	 * Occurs Block은 앞에 건수를 붙인다.
	 */
	public byte[] getStructInputData()
	{
		int nTotalDataSize = 0;
		int nRecCount = 0;
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_InblockDPList.get(i);
			nRecCount = oBlockProc.getValidCount();
			// Even an empty block takes up one space-filled record, so the fixed layout keeps its
			// length.
			if (nRecCount == 0)
				nRecCount = 1;
			nTotalDataSize += nRecCount * oBlockProc.getBlockInfo().getRecordSendSize();
			// Block type bit 4 marks an occurs block, which gets a count prefix m_nOccursLen bytes
			// wide.
			if ((oBlockProc.m_oBlockInfo.m_nBlockType & 4) != 0)
			{
				nTotalDataSize += m_oTranInfo.m_nOccursLen;
			}
		}

		if ( nTotalDataSize == 0 ) return null;

		byte[] sendData = new byte[nTotalDataSize];
		MVUtil.memset(sendData, ' ', nTotalDataSize);
		int Offset = 0;
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_InblockDPList.get(i);
			nRecCount = oBlockProc.getValidCount();
			// The copy length uses the real valid count, while the buffer size used at least one
			// record. An empty block therefore copies nothing, but Offset still moves past its
			// space-filled slot.
			int nBlockDataLen = nRecCount * oBlockProc.getBlockInfo().getRecordSendSize();
			if ((oBlockProc.getBlockInfo().m_nBlockType & 4) != 0)
			{
				String occursData = null;
				if ( m_oTranInfo.m_nOccursLen > 0)
				{
					// The count is zero-padded to m_nOccursLen digits; with a width of 4, 7
					// records become "0007".
					String occursFormat = "%0" + m_oTranInfo.m_nOccursLen + "d";
					occursData = String.format(occursFormat, nRecCount);
					System.arraycopy(occursData.getBytes(), 0, sendData, Offset, occursData.length());
					Offset = (Offset + occursData.length());
				}
			}
			
			// In key-encryption mode the block writes its own bytes into sendData at Offset, in
			// place of a raw copy of its data.
			if ( !m_oTranInfo.m_isUseKeyEnc )
			{
				System.arraycopy(oBlockProc.getData(), 0, sendData, Offset, nBlockDataLen);
			}
			else
			{
				oBlockProc.getStructInputData(sendData, Offset);
			}
			Offset = Offset + Math.max(nRecCount, 1) * oBlockProc.getBlockInfo().getRecordSendSize();
		}

		return sendData;
	}
	
	/**
	 * 입력에 관련된 Block의 Data(Recrod) Clear 처리하는 함수 	
	 */
	public void clearInputData()
	{
		for ( int i = 0; i < m_InblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_InblockDPList.get(i);
			oBlockProc.clearData();
		}
	}

	/**
	 * 출력에 관련된 Block의 Data(Recrod) Clear 처리하는 함수 	
	 */
	public void clearOutputData()
	{
		for ( int i = 0; i < m_OutblockDPList.size(); ++i )
		{
			MVBlockDataProc oBlockProc = m_OutblockDPList.get(i);
			oBlockProc.clearData();
		}
	}
	
	public void setDataReject()
	{
		m_isReject = true;
	}
}
