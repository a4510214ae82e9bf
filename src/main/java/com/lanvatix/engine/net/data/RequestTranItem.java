package com.lanvatix.engine.net.data;

import com.lanvatix.engine.baseintrf.ITranDataLink;

public class RequestTranItem {

	/**
	* 데이터를 요청하고 기다리는 중인 상태
	**/
	public static final byte RQ_ITEM_STATUS_WAIT						= 0x00;		
	
	/**
	 * 데이터를 서버에 요청한 상태
	 */
	public static final byte RQ_ITEM_STATUS_SEND						= 0x01;		
	
	/**
	 * 응답 받은 데이터가 첫 데이터 패킷인 상태
	 */
	public static final byte RQ_ITEM_STATUS_RECV_FIRST			= 0x02;		
	
	/**
	 * 응답 받은 데이터가 중간 데이터 패킷인 상태
	 */
	public static final byte RQ_ITEM_STATUS_RECV_MID 				= 0x03;		
	
	/**
	 * 응답 받은 데이터가 마지막 데이터 패킷인 상태
	 */
	public static final byte RQ_ITEM_STATUS_RECV_LAST 			= 0x04;		
	
	/**
	 * 해당 Item이 해제된 상태
	 */
	public static final byte RQ_ITEM_STATUS_RELEASE 				= 0x05;		
	
	/**
	 * Response Timeout Error
	 */
	public static final byte RQ_ITEM_STATUS_TIMEOUT 				= 0x06;		
	
	private byte			m_bRequestStatus     				= RQ_ITEM_STATUS_WAIT;
	
	private RequestTranData	m_dataResponse						= null;
	private ITranDataLink		m_linkTranData						= null;	
	
	private	Object				m_oUserParam						= null;
	
	private long 				startStopWatch						= 0;
	private long 				timeOutInterval						= 20000;  //milliSecond
	
	public RequestTranItem()		
	{
	}
	
	/**
	 * Returns true only on the call that moves the item into TIMEOUT. Later calls return false
	 * because TIMEOUT is skipped, so the timeout is reported once.
	 */
	public boolean checkTimeOut()
	{
		if(RQ_ITEM_STATUS_WAIT  == this.m_bRequestStatus ||
			RQ_ITEM_STATUS_TIMEOUT == this.m_bRequestStatus)
		{
			//Inner function. Just for performance.
			return false;
		}
	
		// Same floor as setTimeOutInterval, so an interval under 512 ms is never used.
		if(512 > timeOutInterval){
			timeOutInterval = 20000; //If no set timeOutInterval, default timeOutInterval
		}
				
		//Do Timeout Check
		if((System.currentTimeMillis() - startStopWatch) > timeOutInterval)
		{
			m_bRequestStatus = RQ_ITEM_STATUS_TIMEOUT;
			return true;
		}
		return false;
	}
		
	public byte getRequestStatus()
	{
		return m_bRequestStatus;
	}
	
	public RequestTranData getResponseData()
	{
		return m_dataResponse;
	}
	
	/**
	 * Returns the effective timeout in milliseconds.
	 */
	public long getTimeOutBell()
	{
		return timeOutInterval;
	}
	
	public ITranDataLink getTranDataLink()
	{
		return m_linkTranData;
	}
	
	public Object getUserParam()
	{
		return m_oUserParam;
	}
	
	/**
	 * Returns the item to WAIT, which checkTimeOut ignores, and clears the stopwatch. The timeout
	 * interval is kept.
	 */
	public void initRequestItemInfo()
	{
		m_linkTranData		= null;
		m_oUserParam		= null;
		startStopWatch		= 0;
		m_bRequestStatus	= RQ_ITEM_STATUS_WAIT;
		m_dataResponse = null;
	}	
	
	public long resetStartStopWatch()
	{		
		startStopWatch = System.currentTimeMillis();
		return startStopWatch;
	}
	
	public void setRequestStatus(byte bRequestStatus)
	{
		m_bRequestStatus = bRequestStatus;
	}
	
	public void setResponseData(RequestTranData infoData){
		m_dataResponse = infoData;
	}
	
	/**
	 * Unlike RequestTranInfo.setTimeOutInterval, this takes milliseconds directly; passing a
	 * seconds value here produces the 20000 ms default.
	 */
	public void setTimeOutInterval(long timeOutInterval) {
		this.timeOutInterval = timeOutInterval;
		if(512 > this.timeOutInterval){
			// If invalid time received, set to default.
			this.timeOutInterval = 20000;
		}
	}	
	
	// 전문 콜백 처리를 위한 대응
	public void setTranDataLink(ITranDataLink linkTranData)
	{
		m_linkTranData = linkTranData;
	}
	
	public void setUserParam(Object param)
	{
		m_oUserParam = param;
	}
	
}
