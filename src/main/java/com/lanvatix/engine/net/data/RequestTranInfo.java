/*
 * Holds the settings an outgoing transaction request carries: the TR code, the raw request bytes,
 * two bit-flag bytes, header fields kept as byte arrays, session and encryption choices, a
 * response timeout, and a map of items shared with the UI. Callers fill it through setters and
 * read it back through getters. Most setters just store the value. setCompress, setEncrypt and
 * setCertify instead set or clear single bits in the flag bytes, using masks from PacketHeader.
 * The timeout setter takes seconds while the getter returns milliseconds, and close drops the
 * larger references but leaves the other settings in place.
 */
package com.lanvatix.engine.net.data;

import com.lanvatix.engine.baseintrf.ITranDataLink;
import com.lanvatix.engine.net.packet.header.PacketHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestTranInfo {
	//----------------------------------------------------------------------
	//	멤버변수
	//----------------------------------------------------------------------
	
	// PW로 전송
	private ITranDataLink		m_tranDataLink			= null;					// PW로 전송시 Tran의 전문과 대응시키기 위해 필요 
	private	Object				m_oUserParam			= null;

	// 1. Tran 송수신 정보 멤버변수
	private String				m_strTrCode		 		= "";					// 조회시 필요한 TR코드 
	
	// 2. 전문 처리 멤버변수
	private byte			 	m_szReqData[ ]			= null;					// 요청 전문 Raw Data
	/**
	 * Bit set built up by setCompress and setEncrypt; setPacketFlag overwrites the whole byte at
	 * once.
	 */
	private byte				m_bPacketFlag			= 0x0;					// 패킷 플래그
	/**
	 * Bit set in which setCertify turns the electronic-signature bits on or off; setTrFlag
	 * replaces it whole.
	 */
	private byte				m_bTrFlag				= 0x0;					// 전문 플래그
	private byte				m_bDataHeaderType		= 0;					// 데이터헤더 타입 (0x20(FormData) | 0x00(TranData))
 	private FormDataHeaderInfo 	m_infoFormData 			= null;					// 전문에 대한 구조체 
 	
	/**
	 * Held in milliseconds; setTimeOutInterval takes seconds and multiplies by 1000 before
	 * storing.
	 */
	private long 				timeOutInterval			= 20000;				// 20 seconds. ResponseCheck Timeout Interval.
	
	// 3.데이터 영역 설정 멤버변수 (전문의 설정 멤버변수)
	private int					m_nDataMode				= 0;					// Tran 전문 생성시 기준이 되는 값 (TR전문인지, Feed전문인지 설정)
	
	private String				m_strSvrDest			= "";							// 서버 설정에 대한 값이 들어온다. (CETran에 있음)
	/**
	 * Byte.parseByte("0") yields the number 0, not the character code of '0'.
	 */
	private byte				m_bCont					= Byte.parseByte("0");			// 조회시 필요한 Cont값 (Uinavi의 경우 OutRBC태그를 통해 ASCII값(0:없음/1:있음)으로 변경된다.) 
	private String				m_strContKey 			= "";							// 조회시 필요한 ContKey값
	private String				m_strScreenNo			= "";							// 조회시 필요한 ScreenNo값 - 순번으로 증가시킨다.
	private byte				m_bSvcGrp				= (byte)'A';					// 조회 그룹 A/B
	private byte				m_bApPos				= (byte)'1';					// ApPos
	
	// 자동KeyEncode기능
	private boolean					m_isKeyEncode		= false;										// KeyEduco에 대한 Dll 모듀에 대한 Automatic 설정유무
	private int						m_nKeyEncCount		= 0;							
	private boolean 				m_isAcctCheck		= false;

	private String					m_strAccNo			= "";

	/**
	 * Has no initializer, so it reads 0 until setTrKind is called.
	 */
	private int						m_nTrKind;															// 일반/실시간/속보(TranInformList에 있는 값이 들어온다.)
	private boolean					m_bNoDispMsg		= false;										// 메시지표시 여부
	private boolean					m_bDataReverse		= false;										// Data Bit Reverse 여부

	private HashMap<String, ReqExchangeItem> m_DicTranInfoItems = null;		// UI과 공유용 정보
	
	// 2차인증시 KeyData를 전송하기 위해 추가
	public ArrayList< HashMap<String, String> > m_arrKeyEncCodeValue = null;

	//----------------------------------------------------------------------
	// Remote별 Transaction에 대응하기 위해 적용할 멤버변수
	//----------------------------------------------------------------------
	// TunnelRemoteThread 지원용 핸들변수 (Stream의 메인용 Session인지 여부)
	private boolean				m_isMainSession = true;								// Main/Push 세션 구분자
	/**
	 * Matches the encrypt bit of m_bPacketFlag only when changed through setEncrypt; a direct
	 * setPacketFlag call does not update it.
	 */
	private boolean				m_isEncrypt = false;
	
	// ZipThreshold 지원용 Sync SocketDataProtocolRemote전문구조	
	private int					m_nNoAck = 0x01;
	private byte				m_szTermNo[] = null;
	private byte				m_szSendSeqNo[] = null;
	private byte				m_szBrnNo[] = null;								// 지점번호
	private byte				m_szFuncCode[] = null;						// FuncCode4
	private byte				m_szLang = 0x4B;						// 한국어로 기본 설정함
	private byte				m_szRqCnt[] = null;							// 이것은 while로 실행시 카운터 수치 2자리로 받는다.	
	private byte				m_szLoan = 0x00;									// 대출구분
	private byte				m_szCommMedia[] = null;						//		DM01 - Access Server
	private byte				m_szMedia[] = null;
	private byte				m_szAdditionHeader = 0;						// KeyEduco기능일경우 '1'로 설정된다.	
	private byte				m_szUserData[] = null;						// 디폴트로 채울 정보
	private byte				m_szMsgCode[] = null;			// 에러코드 값
	private byte				m_szMsgTxt[] = null;							// 출력 메시지 텍스트
	/**
	 * Public, so callers may write it directly as well as through setReturnCode.
	 */
	public	byte				m_szReturnCode;			// 에러 Result값
	private byte				m_szKoscomConv = 0x0;						// K=L/M, L=R/M	
	private	byte				m_szEmpBranchte[ ] = null;				//	PC인경우 분배코드 : Branch||용도구분||PosNo
	private	byte				m_szEmpGrpCD[ ] = null;					//	PC인경우 그룹일경우 : 지점코드 + 0000
	// PinPad_TermLo정보
	private	byte				m_szTermLo[] = null;
	private	byte				m_szBankTermGB;
	private	byte				m_szPinPadTermGB;
	
	public	byte				m_szMaintBranch[] = null;
	// 센터주소를 저장하는 필드값
	public	byte				m_szMSDistCodeGB;
	
	// M전용화면을 위한 CPQ필드값
	private byte				m_szProcBranch[] = null;
	
	private byte				m_szTuxCont=0x4E;

	/**
	 * 생성자
	 */
	public RequestTranInfo() {
		// The map is created here and never replaced, so getReqExchangeItem and setReqExchangeItem
		// can use it without a null check.
		m_DicTranInfoItems = new HashMap<String, ReqExchangeItem>();
	}

	/**
	 * 메모리를 해제한다.
	 */
	public void close() {
		// Only the request bytes, the callback link, the user parameter, the TR code and the form
		// header are released; flags, header byte arrays and the exchange-item map keep their
		// values.
		m_szReqData				= null;
		m_tranDataLink			= null;
		m_oUserParam 			= null;
		// After close, getTrCode returns null rather than the empty string the field starts with,
		// so callers comparing the code must allow for null.
		m_strTrCode		 		= null;
		m_infoFormData 			= null;
	}

	public String getAccNo() {
		return m_strAccNo;
	}
	
	public boolean getAcctCheck() {
		return m_isAcctCheck;
	}
	
	public byte getAdditionHeader() {
		return m_szAdditionHeader;
	}
	
	public byte getApPos() {
		return m_bApPos;
	}
	
	public byte getBankTermGB() {
		return m_szBankTermGB;
	}
	
	public byte[] getBrnNo() {
		return m_szBrnNo;
	}
	
	public byte[] getCommMedia() {
		return m_szCommMedia;
	}
	
	public byte getContFlag() {
		return m_bCont;
	}
	
	public byte[] getMedia() {
		return m_szMedia;
	}
	
	public String getContKey() {
		return m_strContKey;
	}
	
	public byte getDataHeaderType() {
		return m_bDataHeaderType;
	}

	public int getDataMode() {
		return m_nDataMode;
	}
	
	public byte[] getEmpBranchte() {
		return m_szEmpBranchte;
	}
	
	public byte[] getEmpGrpCD() {
		return m_szEmpGrpCD;
	}
	
	public boolean getEncrypt() {
		return m_isEncrypt;
	}
	
	public FormDataHeaderInfo getFormDataHeader() {
		return m_infoFormData;
	}
	
	public byte[] getFuncCode() {
		return m_szFuncCode;
	}

	public boolean getIsKeyEncode() {
		return m_isKeyEncode;
	}
	
	public int getKeyEncCount() {
		return m_nKeyEncCount;
	}
	
	/**
	 * Returns the stored list itself, which is also reachable through the public field, so changes
	 * made by the caller show up here.
	 */
	public ArrayList<HashMap<String,String>> getKeyEncValue() {
		return m_arrKeyEncCodeValue;
	}
	
	public byte getKoscomConv(){
		return m_szKoscomConv;
	}
	
	public byte getLang() {
		return m_szLang;
	}

	public byte getLoan() {
		return m_szLoan;
	}
	
	public byte[] getMaintBranch() {
		return m_szMaintBranch;
	}
	
	public byte getMSDistCodeGB(){
		return m_szMSDistCodeGB;
	}
	
	public byte[] getMsgCode() {
		return m_szMsgCode;
	}
	
	public byte[] getMsgTxt() {
		return m_szMsgTxt;
	}
	
	public int getNoAck() {
		return m_nNoAck;
	}
	
	public byte getPacketFlag() {
		return m_bPacketFlag;
	}

	public byte getPinPadTermGB() {
		return m_szPinPadTermGB;
	}
	
	public byte[] getProcBranch() {
		return m_szProcBranch;
	}
	   
	public byte[] getReqData() {
		return m_szReqData;
	}
	
	/**
	 * Returns null when no item was stored under the key.
	 */
	public ReqExchangeItem getReqExchangeItem(String strItemKey) {
		return m_DicTranInfoItems.get(strItemKey);
	}
	
	public int getRetLength() {
		// A request with no body yet counts as length 0 instead of throwing.
		if (m_szReqData == null) return 0;
		return m_szReqData.length;
	}
	
	public byte getReturnCode() {
		return m_szReturnCode;
	}

	public byte[] getRqCnt() {
		return m_szRqCnt;
	}
	
	// 리모트 관련
	public String getScreenNo() {
		return m_strScreenNo;
	}
	
	public byte[] getSendSeqNo() {
		return m_szSendSeqNo;
	}
	
	public String getServerDest() {
		return m_strSvrDest;
	}
	
	public byte getSvcGrp() {
		return m_bSvcGrp;
	}
	
	public byte[] getTermLo() {
		return m_szTermLo;
	}

	public byte[] getTermNo() {
		return m_szTermNo;
	}
	
	/**
	 * The value is in milliseconds, unlike the seconds passed to setTimeOutInterval.
	 */
	public long getTimeOutInterval() {
		return timeOutInterval;
	}

	public ITranDataLink getTranDataLink() {
		return m_tranDataLink;
	}
	
	public String getTrCode() {
		return m_strTrCode;
	}

	public byte getTrFlag() {
		return m_bTrFlag;
	}
	
	public int getTrKind() {
		return m_nTrKind;
	}
	
	public byte getTuxCont() {
		return m_szTuxCont;
	}
	
	public byte[] getUserData() {
		return m_szUserData;
	}
	
	public Object getUserParam() {
		return m_oUserParam;
	}
	
	public boolean IsDataReverse() {
		return m_bDataReverse;
	}
	
	public boolean IsNoDispMsg() {
		return m_bNoDispMsg;
	}
	
	public boolean isMainSession() {
		return m_isMainSession;
	}
	
	public void setAccNo(String strAccNo) {
		this.m_strAccNo = strAccNo;
	}
	
	public void setAcctCheck(boolean isAcctCheck) {
		this.m_isAcctCheck = isAcctCheck;
	}
	
	public void setAdditionHeader(byte szAdditionHeader) {
		m_szAdditionHeader = szAdditionHeader;
	}
	
	public void setApPos(byte bApPos) {
		this.m_bApPos = bApPos;
	}
	
	public void setBankTermGB(byte szBankTermGB) {
		m_szBankTermGB = szBankTermGB;
	}
	
	/**
	 * Like the other byte-array setters here, stores the caller's array itself, so later changes
	 * to that array are seen through the getter.
	 */
	public void setBrnNo(byte[] szBrnNo) {
		m_szBrnNo = szBrnNo;
	}
	 
	/**
	 * A value of 1 ORs in the ELECTRO_SIGN bit and 2 ORs in ELECTRO_SIGN_FULL, so other bits stay
	 * as they were; any other value clears both. Calling with 2 and then 1 leaves both bits set,
	 * since neither of those branches clears the other bit; a call with 0 in between clears them.
	 */
	public void setCertify(int nCertify) {
		if (nCertify ==1) {
			m_bTrFlag = (byte)(m_bTrFlag | PacketHeader.TR_FLAG_ELECTRO_SIGN);
		} else if (nCertify == 2) {
			m_bTrFlag = (byte)(m_bTrFlag | PacketHeader.TR_FLAG_ELECTRO_SIGN_FULL);
		} else {
			// The cast back to byte is needed because the bitwise operators promote the operands
			// to int.
			m_bTrFlag = (byte)(m_bTrFlag & ~PacketHeader.TR_FLAG_ELECTRO_SIGN);
			m_bTrFlag = (byte)(m_bTrFlag & ~PacketHeader.TR_FLAG_ELECTRO_SIGN_FULL);
		}
	}

	
	public void setCommMedia(byte[] szCommMedia) {
		m_szCommMedia = szCommMedia;
	}
	
	public void setMedia(byte[] szMedia) {
		m_szMedia = szMedia;
	}
	
	// 주의 > Compress 사용을 고려하지 않았음 > ??? 데이터 길이를 못 씀
	public void setCompress(boolean bCompress) {
		// OR adds the compress bit and AND with its inverse removes it, leaving the encrypt bit
		// and any other bits untouched.
		if (bCompress == true) {
			m_bPacketFlag = (byte)(m_bPacketFlag | PacketHeader.PACKET_FLAG_COMPRESS);
		} else {
			m_bPacketFlag = (byte)(m_bPacketFlag & ~PacketHeader.PACKET_FLAG_COMPRESS);
		}
	}
	
	/**
	 * Cont 값을 설정한다.
	 * 
	 * @param ucNew
	 */
	public void setContFlag(byte ucNew) {
		m_bCont = ucNew;
	}
	
	/**
	 * ContKey값을 설정한다.
	 * 
	 * @param strNew
	 */
	public void setContKey(String strNew) {
		m_strContKey = strNew;
	}
	
	public void setDataHeaderType(byte bType) {
		m_bDataHeaderType = bType;
	}
	
	/**
	 * m_nDataMode값을 설정한다.(이전 작업과 호환 코드)
	 * 1:.SFID, 2:.TFID, 10:FeedData
	 * 
	 * @param strNew
	 */
	public void setDataMode(String strNew) {
		// Compares against the PacketHeader string constants in turn and stores the matching
		// numeric mode. A string that matches none leaves the previous mode unchanged, and a null
		// argument throws NullPointerException from equals.
		if (strNew.equals(PacketHeader.DM_STR_STRUCT)) {
			m_nDataMode = PacketHeader.DM_STRUCT;
		} else if (strNew.equals(PacketHeader.DM_STR_SFID)) {
			m_nDataMode = PacketHeader.DM_SFID;
		} else if (strNew.equals(PacketHeader.DM_STR_TFID)) {
			m_nDataMode = PacketHeader.DM_TFID;
		}  else if (strNew.equals(PacketHeader.DM_STR_BLOCK)) {
			m_nDataMode = PacketHeader.DM_BLOCK;
		} else if (strNew.equals(PacketHeader.DM_STR_TAB)) {
			m_nDataMode = PacketHeader.DM_TAB;			
		} else if (strNew.equals(PacketHeader.DM_STR_FEED)) {
			m_nDataMode = PacketHeader.DM_FEED;
		} else if (strNew.equals(PacketHeader.DM_STR_PUSH)) {
			m_nDataMode = PacketHeader.DM_PUSH;
		}
	}
	
	public void setDataReverse(boolean bDataReverse) {
		m_bDataReverse = bDataReverse;
	}
	
	public void setEmpBranchte(byte szEmpBranchte[]) {
		m_szEmpBranchte = szEmpBranchte;
	}
	
	public void setEmpGrpCD(byte szEmpGrpCD[]) {
		m_szEmpGrpCD = szEmpGrpCD;
	}
	
	public void setEncrypt(boolean bEncrypt) {
		m_isEncrypt = bEncrypt;
		
		// Sets the boolean and the packet-flag bit together, so code reading either one sees the
		// same setting.
		if (bEncrypt == true) {
			m_bPacketFlag = (byte)(m_bPacketFlag | PacketHeader.PACKET_FLAG_ENCRYPT);
		} else {
			m_bPacketFlag = (byte)(m_bPacketFlag & ~PacketHeader.PACKET_FLAG_ENCRYPT);
		}
	}

	public void setFormDataHeader(FormDataHeaderInfo infoData) {
		m_infoFormData = infoData;		
	}
	
	public void setFuncCode(byte szFuncCode[]) {
		m_szFuncCode = szFuncCode;
	}
	
	public void setIsKeyEncode(boolean bIsKeyEncode) {
		m_isKeyEncode = bIsKeyEncode;
	}
	
	public void setKeyEncCount(int nKeyEncCount) {
		m_nKeyEncCount = nKeyEncCount;
	}
	
	public void setKeyEncValue(ArrayList< HashMap<String, String> > arrKeyEncCodeValue) {
		m_arrKeyEncCodeValue = arrKeyEncCodeValue;
	}
	
	public void setKoscomConv(byte szKoscomConv) {
		m_szKoscomConv = szKoscomConv;		
	}
	
	public void setLang(byte szLang) {
		m_szLang = szLang;		
	}
	
	public void setLoan(byte szLoan) {
		m_szLoan = szLoan;		
	}
	
	public void setMainSession(boolean isMain) {
		m_isMainSession = isMain;
	}
	
	public void setMSDistCodeGB(byte szMSDistCodeGB){
		m_szMSDistCodeGB = szMSDistCodeGB;
	}
	
	public void setMsgCode(byte szMsgCode[]) {
		m_szMsgCode = szMsgCode;
	}
	
	public void setMsgTxt(byte szMsgTxt[]) {
		m_szMsgTxt = szMsgTxt;
	}
	
	public void setNoAck(int nNoAck) {
		m_nNoAck = nNoAck;
	}
	
	public void setNoDispMsg(boolean bNoDisp) {
		m_bNoDispMsg = bNoDisp;
	}
	
	/**
	 * Replaces every bit, including any compress or encrypt bit set earlier, and does not change
	 * the boolean returned by getEncrypt.
	 */
	public void setPacketFlag(byte bPacketFlag) {
		this.m_bPacketFlag = bPacketFlag;
	}

	public void setPinPadTermGB(byte szPinPadTermGB) {
		m_szPinPadTermGB = szPinPadTermGB;		
	}	
	
	public void setProcBranch(byte[] szProcBranch) {
		m_szProcBranch = szProcBranch;
	}
	
	/**
	 * The array is stored by reference, so later changes by the caller alter the request body;
	 * getRetLength reports the array's full length.
	 */
	public void setReqData(byte[] szReqData) {
		this.m_szReqData = szReqData;
	}

	public void setReqData(String reqData) {
		// String.getBytes() with no argument encodes with the platform default charset, so
		// non-ASCII text can produce different bytes on different systems.
		this.m_szReqData = reqData.getBytes();
	}
	
	/**
	 * 아이템 실시간 큐 정보를 생성한다.
	 *  
	 */
	public void setReqExchangeItem(String strItemKey, ReqExchangeItem ItemValue) {
		// A second put with the same key replaces the earlier item; HashMap also accepts a null
		// key or value.
		m_DicTranInfoItems.put(strItemKey, ItemValue);
	}
	
	public void setReturnCode(byte szReturnCode) {
		m_szReturnCode = szReturnCode;
	}
	
	public void setRqCnt(byte szRqCnt[]) {
		m_szRqCnt = szRqCnt;
	}

	// 리모트 전용 Getter Setter영역	
	public void setScreenNo(String strNew) {
		this.m_strScreenNo = strNew;
	}
	
	public void setSendSeqNo(byte szSendSeqNo[]) {
		m_szSendSeqNo = szSendSeqNo;		
	}

	public void setServerDest(String strNew) {
		m_strSvrDest = strNew;
	}
	
	// SvcGrp를 설정한다.
	public void setSvcGrp(byte bSvcGrp) {
		m_bSvcGrp = bSvcGrp;
	}
	
	public void setszMaintBranch(byte szMaintBranch[]) {
		m_szMaintBranch = szMaintBranch;
	}
	
	public void setTermLo(byte szTermLo[]) {
		m_szTermLo = szTermLo;
	}
	 
	public void setTermNo(byte szTermNo[]) {
		m_szTermNo = szTermNo;
	}
	
	/**
	 * 타이머 Check Interval을 설정한다.
	 * @param timeOutInterval (second)
	 */
	public void setTimeOutInterval(long timeOutInterval) {
		// The argument is in seconds and is stored in milliseconds, so 5 becomes 5000.
		this.timeOutInterval = timeOutInterval*1000; 
		// Anything under 512 ms after conversion, which means 0 or a negative number of seconds,
		// falls back to the 20000 ms default; for example 0 converts to 0 and is then replaced by
		// 20000.
		if(512 > this.timeOutInterval){
			// If invalid time received, set to default.
			this.timeOutInterval = 20000;
		}
	}
	
	// 전문 콜백 처리를 위한 대응
	public void setTranDataLink(ITranDataLink linkTran) {
		m_tranDataLink = linkTran;
	}

	public void setTrCode(String strTrCode) {
		this.m_strTrCode = strTrCode;
	}

	public void setTrFlag(byte bTrFlag) {
		this.m_bTrFlag = bTrFlag;
	}
	
	public void setTrKind(int nTrKind) {
		m_nTrKind = nTrKind;
	}
	
	public void setTuxCont(byte szTuxCont) {
		m_szTuxCont = szTuxCont;		
	}
	
	public void setUserData(byte szUserData[]) {
		m_szUserData = szUserData;
	}
	
	public void setUserParam(Object param) {
		m_oUserParam = param;
	}
}
