package com.lanvatix.engine.shared.data;

public class UpdateDataInfo {

	// 데이터 타입
	public static final byte INPUT = 1;
	public static final byte OUTPUT = 2;
	public static final byte REAL = 3;					// 리얼 데이터 이다
	public static final byte NEXTINFO = 4;				// 입력이 아닌 연속관련 처리시 필요한 추가정보용(연속키정보, 리얼데이터, 전략등록성공여부..)
	
	public static final byte REQ_INIT = 0;		// 초기 조회(처음 데이터, 다시조회로 다 가져올때, 다시조회로 연속해서 가져올때)
	public static final byte REQ_NEXT = 1;		// 연속 조회라는 의미이지 마지막 연속데이터 의미가 아니다.
	public static final byte REQ_PREV = 2;		// 이전 조회 요청
	
	/**
	 * Holds INPUT, OUTPUT, REAL or NEXTINFO; 0 after construction means unset.
	 */
	public byte nType;							// 입력 또는 출력값
	public int nTranIndex;						// 트랜젝션 번호
	public int nBlockIndex;						// 어떤 블럭을 의미하는가?
	/**
	 * Starts at 0 and rises with each receipt.
	 */
	public int nCount;							// 수신된 횟수(처음 0으로 시작, 발생될때마다 증가됨)
	/**
	 * For multi-row blocks this is a row count, not an index.
	 */
	public int nDataIndex;						// 몇번째 데이터 인지 이거나 MultiRow의 경우에는 row 카운트가 됨
	public int nBlockSize;						// 블럭의 사이즈
	public byte[] byteData;						// 데이터 버퍼
	public boolean bAttribute;					// 속성포함여부 (table -> array)
	public boolean bOccurs;						// occurs 포함 여부 (table -> array)
	public boolean bOrder;						// occurs 모드에일경우 주문모드 포함여부(연속이나 등록시 필요할수 있어서 추가함).
	
	public boolean bError;						// 트랜젝션 처리시 에러발생
	public boolean bClear;						// 트랜젝션을 종료와 함께 연속정보등을 clear 시키는 부분에 대한 요청 여부
	/**
	 * Uses REQ_INIT, REQ_NEXT or REQ_PREV; REQ_NEXT means a follow-up request, not the last page.
	 */
	public int nReqType;						// 조회요청(REQ_INIT:요청, REQ_NEXT:다음요청, REQ_PREV:이전요청)
	
	public UpdateDataInfo()
	{
		nType = 0;
		nTranIndex = 0;
		nBlockIndex = 0;
		nCount = 0;
		nDataIndex = 0;
		nBlockSize = 0;
		byteData = null;
		bAttribute = false;
		bOccurs = false;
		bOrder = false;
		bError = false;												//트랜젝션 에러발생여부(프로그램 내부 처리 문제)
		bClear = false;                         					//데이터초기화 (처리[연속] 클리어)
		nReqType = 0;						// 조회요청(REQ_INIT:요청, REQ_NEXT:다음요청, REQ_PREV:이전요청)

	}
}
