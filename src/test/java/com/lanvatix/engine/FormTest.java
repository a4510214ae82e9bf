/*
 * Robolectric tests that drive MVFormManager through TestApp's subclasses. A screen's XML is
 * turned into controls, a script and transaction procs, and each script event handler logs its
 * name, so form.log() shows which events reached which form and in what order. The tests cover
 * loading and event transactions released by a looper post, property routing by plain, dotted and
 * "#" names, parent/child event routing, the recursive destroy, and timer events and timer procs.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.parser.TBXML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Loading screens, routing by name, the form tree and timers. */
@RunWith(RobolectricTestRunner.class)
public class FormTest
{
	/**
	 * One handler per form event, each logging its name and arguments. The entries are joined with
	 * ';' in form.log(), for example "before;init;".
	 */
	static final String EVENTS = "function Form_OnFormInitBefore() log('before') end\n"
		+ "function Form_OnFormInit() log('init') end\n"
		+ "function Form_OnTriggerEvent(e, v) log('trigger ' .. e .. ' ' .. v) end\n"
		+ "function Form_OnLinkData(t, v) log('link ' .. t .. ' ' .. v) end\n"
		+ "function Form_OnPopupReturn(k, v) log('popup ' .. k .. ' ' .. v) end\n"
		+ "function Form_OnTimerEvent(id) log('timer ' .. id) end\n"
		+ "function Form_OnRefresh() log('refresh') end\n"
		+ "function Form_OnEnvChanged() log('env') end\n";

	/**
	 * scrno has surrounding spaces that are trimmed, and lyinfo 0 allows the vertical layout only.
	 * eventtr names the two transactions sent on load, and both map to the single TR T1.
	 */
	static final String MAIN = "<MAP><MAP_INFO scrno=\" 0101 \" scrname=\"Main\" version=\"7\"/>"
		+ "<FORM_INFO width=\"200\" height=\"300\" lyinfo=\"0\" eventtr=\"Q1,Q2\" menubar=\"2\"/>"
		+ "<CONTROL_INFO><BUTTON name=\"btn\" caption=\"a\"/><GRID name=\"skip\"/></CONTROL_INFO>"
		+ "<SCRIPT_INFO><![CDATA[" + TestApp.LOG_SCRIPT + EVENTS + "]]></SCRIPT_INFO>"
		+ "<DATAIO_INFO><TRIO_INFO><TR name=\"T1\"><B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"0\" len=\"4\"/></B></TR></TRIO_INFO>"
		+ "<TRID_INFO><T tranid=\"Q1\" trcode=\"T1\"/><T tranid=\"Q2\" trcode=\"T1\"/></TRID_INFO></DATAIO_INFO></MAP>";

	/**
	 * A minimal child screen with no MAP_INFO or DATAIO_INFO, attached under MAIN in the tests.
	 */
	static final String CHILD = "<MAP><FORM_INFO width=\"50\" height=\"60\"/>"
		+ "<CONTROL_INFO><BUTTON name=\"cbtn\" caption=\"c\"/></CONTROL_INFO>"
		+ "<SCRIPT_INFO><![CDATA[" + TestApp.LOG_SCRIPT + EVENTS + "]]></SCRIPT_INFO></MAP>";

	Activity activity;

	@Before
	public void setUp()
	{
		activity = TestApp.activity();
	}

	private static TestApp.Tran tran(MVFormManager form, String id)
	{
		// The cast works because TestApp's data manager builds TestApp.Tran procs, which record
		// each request in sent.
		return (TestApp.Tran)form.getMVDataManager().getTranProc(false, id);
	}

