/*
 * Binds the MVScriptObject hooks to native Lua bridge functions, passing the stored state handle
 * to each per-state call. Before a script is loaded, its dofile paths are rewritten to point at
 * external storage, and asset files are copied there when needed. The stack helpers (push, pop,
 * globals, call) and extension-object registration pass straight through to the native API. The
 * begin, add and end registration calls share one type index.
 */
package com.lanvatix.engine.form;

import com.lanvatix.engine.util.MVFileIO;

public class ScriptObject extends MVScriptObject {
	private final String LOG_TAG = "스크립트";
	
	private native long LnewState( Object formMngr, Object dataMngr );
	private native void Lclose( long luaState );
	
	private native int LcallFunction( long luaState, String sFunction, String sParamType, String sParamValue );
	
	private native int LtoInteger( long luaState, int numArg );
	private native String LtoString( long luaState, int numArg );
	
	private native void LpushInteger( long luaState, int n );
	private native void LpushString( long luaState, String s );
	
	private native String LcheckString( long luaState, int numArg );
	
	private native void Lpop( long luaState, int n );
	
	private native void LsetGlobal( long luaState, String s );
	private native void LgetGlobal( long luaState, String s );
	
	private native int LloadScript( long luaState, String s );
	
	private native void Lcall( long luaState, int nArgs, int nResults );
	
	private native void LinitializeExt();
	private native void LterminateExt();
	private native void LbeginRegMetaExtObject( int typeindex, String metaname, int maxfunccount );
	private native void LaddRegMetaExtObject( int typeindex, String funcname, Class objclass, String getfunc, String setfunc, String param, String rettype, boolean isprop );	
	private native void LendRegMetaExtObject( int typeindex );
	private native void LaddExtObject( long luaState, int typeindex, String objname, Object obj );
	private native void LdeleteExtObject( long luaState, String objname );	

	static {
		// The Lua bridge natives resolve once per class, before any state is created.
		System.loadLibrary("luabridge");
	}

