/*
 * Runs Lua through the ScriptObject that TestApp.FormManager builds, with each screen's script
 * prefixed by LOG_SCRIPT so handlers can append to a LOG global that tests read back. Tests check
 * form events with typed arguments and access to control properties and methods. They also cover
 * dotted names for controls of a named child manager, dofile from storage and from assets, a
 * syntax error leaving the script invalid, and raw stack calls.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.lanvatix.engine.form.ScriptObject;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.util.MVFileIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Lua scripts through ScriptObject. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest
{
	/**
	 * CDATA lets characters such as < and & appear in the Lua text without XML escaping; the
	 * screen holds one button btn with caption a.
	 */
	static String screen(String script)
	{
		return "<MAP><FORM_INFO width=\"100\" height=\"100\"/><CONTROL_INFO><BUTTON name=\"btn\" caption=\"a\"/></CONTROL_INFO>"
			+ "<SCRIPT_INFO><![CDATA[" + TestApp.LOG_SCRIPT + script + "]]></SCRIPT_INFO></MAP>";
	}

	/**
	 * Form_OnFormInit runs during load, logging the first caption and then calling the button's
	 * Add with colon syntax; Form_OnTab reaches a control through its dotted global name.
	 */
	static final String SCRIPT = "function Form_OnFormInit() log('init ' .. btn.caption) btn.caption = 'sum ' .. btn:Add(2, 3) end\n"
		+ "function DATAMANAGER_OnReceiveTranData(id) log('data ' .. id) end\n"
		+ "function Form_OnValue(n) return n * 2 end\n"
		+ "function Form_OnTab() return _G['tab.b2'].Add(1, 1) end\n"
		+ "function Form_OnBoom() error('boom') end\n";

	Activity activity;

	@Before
	public void setUp()
	{
		activity = TestApp.activity();
	}

	@Test
	public void eventsRunWithTypedValuesAndReachControls() throws Exception
	{
		TestApp.FormManager form = TestApp.load(activity, null, screen(SCRIPT));
		// init a is logged before the handler replaces the caption with sum 2 + 3 = 5.
		assertEquals("init a;", form.log());
		assertEquals("sum 5", form.getCtlProp("btn", "caption"));
		form.onReceiveTranData("Q1");
		assertEquals("init a;data Q1;", form.log());
		ScriptObject script = form.script();
		// Both type codes give 42: the argument between << and >> is 21, and Lua arithmetic turns
		// a string 21 into a number as well.
		assertEquals(42, script.CallEvent("Form", "OnValue", "I", "<<21>>"));
		assertEquals(42, script.CallEvent("Form", "OnValue", "S", "<<21>>"));
		// a missing event calls nothing, a failing one reports -1
		assertEquals(0, script.CallEvent("Form", "OnMissing", "", ""));
		assertEquals(-1, script.CallEvent("Form", "OnBoom", "", ""));

		// controls of a named child manager are registered under their dotted name
		TestApp.ControlManager tab = new TestApp.ControlManager(activity, form.getFormLayout(), form, form.getMVControlManager());
		tab.setName("tab");
		TBXML reader = TestApp.xml("<C><BUTTON name=\"b2\"/></C>");
		tab.setControlInfo(reader, reader.rootXMLElement());
		// 1 + 1 = 2 through the dotted global.
		assertEquals(2, script.CallEvent("Form", "OnTab", "", ""));
		tab.deleteScriptControls();
		// After deleteScriptControls the global is gone, so Form_OnTab errors and CallEvent
		// reports -1.
		assertEquals(-1, script.CallEvent("Form", "OnTab", "", ""));
	}

	@Test
	public void dofileReadsFromThePackageFolder() throws Exception
	{
		// Writes the library through MVFileIO, where dofile finds it.
		OutputStream os = MVFileIO.getInst().getOutputStreamFromSD("lualib/x.lua");
		os.write("X = 7".getBytes());
		os.close();
		TestApp.FormManager form = TestApp.load(activity, null, screen("dofile(\"lualib/x.lua\") function Form_OnX() return X end"));
		assertEquals(7, form.script().CallEvent("Form", "OnX", "", ""));

		// on a first start the file is only in the assets, and its folder is not on storage yet
		File apk = File.createTempFile("assets", ".zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/shipped/y.lua"));
		zip.write("Y = 9".getBytes());
		zip.close();
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// MVFileIO is a singleton, so it is released and rebuilt with a context whose getAssets
		// returns this manager.
		MVFileIO.releaseInstance();
		MVFileIO.getInstance(new ContextWrapper(activity) {
			@Override public AssetManager getAssets() { return assets; }
		});
		form = TestApp.load(activity, null, screen("dofile(\"shipped/y.lua\") function Form_OnY() return Y end"));
		// Y comes from the asset, since shipped/ was never written to storage.
		assertEquals(9, form.script().CallEvent("Form", "OnY", "", ""));
	}

	@Test
	public void syntaxErrorLeavesTheScriptInvalid() throws Exception
	{
		// The screen's script has a syntax error, yet the load still succeeds.
		TestApp.FormManager form = TestApp.load(activity, null, screen("function Form_OnFormInit( log('x') end"));
		ScriptObject script = form.script();
		// A non-zero result marks the failed load, and the error message is left on the Lua stack.
		assertNotEquals(0, script.LoadScript("x = = 1"));
		assertTrue(script.toString(-1).contains("unexpected symbol"));
		// Index -1 reads the stack's top and index 1 its bottom.
		assertTrue(script.toString(1).contains("expected"));
		script.LoadScriptImpl("function Form_OnValue(n) return n end");
		// CallEvent runs nothing and returns 0 while the script is invalid, yet CallEventImpl
		// reaches the function that LoadScriptImpl defined.
		assertEquals(0, script.CallEvent("Form", "OnValue", "I", "<<5>>"));
		assertEquals(5, script.CallEventImpl("Form_OnValue", "I", "<<5>>"));
	}

	@Test
	public void stackCalls() throws Exception
	{
		TestApp.FormManager form = TestApp.load(activity, null, screen(SCRIPT));
		ScriptObject script = form.script();
		// setGlobal pops the pushed 5 into N; getGlobal pushes it back.
		script.pushInteger(5);
		script.setGlobal("N");
		script.getGlobal("N");
		assertEquals(5, script.toInteger(-1));
		// checkString reads the integer on top as the text 5.
		assertEquals("5", script.checkString(-1));
		script.pop(1);
		script.getGlobal("nothing");
		// A nil global reads as null.
		assertNull(script.checkString(-1));
		script.pop(1);
		script.getGlobal("Form_OnValue");
		script.pushString("4");
		// One argument and one result: the string 4 doubled gives 8.
		script.call(1, 1);
		assertEquals(8, script.toInteger(-1));
		script.pop(1);
		script.getGlobal("Form_OnBoom");
		script.call(0, 0); // an error is reported, not raised
		// The state still serves events after the reported error.
		assertEquals(8, script.CallEvent("Form", "OnValue", "I", "<<4>>"));
	}
}