	@Test
	public void loadsScreenAndSendsEventTransactionsAfterUnlock() throws Exception
	{
		TestApp.FormManager form = new TestApp.FormManager(activity, null, TestApp.xml(MAIN));
		assertTrue(form.loadForm("open"));
		assertEquals("0101", form.getScreenNo());
		assertEquals("Main", form.getScreenName());
		assertEquals("7", form.getScreenVer());
		assertEquals(2, form.getMenuBarType());
		assertEquals(MVFormManager.LAYOUT_VERTICAL, form.getLayoutMode());
		// Loading runs Form_OnFormInitBefore and then Form_OnFormInit. Each control gets
		// initAfterCreate and then initDone.
		assertEquals("before;init;", form.log());
		TestApp.Button btn = (TestApp.Button)form.getControlObject("btn");
		assertEquals("[initAfterCreate, initDone]", btn.calls.toString());
		assertSame(btn, form.getFormLayout().getChildAt(0));
		assertEquals(1, form.getFormLayout().getChildCount()); // GRID is not made by this app
		assertNull(form.getControlObject("skip"));

		// requests made while loading wait for the posted unlock
		assertTrue(tran(form, "Q1").sent.isEmpty());
		// Idling the main looper runs the posted unlock, and only then is each eventtr transaction
		// sent once. The request count drops by one when a proc releases its data.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tran(form, "Q1").sent.size());
		assertEquals(1, tran(form, "Q2").sent.size());
		assertEquals(2, form.getTranReqCount());
		tran(form, "Q1").onReleaseData(1);
		assertEquals(1, form.getTranReqCount());

		// On reload both init events run again, the button gets "reloaded", and Q1 is sent again
		// without idling the looper, so this time the request does not wait for an unlock.
		assertTrue(form.reloadForm("again"));
		assertEquals("before;init;before;init;", form.log());
		assertEquals("reloaded", btn.calls.get(2));
		assertEquals(2, tran(form, "Q1").sent.size());
	}

	@Test
	public void routesPropertiesByName() throws Exception
	{
		TestApp.FormManager form = TestApp.load(activity, null, MAIN);
		TestApp.FormManager child = TestApp.load(activity, form, CHILD);
		child.setFormName("sub");
		// A nested control manager named "tab" with its own control XML, so "tab.b2" routes
		// through it.
		TestApp.ControlManager tab = new TestApp.ControlManager(activity, form.getFormLayout(), form, form.getMVControlManager());
		tab.setName("tab");
		TBXML reader = TestApp.xml("<C><BUTTON name=\"b2\" caption=\"two\"/></C>");
		tab.setControlInfo(reader, reader.rootXMLElement());

		form.setCtlProp("btn", "caption", "x");
		assertEquals("x", form.getCtlProp("btn", "caption"));
		// setCtlPropEx and getCtlPropEx pass a command and an argument, which TestApp's button
		// records as "cmd:arg:value". The button answers the get with "q!".
		form.setCtlPropEx("btn", "cmd", "p", "v");
		assertEquals("q!", form.getCtlPropEx("btn", "cmd", "q"));
		assertEquals("[initAfterCreate, initDone, cmd:p:v, cmd:q:]", ((TestApp.Button)form.getControlObject("btn")).calls.toString());

		// "sub." routes to the child form named sub, and "#" from the child reaches its parent.
		// From the top form "#" finds nothing and gives "".
		form.setCtlProp("sub.cbtn", "caption", "to child");
		assertEquals("to child", child.getCtlProp("cbtn", "caption"));
		assertEquals("x", child.getCtlProp("#btn", "caption"));
		child.setCtlProp("#btn", "caption", "from child");
		assertEquals("from child", form.getCtlProp("btn", "caption"));
		assertEquals("", form.getCtlProp("#btn", "caption"));

		// A dotted prefix that names a control manager reaches its controls, and unknown names
		// give "".
		assertEquals("two", form.getCtlProp("tab.b2", "caption"));
		form.setCtlProp("tab.b2", "caption", "2");
		assertEquals("2", form.getCtlProp("tab.b2", "caption"));
		assertNotNull(form.getControlObject("tab.b2"));
		assertEquals("", form.getCtlProp("nope", "caption"));
		assertEquals("", form.getCtlPropEx("tab.nope", "caption", ""));
	}

