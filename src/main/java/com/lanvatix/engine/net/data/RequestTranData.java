package com.lanvatix.engine.net.data;

import com.lanvatix.engine.baseintrf.ITranDataLink;

import java.util.HashMap;

public class RequestTranData {
	
	//----------------------------------------------------------------------
	//	상수정의
	//----------------------------------------------------------------------
	public static final int DATA_BUFFER_SIZE = 0x1000;	// 초기화시 수신버퍼 Size
	
	//----------------------------------------------------------------------
	//	멤버변수
	//----------------------------------------------------------------------
	private int					m_nRqID					= 0;
	private ITranDataLink		m_linkTranData			= null;
	private Object				m_oUserParam			= null;
	
	// 3-1. 트랜잭션 정보(데이터 영역을 제외한 데이터 정보)
	private int					m_nDataMode				= 0;					// CETradeDataMode 값 정의 (TranData Type - 잘못된 정의!!)
	private int					m_nDataLength			= 0;					// 데이터 길이 (Response경우 실제 수신받은 길이) 

	private String				m_strTrCode 			= "";					// 조회시 필요한 TR코드
	private byte				m_ucCont				= Byte.parseByte("0");	// 조회시 필요한 Cont값 (Uinavi의 경우 OutRBC태그를 통해 ASCII값(0:없음/1:있음)으로 변경된다.)
	private String				m_strContKey 			= "";					// 조회시 필요한 ContKey값
	
	// UI과 공유용 정보
	private HashMap<String, ReqExchangeItem> m_DicTranInfoItems = null;
	
	private byte				m_bDataHeaderType		= 0;					//	데이터헤더 타입 (0x20(FormData) | 0x00(TranData))
	
	private String				m_strBlockName			= "";					//	블럭 이름
	
	// 2. 데이터 영역 멤버변수 (데이터에 대한 정보)
	// (데이터 블럭 정의는 없습니다. 그냥 들어오는 데이터를 자유롭게 처리하는 구조입니다.
	private int					m_nDataBufferSize		= 0;					//	데이터 버퍼 사이즈
	private byte				m_szData[]				= null;	    		//	멀티블럭 데이터 블럭의 경우 헤더블럭, 데이터블럭을 모두 포함한다. 
	
	// Reserved 용 멤버변수 (버퍼정보와는 관련이 없다.)
	private String				m_strMessage			= "";					//	서버에서 클라이언트로 주는 메시지 (트랜잭션 처리에 대한 메시지 보유)
	
	/**
	 * 생성자
	 */
	public RequestTranData() {
		m_DicTranInfoItems = new HashMap<String, ReqExchangeItem>();
	}
	
	/**
	 * 메모리 정보를 초기화 한다.
	 */
	public void clearData()	{
		m_linkTranData	= null;
		m_oUserParam	= null;
		m_strBlockName	= null;
		m_szData 		= null;
		m_nDataLength	= 0;
		m_nDataBufferSize = 0;
	}
	
	/**
	 * 요청 전문의 ID 값을 설정한다.
	 * 
	 * @param nRqID
	 */
	public void setRqID(int nRqID) {
		m_nRqID = nRqID;
	}
	
	/**
	 * 요청 전문의 ID 값을 반환한다.
	 *  
	 * @return
	 */
	public int getRqID() {
		return m_nRqID;
	}

	/**
	 * 요청 전문과 매핑된 라우터 값을 설정한다. 
	 * 
	 * @param linkTranData
	 */
	public void setTranDataLink(ITranDataLink linkTranData) {
		m_linkTranData = linkTranData;
	}
	
	/**
	 * 요청 전문과 매핑된 라우터 값을 반환한다. 
	 * 
	 * @return
	 */	
	public ITranDataLink getTranDataLink() {
		return m_linkTranData;
	}
	
	/**
	 * 사용자 파라미터 값을 저장한다.
	 * 
	 * @param param
	 */
	public void setUserParam(Object param) {
		m_oUserParam = param;
	}
	
	public Object getUserParam() {
		return m_oUserParam;
	}
	
	public void setDataMode(int nDataMode) {
		m_nDataMode = nDataMode;
	}
	
	public int getDataMode() {
		return m_nDataMode;
	}
	
	public void setDataLength(int nDataLength) {
		m_nDataLength = nDataLength;
	}
	
	public int getDataLength() {
		return m_nDataLength;
	}
	
	public void setReqExchangeItem(String strItemKey, ReqExchangeItem ItemValue) {
		m_DicTranInfoItems.put(strItemKey, ItemValue);
	}
	
	public ReqExchangeItem getReqExchangeItem(String strItemKey) {
		return m_DicTranInfoItems.get(strItemKey);
	}
	
	/**
	 * 데이터 타입을 설정한다.
	 * 
	 * @param bDataHeaderType
	 */
	public void setDataHeaderType(byte bDataHeaderType) {
		m_bDataHeaderType = bDataHeaderType;
	}

	/**
	 * 현재 데이터 타입을 반환한다.
	 * 
	 * @return
	 */
	public byte getDataHeaderType() {
		return m_bDataHeaderType;
	}
	
	/**
	 * 헤더 타입이 유효한 값인지 판단한다.
	 * 
	 * @return
	 */
	public boolean isDataHeaderTypeValid() {
		// Valid are the two values listed in the field comment, 0x00 and 0x20 (32).
		return (m_bDataHeaderType == 0 || m_bDataHeaderType == 32);
	}

