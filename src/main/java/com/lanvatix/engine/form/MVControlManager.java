/*
 * Manages the controls of one view layout and links them into a tree of managers whose names form
 * dotted paths. setControlInfo reads XML child elements and makes one control per element through
 * createICtlBase. Each control goes into the name map and the layout, and then every mapped
 * control is registered with the form manager under its full name. Lookups and property calls try
 * the local map first, then pass the rest of a dotted name to the matching child manager.
 * Lifecycle calls (initAfterCreate, initDone, reloaded, destroyBefore, destroy) are passed on to
 * the controls, and some of them also go to the child managers.
 */
package com.lanvatix.engine.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.util.MVUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MVControlManager {
	protected MVFormManager m_oFormMngr;
	protected Context m_oActivity;
	protected ViewGroup m_layout;
	/**
	 * Keyed by each control's getCtlName; a later control with the same name replaces the earlier
	 * map entry, while both views are still added to the layout.
	 */
	protected HashMap<String, ICtlBase> m_mapControls;
	protected MVControlManager m_oParentCtrlMngr;
	protected ArrayList<MVControlManager> m_arrChildCtrlMngr;
	protected String m_sCtlMngrName;
	protected String m_sCtlEventName;
	/**
	 * Holds the rest of a dotted name after the matching child prefix. getFindChildManager writes
	 * it on this manager, and the caller reads it on the very next line, so the two steps must
	 * stay together.
	 */
	protected String m_sTempRemainCtlName;
	/**
	 * Set only by destroy; while true, removeChild returns at once, so children being destroyed
	 * from the index loop in destroy cannot shrink the list during that loop.
	 */
	private boolean m_isClosing;
	
	public MVControlManager( Context activity, ViewGroup layout, MVFormManager formMngr, MVControlManager parentCtrlManager )
	{
		m_oActivity = activity;
		m_layout = layout;
		m_mapControls = new HashMap<String, ICtlBase>();
		m_oFormMngr = formMngr;
		m_oParentCtrlMngr = parentCtrlManager;
		m_arrChildCtrlMngr = new ArrayList<MVControlManager>();
		// The constructor registers with the parent, so the parent's child list and the name walks
		// see this manager before its controls are loaded.
		if ( m_oParentCtrlMngr != null ) m_oParentCtrlMngr.addChild(this);
	}
	
	public void setName( String sName )
	{
		m_sCtlMngrName = sName;		
		// The event name is the manager name with every '.' turned into '_', for example
		// "main.sub" becomes "main_sub", so it can be joined into function names.
		m_sCtlEventName = sName.replace( '.', '_' );
	}
	public String getName()
	{
		return m_sCtlMngrName;
	}
	public String getEventName() {
		return m_sCtlEventName;
	}
	/**
	 * First teardown phase: it notifies every control and then every child manager, recursively,
	 * and releases nothing; destroy does the release.
	 */
	public void destroyBefore()
	{
		if ( m_mapControls != null )
		{
			for ( ICtlBase ctl : m_mapControls.values() )
			{
				ctl.destroyBefore();
			}
		}
		if ( m_arrChildCtrlMngr != null )
		{
			int nSize = m_arrChildCtrlMngr.size();
			for ( int i = 0; i < nSize; i ++ )
			{
				m_arrChildCtrlMngr.get( i ).destroyBefore();
			}
		}
	}
	public void destroy()
	{
		// This must be set before the child loop below, because each child's destroy calls
		// removeChild on this manager.
		m_isClosing = true;
		if ( m_layout != null )
		{
			// Drawables are unbound while the layout still holds its views, and the views are
			// removed after that.
			MVUtil.unbindDrawables( m_layout );
			m_layout.removeAllViews();
			m_layout = null;
		}
		if ( m_oParentCtrlMngr != null )
		{
			// Detaches from the parent; if the parent is itself being destroyed, its removeChild
			// returns without changing its list.
			m_oParentCtrlMngr.removeChild(this);
			m_oParentCtrlMngr = null;			
		}
		if ( m_mapControls != null )
		{
			for ( ICtlBase ctl : m_mapControls.values() )
			{
				ctl.destroy();
			}
			m_mapControls.clear();
			m_mapControls = null;
		}
		if ( m_arrChildCtrlMngr != null )
		{
			int nSize = m_arrChildCtrlMngr.size();
			for ( int i = 0; i < nSize; i ++ )
			{
				m_arrChildCtrlMngr.get( i ).destroy();
			}
			m_arrChildCtrlMngr.clear();
			m_arrChildCtrlMngr = null;
		}
		m_oFormMngr = null;
		m_oActivity = null;		
		m_sCtlMngrName = null;
		m_sCtlEventName = null;
		m_sTempRemainCtlName = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public MVControlManager getParentMVControlManager()
	{
		return m_oParentCtrlMngr;
	}
	public void addChild( MVControlManager ctrlMngr )
	{
		// The list is built again on demand because destroy sets it to null.
		if ( m_arrChildCtrlMngr == null )  		m_arrChildCtrlMngr = new ArrayList<MVControlManager>();
		m_arrChildCtrlMngr.add( ctrlMngr );
	}
	public int getChildSize()
	{
		return m_arrChildCtrlMngr.size();
	}
	public MVControlManager getChild( int idx )
	{
		return m_arrChildCtrlMngr.get( idx );
	}
	/**
	 * Matches by reference. If oldCtrlMngr is not a child, newCtrlMngr is appended and false is
	 * returned, so the new manager ends up in the list either way.
	 */
	public Boolean replaceChild( MVControlManager oldCtrlMngr, MVControlManager newCtrlMngr )
	{
		int nSize = m_arrChildCtrlMngr.size();
		for ( int i = 0; i < nSize; i ++ )
		{
			if ( m_arrChildCtrlMngr.get( i ) == oldCtrlMngr )
			{
				m_arrChildCtrlMngr.set( i, newCtrlMngr );
				return true;
			}			
		}
		m_arrChildCtrlMngr.add( newCtrlMngr );
		return false;
	}
	/**
	 * Removes only the first entry that matches by reference, and does nothing while this manager
	 * is closing.
	 */
	public void removeChild( MVControlManager ctrlMngr )
	{
		if ( m_isClosing ) return;
		int nSize = m_arrChildCtrlMngr.size();
		for ( int i = 0; i < nSize; i ++ )
		{
			if ( m_arrChildCtrlMngr.get( i ) == ctrlMngr )
			{
				m_arrChildCtrlMngr.remove( i );
				return;
			}			
		}		
	}
	public MVFormManager getMVFormManager()
	{
		return m_oFormMngr;
	}
	/**
	 * Each child element's tag name is the control type. After all are made, every control in the
	 * map, including ones from earlier calls, is registered under its full name, so setName and
	 * the parent link must be set before this call.
	 */
	public void setControlInfo( TBXML reader, TBXML.TBXMLElement subRoot )
	{
		if ( subRoot == null ) return;
		//1.입력된 subRoot내의 모든 자식 엘리먼트에 대하여
		for( TBXML.TBXMLElement ele = subRoot.firstChild; ele != null; ele = ele.nextSibling ) {
			String name = reader.elementName( ele );
			//2.name이나타내는 컨트롤형태의 객체 생성
			makeControl( reader, name, ele );
		}
		addScriptControls();
	}
	//1. 입력된 제어이름에 대한 컨트롤객체(View객체)생성
	public void makeControl( TBXML reader, String ctype, TBXML.TBXMLElement ele )
	{
		// In this class createICtlBase returns null, so a control is made only when a subclass
		// returns one; the cast to View below requires the returned object to be a View.
		ICtlBase view = createICtlBase( ctype );
				
		if ( view != null )
		{
			view.initWithXMLAttribute( reader, ele );
			m_mapControls.put( view.getCtlName(), view );
			if ( m_layout != null )
			{
				m_layout.addView( (View)view, view.getParams() );
			}
		}
	}
	
	/**
	 * Registers each control under its dotted full name. deleteScriptControls works out the same
	 * names again, so the manager names must not change between the two calls.
	 */
	public void addScriptControls()
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			m_oFormMngr.addScriptControl( ctl.getControlID(), getFullCtlName( ctl.getCtlName() ), ctl );
		}
	}
	public void deleteScriptControls()
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			m_oFormMngr.deleteScriptControl( getFullCtlName( ctl.getCtlName() ) );
		}		
	}
	//2. 입력된 제어이름에 대한 컨트롤서브클라스(IcontrolBase)객체(IcontrolBase)생성
	public ICtlBase createICtlBase( String ctype )
	{
		return null;
	}
	public void initAfterCreate()
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			ctl.initAfterCreate();
		}
	}
	public void initDone()
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			ctl.initDone();
		}
	}
	public void reloaded()
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			ctl.reloaded();
		}
	}
	public HashMap<String, ICtlBase> getControlMap()
	{
		return m_mapControls;
	}
	/**
	 * Builds the name from the outermost named ancestor down. For example, control "btn" in
	 * manager "sub" with parent "main" and an unnamed grandparent gives "sub.btn", then
	 * "main.sub.btn", and the walk stops at the unnamed grandparent. An unnamed manager adds
	 * nothing of its own, but its named ancestors are still put in front.
	 */
	public String getFullCtlName( String sCtlName )
	{
		//부모꼬리표 + 자식꼬리표 + 자체컨트롤이름
		StringBuffer sFullName = new StringBuffer( sCtlName );
		String sName;
		//자식꼬리표 앞에 붙입니다.
		if ( m_sCtlMngrName != null && m_sCtlMngrName.length() > 0 )
		{
			sFullName.insert( 0, m_sCtlMngrName );
			sFullName.insert( m_sCtlMngrName.length(), "." );
		}
		//부모컨트롤관리기를 거슬러올라가면서 자식부모그루당 "." 을 붙입니다.
		MVControlManager parentMngr = m_oParentCtrlMngr;
		while ( parentMngr != null )
		{
			sName = parentMngr.getName();
			if ( sName == null || sName.length() == 0 ) break;
			sFullName.insert( 0, sName );
			sFullName.insert( sName.length(), "." );
			parentMngr = parentMngr.getParentMVControlManager();
		}
		return sFullName.toString();
	}
	/**
	 * Does the same walk as getFullCtlName but with event names and '_', giving for example
	 * "main_sub_btn"; a manager named "a.b" adds "a_b".
	 */
	public String getFullEventCtlName( String sCtlName )
	{
		//부모꼬리표 + 자식꼬리표 + 자체컨트롤이름
		StringBuffer sFullName = new StringBuffer( sCtlName );
		String sName;
		//자식꼬리표 앞에 붙입니다.
		if ( m_sCtlEventName != null && m_sCtlEventName.length() > 0 )
		{
			sFullName.insert( 0, m_sCtlEventName );
			sFullName.insert( m_sCtlEventName.length(), "_" );
		}
		//부모컨트롤관리기를 거슬러올라가면서 자식부모그루당 "_" 을 붙입니다.
		MVControlManager parentMngr = m_oParentCtrlMngr;
		while ( parentMngr != null )
		{
			sName = parentMngr.getEventName();
			if ( sName == null || sName.length() == 0 ) break;
			sFullName.insert( 0, sName );
			sFullName.insert( sName.length(), "_" );
			parentMngr = parentMngr.getParentMVControlManager();
		}
		return sFullName.toString();		
	}
	/**
	 * Returns the first child whose name is a strict prefix followed by '.'. For "sub.grid.cell"
	 * and a child named "sub", it returns that child and stores "grid.cell". A name equal to the
	 * child name alone, or a child with no name, never matches; in that case it returns null and
	 * leaves the remainder unchanged.
	 */
	public MVControlManager getFindChildManager( String sCtlName )
	{
		int nSize = m_arrChildCtrlMngr.size();
		MVControlManager childManager = null;
		for ( int i = 0; i < nSize; i ++ )
		{
			childManager = m_arrChildCtrlMngr.get(i);
			String sCtlMngrName = childManager.getName();
			if ( sCtlMngrName != null )
			{
				int nMngrNameLen = sCtlMngrName.length();
				if ( sCtlName != null && sCtlName.length() > nMngrNameLen )
				{
					if ( sCtlName.startsWith( sCtlMngrName ) && sCtlName.charAt( nMngrNameLen ) == '.' )
					{
						m_sTempRemainCtlName = sCtlName.substring( nMngrNameLen + 1 );
						return childManager;
					}
				}
			}
		}
		//자식메니져를 만들지 않았던지, 알맞는 자식메니져를 찾지 못했습니다.
		return null;		
	}
	/**
	 * The exact name is looked up in this manager's own map first, so a control literally named
	 * "sub.btn" wins over a child path. Otherwise the remainder goes to the matching child,
	 * recursing one level per dotted segment.
	 */
	public ICtlBase getCtlObject( String sCtlName )
	{
		ICtlBase ctl;
		ctl = m_mapControls.get( sCtlName );
		if ( ctl != null )
		{
			return ctl;
		}
		MVControlManager oFindManager = getFindChildManager( sCtlName );
		if ( oFindManager != null )
		{		
			return oFindManager.getCtlObject( m_sTempRemainCtlName );
		}
		return null;
	}
	/**
	 * Unlike onChangeParentSize, this method also goes down to the child managers.
	 */
	public void changeLayoutMode( int nMode )
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			ctl.changeLayoutMode( nMode );
		}
		int nSize = m_arrChildCtrlMngr.size();
		MVControlManager childManager = null;
		for ( int i = 0; i < nSize; i ++ )
		{
			childManager = m_arrChildCtrlMngr.get(i);
			childManager.changeLayoutMode( nMode );
		}		
	}
	/**
	 * Only this manager's own controls are disconnected; child managers are not visited.
	 */
	public void disconnectData()
	{
		MVDataManager oDataMngr = m_oFormMngr.getMVDataManager();
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			oDataMngr.disconnectToControl( ctl );
		}
	}
	public ViewGroup getViewLayout()
	{
		return m_layout;
	}
	/**
	 * Only this manager's own controls get the new size; child managers are not visited.
	 */
	public void onChangeParentSize( int parentWidth, int parentHeight, int widthOffset, int heightOffset )
	{
		for ( ICtlBase ctl : m_mapControls.values() )
		{
			ctl.onChangeParentSize( parentWidth, parentHeight, widthOffset, heightOffset );			
		}
	}
	/**
	 * A name that is neither in the map nor under a matching child is ignored without notice.
	 */
	public void setCtlProp( String sCtlName, String sPropName, String sValue )
	{
		ICtlBase ctl;
		ctl = m_mapControls.get( sCtlName );
		if ( ctl != null )
		{
			ctl.setProperty( sPropName, sValue );
			return;
		}
		MVControlManager oFindManager = getFindChildManager( sCtlName );
		if ( oFindManager != null )
		{		
			oFindManager.setCtlProp( m_sTempRemainCtlName, sPropName, sValue );
		}
	}
	
	/**
	 * Returns the empty string when neither this manager nor any matching child holds the control.
	 */
	public String getCtlProp( String sCtlName, String sPropName )
	{
		ICtlBase ctl;
		ctl = m_mapControls.get( sCtlName );
		if ( ctl != null )
		{
			return ctl.getProperty( sPropName );
		}
		MVControlManager oFindManager = getFindChildManager( sCtlName );
		if ( oFindManager != null )
		{		
			return oFindManager.getCtlProp( m_sTempRemainCtlName, sPropName );
		}
		return "";
	}

	/**
	 * Goes through procMessage rather than setProperty, and does nothing when the control is not
	 * found.
	 */
	public void setCtlPropEx( String sCtlName, String sPropName, String sParam, String sValue )
	{
		ICtlBase ctl;
		ctl = m_mapControls.get( sCtlName );
		if ( ctl != null )
		{
			ctl.procMessage( sPropName, sParam, sValue );
			return;
		}
		MVControlManager oFindManager = getFindChildManager( sCtlName );
		if ( oFindManager != null )
		{		
			oFindManager.setCtlPropEx( m_sTempRemainCtlName, sPropName, sParam, sValue );
		}		
	}
	
	public String getCtlPropEx( String sCtlName, String sPropName, String sParam )
	{
		ICtlBase ctl;
		ctl = m_mapControls.get( sCtlName );
		if ( ctl != null )
		{
			// The read form reuses procMessage and passes an empty string as the value.
			return ctl.procMessage( sPropName, sParam, "" );
		}
		MVControlManager oFindManager = getFindChildManager( sCtlName );
		if ( oFindManager != null )
		{		
			return oFindManager.getCtlPropEx( m_sTempRemainCtlName, sPropName, sParam );
		}
		return "";		
	}
	
	public void setPropGridCol( String sCtlName, String sPropName, int nColIdx, String sValue )
	{
		
	}

	public String getPropGridCol( String sCtlName, String sPropName, int nColIdx )
	{
		return "";
	}
	
	public void setPropGridCell( String sCtlName, String sPropName, String sCellID, int nRowIdx, String sValue )
	{
		
	}

	public String getPropGridCell( String sCtlName, String sPropName, String sCellID, int nRowIdx )
	{
		return "";
	}	
	
	public void setPropTable( String sCtlName, String sPropName, int nRowIdx, int nColIdx, String sValue )
	{
		
	}

	public String getPropTable( String sCtlName, String sPropName, int nRowIdx, int nColIdx )
	{
		return "";
	}	
	
	public void setPropGraph( String sCtlName, String sPropName, String sParam, String sValue )
	{
		
	}

	public String getPropGraph( String sCtlName, String sPropName, String sParam )
	{
		return "";
	}

	public void openConfigDialog( String sCtlName )
	{
		
	}

	public void changeItemCodeInForms( String sCode )
	{
		
	}
	
	public boolean checkHorzScrollClick( int screenx, int screeny )
	{
		return false;
	}
}
