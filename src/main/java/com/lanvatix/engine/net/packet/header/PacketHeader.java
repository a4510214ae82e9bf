package com.lanvatix.engine.net.packet.header;

import com.lanvatix.engine.net.util.PacketBuilder;

/**
 * Holds the wire constants of the packet framing and static helpers that read the frame. Instances
 * carry only a header size.
 */
public class PacketHeader {
	/*****************************************************************************************************************
	 * 1. 패킷 정보. 
	 ****************************************************************************************************************/
	// 패킷 앞 부분 아스키로 이루어진 부분
	public static final byte PACKET_SOH        = (byte)0x01;
	public static final byte PACKET_STX        = (byte)0x02;
	public static final byte PACKET_ETX        = (byte)0x03;
	
	/**
	 * Covers byte 0 and the two length bytes at offsets 1 and 2 that getPacketSize reads.
	 */
	public static final int  PACKET_PREFIX_SIZE = 3;							// 아스키 부분
	public static final int  PACKET_POSTFIX_SIZE = 1;							// 끝 부분
	
	// 패킷 설정 FLAG
	public static final byte PACKET_FLAG_DEFAULT    = (byte)0x80;				
	public static final byte PACKET_FLAG_ENCRYPT    = (byte)0x10;				// 패킷 암호화 설정
	public static final byte PACKET_FLAG_COMPRESS   = (byte)0x20;				// 패킷 일반 압축
	public static final byte PACKET_FLAG_AP_COMPRESS = (byte)0x40;				// 데이타 압축
	// 패킷 설정 FLAG 마스크
	public static final byte PACKET_FLAG_MASK_1        = (byte)0xf0;
	
	// 패킷 데이터 FLAG
	public static final byte PACKET_FLAG_FIRST_DATA  = (byte)0x01;				// 시작 데이타 패킷
	public static final byte PACKET_FLAG_MID_DATA    = (byte)0x02;				// 중간 데이타 패킷
	public static final byte PACKET_FLAG_LAST_DATA   = (byte)0x03;				// 마지막 데이타 패킷
	public static final byte PACKET_FLAG_RELEASE_DATA  = (byte)0x04;			// 중단 데이타
	/**
	 * Data flags share the flag byte with the setting flags. Settings sit in the high nibble (mask
	 * 0xf0) and data position in the low nibble (mask 0x0f), so both can be OR-ed into one byte.
	 */
	public static final byte PACKET_FLAG_MASK_2  = (byte)0x0f;					// 패킷 데이터 FLAG 마스크
	
	// 패킷 명령어 정의
	public static final byte PACKET_COMMAND_SISE_ADV       = (byte)'A';			// 종목 광고
	public static final byte PACKET_COMMAND_SISE_UNADV     = (byte)'B';			// 종목 해지
	public static final byte PACKET_COMMAND_SISE_REQ       = (byte)'C';			// 실시간 요청
	public static final byte PACKET_COMMAND_SISE_DATA      = (byte)'D';			// 실시간 데이타
	public static final byte PACKET_COMMAND_TRANSACTION    = (byte)'E';			// 서비스 전송
	public static final byte PACKET_COMMAND_RELEASEDATA    = (byte)'F';			// 나머지 실시간 데이타 기다림
	public static final byte PACKET_COMMAND_PUSH_ADV       = (byte)'G'; 		// 종목광고 Push
	public static final byte PACKET_COMMAND_PUSH_UNADV     = (byte)'H'; 		// 종목해지 Push
	public static final byte PACKET_COMMAND_PUSH_DATA      = (byte)'I'; 		// Push 데이터
	public static final byte PACKET_COMMAND_LOGIN_DATA     = (byte)'O'; 		// 로긴
	public static final byte PACKET_COMMAND_MESSAGE_DATA   = (byte)'P'; 		// 메시지 전송
	public static final byte PACKET_COMMAND_SYSTEM_ERROR   = (byte)'Q'; 		// 시스템 에러
	public static final byte PACKET_COMMAND_ALIVE_CHECK    = (byte)'U'; 		// 클라이언트 alive check recv / sending
	public static final byte PACKET_COMMAND_SET_KEY        = (byte)'X'; 		// 클라이언트 패킷 암호화 KEY 설정
	public static final byte PACKET_COMMAND_GET_FILE       = (byte)'x'; 		// 파일 데이타 받기
	public static final byte PACKET_COMMAND_SET_PUBKEY     = (byte)'Y'; 		// 클라이언트 패킷 암호화 PUBKEY 설정
	public static final byte PACKET_COMMAND_WEB_PCIPKEY    = (byte)'Z'; 		// WEB Plug In PUBKEY
	
	public static String getPacketFlagInfo(byte bPacketFlag) {
		// Keeps only the low-nibble data flag, so the high-nibble setting flags such as encrypt or
		// compress don't affect the result. RELEASE_DATA (0x04) has no case and falls through to
		// the unknown label.
		bPacketFlag &= PACKET_FLAG_MASK_2;
		if(bPacketFlag == PacketHeader.PACKET_FLAG_FIRST_DATA) {
			return "시작패킷";
		} 
		if(bPacketFlag == PacketHeader.PACKET_FLAG_MID_DATA) {
			return "중간패킷";
		}
		if(bPacketFlag == PacketHeader.PACKET_FLAG_LAST_DATA) {
			return "완료패킷";
		}
		return "알수없음";
	}
	
	public static int getPacketSize(byte[] szData, int nOffset) {
		// Reads a 2-byte big-endian unsigned length, so the result is 0 to 65535. Each byte is
		// masked with 0xff so values of 0x80 and above don't go negative. Needs nOffset+1 inside
		// the array.
		return ((szData[nOffset] & 0xff) * 0x100 + (szData[nOffset+1] & 0xff));
	}
	