	/**
	 * 블록 이름을 설정한다. (시스템 Inital용)
	 * 
	 * @param strBlockName
	 */
	public void setBlockName(String strBlockName) {
		m_strBlockName = strBlockName;
	}

	/**
	 * 블록 이름을 반환한다. (시스템 Inital용)
	 * 
	 * @return
	 */
	public String getBlockName() {
		return	m_strBlockName;
	}

	/**
	 * 현재 데이타 버퍼의 사이즈를 반환한다.
	 * 
	 * @return
	 */
	public int getDataBufferSize() {	
		return	m_nDataBufferSize;
	}
	
	/**
	 * 설정된 TR코드를 반환한다.
	 * 
	 * @return
	 */
	public String getTrCode() {
		return m_strTrCode;
	}

	/**
	 * TR코드를 설정한다.
	 * 
	 * @param strNew
	 */
	public void setTrCode(String strNew) {
		m_strTrCode = strNew;
	}
	
	/**
	 * Cont 값을 설정한다.
	 * 
	 * @param ucNew
	 */
	public void setContFlag(byte ucNew) {
		m_ucCont = ucNew;
	}
	
	/**
	 * Cont 값을 반환한다.
	 * 
	 * @return
	 */
	public byte getContFlag() {
		return m_ucCont;
	}
	
	/**
	 * ContKey값을 설정한다.
	 * 
	 * @param strNew
	 */
	public void setContKey(String strNew) {
		m_strContKey = strNew;
	}
	
	/**
	 * ContKey값을 반환한다.
	 * 
	 * @return
	 */
	public String getContKey() {
		return m_strContKey;
	}
	
	/**
	 * 메시지 값을 저장한다.
	 * 
	 * @param strMessage
	 */
	public void setMessage(String strMessage) {
		m_strMessage = strMessage; 
	}
	
	/**
	 * 메시지 값을 반환한다.
	 * 
	 * @return
	 */
	public String getMessage() {
		return m_strMessage;
	}
	
	/**
	 * 멤버 변수를 초기화한다.
	 */	
	public void initData() {
		// 데이터 버퍼 정보에 대한 초기값 설정 
		m_nDataMode							=  0;
		m_bDataHeaderType					= 0;
		
		// Every initData allocates a fresh 4096-byte buffer and drops the old one, so arrays
		// returned earlier by getData stop tracking this object.
		m_nDataBufferSize					= DATA_BUFFER_SIZE;
		m_nDataLength						= 0;
		m_szData							= new byte[m_nDataBufferSize];
		
		m_strMessage						= "";
		
		m_DicTranInfoItems.clear();		
	}
	
	/**
	 * 주어진 버퍼 값을 설정한다.
	 * 
	 * (필요한 길이만큼 버퍼를 확장한다.)
	 * 
	 * @param szData
	 * @param nOffset
	 * @param nLength
	 */
	public void setData(byte szData[], int nOffset, int nLength) {
		// Zero or negative lengths are ignored; the length and buffer stay as they were.
		if (nLength <= 0) return;
		
		// 버퍼 Size 체크 (Size를 증대시킨다)
		if (m_nDataLength + nLength > m_nDataBufferSize) {
			int nAbs = Math.abs(m_nDataLength + nLength - m_nDataBufferSize);
			resizeData(m_nDataBufferSize + nAbs);
		}
		
		// Appends after the bytes already held; with no buffer yet, the resize above makes one.
		System.arraycopy(szData, nOffset, m_szData, m_nDataLength, nLength);
		m_nDataLength += nLength;
	}
	
	/**
	 * Only the first m_nDataLength bytes are kept. A new size smaller than m_nDataLength makes the
	 * copy throw IndexOutOfBoundsException.
	 */
	public void resizeData(int nLength) {
		byte[] szNew = new byte[nLength];
		if (m_szData != null)
			System.arraycopy(m_szData, 0, szNew, 0, m_nDataLength);
		
		m_nDataBufferSize=nLength;
		m_szData = szNew;
	} 

	/**
	 * 현재 버퍼 값을 설정한다.
	 * 
	 * @param szData
	 * @param nLength
	 */
	public void setData(byte szData[], int nLength) {
		if (nLength <= 0) return;
		
		// The buffer is a copy, so later changes to the caller's array are not seen here.
		byte[] szNew = new byte[nLength];
		System.arraycopy(szData, 0, szNew, 0, nLength);

		m_nDataLength = nLength; 
		// Buffer size is set to nLength even when szData is longer, so the next appending setData
		// resizes from nLength and copies only nLength bytes.
		m_nDataBufferSize = nLength;
		m_szData = szNew;
	}
	
	/**
	 * Returns the live buffer, which may be longer than getDataLength(); only the first
	 * getDataLength() bytes are valid.
	 */
	public byte[] getData() {
		return m_szData;
	}

	@Override
	public String toString() {
		String strText;
		
		strText = "- RequestTranData [" + m_strBlockName + "] ---------------\n"; 
		strText += "RqID: " + m_nRqID + 
				   " DataMode: " + m_nDataMode + "\n";
		strText += "DataLength : " + m_nDataLength + "\n";
		// Preview is capped at the first 100 bytes, decoded with the platform default charset. A
		// multi-byte character can be cut at the boundary.
		if (m_nDataLength > 0) {
			int nLength = m_nDataLength > 100 ? 100 : m_nDataLength; 
			strText += new String(m_szData,0,nLength);
		}

		return strText;
	}
}
