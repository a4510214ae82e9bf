package com.lanvatix.engine.data;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.baseintrf.ITranDataLink;
import com.lanvatix.engine.data.parser.DataParserFID;
import com.lanvatix.engine.net.data.MessageDataInfo;
import com.lanvatix.engine.net.data.RequestTranData;
import com.lanvatix.engine.net.data.RequestTranInfo;
import com.lanvatix.engine.net.packet.header.PacketHeader;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.UpdateDataInfo;
import com.lanvatix.engine.util.MVUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MVTranDataProc extends BaseDataProc implements ITranDataLink {
	public static final byte NORMAL_FLAG = 0x00;
	public static final byte ERROR_FLAG = 0x01;
	public static final byte CLEAR_FLAG = 0x02;
    public static final boolean USE_OCCURS_SIZE = true;
    public static final int OCCURS_PK_SIZE = 4;
    public static final boolean USE_PROCESS_MSG = true;
    public static final boolean USE_PROCESS_RELEASE = true;
    public static final boolean USE_NEXTFLAG_IN_HEADER = true;
	 
	 
	public String m_sErrorType = "";
	public String m_sMsgDisplay = "";
	public String m_sMsgCode = "";
	public String m_sMsgText = "";
    public String  m_szConnbclist = "";
	public boolean m_bUseAttribute = true;	
	/**
	 * Data 요청 정보
	 */
	public RequestTranInfo m_oInfoReq;
		
	public int[] m_NextFlagField = null;	
	public boolean m_isMoreNextData = false;		
	public boolean m_isNextRequest = false;
	public int m_nRQID = -1;
	public String  m_strContKey = "";
	public byte m_ucContFlag = 0x00;
	public boolean m_bSignConvert = false;
	
	/**
	 * 트랜잭션의 요청 State의 RefCount
	 * 0에서 + 되고 결과가 왔을때 또는 2회이상 리퀘스트인 경우 결과가 완료 될때 -된다. 
	 * UI 환경에서 요청을 진행할때 wait cursor 를 보여주기 위해 사용된다.
	 */
	public int m_nRequestCount = 0;
	boolean m_bAcctCheck = false;
	byte m_ucAppPos = '1';
	String m_sSvcGroupID = "A";
	boolean m_bDifConvFile = false;
	boolean m_clearform = false;	
	byte m_ucParseType = '0';
	 
	/**
	 * request 요청 시 보낼 스테이트 값들	\n
	 */	
	int m_NoAck=1;		
	
	/**
	 * 트랜잭션 페킷 타입	 
	 */
	public String m_ucTranType = "";	
	/**
	 * 웹서비스 HTTP 페킷 타입	 
	 */
	public String m_ucWebType = "";
	/**
	 * HTTP JSON 전용	 
	 */
	public static final String TT_HTTP_JSON = "10";
	/**
	 * HTTP WAS 전용	 
	 */
	public static final String TT_HTTP_WAS = "11";
	/**
	 * 트랜잭션 요청시 필요한 헤더 타입
	 */
	protected byte m_ucHeaderType;
	
	protected String[] m_arrConnbclist = null;
	protected ArrayList<MVRealDataProc> m_arrConnRDlist = null;
	
	public long m_lReqTime;
	
	/**
	 * 차수 데이터 처리 할 때 사용됨	 
	 */
	byte m_szContYn = '0';
	
	/**
	 * 생성자	 
	 * @param oDataMngr : 부모 데이터 매니저
	 */
	public MVTranDataProc(MVDataManager oDataMngr) {
		super();
		m_oDataMngr = oDataMngr;
	    m_oFormMngr = oDataMngr.getFormMngr();
	
	    makeRequestInfo();
	}
	
	/**
	 * 데이터 프로세서 개체 해제 	 
	 */
	@Override
	public void close() {
		super.close();
		
		m_arrConnbclist = null;
		
		if( m_oInfoReq != null ) {
			m_oInfoReq.close();
			m_oInfoReq = null;
		}
		
		if( m_arrConnRDlist != null ) {
			m_arrConnRDlist.clear();
			m_arrConnRDlist = null;
		}		
	}
	
	/**
	 * 오버라이딩하여 타트랜잭션 요청 초기화 부분 함수 정의 	 
	 */
	public void netClearTranRequest() { }
	
	/**
	 * 트랜잭션 요청 초기화 함수 	 
	 */
	public void clearRequest() {
		netClearTranRequest();
		
		if( m_nRequestCount > 0 ) {
			// The count is copied first because removeRequestRef decrements m_nRequestCount while
			// the loop runs.
			int nCount = m_nRequestCount;
			for( int i = 0; i < nCount; i++) {
				removeRequestRef();
			}
		}
	}
	
	/**
	 * RequestInfo(RequestTranInfo) 객체 생성 	 
	 */
	public void makeRequestInfo() {
		m_oInfoReq = new RequestTranInfo();
		m_oInfoReq.setTranDataLink(this);
	}
	
	/**
	 * 트랜잭션 요청시 필요한 헤더 타입 설정	 
	 * @param uc : 헤더타입
	 */
	public void setHeaderType(byte uc) {
		m_ucHeaderType = uc;
	}
	
	/**
	 * 트랜잭션 요청시 필요한 헤더 타입 리턴	 
	 * @return : <b>byte</b> 트랜잭션에서 설정한 헤더 타입 리턴
	 */
	public byte getHeaderType() {
		return m_ucHeaderType;
	}
	/**
	 * 트랜잭션 타입 설정	 
	 * @param traninfo : 트랜잭션 정보
	 */
	public void setTranInfo(TranInfo traninfo) {
		m_oTranInfo = traninfo;
		m_oInfoReq.setTrCode(m_oTranInfo.sTrCode);
		m_oInfoReq.setDataHeaderType((byte)m_oTranInfo.nDataHeaderType);
		m_oInfoReq.setKeyEncCount(m_oTranInfo.getKeyEncCount());
		m_oInfoReq.setKeyEncValue(m_oTranInfo.getKeyEncValue());
		m_oInfoReq.setAccNo(m_oTranInfo.getAccNo());
		m_oInfoReq.setNoAck( m_NoAck );
		m_oInfoReq.setServerDest(m_oTranInfo.m_strSvrDest);
		m_oInfoReq.setScreenNo(m_oTranInfo.getScreenNo());
	}
	
	/**
	 * XML 구문으로 부터 트랜잭션에 대한 정보 설정 	 
	 * @param reader : XML text 파서
	 * @param elem : 트랜잭션 애러멘트
	 */
	public void setXmlInfo(TBXML reader, TBXML.TBXMLElement elem) {
		
		String sNextFlagField = null;
		TBXML.TBXMLAttribute attr;
		for( attr = elem.firstAttribute; attr != null; attr = attr.next) {
		
			//잘 사용되는 것 우선 처리..
			if( reader.isAttributeName(attr, "tranid") ) {
				m_szTranID = reader.attributeValue(attr);		
				m_oDataMngr.setMVTranDataProcMap(m_szTranID, this);
			}
			else if( reader.isAttributeName(attr, "trcode") ) {
				m_szTranCode = reader.attributeValue(attr);
			}
			else if( reader.isAttributeName(attr, "useattr") ) {
				m_bUseAttribute = reader.attributeBoolValue(attr);
			}
			else if( reader.isAttributeName(attr, "headtype") ) {
				m_oInfoReq.setDataHeaderType(reader.attributeByteValue(attr));
			}
			else if( reader.isAttributeName(attr, "connbclist") ) {
                String s = reader.attributeValue(attr);
                m_arrConnbclist = s.split(",");
			}			
			else if( reader.isAttributeName(attr, "compress") ) {
				m_oInfoReq.setCompress(reader.attributeBoolValue(attr));
			}
			else if( reader.isAttributeName(attr, "encryption") ) {
				m_oInfoReq.setEncrypt(reader.attributeBoolValue(attr));
				m_oInfoReq.setIsKeyEncode(reader.attributeBoolValue(attr));
			}
			else if( reader.isAttributeName(attr, "digitalsign") ) {
				m_oInfoReq.setCertify(reader.attributeIntValue(attr));
			}
			else if( reader.isAttributeName(attr, "trantype") ) {
				m_ucTranType = reader.attributeValue(attr);
			}
			else if( reader.isAttributeName(attr, "websvctype") ) {
				m_ucWebType = reader.attributeValue(attr);
			}
			else if( reader.isAttributeName(attr, "acctcheck") ) {
				m_bAcctCheck = reader.attributeBoolValue(attr);
				m_oInfoReq.setAcctCheck(m_bAcctCheck);
			}
			else if( reader.isAttributeName(attr, "apppos") ) {
				m_ucAppPos = reader.attributeByteValue(attr);
				m_oInfoReq.setApPos(m_ucAppPos);
			}
			else if( reader.isAttributeName(attr, "svcgroupid") ) {
				m_sSvcGroupID = reader.attributeValue(attr);
				// Only the first byte of the group id is sent, in the platform default charset; an
				// empty value throws here.
				m_oInfoReq.setSvcGrp(m_sSvcGroupID.getBytes()[0]);
			}
			else if( reader.isAttributeName(attr, "difconvfile") ) {
				m_bDifConvFile = reader.attributeBoolValue(attr);
			}
			else if( reader.isAttributeName(attr, "parsetype") ) {
				m_ucParseType = reader.attributeByteValue(attr);
			}
			else if( reader.isAttributeName(attr, "clearform") ) {
				m_clearform = reader.attributeBoolValue(attr);
			}
			else if( reader.isAttributeName(attr, "datareverse") ) {
				m_oInfoReq.setDataReverse(reader.attributeBoolValue(attr));
			}
			else if( reader.isAttributeName(attr, "trkind")) {
				m_oInfoReq.setTrKind(reader.attributeIntValue(attr));
			}
			else if( reader.isAttributeName(attr, "nodispmsg")) {
				m_oInfoReq.setNoDispMsg(reader.attributeBoolValue(attr));
			}
			else if(reader.isAttributeName(attr, "timeout")){
				
				Integer timeoutSecond = 0;
				try{
					// Timeout is given in seconds; setTimeOutInterval stores it in milliseconds, so
					// "15" gives 15000, and unparsable text falls back to 20 seconds.
					timeoutSecond = Integer.parseInt(reader.attributeValue(attr)); 
				} catch (Exception e) {
					e.printStackTrace();
					timeoutSecond = 20;
				}
				m_oInfoReq.setTimeOutInterval(timeoutSecond);
			}
			else if (reader.isAttributeName(attr, "signconvert")) {
				String signconv = reader.attributeValue(attr);
				if (signconv.equals("1")) {
					m_bSignConvert = true;
				}
			}
			else if( reader.isAttributeName(attr, "nextfield")  ) {
				sNextFlagField = reader.attributeValue(attr);
			}
		}
		
		
		// Child elements are matched to blocks by their name attribute; names with no block are
		// skipped.
		for( TBXML.TBXMLElement subElem = elem.firstChild; subElem != null; subElem = subElem.nextSibling) {			
			MVBlockDataProc blockdataproc = m_blockDPMap.get(reader.valueOfAttributeForElement("name", subElem));			
			if( blockdataproc != null ) {
				blockdataproc.setXmlInfo(reader, subElem);
			}			
		}
		
		if( sNextFlagField != null ) {
			String[] temp = sNextFlagField.split(",");			
			// nextfield is kept only when it has exactly three comma-separated integers; otherwise
			// m_NextFlagField stays null.
			if( temp.length == 3) {
				m_NextFlagField = new int[3];
				m_NextFlagField[0] = Integer.parseInt(temp[0]);
				m_NextFlagField[1] = Integer.parseInt(temp[1]);
				m_NextFlagField[2] = Integer.parseInt(temp[2]);
			}
		}
	}
	
	/**
	 * 트랜잭션 정보 설정	 
	 * @param isCompress : 압축 유무
	 * @param isEncrypt : 암호화 유무
	 * @param nSign : 싸인 유무
	 */
	public void setTranDataInfo(boolean isCompress, boolean isEncrypt, int nSign) {
		m_oInfoReq.setCompress(isCompress);
		m_oInfoReq.setEncrypt(isEncrypt);
		m_oInfoReq.setCertify(nSign);
		m_oInfoReq.setNoAck( m_NoAck );
	}
	
	/**
	 * 트랜잭션 복사	 
	 * @param sTranID : 복사할 트랜잭션 아이디
	 * @param oCopyProc : 복사할 트랜잭션 정보
	 */
	public void setCopy(String sTranID, MVTranDataProc oCopyProc) {
		m_szTranID = sTranID;
		m_szTranCode = oCopyProc.m_szTranCode;
		m_ucTranType = oCopyProc.m_ucTranType;
		m_bAcctCheck = oCopyProc.m_bAcctCheck;
		m_ucAppPos = oCopyProc.m_ucAppPos;
		m_sSvcGroupID = oCopyProc.m_sSvcGroupID;
		m_bDifConvFile = oCopyProc.m_bDifConvFile;
		m_ucParseType = oCopyProc.m_ucParseType;		
		m_oInfoReq.setPacketFlag(oCopyProc.m_oInfoReq.getPacketFlag());
		m_oInfoReq.setTrFlag(oCopyProc.m_oInfoReq.getTrFlag());
		m_oInfoReq.setAcctCheck(oCopyProc.m_bAcctCheck);
		m_oInfoReq.setApPos(oCopyProc.m_ucAppPos);
		m_oInfoReq.setSvcGrp(oCopyProc.m_sSvcGroupID.getBytes()[0]);
		m_oInfoReq.setTrCode(oCopyProc.m_oInfoReq.getTrCode());
		m_oInfoReq.setNoAck( m_NoAck );
	}
	
	/**
	 * 사용된 부모 블록의 모든 데이터 초기화 	 
	 */
	public void InitData() {
		clearInputData();
		ClearOutputData();
	}	
	/**
	 * Input 블록 데이터 및 메모리 초기화 	 
	 */
	@Override
	public void clearInputData() {
		int nCount = m_InblockDPList.size();
		for( int i = 0; i < nCount; i++) {
			MVBlockDataProc oMVBlockDataProc = m_InblockDPList.get(i); 
			oMVBlockDataProc.clearData();
			oMVBlockDataProc.DefaultMemory();
		}		
	}
	/**
	 * Output(out) 블록 데이터 및 메모리 초기화 	 
	 */
	public void ClearOutputData() {
		int nCount = m_OutblockDPList.size();
		for( int i = 0; i < nCount; i++) {
			MVBlockDataProc oMVBlockDataProc = m_OutblockDPList.get(i);
			oMVBlockDataProc.clearData(); 	
			oMVBlockDataProc.setReceived(false);
		}
	}
	
	/**
	 * 오버라이딩하여 트랜잭션 요청 데이터 요청 정의 	 
	 */
	public int netRequestData(RequestTranInfo oInfoTRReq) {		
		return -1;		
	}	
	/**
	 * Object를 파라미터로 줄 경우 RequestTranInfo 안에 설정 하도록 함	 
	 * @param param : 사용자 폼에서 파라미터로 넘기고 싶은 Object
	 * @return : 데이터 요청 결과 리턴	<br>
	 */
	public int requestDataWithParam(final Object param) {
		m_oInfoReq.setUserParam(param);
		return this.requestData();
	}
	/**
	 * 데이터 요청
	 * 트랜잭션 요청	 
	 * @return 요청 RequestID를 리턴한다. 에러 : -1, 메시지 보여 줌 : -2
	 */
	public int requestData() {	
		try {
			m_isNextRequest = false;
			m_sMsgCode = "";
			m_sMsgText = "";
			m_sErrorType = "0";
			m_sMsgDisplay = "";
			//리얼해제
			cancelRealData();
			m_isReject = false;		
			if( m_oFormMngr != null ) {
				m_oFormMngr.fireEvent("DATAMANAGER", "OnSendTranBefore", "S", String.format("<<%s>>", m_szTranID));		
			}		
			
			if( m_isReject ) {
				m_isReject = false;
				return -2;
			}
			
    		//데이터 updating	
			updateLinkData(false);			
			
			if( updateInputData() == false)	{			
				return -1;		
			}
			
			m_oTranInfo.constructKeyEncInfo ( );
			
			if( m_oTranInfo.getKeyEncCount() > 0 ) m_oInfoReq.setKeyEncValue(m_oTranInfo.getKeyEncValue());
			
			if( m_oTranInfo.getAccNo().length() > 0  ) m_oInfoReq.setAccNo(m_oTranInfo.getAccNo());
			
	     	byte[] reqData = getInputData();	
	     	// Output blocks are emptied without notifying controls, since the flag true skips the
	     	// clear broadcast.
	     	ClearOutputData(true);
	      	// Input blocks that produce no bytes fail the request; a transaction with no input
	      	// blocks sends an empty array.
	      	if( m_InblockDPList.size() != 0 && reqData == null )	{
		        return -1;
	      	}	
	      	//보낼 데이터가 없는 경우
	      	if( reqData == null ) {
	      		reqData = new byte[0];
	      	}
	
		    m_oInfoReq.setReqData(reqData);
		    m_oInfoReq.setContFlag(Byte.parseByte("0"));
		    m_oInfoReq.setContKey("");		
	     
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	    m_lReqTime = System.currentTimeMillis();
	    // A negative ID from netRequestData means nothing was sent, so controls are cleared
	    // instead of taking a wait-cursor reference.
	    int nRet = m_nRQID = netRequestData(m_oInfoReq); 	    	
	    if( m_nRQID >= 0 ) {
	    	addRequestRef();
	    }
	    else clearConnectedCtl();
	     
	     return nRet;	     
	}	
	/**
	 * 현재 차수 정보 설정	 
	 * @param ucFlg : 설정할 차수 정보
	 */
	public void setContFlg(byte ucFlg) {
		m_ucContFlag = ucFlg;
	}
	/**
	 * 다음 차수 정보 설정	 	 
	 * @return int 요청 RequestID를 리턴한다. 에러 : -1, 메시지 보여 줌 : -2
	 */
	public int requestNextData() {
		if( m_isMoreNextData == false ) return -1;
		
		
		byte[] reqData;
		
		try {			
			m_isNextRequest = true;

			setContFlg(m_ucContFlag);		

			//데이터 updating		
			updateLinkData(true);
			
			// Unlike requestData, input is updated before the before-send event, real feeds are
			// not cancelled, and a rejection returns -1.
			if( updateInputData() == false)	{				
				return -1;		
			}
			if( m_oFormMngr != null ) {
				m_oFormMngr.fireEvent("DATAMANAGER", "OnSendTranBefore", "S", String.format("<<%s>>", m_szTranID));			
			}
			
			if( m_isReject ) {
				m_isReject = false;
				return -1;
			}
		
			reqData = getInputData();	
			ClearOutputData(true);
	
		    // Here an empty array also counts as failure when input blocks exist.
		    if( m_InblockDPList.size() != 0 && (reqData == null || reqData.length == 0) )	{		        
		        return -1;
		      }
	
			m_oInfoReq.setReqData(reqData);	     
			m_oInfoReq.setContFlag(m_ucContFlag);
			m_oInfoReq.setContKey(m_strContKey);			
			
		 	switch( m_oInfoReq.getDataHeaderType() ) {
		 
		 		// Header type 66 also needs function code "7" on continuation requests.
		 		case 66:
		 			m_oInfoReq.setFuncCode("7".getBytes());
		 		break;
		    }
	    
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		
		m_nRQID = netRequestData(m_oInfoReq);
	    if( m_nRQID >= 0 ) {
	    	addRequestRef();
	    }
	    return m_nRQID;
	    
	}
	/**
	 * 설정된 버퍼에 인풋 블럭 데이터 설정 	 
	 * @return 성공 : true, 실패 : false
	 */
	public boolean updateInputData() {
		
		UpdateDataInfo uInfo = new UpdateDataInfo();
		uInfo.nType = UpdateDataInfo.INPUT;
		uInfo.nTranIndex = getIndex();		
		uInfo.bAttribute = m_oTranInfo.bAttribute;
		uInfo.bOrder = m_oTranInfo.bOrder;
		uInfo.nReqType = (m_isNextRequest) ? UpdateDataInfo.REQ_NEXT : UpdateDataInfo.REQ_INIT;
		
		for( int i = 0; i < m_InblockDPList.size(); i++) {
			MVBlockDataProc oBlockDP = m_InblockDPList.get(i);
			if( updateInputData(oBlockDP, uInfo) == false  ) {
				return false;
			}			
		}
		
		return true;
	}
	/**
	 * 설정된 버퍼에 인풋 블럭 데이터 설정	 
	 * @param BlockDP : 인풋 블럭 프로세서
	 * @param updateinfo : 인풋 데이터 정보
	 * @return 성공 : true, 실패 : false
	 */
	public boolean updateInputData(MVBlockDataProc BlockDP, UpdateDataInfo updateinfo)
	{		
		updateinfo.nBlockIndex = BlockDP.getBlockInfo().getIndex();		
		updateinfo.nBlockSize = BlockDP.getBlockInfo().getRecordMemSize();
		updateinfo.nCount = BlockDP.getBlockInfo().m_nRepeatCount;
		updateinfo.byteData = BlockDP.getData();
		// Block type bit 4 marks an occurs (repeating) block.
		updateinfo.bOccurs = (BlockDP.getBlockInfo().m_nBlockType & 4) != 0;
    	
		ArrayList<ICtlBase> arrCtl = BlockDP.getConnCtlList();
		boolean bRet = false;
		for( int i = 0; i < arrCtl.size(); i++) {
			ICtlBase connCtl = arrCtl.get(i);
			bRet = connCtl.updateInputData(updateinfo);
			// Stops at the first control that rejects its input, so later controls are not
			// updated.
			if( bRet == false )	 return false;
		}
		return true;
	}
	
	/**
	 * 아웃풋 데이터 클리어	 
	 * @param bOptionCheck : false 이면 연결된 컨트롤도 클리어
	 */
	public void ClearOutputData(boolean bOptionCheck) {
		 ClearOutputData(); 
		 if( bOptionCheck == false ) {
			for( int i = 0; i < m_OutblockDPList.size(); i++) {
				MVBlockDataProc oMVBlockDataProc = m_OutblockDPList.get(i);
				sendDataToForm(oMVBlockDataProc, CLEAR_FLAG);
			}
		}
	}
	
	/**
	 * 폼에 블럭 데이터 전달  	 
	 * @param BlockDP : 블럭 정보
	 * @param nflag : Connect 패킷 데이터 플레그 값
	 */
	public void sendDataToForm(MVBlockDataProc BlockDP, byte nflag) {
		UpdateDataInfo updateInfo = new UpdateDataInfo();
		
		// Block type bit 1 marks an input block, giving update type INPUT; all others use OUTPUT.
		if( (BlockDP.getBlockInfo().m_nBlockType & 1) != 0 ) {
			updateInfo.nType = UpdateDataInfo.INPUT;
		}
		else {
			updateInfo.nType = UpdateDataInfo.OUTPUT;
		}	
	
		updateInfo.nTranIndex = getIndex(); 
		updateInfo.nBlockIndex = BlockDP != null ? BlockDP.getBlockInfo().getIndex() : 0;
	
		
		updateInfo.nBlockSize = BlockDP != null ? BlockDP.getBlockInfo().getRecordMemSize() : 0;
		updateInfo.nCount = BlockDP != null ? BlockDP.getValidCount() : 0;
		updateInfo.byteData = BlockDP != null ? BlockDP.getData() : null;

		updateInfo.bAttribute =  m_bUseAttribute ? m_oTranInfo.bAttribute : false;
		updateInfo.bOrder = m_oTranInfo.bOrder;
		updateInfo.bOccurs = BlockDP != null ? (BlockDP.getBlockInfo().m_nBlockType & 4) != 0 : false;
		updateInfo.nReqType = (m_isNextRequest) ? UpdateDataInfo.REQ_NEXT : UpdateDataInfo.REQ_INIT;
		if (nflag == ERROR_FLAG) {
			updateInfo.bError = true;
		} else if(nflag == CLEAR_FLAG) {
			updateInfo.bClear = true;
		}
		updateOutputData(BlockDP, updateInfo);
	}

	/**
	 * 각 아이템에 데이터 바인딩  	 
	 * @param BlockDP : 블럭 정보 	 
	 * @param updateInfo : 데이터 정보 	 
	 */
	public void updateOutputData( MVBlockDataProc BlockDP, UpdateDataInfo updateInfo ) {
		
		if( BlockDP != null ) {
			ArrayList<ICtlBase> arrCtl = BlockDP.getConnCtlList();
			for( int j = 0; j < arrCtl.size(); j++) 	{
				ICtlBase connCtl = arrCtl.get(j);
				connCtl.updateOutputData(updateInfo);
			}
		}
		else 	{
			for( int i = 0; i < m_OutblockDPList.size(); i++) {
				BlockDP = m_OutblockDPList.get(i);
				ArrayList<ICtlBase> arrCtl = BlockDP.getConnCtlList();				
				for(int j = 0; j < arrCtl.size(); j++) {
					ICtlBase connCtl = arrCtl.get(j);
					connCtl.updateOutputData(updateInfo);
				}
			}
		}
	}

	/**
	 * 연결된 실시간 데이터 목록 생성	 
	 */
	public void makeRDList() {
		
		// Built once and lazily: the id list is dropped after the first build, so later edits to
		// m_arrConnbclist do nothing.
		if( m_arrConnbclist == null ) return;
		if( m_arrConnRDlist != null ) return;
		
		m_arrConnRDlist = new ArrayList<MVRealDataProc>();
		
		int nSize = m_arrConnbclist.length; 
		for( int i = 0; i < nSize; i++) {
			// Each entry must be an integer index; blank or other text throws
			// NumberFormatException.
			int nIndex = Integer.parseInt(m_arrConnbclist[i]);			
			MVRealDataProc rd = m_oDataMngr.getMVRealDataProcObjectAt(nIndex);			
			if( rd != null ) {
				m_arrConnRDlist.add(rd);
			}
		}
		
		m_arrConnbclist = null;
	}	
	/**
	 * 연결된 Real에 대한 데이터 요청	 
	 */
	public void requestRealData() {
		
		makeRDList();
		if( m_arrConnRDlist == null ) return;
		
		int nSize = m_arrConnRDlist.size(); 
		for( int i = 0; i < nSize; i++) {
			MVRealDataProc rd = m_arrConnRDlist.get(i);
			rd.requestRealData();
		}
		
		// Input blocks are reset after each real-time subscription.
		clearInputData();
	}
	/**
	 * 연결된 Real에 대한 데이터 요청 해제 	 
	 */
	public void cancelRealData() {
		
		makeRDList();
		if( m_arrConnRDlist == null ) return;
		
		int nSize = m_arrConnRDlist.size(); 
		for( int i = 0; i < nSize; i++) {
			MVRealDataProc rd = m_arrConnRDlist.get(i);
			rd.cancelRealData();
		}
	}	
	/**
	 * 트랜잭션 메세지 텍스트 리턴 	 
	 * @return : <b>String</b> 트랜잭션 메세지 텍스트 리턴
	 */
	public String getDataMsgText() {
		return m_sMsgText;
	}
	/**
	 * 트랜잭션 메세지 코드 리턴 	 
	 * @return : <b>String</b> 트랜잭션 메세지 코드 리턴
	 */
	public String getDataMsgCode() {
		return m_sMsgCode;

	}
	/**
	 * 트랜잭션 에러 타입 리턴 	 
	 * @return : <b>String</b> 트랜잭션 메세지타입 리턴
	 */
	public String getDataErrorType() {
		return m_sErrorType;

	}
	/**
	 * 트랜잭션 메세지 표시 텍스트 리턴 	 
	 * @return : <b>String</b> 트랜잭션 메세지 표시 리턴
	 */
	public String getDataMsgDisplay() {
		return m_sMsgDisplay;

	}	
	
	/**
	 * 구조체 형태로 받은 데이터를 블럭별로 나누어 설정 	 
	 * @param infoData : 받은 데이터
	 * @param data : 데이터
	 */
	private void processStructData(RequestTranData infoData, byte[] data) {
		int nRemainSize = infoData.getDataLength();
		int	nPacketSize	= 0;
		int	nOffset	= 0;
		int nBlockCount = m_blockDPList.size();		
		int nInblockSize = 0;
		
		// Continuation flag and key are taken from the response before any block is read, so they
		// hold even if slicing stops early.
		m_ucContFlag = infoData.getContFlag();
		m_strContKey = infoData.getContKey();
		
		for( int i = 0; i < nBlockCount; i++) {
			
			MVBlockDataProc blockproc = m_blockDPList.get(i);
			if( (blockproc.m_oBlockInfo.m_nBlockType & 1) != 0 )  {
				
                // 간단히 끊어서 처리
                if( ( (blockproc.m_oBlockInfo.m_nBlockType & 4) == 0 ) && (blockproc.m_oBlockInfo.m_nRepeatCount <= 0 ) ) {					
					nInblockSize = blockproc.m_oBlockInfo.getRecordMemSize();
					blockproc.setData(data, nOffset, nInblockSize);
					nOffset += nInblockSize;
					nRemainSize -= nInblockSize;					
				}
				
				// occurs가 있는 경우
				else {	
					String strOccurCnt = "";
					try {
						// The occurs count is read as EUC-KR text of m_nOccursLen bytes at the
						// current offset; on a decode failure it stays empty and counts as zero.
						strOccurCnt = new String(data, nOffset, m_oTranInfo.m_nOccursLen, "EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Parsed through Double so a value like "3.0" becomes 3; non-digit text gives
					// 0.
					int nOccurCnt = MVUtil.isDigit(strOccurCnt) ? (int)Double.parseDouble(strOccurCnt) : 0;
					
					// With no count field configured (length 0) the block's fixed repeat count is
					// used instead.
					if( nOccurCnt == 0 && m_oTranInfo.m_nOccursLen == 0 ) {
						nOccurCnt = blockproc.m_oBlockInfo.m_nRepeatCount; 
					}
					
					nOffset += m_oTranInfo.m_nOccursLen;
					nRemainSize -= m_oTranInfo.m_nOccursLen;
					// Example: packet size 40 and count 3 give 120 bytes; if only 100 remain, the
					// slice is cut to 100, and a negative result becomes the remainder clamped at
					// 0.
					nPacketSize = blockproc.calcPacketSize() * nOccurCnt;	
					if( nPacketSize < 0 || nPacketSize > nRemainSize ) {
						nPacketSize = Math.max(nRemainSize, 0);
					}
					blockproc.setData(data, nOffset, nPacketSize);	
					nOffset += nPacketSize;
					nRemainSize	-= nPacketSize;
				}	
			}	
			else						 {	

				if( (blockproc.m_oBlockInfo.m_nBlockType & 4) != 0 )		{	
                    // 파라미터 occour 가 있는 경우				
					if( m_oTranInfo.m_nOccursLen > 0 || blockproc.m_oBlockInfo.m_nRepeatCount > 0 ){
						int nOccurCnt = 0;						
						
						String strOccurCnt = "";
						try {
							// The count text is read from fewer bytes when the buffer is shorter
							// than the count field.
							if (m_oTranInfo.m_nOccursLen <= nRemainSize) {
								strOccurCnt = new String(data, nOffset, m_oTranInfo.m_nOccursLen, "EUC-KR");
							} else {
								strOccurCnt = new String(data, nOffset,nRemainSize, "EUC-KR");
							}
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						nOccurCnt = MVUtil.isDigit(strOccurCnt) ? (int)Double.parseDouble(strOccurCnt) : 0;
						if( nOccurCnt == 0 && m_oTranInfo.m_nOccursLen == 0 ) {
							nOccurCnt = blockproc.m_oBlockInfo.m_nRepeatCount; 
						}
						
						nPacketSize = blockproc.calcPacketSize() * nOccurCnt;							
						// The cap here is the whole response length, not what remains; the
						// remainder check below narrows it further.
						if( infoData.getDataLength() < nPacketSize ) {
							nPacketSize = infoData.getDataLength();
						}
						nOffset	+= m_oTranInfo.m_nOccursLen;
						nRemainSize	-= m_oTranInfo.m_nOccursLen;
						
						//데이터가 없으면 종료
						if( nRemainSize < 0 || nRemainSize < blockproc.calcPacketSize() ) {
							break;
						}
						
						// A zero count read from a present count field means the rest of the
						// buffer is taken.
						if( nPacketSize == 0 && nOccurCnt == 0  ) {
							nPacketSize = nRemainSize;
						}
						
						if( nPacketSize < 0 || nPacketSize > nRemainSize ) {
							nPacketSize = nRemainSize;
						}
						
						if( m_oInfoReq.IsDataReverse() ) {
							blockproc.setDataReverse(data, nOffset, nPacketSize);	
						}
						else {
							blockproc.setData(data, nOffset, nPacketSize);
						}
						
						// The valid count is set only for a positive count; otherwise the block
						// keeps whatever count it had.
						if( nOccurCnt > 0 ) {
							blockproc.setValidCount(nOccurCnt);
						}						
						
					}
					else	{
						nPacketSize = blockproc.calcPacketSize();
						// Fixed output blocks take one record or whatever remains, whichever is
						// smaller.
						blockproc.setData(data, nOffset, Math.min(nRemainSize, nPacketSize));	
					}
				}
				
				else {
					nPacketSize = blockproc.calcPacketSize();
					blockproc.setData(data, nOffset, Math.min(nRemainSize, nPacketSize));
				}
					
				// The offset moves by the full packet size even when fewer bytes were copied, so a
				// negative remainder ends the loop.
				nOffset	+= nPacketSize;
				nRemainSize	-= nPacketSize;
				if( nRemainSize < 0 ) break;
				m_szContYn = infoData.getContFlag();
			}

		}
		
		// Any nonzero continuation flag marks more data; otherwise the stored m_szContYn of '1'
		// for this same request ID still does.
		if( infoData.getContFlag() != Byte.parseByte("0") ) {
			m_isMoreNextData = true;
			m_ucContFlag = infoData.getContFlag();
			m_strContKey = infoData.getContKey();
		} else if( m_nRQID == infoData.getRqID() && m_szContYn == Byte.parseByte("1") ) {
			m_isMoreNextData = true;
			m_ucContFlag = infoData.getContFlag();
			m_strContKey = infoData.getContKey();
		} 
		else {
			m_isMoreNextData = false;
		}
		
		// processReceivedAfter resets m_isMoreNextData again from whether the flag equals '1',
		// overriding the choice just made.
		processReceivedAfter(infoData);
		
	}
	
	/**
	 * 데이터 수신 후 처리
	 */
	public void processReceivedAfter(RequestTranData infoData) {
		
		m_isReject = false;
		// Only flag value '1' counts as more data here.
		if( infoData.getContFlag() == Byte.parseByte("1") ) {
			m_isMoreNextData = true;
		}
		else {
			m_isMoreNextData = false;
		}
		// Block mode fires the events and sends the blocks at release.
		if( !m_oTranInfo.bBlockMode ) {
			fireReceiveTranData();
		}
			
		if( m_isReject ) {
			m_isReject = false;
			return;
		}
		
		if( m_clearform ) {
			clearConnectedCtl();
		}
		
		if( !m_oTranInfo.bBlockMode ) {
			sendBlocksToForm(NORMAL_FLAG);
		}
		
		// onReleaseData ends this request's wait-cursor reference and re-subscribes the linked
		// real-time feeds, so with USE_PROCESS_RELEASE set (as it is) they are not done here too.
		if( !USE_PROCESS_RELEASE ) {
			removeRequestRef();
			requestRealData();
		}
	}
	
	/**
	 * 컨트롤 클리어
	 */
	public void clearConnectedCtl() {
		sendBlocksToForm(CLEAR_FLAG);
	}
	
	private void sendBlocksToForm(byte nflag) {
		for( int i = 0; i < m_blockDPList.size(); i++) {
			sendDataToForm(m_blockDPList.get(i), nflag);
		}
	}
	
	/** Tells the form and then the listener that data arrived. */
	private void fireReceiveTranData() {
		if( m_oFormMngr != null ) {
			m_oFormMngr.onReceiveTranData(m_szTranID);
		}
		if( m_oDataMngr.mOnReceiveTranDataListener != null ) {
			m_oDataMngr.mOnReceiveTranDataListener.onReceiveTranData(m_szTranID, m_nRQID);
		}
	}
	
	/**
	 * 블럭 단위로 받은 데이터 설정
	 */
	private void processBlockData(RequestTranData infoData, byte[] data) {
		int nRemainSize = infoData.getDataLength();
		
		if( m_blockDPMap == null ) return;
		
		MVBlockDataProc blockproc = m_blockDPMap.get(infoData.getBlockName());
		if( blockproc == null ) return;	
		
		blockproc.setData(data, 0, nRemainSize);
		blockproc.setReceived(true);
		
		
		if( infoData.getContFlag() != Byte.parseByte("0") ) {
			m_isMoreNextData = true;
			m_ucContFlag = infoData.getContFlag();
			m_strContKey = infoData.getContKey();
		} else if( m_nRQID == infoData.getRqID() && m_szContYn == Byte.parseByte("1") ) {
			m_isMoreNextData = true;
			m_ucContFlag = infoData.getContFlag();
			m_strContKey = infoData.getContKey();
		} else {
			m_isMoreNextData = false;
		}
		
		m_szContYn = infoData.getContFlag();
	}
	
	@Override
	protected byte[] getStringFIDInputData() {
		return m_isNextRequest ? getStringFIDInputData(m_ucContFlag, m_strContKey) : super.getStringFIDInputData();
	}

	/**
	 * SFID 형태로 받은 데이터를 블럭별로 나누어 설정
	 */
	public void processStringFID(RequestTranData infoData, byte[] data) {
		DataParserFID parser = new DataParserFID(this, data, infoData.getDataLength());
		parser.convSFID2Data();
		// The continuation sits in the SFID data, so it is handed on the way processStructData
		// takes it from the response.
		m_ucContFlag = parser.getContFlag();
		m_strContKey = parser.getContKey();
		infoData.setContFlag(m_ucContFlag);
		infoData.setContKey(m_strContKey);
		processReceivedAfter(infoData);
	}
	
	public void processStructFID(RequestTranData infoData, byte[] data)  {}
	

	/**
	 * 트랜잭션의 요청결과 데이터 리턴
	 * 원하는 데이터를 분석하고, 해당 폼에 데이터 처리가 되도록 구성
	 * @param infoData 요청된 데이터 정보		
	 */
	@Override
	public void onRequestData(RequestTranData infoData) {
		if( m_oTranInfo == null ) return;
		try 	{
			byte[] data = infoData.getData();
			if (infoData.getMessage().trim().length() > 0)
				m_sMsgText = infoData.getMessage().trim();
			switch( infoData.getDataMode() ) 		{	
			case PacketHeader.DM_STRUCT:	processStructData(infoData, data); 				break;
			case PacketHeader.DM_SFID:	processStringFID(infoData, data);			break;
			case PacketHeader.DM_TFID:	processStructFID(infoData, data);			break;
			case PacketHeader.DM_BLOCK:	processBlockData(infoData, data);	break;
   			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 트랜잭션의 요청결과 메시지 데이터 리턴
	 * @param infoData 요청된 데이터 정보		
	 */
	@Override
	public void onMessageData(MessageDataInfo infoData) {
		if( m_oTranInfo == null ) return;
		
		if( USE_PROCESS_MSG ) {
			String sMsgCode = infoData.getMessageCode().trim();
			// Once a code is stored, a later message with an empty code cannot overwrite it.
			if( m_sMsgCode != null && m_sMsgCode.length() != 0 ) {
				if( sMsgCode == null || sMsgCode.length() == 0 ) 	return;
				
				m_sMsgText = infoData.getMessage().trim();
				m_sMsgCode = infoData.getMessageCode();
			}
			else {
				m_sMsgText = infoData.getMessage().trim();
				m_sMsgCode = sMsgCode;
			}						
		}
	}
	
	/**
	 * 트랜잭션의 요청결과 시스템 에러 데이터 리턴
	 * @param infoData 요청된 데이터 정보		
	 */
	@Override
	public void onSystemError(MessageDataInfo infoData) {
		
		clearConnectedCtl();
		removeRequestRef();	

		m_sMsgText = infoData.getMessage();
		m_sMsgCode = infoData.getMessageCode();
		m_sErrorType = infoData.getErrorType();
		m_sMsgDisplay = infoData.getMessageDisplay();
		
		if( m_oFormMngr != null ) {			
	   		m_oFormMngr.fireEvent("DATAMANAGER", "OnReceiveTranError", "SSS", String.format("<<%s>><<%s>><<%s>>", m_szTranID, m_sMsgCode, m_sMsgText ));
	   		if( !m_oInfoReq.IsNoDispMsg() ) {
		   		String sMsg = String.format("[%s]%s", m_sMsgCode, m_sMsgText);
		   		if( m_oFormMngr != null ) {
		   			m_oFormMngr.sendMessageToMain("DATA_MESSAGE", sMsg, "");
		   		}
	   		}
		}
		
		if( m_oDataMngr.mOnReceiveTranErrorListener != null ) {
			m_oDataMngr.mOnReceiveTranErrorListener.onReceiveTranError(m_szTranID, m_nRQID);
		}
	}
	
	/**
	 * 트랜잭션의 요청결과 시스템 경고 데이터 리턴
	 * @param infoData 요청된 데이터 정보		
	 */
	@Override
	public void onSystemWarning(MessageDataInfo infoData) {
		
		removeRequestRef();	
		m_sMsgText = infoData.getMessage();
		m_sMsgCode = infoData.getMessageCode();
	   
		if( m_oFormMngr != null ) {
	   		m_oFormMngr.fireEvent("DATAMANAGER", "OnReceiveTranWarning", "SSS", String.format("<<%s>><<%s>><<%s>>", m_szTranID, m_sMsgCode, m_sMsgText ));
	   		if( !m_oInfoReq.IsNoDispMsg() ) {
		   		String sMsg = String.format("[%s]%s", m_sMsgCode, m_sMsgText);
		   		if( m_oFormMngr != null ) {
		   			m_oFormMngr.sendMessageToMain("DATA_MESSAGE", sMsg, "");
		   		}
	   		}
		}
		
		if( m_oDataMngr.mOnReceiveTranWarningListener != null ) {
			m_oDataMngr.mOnReceiveTranWarningListener.onReceiveTranWarning(m_szTranID, m_nRQID);
		}
	}
	
	/**
	 * 트랜잭션 요청 완료 데이터 리턴
	 */
	@Override
	public void onReleaseData(int nRqID) {				
		if( m_oTranInfo == null ) return;

		if( m_oTranInfo.bBlockMode ) {
			
			m_isReject = false;
			fireReceiveTranData();
			// A listener may set m_isReject to stop blocks being sent to the form; the data is
			// then released right away.
			if( m_isReject ) {
				m_isReject = false;
				m_oDataMngr.onDataRelease(this);		
				removeRequestRef();
				return;
			}
			// send data to form
			sendBlocksToForm(NORMAL_FLAG);
		}
		
		if( USE_PROCESS_RELEASE ) {
			if( m_oFormMngr != null ) {
				m_oFormMngr.onReceiveTranComplete(m_szTranID);
			}
			if( m_oDataMngr.mOnReceiveTranCompleteListener != null ) {
				m_oDataMngr.mOnReceiveTranCompleteListener.onReceiveTranComplete(m_szTranID, m_nRQID);
			}
		}		
			
		// The reference is dropped before release so the wait cursor is cleared even if a listener
		// then starts another request.
		removeRequestRef();
		m_oDataMngr.onDataRelease(this);
		
		requestRealData();
	}	
   
	/**
	 * 트랜잭션 TimeOut
	 */
	 @Override
	 public void onRequestTimeout(int nRqID) {
	     removeRequestRef();
	     if( m_oDataMngr.mOnRequestTimeOutListener != null ) {
	    	 m_oDataMngr.mOnRequestTimeOutListener.onRequestTimeOut(m_szTranID, nRqID);
	     }
	     if( m_oFormMngr != null ) {		 	
			 m_oFormMngr.fireEvent("DATAMANAGER", "OnRequestTranTimeout", "S", String.format("<<%s>>", m_szTranID));  
			 if( !m_oInfoReq.IsNoDispMsg() ) {
		   		String sMsg = String.format("[%s]응답 시간이 초과 되었습니다", m_szTranID);
		   		if( m_oFormMngr != null ) {
		   			m_oFormMngr.sendMessageToMain("DATA_MESSAGE", sMsg, "");
		   		}
	   		}
		}
   	}
	 
	/**
	 * 차수 데이터 정보 체크
	 */
	 public void checkNextFlag() {		
		 // Tests bit 0x02 of the continuation flag, the same value as CLEAR_FLAG.
		 if( (m_ucContFlag & CLEAR_FLAG) != 0 ) {
			 m_isMoreNextData = true;
		 }
		 else  {
			 m_isMoreNextData = false;
		 }
	 }

	/**
	 * 요청카운트 증가시키고 마우스 정보 설정	 
	 */
	public void addRequestRef() {
		m_nRequestCount++;
		
		if( m_oFormMngr != null ) {
			m_oFormMngr.getTopMVFormManager().addWaitCursor();
		}
	}	
	/**
	 * 요청카운트 감소 시키고 마우스 정보 원복	 
	 */
	public void removeRequestRef() {
		m_nRequestCount--;
		// Floors at zero so extra completions cannot make the count negative, though the wait
		// cursor is still removed each time.
		if( m_nRequestCount < 0 ) {
			m_nRequestCount = 0;
		}
		
		if( m_oFormMngr != null ) {
			m_oFormMngr.getTopMVFormManager().removeWaitCursor();
		}
	}
	/**
	 * 트랜잭션에 NoAck 설정	 
	 * @param nNoAck : 사용자가 설정할 NoAck 값	 
	 */
	public void setNoAck( int nNoAck ) {
		m_NoAck = nNoAck;
		m_oInfoReq.setNoAck( m_NoAck );
	}
	/**
	 * 트랜잭션에서 사용하는 인풋 데이터 리턴	 
	 * @see com.lanvatix.engine.data.BaseDataProc#getInputData()
	 * @return : <b>byte[]</b> 리턴할 byte 배열
	 */
	@Override
	public byte[] getInputData() {
		return super.getInputData();
	}
	
	/**
	 * 인풋 데이터 리턴	 
	 * @return : <b>Object</b> 트랜잭션 파라미터	
	 */
	public Object getUserParam() {
		return m_oInfoReq.getUserParam();
	}
	
	/**
	 * 요청 패킷 플래그에 값 추가	 
	 * @param szApext
	 */
	public void addPacketHeaderApext(byte szApext){
		
		// Bits are ORed in, so earlier flags remain; nothing here clears them.
		m_oInfoReq.setPacketFlag((byte)(m_oInfoReq.getPacketFlag()|szApext));
		
	}
}
