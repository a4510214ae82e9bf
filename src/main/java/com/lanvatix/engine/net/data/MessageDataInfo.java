/*
 * Four strings for a transaction message: text, code, error type and display value, each with a
 * getter and setter. ITranDataLink hands it over in onMessageData, onSystemError and
 * onSystemWarning.
 */
package com.lanvatix.engine.net.data;

/**
 * A message, system error or warning that the transport reports for a transaction.
 */
public class MessageDataInfo {
	/**
	 * All four start as "", so getters return empty text rather than null until set.
	 */
	private String m_strMessage			= "";
	private String m_strMessageCode		= "";
	private String m_strErrorType		= "";
	private String m_strMessageDisplay	= "";

	public void setMessage(String strMessage) {
		m_strMessage = strMessage;
	}

	public String getMessage() {
		return m_strMessage;
	}

	public void setMessageCode(String strMessageCode) {
		m_strMessageCode = strMessageCode;
	}

	public String getMessageCode() {
		return m_strMessageCode;
	}

	public void setErrorType(String strErrorType) {
		m_strErrorType = strErrorType;
	}

	public String getErrorType() {
		return m_strErrorType;
	}

	public void setMessageDisplay(String strMessageDisplay) {
		m_strMessageDisplay = strMessageDisplay;
	}

	public String getMessageDisplay() {
		return m_strMessageDisplay;
	}
}
