/*
 * Manages one screen form built from an XML map. loadForm parses the reader into its map, form,
 * control, script and data-I/O sections, raises the script's init events, and then releases the
 * data manager's lock; reloadForm and destroy handle re-entry and teardown. Forms make up a
 * parent/child tree, plus an owner link for popups. Property access, events and notifications are
 * routed through that tree: a leading '#' climbs to the parent, and a "form.control" name descends
 * into a named child. Script events are raised through fireEvent, which does nothing once destroy
 * has nulled the script object. Two timer paths exist: a shared one-second Timer that feeds
 * registered ITimerProc objects on the handler's thread, and per-ID CTimerItem timers that raise
 * OnTimerEvent on the UI thread.
 */
package com.lanvatix.engine.form;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.baseintrf.IFormManager;
import com.lanvatix.engine.baseintrf.ITimerProc;
import com.lanvatix.engine.control.MVCtlForm;
import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.data.MVRealDataProc;
import com.lanvatix.engine.parser.TBXML;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MVFormManager implements IFormManager
{
	/**
	 * Each constructor adds the instance, and the last step of destroy removes it. The set
	 * therefore holds strong references to every form whose destroy has not finished, and
	 * traceGarbageForm lists exactly those.
	 */
	protected static HashSet<MVFormManager> formTrace = new HashSet<MVFormManager>();
	public static void traceGarbageForm() {
		// 아직 정리되지 않고 남아 있는 form 목록을 로그로 출력
		Iterator<MVFormManager> it = formTrace.iterator();
		// The log numbers forms from 1 in the HashSet's iteration order, which is not creation
		// order.
		int counting = 0;
		while(it.hasNext()) {
			MVFormManager oneForm = it.next();
			Log.d(MVFormManager.class.getSimpleName(), String.format("traceGarbageForm counting=[%d], fileName=[%s]", ++counting, oneForm.getScreenFile()));
		}
	}

	/*
	 * 주기 Timer용 TimerTask :
	 * Timer 쓰레드에서 실행되므로 Handler로 message를 보내 handleMessage에서 실제 처리한다.
	 */
	public class Task extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0); // Message를 handleMessage 쪽으로 보낸다.
		}
	}
	
	// 등록된 TimerProc들의 onTimer 호출
	private Handler handler = new Handler() {
		// Runs on the thread that constructed this form, because the no-argument Handler binds to
		// the current thread's Looper. Only message code 0, which Task sends each period, is
		// handled. Each registered proc gets onTimer in list order.
		public void handleMessage(Message msg) {
			if(msg.what == 0)
			{
				if(m_TimerProcList != null)
				{
					for(int i=0; i < m_TimerProcList.size(); i++)
					{
						m_TimerProcList.get(i).onTimer();
					}
				}
			}
		}
	};
	
	/*
	 * CTimerItem :
	 * ID별로 지정된 초 간격마다 OnTimerEvent를 발생시키는 Timer
	 */
	public class CTimerItem
	{
		/**
		 * setTimerEvent reads this field directly to find the item to stop.
		 */
		private int m_nTimerID;
		private int m_nInterval;
		private Timer m_Timer;
		private CTimerItemTask m_TimerTask;
		
		public CTimerItem(int nID, int nSec) {
			m_nTimerID = nID;
			m_nInterval = nSec*1000; // 초 -> ms
			m_Timer = new Timer();
			m_TimerTask = new CTimerItemTask(nID);
		}

		/**
		 * Call once per item. java.util.Timer throws IllegalStateException if the same TimerTask
		 * is scheduled twice. A zero interval (nSec 0) makes schedule throw
		 * IllegalArgumentException. For nSec 5 the first event comes after 5000 ms and then every
		 * 5000 ms.
		 */
		public void Start() {
			// 최초 실행까지의 지연과 반복 간격 모두 m_nInterval
			m_Timer.schedule(m_TimerTask, m_nInterval, m_nInterval);
		}
		
		/**
		 * Cancels both the task and the Timer thread and nulls them, so a second Stop finds
		 * m_Timer null and does nothing. A stopped item cannot be started again.
		 */
		public void Stop() {
			if (m_Timer != null)
			{
				m_TimerTask.cancel();
				m_TimerTask = null;
				m_Timer.cancel();//타이머 취소
				m_Timer = null;
			}
		}
	}
	
	public class CTimerItemTask extends TimerTask {
		
		private int m_nTimerID;
		
		public CTimerItemTask(int nTimerID) {
			m_nTimerID = nTimerID;
		}
		
		@Override
		public void run() {
			// The callback runs on the Timer thread, so OnTimerEvent is moved onto the UI thread.
			// destroy nulls m_oActivity before it stops the items, so a tick after that is dropped.
			Activity activity = m_oActivity;
			if (activity == null)
				return;
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					OnTimerEvent(m_nTimerID);
				}
			});
		}
		
	}
	
	/**
	 * Millisecond values used by startTimer for the shared Timer: the first tick comes 1 s after
	 * startTimer, then one every second.
	 */
	public static final int DELAY_TIME = 1000; // 첫 스케쥴링 delay
	public static final int PERIOD = 1000; //실행시간 간격

	/**
	 * The numeric order matters: loadForm's posted unlock tests m_nFormState < STATE_CLOSE, so it
	 * runs only for states 0 to 2.
	 */
	public static final int STATE_INIT_BEFORE = 0;
	public static final int STATE_INIT_LOAD  = 1;
	public static final int STATE_INIT_DONE = 2;
	public static final int STATE_CLOSE = 3;
	public static final int STATE_DESTROY = 4;
	/**
	 * LTYPE values are screen types (0 vertical, 1 horizontal), and LTYPE_DEFAULT equals vertical.
	 * The LAYOUT values are bit flags for the allowed modes, and LAYOUT_BOTH is VERTICAL|HORIZON.
	 */
	public static final int LTYPE_DEFAULT = 0;
	public static final int LTYPE_VERTICAL = 0;
	public static final int LTYPE_HORIZON = 1;
	public static final int LAYOUT_VERTICAL = 0x01;
	public static final int LAYOUT_HORIZON = 0x02;
	public static final int LAYOUT_BOTH = 0x03;

	/**
	 * loadForm moves this to INIT_LOAD and then INIT_DONE, reloadForm sets INIT_DONE directly, and
	 * destroy sets DESTROY, which turns a repeated destroy into a no-op.
	 */
	protected int m_nFormState = STATE_INIT_BEFORE;
	/**
	 * The close methods set this flag to stop repeated OnFormClose events. changeItemCodeInForms
	 * and onLinkData check it to skip closed forms, and loadForm and reloadForm clear it.
	 */
	protected boolean m_isFormClose = false; // form close 표시
	protected String m_sOpenLinkData = "";
	//화면번호
	protected String m_strScreenNo;
	//화면번호(기본값)
	protected String m_strMainScreenNo;
	//화면명
	protected String m_strScreenName;
	//화면파일명
	protected String m_strScreenFile;
	//화면버전
	protected String m_strScreenVer;
	//캡션 타입
	protected int m_nCationType;
	//하단 바 타입
	protected int m_nBottomType;
	protected boolean m_bCancelableSelf = true;
	//폼명
	protected String m_sFormName;
	//메뉴바 표시 구분
	protected int m_nMenuBarType;
	/**
	 * m_rectForm is the active rectangle. Whenever setFormInfo or changeLayoutMode sets the screen
	 * type, it is refreshed by value from one of the two orientation rectangles. setFormSize edits
	 * it directly.
	 */
	public RectF m_rectForm = new RectF();
	public RectF m_rectOrgVertForm = new RectF(); // 오리지널 세로/가로 form 영역
	public RectF m_rectOrgHorzForm = new RectF();
	//object
	protected Activity m_oActivity;
	protected TBXML m_oReader;
	protected MVScriptObject m_oScriptObj;
	protected MVControlManager m_oControlMngr;
	protected MVDataManager m_oDataMngr;
	/**
	 * Created lazily by addTimerProc and walked by the handler on each shared-timer tick.
	 */
	protected List<ITimerProc> m_TimerProcList = null;
	/**
	 * The parent is the form this one registered with through addChild. The owner is set
	 * separately by setOwnerFormMngr and receives sendReturnToParent results.
	 */
	protected MVFormManager m_oParentFormMgr; //부모 form manager
	protected MVFormManager m_oOwnerFormMgr; //이 form을 연 owner form manager (팝업 반환 대상)
	protected Object m_oFrameView;

	protected MVCtlForm m_oForm;
	protected boolean m_bTimeState = false;
	protected Timer m_timer;
	protected Task m_task;	
	/**
	 * Transaction IDs split from the form's eventtr attribute; runEventTR requests each one once
	 * after init.
	 */
	protected String[] m_sEventTRList;
	protected ArrayList<MVFormManager> m_arrChildFormMngr;
	/**
	 * Output of getFindChildManager: the control name left after the "form." prefix, which the
	 * routing methods read right after the lookup.
	 */
	protected String m_sTempRemainCtlName;

	protected int m_nLayoutMode = LAYOUT_VERTICAL; //LAYOUT_VERTICAL, LAYOUT_HORIZON, LAYOUT_BOTH
	protected int m_nScreenType = LTYPE_VERTICAL; //current type(depend on device orientation)
	protected int m_nWaitCursor = 0;
	protected boolean m_isWaitPost = false;
	protected boolean m_isChangeBackColor = false;
	/**
	 * Created by setTimerEvent. Items with the same ID can coexist, and removal stops only the
	 * first match.
	 */
	protected ArrayList<CTimerItem> m_arrTimerID;
	
	/**
	 * Only the top form's copy is used, through setTranReqCount and getTranReqCount.
	 */
	protected int m_nTranRQCount = 0;
	protected int m_nCurIntrIdx = 0;
	protected String m_sBorderColor = null; //form별 Border Color

	/**
	 * Only registers the form; initForm is not run, so the reader, the managed objects and the
	 * child list stay null. addChild creates the list later if needed.
	 */
	public MVFormManager()
	{
		formTrace.add(this);
	}
	
	public MVFormManager(Activity oActivity, MVFormManager oParentFormMgr, TBXML reader)
	{
		formTrace.add(this);
		initForm(oActivity, oParentFormMgr, reader);
	}
	/**
	 * Called by initForm after the activity and reader are stored. Its body is empty here, so an
	 * override must create m_oScriptObj and the other managers, because initForm calls NewState on
	 * the script object right after.
	 */
	public void makeObjects(){}
	private void initForm(Activity oActivity, MVFormManager oParentFormMgr, TBXML reader) 
	{
		m_oActivity = oActivity;
		m_oReader = reader;
		makeObjects();
		
		m_oScriptObj.NewState(this);
		
		m_oParentFormMgr = oParentFormMgr;
		m_arrChildFormMngr = new ArrayList<MVFormManager>();
		// Registering with the parent makes this form reachable for name routing, for recursive
		// notifications and for the parent's destroy.
		if( m_oParentFormMgr != null )
			m_oParentFormMgr.addChild(this);
	}
	
	public MVControlManager getMVControlManager() {
		return m_oControlMngr;
	}
	
	/**
	 * The flag is set before recursing, so a form reached twice fires only once. Children fire
	 * their OnFormClose before this form fires its own, so close events run bottom-up.
	 */
	public void onFormCloseWithChild(){
		// 현재폼을 사용하고 있는 child까지 동시에 close
		if( m_isFormClose )
			return;
		m_isFormClose = true;
		
		if(m_arrChildFormMngr != null && m_arrChildFormMngr.size() > 0 )
		{
			int nSize = m_arrChildFormMngr.size();
			for(int i=0;i<nSize;i++)
			{
				MVFormManager oFormMgr = m_arrChildFormMngr.get(i);
				oFormMgr.onFormCloseWithChild();
			}
		}
		fireEvent("Form","OnFormClose","","");
	}
	
	/**
	 * Closes only this form; children are not notified.
	 */
	public void onFormClose(){
		if( m_isFormClose )
			return;
		m_isFormClose = true;		
		fireEvent("Form","OnFormClose","","");		
	}	
	
	public boolean isClosed()
	{
		return m_isFormClose;
	}
	
	@Override
	public void destroy() 
	{
		if (m_nFormState == STATE_DESTROY)
			return;
		
		// Cancels pending requests for this form and, recursively, for its children while the data
		// managers still exist.
		clearAllRequest();
		
		// destroyBefore runs while the script object is still alive, so OnDestroyBefore can still
		// reach the script. It leaves the control manager for the destroy below.
		destroyBefore();
		// Undoes the event block that setOwnerFormMngr placed on the owner's form layout.
		if( m_oOwnerFormMgr != null && m_oOwnerFormMgr.getFormLayout() != null)
			m_oOwnerFormMgr.getFormLayout().setBlockEvent(false);
		// Must be set before the child loop. Each child's destroy calls removeChild on this form,
		// which returns early in STATE_DESTROY, so the list is not shortened while it is walked by
		// index.
		m_nFormState = STATE_DESTROY;
		// Raises OnFormClose through the whole subtree while the script objects are still open.
		onFormCloseWithChild();
		
		if(m_arrChildFormMngr != null)
		{
			int nSize = m_arrChildFormMngr.size();
			for (int i=0; i<nSize; i++)
			{
				MVFormManager oFormMgr = m_arrChildFormMngr.get(i);
				oFormMgr.destroy();
			}
			m_arrChildFormMngr.clear();
			m_arrChildFormMngr = null;
		}
		m_oOwnerFormMgr = null;
		// Removes this form from the parent's child list, unless the parent is itself being
		// destroyed.
		if (m_oParentFormMgr != null)
		{
			m_oParentFormMgr.removeChild(this);
			m_oParentFormMgr = null;
		}

		if (m_oControlMngr != null)
		{
			m_oControlMngr.destroy();
			m_oControlMngr = null;
		}

		m_oActivity = null;

		if (m_oReader != null)
		{
			m_oReader.clear();
			m_oReader = null;
		}
		if (m_oDataMngr != null)
		{
			m_oDataMngr.close();
			m_oDataMngr = null;
		}
		// The script object is closed after the control and data managers. Once it is null,
		// fireEvent on this form does nothing.
		if (m_oScriptObj != null)
		{
			m_oScriptObj.close();
			m_oScriptObj = null;
		}

		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		
		if(m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
		// Nulling the field does not remove a Runnable already posted by loadForm. That Runnable
		// checks m_nFormState, which is now DESTROY, and skips the unlock.
		if(handler != null)
			handler = null;
		
		if( m_TimerProcList != null )
		{
			m_TimerProcList.clear();
			m_TimerProcList = null;
		}
		// Each CTimerItem runs on its own Timer thread and calls back through m_oActivity, which
		// is nulled above, so a tick until they are stopped here is dropped.
		if( m_arrTimerID != null )
		{
			for( int i=0; i < m_arrTimerID.size(); i++ )
			{
				CTimerItem chkItem = m_arrTimerID.get(i);
				if(chkItem != null )
					chkItem.Stop();
			}
			m_arrTimerID.clear();
			m_arrTimerID = null;
		}
		
		m_oForm = null;
		m_sOpenLinkData = null;
		m_strScreenNo = null;
		m_strMainScreenNo = null;
		m_strScreenName = null;
		m_strScreenFile = null;
		m_strScreenVer = null;
		m_sFormName = null;
		m_rectForm = null;
		m_rectOrgVertForm = null;
		m_rectOrgHorzForm = null;
		m_oFrameView = null;
		m_sEventTRList = null;
		m_sTempRemainCtlName = null;
		m_sBorderColor = null;
		// Removed last, so traceGarbageForm keeps listing a form until its destroy has run to the
		// end.
		formTrace.remove(this);
	}
	public MVFormManager getParentMVFormManager()
	{
		return m_oParentFormMgr;
	}
	
	/**
	 * Blocks events on the owner's form layout while this form is attached to it; destroy lifts
	 * the block.
	 */
	public void setOwnerFormMngr(MVFormManager oFormMngr){
		m_oOwnerFormMgr = oFormMngr;
		if( m_oOwnerFormMgr != null && m_oOwnerFormMgr.getFormLayout() != null)
			m_oOwnerFormMgr.getFormLayout().setBlockEvent(true);
	}

	public MVFormManager getOwnerFormMngr(){
		return m_oOwnerFormMgr;
	}

	/**
	 * Creates the list on first use, which covers forms built with the no-argument constructor.
	 * Duplicates are not checked.
	 */
	public void addChild(MVFormManager oFormMgr)
	{
		if( m_arrChildFormMngr == null ) 
			m_arrChildFormMngr = new ArrayList<MVFormManager>();
		m_arrChildFormMngr.add(oFormMgr);
	}
	/**
	 * 연결되어 있는 Child Form Manager List의 크기를 반환
	 */
	public int getChildSize()
	{
		return m_arrChildFormMngr.size();
	}
	/**
	 * 연결되어 있는 Child Form Manager List의 index에 해당하는 Child Form Manager를 반환
	 */
	public MVFormManager getChild(int idx)
	{
		return m_arrChildFormMngr.get(idx);
	}
	
	/**
	 * Matches by reference and replaces the first occurrence in place, so the child keeps its
	 * position, and returns true. If there is no match it appends the new manager and returns
	 * false.
	 */
	public Boolean replaceChild(MVFormManager oldFormMngr, MVFormManager newFormMngr)
	{
		int nSize = m_arrChildFormMngr.size();
		for(int i=0; i<nSize; i++)
		{
			if(m_arrChildFormMngr.get(i) == oldFormMngr)
			{
				m_arrChildFormMngr.set(i, newFormMngr);
				return true;
			}
		}
		//Child에 없는 경우 새 form manager를 추가
		m_arrChildFormMngr.add(newFormMngr);
		return false;
	}

	/**
	 * Matches by reference and removes only the first occurrence. It does nothing while this form
	 * is in STATE_DESTROY, so destroy's child loop keeps a stable list.
	 */
	public void removeChild(MVFormManager oFormMgr)
	{
		if (m_nFormState == STATE_DESTROY)
			return;

		int nSize = m_arrChildFormMngr.size();
		for(int i=0; i<nSize; i++)
		{
			if(m_arrChildFormMngr.get(i) == oFormMgr)
			{
				m_arrChildFormMngr.remove(i);
				return;
			}
		}
	}

	public Activity getActivity()
	{
		return m_oActivity;
	}
	
	public int getFormState()
	{
		return m_nFormState;
	}
	public void setFormState(int state)
	{
		m_nFormState = state;
	}

	//폼명 설정
	public void setFormName(String sName)
	{
		m_sFormName = sName;
	}

	public String getFormName()
	{
		return m_sFormName;
	}
	public int getLayoutMode()
	{
		return m_nLayoutMode;
	}
	public int getScreenType()
	{
		return m_nScreenType;
	}
	public String getScreenNo()
	{
		return m_strScreenNo;
	}
	public void setScreenNo(String sScreenNo)
	{
		m_strScreenNo = sScreenNo;
	}
	public String getMainScreenNo()
	{
		return m_strMainScreenNo;
	}
	public void setMainScreenNo(String sScreenNo)
	{
		m_strMainScreenNo = sScreenNo;
	}
	public String getScreenFile()
	{
		return m_strScreenFile;
	}
	public void setScreenFile(String sScreenFile)
	{
		m_strScreenFile = sScreenFile;
	}
	public String getScreenName()
	{
		return m_strScreenName;
	}
	public String getScreenVer()
	{
		return m_strScreenVer;
	}
	public int getMenuBarType()
	{
		return m_nMenuBarType;
	}
	public void setFrameView( Object objFrame)
	{
		m_oFrameView = objFrame;
		adjustBackColor();
	}
	public Object getFrameView()
	{
		return m_oFrameView;
	}
	/**
	 * The order is fixed: lock data, parse, fire OnFormInitBefore, finish creating the form and
	 * controls, fire OnFormInit, issue the eventtr requests, run the hook, complete the controls,
	 * then post the unlock. If any step throws, the reader is freed and the method returns false.
	 */
	public boolean loadForm(String sOpenData)
	{
		m_sOpenLinkData = sOpenData;
		try
		{
			m_oDataMngr.setLock(true); //로딩 중 들어오는 data callback 지연 처리
			doParsing();

			// Script handlers for OnFormInitBefore see STATE_INIT_LOAD; handlers for OnFormInit
			// and later see STATE_INIT_DONE.
			m_nFormState = STATE_INIT_LOAD;
			m_isFormClose = false;
			fireEvent("Form", "OnFormInitBefore", "", "");
			m_oForm.initAfterCreate();
			m_oControlMngr.initAfterCreate();

			m_nFormState = STATE_INIT_DONE;

			if(m_oReader != null)
			{
				m_oReader.clear();
				m_oReader = null;
			}
			fireEvent("Form", "OnFormInit", "", "");
			// The eventtr requests are issued while the lock is still set, so their callbacks wait
			// for releaseLockedRequest in the posted Runnable.
			runEventTR();
			onInitialUpdate();
			m_oControlMngr.initDone();
			m_oForm.setClickable(false);
			// lock 해제는 handler post로 다음 message 처리 시점에 수행
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					// Rechecked when the Runnable runs, because the form may have been closed or
					// destroyed in the meantime; after destroy, m_oDataMngr is null.
					if (m_nFormState < STATE_CLOSE && m_oDataMngr != null)
					{
						m_oDataMngr.setLock(false); //구간풀기
						m_oDataMngr.releaseLockedRequest(); //잠구고 기다리는 동안 들어온 data를 여기서 처리
					}
				}
			});

			return true;
		}
		catch(Exception e)
		{	
			if(m_oReader != null)
			{
				m_oReader.clear();
				m_oReader = null;
			}
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * Re-runs the init events on an already built form without parsing. Unlike loadForm, it
	 * releases the data lock right away. It then reloads each child with the same open data, so
	 * the subtree reloads parent first. Returns false if any step throws.
	 */
	public boolean reloadForm(String sOpenData)
	{
		m_sOpenLinkData = sOpenData;
		
		try
		{
			m_nFormState = STATE_INIT_DONE;
			m_isFormClose = false;
			
			m_oDataMngr.setLock(true); //reload 중 들어오는 data callback 지연 처리
			
			fireEvent("Form", "OnFormInitBefore", "", "");
			m_oControlMngr.reloaded();
			fireEvent("Form", "OnFormInit", "", "");
			runEventTR();
			onReloadedUpdate();

			m_oForm.setClickable(false);
			
			m_oDataMngr.setLock(false); //구간풀기
			m_oDataMngr.releaseLockedRequest(); //잠구고 기다리는 동안 들어온 data를 여기서 처리
			
			if(m_arrChildFormMngr != null)
			{
				int nSize = m_arrChildFormMngr.size();
				for(int i=0;i<nSize;i++)
				{
					MVFormManager formMgr = m_arrChildFormMngr.get(i);
					formMgr.reloadForm(sOpenData);
				}
			}
			return true;
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Empty hook; loadForm calls it after runEventTR and before the control manager's initDone.
	 */
	public void onInitialUpdate()
	{
	}

	/**
	 * Empty hook; reloadForm calls it after runEventTR and before the lock is released.
	 */
	public void onReloadedUpdate()
	{
	}
	
	/**
	 * Creates the Timer and Task only when they are missing. A cancelled TimerTask cannot be
	 * scheduled again, so stopTimer nulls both and the next start builds new ones. addTimerProc
	 * checks m_bTimeState so this runs only once per start.
	 */
	public void startTimer()
	{
		if(m_timer==null)
			m_timer = new Timer();
		if(m_task == null)
			m_task = new Task();
		m_timer.schedule(m_task, DELAY_TIME, PERIOD); //Timer 실행
		m_bTimeState = true;
	}

	public void stopTimer()
	{
		m_task.cancel();
		m_timer.cancel();//타이머 취소
		m_timer = null;
		m_task = null;
		m_bTimeState = false;
	}
	
	/**
	 * The first non-null proc starts the shared timer. A null argument still creates the list but
	 * adds nothing.
	 */
	public void addTimerProc(MVRealDataProc oTimerProc)
	{
		if (m_TimerProcList == null)
			m_TimerProcList = new ArrayList<ITimerProc>();
		if( oTimerProc != null )
		{
			m_TimerProcList.add(oTimerProc);
			if(!m_bTimeState)
				startTimer();
		}
	}
	/**
	 * Matches by m_szTranID rather than by reference and removes only the first match. The timer
	 * stops once the list is empty. The cast holds because addTimerProc accepts only
	 * MVRealDataProc.
	 */
	public void removeTimerProc(MVRealDataProc oTimerProc)
	{
		for(int i=0; i < m_TimerProcList.size(); i++)
		{
			MVRealDataProc timerproc = (MVRealDataProc)m_TimerProcList.get(i);
			if(oTimerProc.m_szTranID.equals(timerproc.m_szTranID))
			{
				m_TimerProcList.remove(i);
				break;
			}
		}
		if(m_TimerProcList.size()==0 && m_bTimeState)
			stopTimer();
	}
	
	public MVDataManager getMVDataManager()
	{
		return m_oDataMngr;
	}
	/**
	 * For each entry of FILTER_TREE, in index order, finds the child element of that name under
	 * the root and dispatches on the index, so FILTER_TREE's order sets the parse order. The
	 * section setters read through m_oReader, so the reader is cleared only after the loop. With
	 * no reader, nothing is parsed.
	 */
	protected void doParsing()
	{		
		if(m_oReader != null)
		{
			TBXML.TBXMLElement root = m_oReader.rootXMLElement();
			for (int i=0; i < MapTokenFilter.FILTER_TREE.length; i++)
			{
				TBXML.TBXMLElement subRootEle = m_oReader.childElement(MapTokenFilter.FILTER_TREE[i], root);
				switch (i)
				{
					case MapTokenFilter.TYPE_MAP_INFO:
						setMapInfo(subRootEle);
						break;
					case MapTokenFilter.TYPE_FORM_INFO:
						setFormInfo(subRootEle);
						break;
					case MapTokenFilter.TYPE_CONTROL_INFO:
						setControlInfo(subRootEle);
						break;
					case MapTokenFilter.TYPE_SCRIPT_INFO:
						setScriptInfo(subRootEle);
						break;
					case MapTokenFilter.TYPE_DATAIO_INFO:
						setDataInfo(subRootEle);
						break;
					default:
						break;
				}
			}
			m_oReader.clear();
		}
		m_oReader = null;
	}

	/**
	 * A missing section arrives as null and leaves the fields unchanged. Only scrno is trimmed.
	 */
	protected void setMapInfo(TBXML.TBXMLElement subRoot)
	{
		if (subRoot == null)
			return;
			
		for(TBXML.TBXMLAttribute attr = subRoot.firstAttribute; attr != null; attr = attr.next)
		{
			if (m_oReader.isAttributeName(attr, "scrno"))
				m_strScreenNo = m_oReader.attributeValue(attr).trim();
			else if (m_oReader.isAttributeName(attr, "scrname"))
				m_strScreenName = m_oReader.attributeValue(attr);
			else if (m_oReader.isAttributeName(attr, "version"))
				m_strScreenVer = m_oReader.attributeValue(attr);
		}
	}

	public boolean isLandscape()
	{
		return false;
	}
	/**
	 * lyinfo "0" gives a fixed vertical form and "1" a fixed horizontal one, and any other single
	 * value keeps the defaults. Two or more comma-separated values, for example "0,1", give
	 * LAYOUT_BOTH, with the screen type taken from isLandscape; that returns false here, so the
	 * form starts vertical.
	 */
	protected void setFormInfo(TBXML.TBXMLElement subRoot)
	{
		m_oForm.initWithXMLAttribute(m_oReader, subRoot);

		String value = m_oReader.valueOfAttributeForElement("lyinfo", subRoot);
		if(value != null && value.length() > 0)
		{
			String[] sMode = value.split(",");
			if( sMode.length == 0 )
				return;
			if( sMode.length == 1 )
			{
				if( sMode[0].equalsIgnoreCase("0") )
				{
					m_nLayoutMode = LAYOUT_VERTICAL;
					m_nScreenType = LTYPE_VERTICAL;
				}
				else if( sMode[0].equalsIgnoreCase("1") )
				{
					m_nLayoutMode = LAYOUT_HORIZON;
					m_nScreenType = LTYPE_HORIZON;	
				}
			}
			else //2개이상
			{
				m_nLayoutMode = LAYOUT_BOTH;
				if( isLandscape() )
					m_nScreenType = LTYPE_HORIZON;
				else
					m_nScreenType = LTYPE_VERTICAL;
			}
		}
		// child form은 최상위 form의 모드가 고정이면 그 모드를 따른다.
		MVFormManager oTopForm = getTopMVFormManager();
		// Under a fixed top form, the child adopts the top's layout mode. If the child's screen
		// type differs, the rectangle field for the top's orientation is pointed at the same RectF
		// as the child's own. Example: a child parsed vertical under a horizontal top gets
		// m_rectOrgHorzForm = m_rectOrgVertForm and screen type horizontal, and both fields then
		// alias one object.
		if( this != oTopForm && oTopForm.getLayoutMode() != LAYOUT_BOTH )
		{
			m_nLayoutMode = oTopForm.getLayoutMode();
			if(m_nScreenType != oTopForm.getScreenType() )
			{
				if(m_nScreenType == LTYPE_VERTICAL)
					m_rectOrgHorzForm = m_rectOrgVertForm;
				else
					m_rectOrgVertForm = m_rectOrgHorzForm;
				m_nScreenType = oTopForm.getScreenType();
			}
		}
		
		if(m_nScreenType == LTYPE_VERTICAL)
			m_rectForm.set(m_rectOrgVertForm);
		else m_rectForm.set(m_rectOrgHorzForm);

		// eventtr is split on commas as written. menubar goes through Integer.parseInt, so a
		// non-numeric value throws NumberFormatException, which loadForm catches before returning
		// false.
		value = m_oReader.valueOfAttributeForElement("eventtr", subRoot);
		if( value != null)
			m_sEventTRList = value.split(",");
		value = m_oReader.valueOfAttributeForElement("menubar", subRoot);
		if(value != null)
			m_nMenuBarType = Integer.parseInt(value);
	}
	
	protected void setControlInfo(TBXML.TBXMLElement subRoot)
	{
		m_oControlMngr.setControlInfo(m_oReader, subRoot);
	}
	
	protected void setScriptInfo(TBXML.TBXMLElement subRoot)
	{
		m_oScriptObj.LoadScript(m_oReader.textForElement(subRoot));		
	}
	
	protected void setDataInfo(TBXML.TBXMLElement subRoot)
	{
		m_oDataMngr.setXmlInfo(m_oReader, subRoot);
	}
	public TBXML getTBXML()
	{
		return m_oReader;
	}
	public MVCtlForm getFormLayout()
	{
		return m_oForm;
	}
	public void adjustBackColor()
	{
		if( !m_isChangeBackColor)
			return;
		Object oFrameView = getFrameView();
		if(oFrameView == null)
			return;
	}

	protected void runEventTR()
	{
		if( m_sEventTRList != null)
		{
			int nCnt = m_sEventTRList.length;
			for( int i=0; i<nCnt; i++)
			{
				// Requests go out in list order; without an eventtr attribute, no requests are
				// made.
				m_oDataMngr.RequestData(m_sEventTRList[i]);
			}
		}
	}

	public void changeLayoutMode( int nMode )
	{
		changeLayoutMode(nMode, null);
	}
	
	/**
	 * Rejects a mode that the form's fixed layout does not allow. Under LAYOUT_VERTICAL only nMode
	 * 0 passes, under LAYOUT_HORIZON only 1, and LAYOUT_BOTH accepts any value. Example: a
	 * LAYOUT_HORIZON form asked for mode 0 returns at the second check with nothing changed. On
	 * success, the form view, the controls and the active rectangle are updated before
	 * OnChangeOrientation fires with the mode.
	 */
	public void changeLayoutMode(int nMode, RectF oChildRc )
	{		
		if( (m_nLayoutMode != LAYOUT_BOTH) && (m_nLayoutMode == LAYOUT_VERTICAL && nMode != LTYPE_VERTICAL) )
			return;
		if( (m_nLayoutMode != LAYOUT_BOTH) && (m_nLayoutMode == LAYOUT_HORIZON && nMode != LTYPE_HORIZON) )
			return;

		m_oForm.changeLayoutMode(nMode, oChildRc);
		
		m_nScreenType = nMode;
		m_oControlMngr.changeLayoutMode(nMode);
		if(m_nScreenType == LTYPE_VERTICAL)
			m_rectForm.set(m_rectOrgVertForm);
		else m_rectForm.set(m_rectOrgHorzForm);
		fireEvent("Form","OnChangeOrientation", "I", String.format("<<%d>>", nMode));
	}
	/**
	 * 최상위 form manager를 반환 (부모가 없으면 자기 자신)
	 */
	public MVFormManager getTopMVFormManager()
	{
		// Follows parent links up to the first form with no parent; returns this when there is no
		// parent.
		if( m_oParentFormMgr == null )
			return this;
		MVFormManager parentMngr = m_oParentFormMgr;
		for( ; parentMngr != null; )
		{
			if(parentMngr.getParentMVFormManager() == null)
				return parentMngr;
			parentMngr = parentMngr.getParentMVFormManager();
		}
		return this;
	}

	// 기본 형태. Overwrite 가능.
	public void onReceiveTranData(String szTranID)
	{
		// The value-type string has one letter per "<<...>>" value; here it is one string, and
		// OnHttpRequestReceive below uses "SSSS" for four.
		fireEvent("DATAMANAGER", "OnReceiveTranData", "S",
		String.format("<<%s>>", szTranID));
	}

	// 기본 형태. Overwrite 가능.
	public void onReceiveTranComplete(String szTranID)
	{		
		fireEvent("DATAMANAGER", "OnReceiveTranComplete", "S", 
			String.format("<<%s>>", szTranID));
	}

	//기본 형태. Overwrite 가능.
	public void onReceiveRealData(String szTranID)
	{		
		fireEvent("DATAMANAGER", "OnReceiveRealData", "S", 
			String.format("<<%s>>", szTranID));
	}

	//기본 형태. Overwrite 가능.
	public void onReceiveRealComplete(String szTranID)
	{		
		fireEvent("DATAMANAGER", "OnReceiveRealComplete", "S", 
			String.format("<<%s>>", szTranID));
	}

	public void OnHttpRequestReceive(String sResult 
								, String sService
								, String sURL
								, String sResponse)
	{
		fireEvent("DATAMANAGER", 
				"OnHttpRequestReceive", 
				"SSSS", 
				String.format("<<%s>><<%s>><<%s>><<%s>>"
							, sResult
							, sService
							, sURL
							, sResponse));
	}

	@Override
	public void setCtlProp(String sCtlName, String sPropName, String sValue)
	{
		// Routing shared by every property accessor below. A leading '#' is stripped and the call
		// is repeated on the parent, so "##name" reaches the grandparent. A "child.name" prefix
		// hands the remainder to the matching child. Any other name goes to this form's control
		// manager. With no parent, a '#' name is dropped, and an empty name throws from charAt(0).
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setCtlProp(sCtlName.substring(1), sPropName, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				// The child may split the remainder again, so "a.b.edit" passes through child a to
				// its child b, which sets "edit".
				oFindManager.setCtlProp(m_sTempRemainCtlName, sPropName, sValue );
			}
			else
			{
				m_oControlMngr.setCtlProp(sCtlName, sPropName, sValue);
			}
		}
	}
	
	@Override
	public String getCtlProp(String sCtlName, String sPropName)
	{
		// The getters return "" when a '#' name has no parent to climb to.
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getCtlProp(sCtlName.substring(1), sPropName);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getCtlProp(m_sTempRemainCtlName, sPropName );
			}
			return m_oControlMngr.getCtlProp(sCtlName, sPropName);
		}
		return "";
	}

	public void setCtlPropEx(String sCtlName, String sPropName, String sParam, String sValue)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setCtlPropEx(sCtlName.substring(1), sPropName, sParam, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				oFindManager.setCtlPropEx(m_sTempRemainCtlName, sPropName, sParam, sValue );
			}
			else
			{
				m_oControlMngr.setCtlPropEx(sCtlName, sPropName, sParam, sValue);
			}
		}		
	}

	public String getCtlPropEx(String sCtlName, String sPropName, String sParam)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getCtlPropEx(sCtlName.substring(1), sPropName, sParam);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getCtlPropEx(m_sTempRemainCtlName, sPropName, sParam);
			}
			return m_oControlMngr.getCtlPropEx(sCtlName, sPropName, sParam);
		}
		return "";
	}

	public void setPropGridCol(String sCtlName, String sPropName, int nColIdx, String sValue)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setPropGridCol(sCtlName.substring(1), sPropName, nColIdx, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				oFindManager.setPropGridCol( m_sTempRemainCtlName, sPropName, nColIdx, sValue);
			}
			else
			{
				m_oControlMngr.setPropGridCol(sCtlName, sPropName, nColIdx, sValue );
			}
		}		
	}
	
	public String getPropGridCol(String sCtlName, String sPropName, int nColIdx)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getPropGridCol(sCtlName.substring(1), sPropName,nColIdx);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getPropGridCol(m_sTempRemainCtlName, sPropName,nColIdx);
			}
			return m_oControlMngr.getPropGridCol( sCtlName, sPropName, nColIdx );
		}
		return "";
	}

	public void setPropGridCell(String sCtlName, String sPropName, String sCellID, int nRowIdx, String sValue)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setPropGridCell(sCtlName.substring(1), sPropName, sCellID, nRowIdx, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				oFindManager.setPropGridCell( m_sTempRemainCtlName, sPropName, sCellID, nRowIdx, sValue);
			}
			else
			{
				m_oControlMngr.setPropGridCell(sCtlName, sPropName, sCellID, nRowIdx, sValue);
			}
		}		
	}
	
	public String getPropGridCell(String sCtlName, String sPropName, String sCellID, int nRowIdx)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getPropGridCell(sCtlName.substring(1), sPropName, sCellID, nRowIdx);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getPropGridCell(m_sTempRemainCtlName, sPropName, sCellID, nRowIdx );
			}			
			return m_oControlMngr.getPropGridCell( sCtlName, sPropName, sCellID, nRowIdx);
		}		
		return "";
	}

	public void setPropTable(String sCtlName, String sPropName, int nRowIdx, int nColIdx, String sValue)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setPropTable(sCtlName.substring(1), sPropName, nRowIdx, nColIdx, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				oFindManager.setPropTable( m_sTempRemainCtlName, sPropName, nRowIdx, nColIdx, sValue);
			}
			else
			{
				m_oControlMngr.setPropTable(sCtlName, sPropName, nRowIdx, nColIdx, sValue);
			}
		}		
	}
	
	public String getPropTable(String sCtlName, String sPropName, int nRowIdx, int nColIdx)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getPropTable(sCtlName.substring(1), sPropName, nRowIdx, nColIdx);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getPropTable(m_sTempRemainCtlName, sPropName, nRowIdx, nColIdx );
			}			
			return m_oControlMngr.getPropTable( sCtlName, sPropName, nRowIdx, nColIdx );
		}		
		return "";
	}
	
	public void setPropGraph(String sCtlName, String sPropName, String sParam, String sValue)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.setPropGraph(sCtlName.substring(1), sPropName, sParam, sValue);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				oFindManager.setPropGraph( m_sTempRemainCtlName, sPropName, sParam, sValue);
			}
			else
			{
				m_oControlMngr.setPropGraph(sCtlName, sPropName, sParam, sValue);
			}
		}		
	}
	
	public String getPropGraph(String sCtlName, String sPropName, String sParam)
	{
		if (sCtlName.charAt(0) == '#')
		{
			if( m_oParentFormMgr != null )
				return m_oParentFormMgr.getPropGraph(sCtlName.substring(1), sPropName, sParam);
		}
		else
		{
			MVFormManager oFindManager = getFindChildManager( sCtlName );
			if( oFindManager != null)
			{
				return oFindManager.getPropGraph(m_sTempRemainCtlName, sPropName, sParam );
			}			
			return m_oControlMngr.getPropGraph( sCtlName, sPropName, sParam );
		}		
		return "";
	}
	
	public void openConfigDialog(String sCtlName)
	{
		m_oControlMngr.openConfigDialog( sCtlName );
	}

	public RectF getFormRect() {return m_rectForm;}
	/**
	 * Adds this form's left and top, then those of each ancestor. Example: pt starting at (0,0) on
	 * a form at left 10 inside a parent at left 20 ends with x = 30.
	 */
	public void getFormLeftTop(PointF pt)
	{
		pt.x += m_rectForm.left;
		pt.y += m_rectForm.top;
		if(m_oParentFormMgr != null)
			m_oParentFormMgr.getFormLeftTop(pt);
	}
	
	public void setFormSize(int nWidth, int nHeight)
	{
		// The cast requires the form's layout params to be FixedLayout.LayoutParams. A negative
		// width or height leaves that side unchanged: setFormSize(200, -1) sets right to left +
		// 200 and keeps the height.
		FixedLayout.LayoutParams p = (FixedLayout.LayoutParams)getFormLayout().getLayoutParams();
		if(p == null)
			return;
		if(nWidth >= 0)
		{
			m_rectForm.right = m_rectForm.left + nWidth;
			p.width = nWidth;
		}
		if(nHeight >= 0)
		{
			m_rectForm.bottom = m_rectForm.top + nHeight;
			p.height = nHeight;
		}
		getFormLayout().setLayoutParams(p);
	}

	/**
	 * This method and the dialog, popup, screen, shared-data and message methods below have empty
	 * bodies or constant returns here, so on a plain MVFormManager they have no effect.
	 */
	public void showAlert(final String sTitle, final String sMsg)
	{
	}

	public void MsgBox(final String sTitle, final String sMsg, final String sKeyName, final int nType)
	{
	}

	public void openDialog(final String sMapFile, final String sLinkData, final String sInitSize)
	{
	}

	public void openPopup(final String sMapFile, final String sLinkData, final String sPointname)
	{
	}
	
	public void openFramePopup(final String sMapFile, final String sLinkData, final String sInitSize){
	}
	
	public void openPopOver(String sMapFile, String sLinkData, String sInitSize,String sCtrlName,String sPopType)
	{
	}

	public void openScreen(final String sScreenNo, final String sLinkData)
	{
	}

	public void openPrevScreen()
	{
	}
	
	public void closeForm()
	{
	}

	public void setSharedData(String sKeyName, String sValue)
	{
	}
	public String getSharedData(String sKeyName, int isClear)
	{
		return "";
	}

	public String getOpenLinkData()
	{
		return m_sOpenLinkData;
	}
	public void sendReturnToParent(String sKeyName, String sReturnData)
	{
		// The owner receives the data as an OnPopupReturn event; without an owner, nothing is
		// sent.
		if( m_oOwnerFormMgr != null )
			m_oOwnerFormMgr.onPopupReturn(sKeyName, sReturnData);
	}
	public void onPopupReturn(String sKeyName, String sReturnData)
	{
		fireEvent("Form", "OnPopupReturn", "SS", String.format("<<%s>><<%s>>", sKeyName, sReturnData) );
	}

	public void sendMessageToMain(final String sMessageID, final String sParam1, final String sParam2)
	{
	}

	/**
	 * An empty name fires OnTriggerEvent on this form. A '#' prefix is stripped and passed to the
	 * parent. Any other name fires on every direct child whose name matches case-insensitively,
	 * not just the first, and is not searched deeper.
	 */
	public void triggerEvent(String sFormName, String sEventName, String sValue) {
		//폼명이 없으면 현재 form에서만 이벤트 호출
		if( sFormName.length() == 0)
		{
			fireEvent("Form", "OnTriggerEvent", "SS", "<<" + sEventName + ">><<" + sValue + ">>");
		}
		else if(sFormName.charAt(0) == '#')
		{
			// '#' 접두어는 부모 form으로 전달
			if( m_oParentFormMgr != null )
				m_oParentFormMgr.triggerEvent( sFormName.substring(1), sEventName, sValue);
		}
		else // 이름이 일치하는 child form에 이벤트 호출
		{
			int nSize = m_arrChildFormMngr.size();
			for(int i=0;i<nSize;i++)
			{
				MVFormManager formMgr = m_arrChildFormMngr.get(i);
				String sChildFormName = formMgr.getFormName();
				if( sChildFormName != null)
				{
					if( sFormName.equalsIgnoreCase(sChildFormName))
						formMgr.fireEvent("Form", "OnTriggerEvent", "SS", "<<" + sEventName + ">><<" + sValue + ">>");
				}
			}
		}
	}
	
	public void openCommonDialog(String sDlgType, String sParam1, String sParam2)
	{
	}

	public void clearAllRequest(){
		// Children are cleared only when this form has a data manager, so a form without one skips
		// its whole subtree. clearAllContents below follows the same rule.
		if(m_oDataMngr!=null){
			m_oDataMngr.clearAllRequest();
			if(m_arrChildFormMngr != null)
			{
				int nSize = m_arrChildFormMngr.size();
				for(int i=0; i<nSize; i++)
				{
					MVFormManager formMgr = m_arrChildFormMngr.get(i);
					formMgr.clearAllRequest();
				}
			}
		}
	}
	public void clearAllContents(){
		if(m_oDataMngr!=null){
			m_oDataMngr.clearAllContents();
			if(m_arrChildFormMngr != null)
			{
				int nSize = m_arrChildFormMngr.size();
				for(int i=0;i<nSize;i++)
				{
					MVFormManager formMgr = m_arrChildFormMngr.get(i);
					formMgr.clearAllContents();
				}
			}
		}
	}

	public void onRefresh() {
		// This form fires before its children, so refresh and the environment, auth-code and cert
		// notifications below run top-down.
		fireEvent("Form", "OnRefresh", "", "");
		int nSize = m_arrChildFormMngr.size();
		for(int i=0;i<nSize;i++)
		{
			MVFormManager formMgr = m_arrChildFormMngr.get(i);
			formMgr.onRefresh();
		}
	}
	public void onActiveReload(String sOpenLinkData)
	{
		// Only this form stores the data and gets the event; children are not visited.
		m_sOpenLinkData = sOpenLinkData;
		fireEvent("Form", "OnActiveReload", "", "");
	}
	public void onEnvChanged() {
		fireEvent("Form", "OnEnvChanged", "", "");
		int nSize = m_arrChildFormMngr.size();
		for(int i=0;i<nSize;i++)
		{
			MVFormManager formMgr = m_arrChildFormMngr.get(i);
			formMgr.onEnvChanged();
		}
	}

	public void OnTimerEvent(int nValue)
	{
		// CTimerItemTask calls this on the UI thread with the timer ID that was passed to
		// setTimerEvent.
		fireEvent("Form", "OnTimerEvent", "I", String.format("<<%d>>", nValue));
	}

	//기본 형태. Overwrite 가능.
	public void onAuthCode(String sData) {
		fireEvent("Form", "OnCertAuthCode", "S", "<<" + sData + ">>");
		
		int nSize = m_arrChildFormMngr.size();
		for(int i=0;i<nSize;i++)
		{
			MVFormManager formMgr = m_arrChildFormMngr.get(i);
			formMgr.onAuthCode( sData );
		}
	}
	
	//기본 형태. Overwrite 가능.
	public void onCertTransComplete(int nRetValue) {
		// The int is formatted with %s, which gives its decimal text, for example "<<0>>".
		fireEvent("Form", "OnCertComplete", "S", String.format("<<%s>>"	, nRetValue));
		
		int nSize = m_arrChildFormMngr.size();
		for(int i=0;i<nSize;i++)
		{
			MVFormManager formMgr = m_arrChildFormMngr.get(i);
			formMgr.onCertTransComplete(nRetValue);
		}
	}

	//기본 형태. Overwrite 가능.
	public void onCertEvent(final String sCmd, final String sParam1, final String sParam2) {
		fireEvent("Form", "OnCertEvent", "SSS", String.format("<<%s>><<%s>><<%s>>", sCmd, sParam1, sParam2));

		int nSize = m_arrChildFormMngr.size();
		for(int i=0;i<nSize;i++)
		{
			MVFormManager formMgr = m_arrChildFormMngr.get(i);
			formMgr.onCertEvent(sCmd, sParam1, sParam2);
		}
	}

	public int getTouchPos(String sTypePos){return 0;}

	public void setDimForm(RectF rect, String sVersion) 
	{
		m_oForm.setDim(rect, sVersion);
	}
	
	public ICtlBase getItemCodeCtl()
	{
		return null;
	}

	public void changeItemCodeInForms(String sCode, Object pSender)
	{
		// A closed form stops the walk for its whole subtree. The sender form is skipped, but its
		// children are still updated because recursion continues from every open form.
		if(m_isFormClose) return;
		if(this != pSender) //보낸 form이 아닌 경우에만 변경
			m_oControlMngr.changeItemCodeInForms(sCode);
		for ( int i=0; i < m_arrChildFormMngr.size(); i++ )
		{
			m_arrChildFormMngr.get(i).changeItemCodeInForms(sCode, pSender);
		}
	}

	public void postLinkData(String sForm, String sLinkData)  {}

	public void onLinkData(String sTabName, String sValue, Object pSender)
	{
		if(m_isFormClose) return;
		// Matches changeItemCodeInForms: the sender gets no event, but its children do.
		if(this != pSender) //보낸 form이 아닌 경우에만 이벤트 호출
			fireEvent("Form", "OnLinkData", "SS", String.format("<<%s>><<%s>>", sTabName, sValue) );
		if( m_arrChildFormMngr  == null )
			return;
		for ( int i=0; i < m_arrChildFormMngr.size(); i++ )
		{
			m_arrChildFormMngr.get(i).onLinkData(sTabName, sValue, pSender);
		}
	}

	public void onCommonDialogReturn(String sCtlName, String sReturn1, String sReturn2)
	{
		fireEvent("Form", "OnCommonDialogReturn", "SSS", String.format("<<%s>><<%s>><<%s>>", sCtlName, sReturn1, sReturn2));
	}
	
	public void initAfterEvent()
	{
		// This form fires OnFormInitAfter before its children, recursively.
		fireEvent("Form", "OnFormInitAfter", "", "");
		if(m_arrChildFormMngr  == null)	return;
		for (int i = 0; i < m_arrChildFormMngr.size(); i++)
		{
			m_arrChildFormMngr.get(i).initAfterEvent();
		}
	}

	//control access 컨트롤 접근시 사용
	public ICtlBase getControlObject(String sCtlName)
	{
		return m_oControlMngr.getCtlObject(sCtlName);
	}
	
	/**
	 * ID별로 설정된 초 간격마다 timer event 발생
	 * nType이 1이면 등록, 그 외에는 해당 ID의 timer 해제
	 */
	public void setTimerEvent( int nKeyN, int nType, int nSecond)
	{
		// nType 1 always adds and starts a new item, even when the ID is already in use. Any other
		// nType stops and removes the first item with that ID. Example: setTimerEvent(7, 1, 2)
		// fires OnTimerEvent(7) every 2 s until setTimerEvent(7, 0, 0) is called.
		if( nType == 1 )
		{
			if( m_arrTimerID == null )
				m_arrTimerID = new ArrayList<CTimerItem>();

			CTimerItem item = new CTimerItem( nKeyN, nSecond);
			m_arrTimerID.add(item);
			item.Start();
		}
		else if( m_arrTimerID != null )
		{
			int nDelete = -1;
			for( int i=0; i < m_arrTimerID.size(); i++ )
			{
				CTimerItem itemChk = m_arrTimerID.get(i);
				if( itemChk != null && itemChk.m_nTimerID == nKeyN )
				{
					nDelete = i;
					itemChk.Stop();
					break;
				}
			}
			
			if( nDelete != -1 )
				m_arrTimerID.remove(nDelete);
		}
	}

	public void openOverlapPopup(String sMapFile, String sLinkData, int nMenuBarSize,
			int nRunningStatusBarSize) {}

	public void closeAllOverlap() {}

	public void setAnimation(String sCtrl1, String sCtrl2, int nRefCtrlType, int nAnimation, int nDuration) {}

	public void setScreenName(String screenName){
		this.m_strScreenName = screenName;
	}
	public int getCaptionType() {
		return m_nCationType;
	}
	public void setCaptionType(int value) {
		m_nCationType = value;
	}
	public int getBottomType() {
		return m_nBottomType;
	}
	public void setBottomType(int value) {
		m_nBottomType = value;
	}

	public boolean isCancelableSelf() {return m_bCancelableSelf;}
	public void setCancelableSelf(boolean cancel) {m_bCancelableSelf = cancel;}

	public void RequestCertCommand(String sCommand, String sParam1, String sParam2){}
	public void getAuthCodeRequest(String jumin){
		sendMessageToMain("GETAUTHCODE", jumin, "");
	}

	public int getCertListSize() { return 0; }
	public int changeCertPwd(final String sPath,final String sOldPwd, final String sNewPwd)
	{
		return 0;
	}
	public int deleteCert(final String sSubjectDN){ return 0; }

	public String getCertListDataAt(int nIndex)
	{
		return "";
	}
	
	/**
	 * Exceptions from the script are caught and printed, so a failing handler does not abort the
	 * caller's loop over children.
	 */
	@Override
	public void fireEvent(String typeName, String handler, String valueType, String values)
	{
		try
		{
			if(m_oScriptObj != null)
				m_oScriptObj.CallEvent(typeName, handler, valueType, values);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getCurrTimeMillis()
	{
		// Current epoch time in milliseconds as a decimal string.
		return String.format("%d", System.currentTimeMillis());
	}

	// "폼명.컨트롤명" 형태의 이름으로 child form manager를 찾고, 나머지 컨트롤명은 m_sTempRemainCtlName에 보관
	public MVFormManager getFindChildManager( String sCtlName )
	{
		// Returns the first child in list order whose name followed by '.' starts sCtlName.
		// Example: for "sub.edit1" and a child named "sub", it returns that child and sets the
		// remainder to "edit1". A child named "su" does not match, because the character after
		// "su" is 'b', not '.'. A bare "sub" does not match either, since the name must be longer.
		int nSize = m_arrChildFormMngr.size();
		if( nSize == 0 )
			return null;
		
		MVFormManager childManager = null;
		for(int i=0; i<nSize; i++)
		{
			childManager = m_arrChildFormMngr.get(i);
			String sCtlMngrName = childManager.getFormName();
			if( sCtlMngrName == null)
				continue;

			int nMngrNameLen = sCtlMngrName.length();
			if( sCtlName.length() > nMngrNameLen	&&
				sCtlName.startsWith(sCtlMngrName)	&&
				sCtlName.charAt(nMngrNameLen) == '.')
			{
				m_sTempRemainCtlName =  sCtlName.substring(nMngrNameLen+1);
				return childManager;
			}
		}
		return null;
	}

	public void setTranReqCount( int nCnt )
	{
		// The value is stored on the top form, so all forms in one tree share a single counter.
		getTopMVFormManager().m_nTranRQCount = nCnt;
	}

	public int getTranReqCount()
	{
		return getTopMVFormManager().m_nTranRQCount;
	}

	public String getGwansimItem(int nIdx, String sReturn)
	{
		return "";
	}
	/**
	 * Moves the index circularly within 0..nArraySize-1. Example with size 3: direction 1 from
	 * index 2 gives 0; any other direction from 0 sets 3 and then decrements to 2.
	 */
	protected void autoCurrentIntrIndex( int nRollDirection, int nArraySize)
	{
		if( nRollDirection == 1 )
		{
			m_nCurIntrIdx++;
			if( m_nCurIntrIdx >= nArraySize)
				m_nCurIntrIdx = 0;
		}
		else
		{
			if( m_nCurIntrIdx <= 0 )
				m_nCurIntrIdx = nArraySize;
			m_nCurIntrIdx--;
		}
	}
	
	public void addWaitCursor(){}
	public void removeWaitCursor(){}
	public void clearWaitCursor(){}
	public boolean hideWaitCursor(){return false;}
	/**
	 * Checks this form's own controls first, then each visible child whose screen bounds strictly
	 * contain the raw point, recursively. Returns true at the first hit.
	 */
	public boolean checkHorzScrollClick(int rawx, int rawy){
		if(m_oControlMngr.checkHorzScrollClick(rawx, rawy))
			return true;
		
		int nSize = m_arrChildFormMngr.size();
		MVFormManager childManager = null;
		int x,y;
		int[] location = new int[2];
		for(int i=0; i<nSize; i++)
		{
			childManager = m_arrChildFormMngr.get(i);
			View oChildLayout = childManager.getFormLayout();
					
			if( oChildLayout != null && oChildLayout.getVisibility() == View.VISIBLE )
			{
				oChildLayout.getLocationOnScreen(location);
				x = location[0];
				y = location[1];
				if( rawx > x && rawx < (x + oChildLayout.getWidth()) &&
					rawy > y && rawy < (y + oChildLayout.getHeight()) )
				{
					if(childManager.checkHorzScrollClick(rawx, rawy))
						return true;
				}
			}
		}
		return false;
	}
	public void addScriptControl(int type, String name,Object ctl)
	{
		m_oScriptObj.addExtObject(type, name, ctl);
	}
	public void deleteScriptControl(String name)
	{
		m_oScriptObj.deleteExtObject(name);
	}

	@Override
	public String getDomain() {
		MVFormManager pfm = getParentMVFormManager();
		if(pfm == null) {
			MVFormManager ofm = getOwnerFormMngr();
			if(ofm == null) {
				return "screen." + getMainScreenNo() + "." + getScreenFile();
			} else {
				return ofm.getDomain() + "." + getScreenFile();
			}
		} else {
			return pfm.getDomain() + "." + getFormName() + "." + getScreenFile();
		}
	}

	@Override
	public void destroyBefore()
	{
		// destroy calls this after clearAllRequest and before anything is nulled, so the control
		// manager is prepared first, while the script is still open to receive OnDestroyBefore.
		if(m_oControlMngr != null){
			m_oControlMngr.destroyBefore();
		}
		fireEvent("Form", "OnDestroyBefore", "", "");
	}
}