	public ScriptObject() {
	}
	public long NewStateImpl()
	{
		// Relies on NewState having set m_oFormMngr before calling this method, since both
		// managers are read from it.
		return LnewState( m_oFormMngr, m_oFormMngr.getMVDataManager() );
	}
	public void closeImpl()
	{
		// A zero handle means no state was created, so the native close is skipped.
		if ( m_luaState != 0 )
		{
			Lclose( m_luaState );
		}
	}
	public int LoadScriptImpl( String s )
	{
		return LloadScript( m_luaState, s );
	}
	/**
	 * Replaces each dofile("relative") argument with a path on external storage before the base
	 * load runs.
	 */
	public int LoadScript( String s )
	{
    	String sRelativePath;
    	String sAbsolutePath;
    	int nFindPos;
    	int nSTPos = 0;
    	int nEndPos;
    	boolean bLoop = true;
    	
    	String sLua = s;

    	// dofile("...") 의 상대경로를 SD카드상의 절대경로로 바꿉니다.
    	while ( bLoop )
    	{
    		// Each search starts at nSTPos, which is just past the previous closing quote.
    		nFindPos = sLua.indexOf( "dofile(\"", nSTPos );    
    		if ( nFindPos >= 0 )
    		{
        		nEndPos = sLua.indexOf( "\"", nFindPos + "dofile(\"".length() );
        		if ( nEndPos >= 0 )
        		{
            		sRelativePath = sLua.substring( nFindPos + "dofile(\"".length(), nEndPos );
            		
            		// When there is no file IO instance, the path is left as written.
            		if ( MVFileIO.getInst() != null )
            		{
            			// A non-null result from getFilePathOnSD is used as it is; otherwise the
            			// target path on external storage is computed and the asset, if there is
            			// one, is copied there.
            			sAbsolutePath = MVFileIO.getInst().getFilePathOnSD( sRelativePath );
            			if ( sAbsolutePath == null )
            			{
                			sAbsolutePath = MVFileIO.getInst().getPathOnSD( sRelativePath );
                			// When no asset exists, the computed external path is still put into
                			// the script.
                			if ( MVFileIO.getInst().getInputStreamFromAsset( sRelativePath ) == null )
                			{
                				// 해당하는 애쎗파일이 없습니다
                			}
                			else
                			{
                				if ( MVFileIO.getInst().copyAssetFileToExternalStorage( sRelativePath, sAbsolutePath ) )
                				{
                					// 애쎗파일->SDCARD 복사 성공
                				}
                				else
                				{
                					// An empty path marks a failed copy and stops the rewrite
                					// below.
                					sAbsolutePath = "";
                				}
                			}            			
            			}
            			if ( !sAbsolutePath.equals( "" ) )
            			{
                    		// Replaces the path only where it stands as a dofile argument.
                    		sLua = sLua.replace( "dofile(\"" + sRelativePath + "\"", "dofile(\"" + sAbsolutePath + "\"" );
            			}
            		}// End if ( MVFileIO.getInst() != null )
        		}
        		else
        		{
        			// With no closing quote, the next search starts one character further on, so
        			// the loop still ends.
        			nEndPos = nSTPos;
        		}
        		nSTPos = nEndPos + 1;
    		}
    		else
    		{
    			bLoop = false;
    		}
    	}// End while
		// The base LoadScript sets m_isValid only when the native load returns 0.
		int nRet = super.LoadScript( sLua );
		if ( nRet != 0 )
		{
			// On failure, the value at stack index 1 is read through LtoString, and the result is
			// not used.
			toString( 1 );			
		}
		return nRet;
	}
	public int CallEventImpl( String sFunction, String sParamType, String sParamValue )
	{
		return LcallFunction( m_luaState, sFunction, sParamType, sParamValue );
	}
	public void call( int nArgs, int nResults )
	{
		Lcall( m_luaState, nArgs, nResults );
	}
	public String toString( int numArg )
	{
		return LtoString( m_luaState, numArg );
	}
	public int toInteger( int numArg )
	{
		return LtoInteger( m_luaState, numArg );
	}
	public void pushString( String s )
	{
		LpushString( m_luaState, s );
	}
	public void pushInteger( int n )
	{
		LpushInteger( m_luaState, n );		
	}
	public String checkString( int numArg )
	{
		return LcheckString( m_luaState, numArg );
	}
	public void pop( int n )
	{
		Lpop( m_luaState, n );
	}
	public void setGlobal( String s )
	{
		LsetGlobal( m_luaState, s );
	}
	public void getGlobal( String s )
	{
		LgetGlobal( m_luaState, s );
	}
	
	public void initializeExt()
	{
		LinitializeExt();
	}
	
	public void terminateExt()
	{
		LterminateExt();
	}
	
	public void beginRegMetaExtObject( int typeindex, String metaname, int maxfunccount )
	{
		// Meta names passed to the native side get a prefix; for example "Button" becomes
		// "_meta_Button".
		LbeginRegMetaExtObject( typeindex, "_meta_" + metaname, maxfunccount );
	}
	
	/**
	 * This wrapper takes rettype before param, and the native call receives them in the opposite
	 * order.
	 */
	public void addRegMetaExtObject( int typeindex, String funcname, Class objclass, String getfunc, String setfunc, String rettype, String param, boolean isprop )
	{
		LaddRegMetaExtObject( typeindex, funcname, objclass, getfunc, setfunc, param, rettype, isprop );		
	}
	
	public void endRegMetaExtObject( int typeindex )
	{
		LendRegMetaExtObject( typeindex );
	}	
	
	public void addExtObject( int typeindex, String objname, Object obj )
	{
		LaddExtObject( m_luaState, typeindex, objname, obj );
	}

	public void deleteExtObject( String objname )
	{
		LdeleteExtObject( m_luaState, objname );
	}	

}