	@Test
	public void formTreeAndLifeCycle() throws Exception
	{
		TestApp.FormManager form = TestApp.load(activity, null, MAIN);
		TestApp.FormManager child = TestApp.load(activity, form, CHILD);
		child.setFormName("sub");
		assertSame(child, form.getChild(0));
		assertSame(form, child.getTopMVFormManager());

		// An empty target means this form, "#" from the child reaches the parent, and "SUB"
		// matches the child named sub. onLinkData and changeItemCodeInForms reach only the child,
		// while onRefresh and onEnvChanged reach both forms.
		form.triggerEvent("", "e1", "v");
		child.triggerEvent("#", "e2", "v");
		form.triggerEvent("SUB", "e3", "v");
		form.onLinkData("tab", "1", form);
		form.changeItemCodeInForms("005930", form);
		form.onRefresh();
		form.onEnvChanged();
		assertEquals("before;init;trigger e1 v;trigger e2 v;refresh;env;", form.log());
		assertEquals("before;init;trigger e3 v;link tab 1;refresh;env;", child.log());
		assertNull(((TestApp.ControlManager)form.getMVControlManager()).itemCode);
		assertEquals("005930", ((TestApp.ControlManager)child.getMVControlManager()).itemCode);

		child.setOwnerFormMngr(form);
		// The owner receives the call through Form_OnPopupReturn.
		child.sendReturnToParent("k", "v");
		assertTrue(form.log().endsWith("popup k v;"));
		assertTrue(form.getFormLayout().onTouchEvent(null));

		// layout mode fixed to vertical
		form.changeLayoutMode(MVFormManager.LTYPE_HORIZON);
		// Because lyinfo is 0, a request for the horizontal layout leaves the screen type
		// vertical. Asking for vertical tells the controls "layout0".
		assertEquals(MVFormManager.LTYPE_VERTICAL, form.getScreenType());
		form.changeLayoutMode(MVFormManager.LTYPE_VERTICAL);
		assertTrue(((TestApp.Button)form.getControlObject("btn")).calls.contains("layout0"));

		// A height of -1 keeps the current 300, and the width of 250 goes to both the layout
		// params and the form rect.
		form.setFormSize(250, -1);
		assertEquals(250, form.getFormLayout().getLayoutParams().width);
		assertEquals(300, form.getFormLayout().getLayoutParams().height);
		assertEquals(250, form.getFormRect().width(), 0);

		form.setMainScreenNo("0101");
		form.setScreenFile("main.xml");
		child.setScreenFile("sub.xml");
		// The domain is "screen." + main screen no + "." + screen file, and a child appends "." +
		// its form name + "." + its own file.
		assertEquals("screen.0101.main.xml", form.getDomain());
		assertEquals("screen.0101.main.xml.sub.sub.xml", child.getDomain());

		TestApp.Button cbtn = (TestApp.Button)child.getControlObject("cbtn");
		TestApp.Button btn = (TestApp.Button)form.getControlObject("btn");
		// destroy cascades to the child: controls get destroyBefore and then destroy and are
		// detached, and the layout and data managers become null. A second destroy returns without
		// throwing.
		form.destroy();
		assertEquals(MVFormManager.STATE_DESTROY, child.getFormState());
		assertTrue(cbtn.calls.contains("destroyBefore"));
		assertTrue(cbtn.calls.contains("destroy"));
		assertEquals(Arrays.asList("destroyBefore", "destroy"), btn.calls.subList(btn.calls.size() - 2, btn.calls.size()));
		assertNull(btn.getParent());
		assertNull(form.getFormLayout());
		assertNull(child.getMVDataManager());
		assertNull(form.getMVDataManager());
		form.destroy();
	}

	@Test
	public void timers() throws Exception
	{
		TestApp.FormManager form = TestApp.load(activity, null, MAIN);
		// The loop idles the looper for up to 60 × 50 ms until Form_OnTimerEvent logs timer 7, and
		// the (7, 0, 0) call stops it.
		form.setTimerEvent(7, 1, 1);
		for (int i = 0; i < 60 && !form.log().contains("timer 7"); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		form.setTimerEvent(7, 0, 0);
		String log = form.log();
		assertTrue(log.endsWith("timer 7;"));

		// A TestApp.Real proc bound to Q1's layout counts its ticks in proc.ticks. Removing the
		// last proc stops the timer, and the log is unchanged after a further 1.2 s.
		TestApp.Real proc = new TestApp.Real(form.getMVDataManager());
		proc.setTranInfo(tran(form, "Q1").getTranInfo());
		proc.setBlockInfo();
		form.addTimerProc(proc);
		assertTrue(form.timerRunning());
		for (int i = 0; i < 60 && proc.ticks == 0; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(proc.ticks > 0);
		form.removeTimerProc(proc);
		assertFalse(form.timerRunning());
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(log, form.log());
		// a tick that comes while destroy runs, once the activity is gone, is dropped
		form.destroy();
		// Running a timer task by hand after destroy must not throw.
		form.new CTimerItemTask(7).run();
	}
}
