/*
 * Base script wrapper whose *Impl hooks do nothing and return 0; a subclass overrides them.
 * NewState stores the form manager before calling NewStateImpl so the hook can use it. LoadScript
 * marks the object valid when loading returns 0, and CallEvent does nothing until then.
 */
package com.lanvatix.engine.form;

public class MVScriptObject {
	protected long m_luaState;
	protected boolean m_isValid;
	protected MVFormManager m_oFormMngr;	
	public MVScriptObject()
	{
		m_isValid = false;
	}	
	public long NewState( MVFormManager fm )
	{
		
		m_oFormMngr = fm;
		
		m_luaState = NewStateImpl();

		return m_luaState;
	}
	public long NewStateImpl()
	{
		return 0;
	}
	public void closeImpl()
	{
		
	}
	public void close()
	{
		closeImpl();
		m_luaState = 0;
		m_oFormMngr = null;
	}
	public int LoadScriptImpl( String sScript )
	{		
		return 0;
	}
	public int LoadScript( String sScript )
	{
		int nRet;
		nRet = LoadScriptImpl( sScript );
		if ( nRet == 0 )
		{
			m_isValid = true;
		}
		return nRet;
	}
	public int CallEventImpl( String sFunction, String sParamType, String sParamValue )
	{
		
		return 0;
	}
	public int CallEvent( String sCtlName, String sEventName, String sParamType, String sParamValue )
	{
		if ( !m_isValid ) return 0;
		// The function name is the control name, '_' and the event name; for example "btnOK" and
		// "click" give "btnOK_click".
		String sFunction = sCtlName + "_" + sEventName;
		return CallEventImpl( sFunction, sParamType, sParamValue );
	}
	
	public void addExtObject( int typeindex, String objname, Object obj )
	{		
		
	}
	
	public void deleteExtObject( String objname )
	{
		
	}
}