	public static int getPacketSize(byte[] szData) {
		// Total frame length is the 3-byte prefix, plus the body length read from offsets 1 and 2,
		// plus 1 trailing byte. For example, bytes 0x01 0x02 there give 258, so the frame is 262
		// bytes. The array must hold at least 3 bytes.
		return (PACKET_PREFIX_SIZE + getPacketSize(szData, PACKET_PREFIX_SIZE-2) + PACKET_POSTFIX_SIZE);
	}
	
	
	
	public static final int DATA_MODE_NONE       = 0;
	public static final int DATA_MODE_BLOCK      = 1;	
	public static final int DATA_MODE_NON_BLOCK  = 2;
	
	// 데이타 모드에 대한 정의
	public static final int DM_STRUCT            = 0;					// 구조체 모드
	public static final int DM_SFID              = 1;					// SFID 모드
	public static final int DM_TFID              = 2;					// TFID모드
	public static final int DM_BLOCK             = 3;		
	public static final int DM_TAB               = 4;				
	public static final int DM_HTTP              = 5;
	public static final int DM_FEED              = 10;
	public static final int DM_PUSH              = 11;
	
	public static final String DM_STR_STRUCT     = ".Func";
	public static final String DM_STR_SFID       = ".SFID";
	public static final String DM_STR_TFID       = ".TFID";
	public static final String DM_STR_BLOCK      = ".Block";
	public static final String DM_STR_TAB        = ".Tab";
	public static final String DM_STR_FEED       = ".Feed";
	public static final String DM_STR_PUSH       = ".Push";
		
	// 페이지 번호
	public static final String PN_INIT           = "0";		// 시작(최초)
	public static final String PN_NEXT           = "1";		// 다음
	public static final String PN_PREV           = "2";		// 이전
	
	// 트랜젝션 패킷 정의
	public static final byte TR_FLAG_ORDER_TR                = 0x01;	
	public static final byte TR_FLAG_BLOCK_MODE              = 0x04;
	public static final byte TR_FLAG_ELECTRO_SIGN            = 0x08;
	public static final byte TR_FLAG_ELECTRO_SIGN_FULL       = 0x12;
	
	public static final int  TR_FLAG_ELECTRO_NONE_NUM        = 0;
	public static final int  TR_FLAG_ELECTRO_SIGN_NUM        = 1;
	public static final int  TR_FLAG_ELECTRO_SIGN_FULL_NUM   = 2;
	
	// 데이타 블럭 헤더 자료 포맷
	public static final int  DATA_BLOCK_NAME_SIZE            = 16;
	
	// 데이터 헤더 타입
	public static final byte PACKET_DATA_TYPE_NONE           = 0;
	public static final byte PACKET_DATA_TYPE_NEXSYS         = 1;
	public static final byte PACKET_DATA_TYPE_MSR            = 2;
	public static final byte PACKET_DATA_TYPE_IFLG           = 3;
	
	// 바코드 FIELD
	public static final int  REAL_BCCODE_SIZE                = 2;
	public static final byte REAL_BCCODE_DELIMITER           = (byte)0x7c;
	public static final byte REAL_BCDATA_TRAILER             = (byte)0x3b;
	
	public static final int  NEXSYS_HEADER_LENGTH            = 119;
	public static final int  MSR_HEADER_LENGTH               = 75;
	public static final int  IFLG_HEADER_LENGTH              = 65;
	
	// 연속 플래그 : 
	public static final int  CONT_FLAG_INIT                  = 0;          // 최초 연속 플래그
	public static final int  CONT_FLAG_PREV                  = 1;          // 이전 연속 플래그
	public static final int  CONT_FLAG_NEXT                  = 2;          // 이후 연속 플래그
	
	// 헤더 크기
	protected int m_nHeaderSize = 0;
	
	public PacketHeader() {
	}
	
	/**
	 * Delegates to setPacketBuilder, so a subclass override of it runs during construction, before
	 * the subclass's own fields are initialised.
	 */
	public PacketHeader(PacketBuilder buildPacket) {
		setPacketBuilder(buildPacket);
	}
	
	public void setPacketBuilder(PacketBuilder buildPacket) {
		
	}
	
	public PacketBuilder getPacketBuilder() {
		return null;
	}
	
	public void getPacketBuilder(PacketBuilder buildPacket) {
		
	}
	
	/**
	 * Stays 0 unless a subclass assigns m_nHeaderSize.
	 */
	public int getHeaderSize() {
		return m_nHeaderSize;
	}
	
	
	public static int getDataHeaderSize(byte bDataHeaderType) {
		switch(bDataHeaderType) {
		case PacketHeader.PACKET_DATA_TYPE_NEXSYS:
			return PacketHeader.NEXSYS_HEADER_LENGTH;
		case PacketHeader.PACKET_DATA_TYPE_IFLG:
			return PacketHeader.IFLG_HEADER_LENGTH;
		case PacketHeader.PACKET_DATA_TYPE_MSR:
			// MSR data carries its own 75 bytes plus the 119 of a NEXSYS header, for 194 in total.
			return (PacketHeader.MSR_HEADER_LENGTH + PacketHeader.NEXSYS_HEADER_LENGTH);
		}
		
		// PACKET_DATA_TYPE_NONE and any unlisted type mean no data header, so 0 bytes.
		return 0;
	}
	
	/**
	 * Only SISE_DATA and PUSH_DATA count as real-time data. Other commands, including RELEASEDATA,
	 * return false.
	 */
	public static boolean isRealData(byte bCommand) {
		if((bCommand == PacketHeader.PACKET_COMMAND_SISE_DATA) || (bCommand == PacketHeader.PACKET_COMMAND_PUSH_DATA)) {
			return true;
		}
		return false;
	}
	
}
