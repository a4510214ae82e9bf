/*
 * Supplies the application-side pieces the engine asks for: an activity on mounted storage with a
 * fresh MVFileIO, a screen loader, a Button control and recording transports.
 * FormManager.makeObjects registers the button's script members. It then creates the form control,
 * a ControlManager that builds Button for BUTTON elements, and a DataManager whose factories
 * return Tran and Real. Those transports keep what the engine sends, so tests inspect requests and
 * registered or released keys without a network.
 */
package com.lanvatix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvatix.engine.baseintrf.ICtlBase;
import com.lanvatix.engine.control.MVCtlForm;
import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.data.MVRealDataProc;
import com.lanvatix.engine.data.MVTranDataProc;
import com.lanvatix.engine.form.FixedLayout;
import com.lanvatix.engine.form.MVControlManager;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.form.ScriptObject;
import com.lanvatix.engine.net.data.RequestRealInfo;
import com.lanvatix.engine.net.data.RequestTranInfo;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.UpdateDataInfo;
import com.lanvatix.engine.util.MVFileIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's part, as small as the tests need: form manager, control type, transport. */
public class TestApp
{
	/**
	 * Control type id shared by the script registration and Button.getControlID, tying the
	 * scripted members to buttons.
	 */
	public static final int BUTTON = 1;

	/** A started activity on mounted storage, with MVFileIO made for it as an app makes it at start. */
	public static Activity activity()
	{
		// Storage reads as mounted before MVFileIO is built, and tests write files through it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// MVFileIO is a singleton; releasing it first keeps a test from reusing an instance bound
		// to an earlier activity.
		MVFileIO.releaseInstance();
		MVFileIO.getInstance(a);
		return a;
	}

	/**
	 * Each call appends the message and a ;, so two calls give for example init a;data Q1;.
	 */
	public static final String LOG_SCRIPT = "LOG = '' function log(s) LOG = LOG .. s .. ';' end\n";

	/** Loads a screen the way an app opens one, and runs the posted unlock. */
	public static FormManager load(Activity a, MVFormManager parent, String screen) throws Exception
	{
		// A false result from loadForm fails the test at once; the idle afterwards runs work the
		// load posted to the main looper.
		FormManager f = new FormManager(a, parent, xml(screen));
		if (!f.loadForm(""))
			throw new AssertionError("screen did not load");
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	public static TBXML xml(String text) throws Exception
	{
		// Parses from UTF-8 bytes so non-ASCII text in a screen survives.
		return new TBXML(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** A control that keeps what the engine hands it. */
	public static class Button extends TextView implements ICtlBase
	{
		public String name = "";
		/**
		 * Lifecycle and procMessage calls, in order.
		 */
		public final List<String> calls = new ArrayList<String>();
		/**
		 * Every UpdateDataInfo from output, real and input updates, in arrival order.
		 */
		public final List<UpdateDataInfo> updates = new ArrayList<UpdateDataInfo>();
		/**
		 * Returned by updateInputData.
		 */
		public boolean acceptInput = true;
		/**
		 * When set, written into field 0, row 0 of the input's block before updateInputData
		 * returns.
		 */
		public String inputValue;
		public MVFormManager form;

		public Button(Context context, MVFormManager form) { super(context); this.form = form; }
		public String getCaption() { return getText().toString(); }
		public void setCaption(String s) { setText(s); }
		public int add(int a, int b) { return a + b; }
		@Override public void initWithXMLAttribute(TBXML reader, TBXML.TBXMLElement element)
		{
			name = reader.valueOfAttributeForElement("name", element);
			String caption = reader.valueOfAttributeForElement("caption", element);
			// A missing caption attribute is treated as empty.
			setText(caption == null ? "" : caption);
		}
		@Override public void initAfterCreate() { calls.add("initAfterCreate"); }
		@Override public void initDone() { calls.add("initDone"); }
		@Override public void reloaded() { calls.add("reloaded"); }
		@Override public void destroyBefore() { calls.add("destroyBefore"); }
		@Override public void destroy() { calls.add("destroy"); }
		@Override public String getCtlName() { return name; }
		@Override public int getControlID() { return BUTTON; }
		@Override public ViewGroup.LayoutParams getParams() { return new FixedLayout.LayoutParams(10, 10); }
		@Override public void setProperty(String sPropName, String sValue) { if (sPropName.equals("caption")) setText(sValue); }
		@Override public String getProperty(String sPropName) { return sPropName.equals("caption") ? getCaption() : ""; }
		/**
		 * Logs property, param and value joined by : and answers the param with ! appended, so x
		 * gives x!.
		 */
		@Override public String procMessage(String sPropName, String sParam, String sValue) { calls.add(sPropName + ":" + sParam + ":" + sValue); return sParam + "!"; }
		@Override public void changeLayoutMode(int nMode) { calls.add("layout" + nMode); }
		@Override public void onChangeParentSize(int w, int h, int dw, int dh) { }
		@Override public void updateOutputData(UpdateDataInfo info) { updates.add(info); }
		@Override public void updateRealData(UpdateDataInfo info) { updates.add(info); }
		@Override public boolean updateInputData(UpdateDataInfo info)
		{
			updates.add(info);
			if (inputValue != null)
				form.getMVDataManager().setFieldData(false, 0, info.nTranIndex, info.nBlockIndex, 0, inputValue);
			return acceptInput;
		}
	}

	public static class ControlManager extends MVControlManager
	{
		public ControlManager(Context activity, ViewGroup layout, MVFormManager formMngr, MVControlManager parent)
		{
			super(activity, layout, formMngr, parent);
		}
		public String itemCode;
		@Override public ICtlBase createICtlBase(String ctype)
		{
			// Only BUTTON elements produce a control; any other type gives null.
			return ctype.equals("BUTTON") ? new Button(m_oActivity, m_oFormMngr) : null;
		}
		/**
		 * Records the code for tests instead of passing it on.
		 */
		@Override public void changeItemCodeInForms(String sCode) { itemCode = sCode; }
	}

	/** Keeps each request and answers later through the ITranDataLink callbacks. */
	public static class Tran extends MVTranDataProc
	{
		public final List<byte[]> sent = new ArrayList<byte[]>();
		public int nextId = 1;
		public RequestTranInfo info;
		public Tran(MVDataManager m) { super(m); }
		/**
		 * Keeps the request and its bytes and returns ids 1, 2, 3 in order; no answer is sent, so
		 * tests call onRequestData themselves.
		 */
		@Override public int netRequestData(RequestTranInfo info)
		{
			this.info = info;
			sent.add(info.getReqData());
			return nextId++;
		}
	}

	public static class Real extends MVRealDataProc
	{
		public final List<String> registered = new ArrayList<String>();
		public final List<String> released = new ArrayList<String>();
		public int ticks;
		public Real(MVDataManager m) { super(m); }
		/**
		 * Counts the tick before the engine's own timer work runs.
		 */
		@Override public void onTimer() { ticks++; super.onTimer(); }
		private static String keys(RequestRealInfo info)
		{
			// Decodes key bytes with the platform charset; null when the request carries no key
			// list, as for a keyless feed.
			return info.getKeyListData() == null ? null : new String(info.getKeyListData());
		}
		@Override public void netRequestReal(RequestRealInfo info) { registered.add(keys(info)); }
		@Override public void netReleaseReal(RequestRealInfo info) { released.add(keys(info)); }
	}

	public static class DataManager extends MVDataManager
	{
		public DataManager(MVFormManager f) { super(f); }
		/**
		 * Factory hooks so every transaction and feed uses the recording transports.
		 */
		@Override public MVTranDataProc createTranDataProc() { return new Tran(this); }
		@Override public MVRealDataProc createRealDataProc() { return new Real(this); }
	}

	public static class FormManager extends MVFormManager
	{
		public final List<String> alerts = new ArrayList<String>();
		public final List<String> messages = new ArrayList<String>();

		public FormManager(Activity a, MVFormManager parent, TBXML reader) { super(a, parent, reader); }

		@Override public void makeObjects()
		{
			// The script object is set up and the button type registered before the form and its
			// controls are made.
			ScriptObject script = new ScriptObject();
			script.initializeExt();
			script.beginRegMetaExtObject(BUTTON, "button", 2);
			script.addRegMetaExtObject(BUTTON, "caption", Button.class, "getCaption", "setCaption", "S", "S", true);
			script.addRegMetaExtObject(BUTTON, "Add", Button.class, "add", "", "I", "II", false);
			script.endRegMetaExtObject(BUTTON);
			m_oScriptObj = script;
			m_oForm = new MVCtlForm(m_oActivity, this);
			m_oControlMngr = new ControlManager(m_oActivity, m_oForm, this, null);
			m_oDataMngr = new DataManager(this);
		}
		@Override public void showAlert(String sTitle, String sMsg) { alerts.add(sMsg); }
		@Override public void sendMessageToMain(String a, String b, String c) { messages.add(b); }
		public ScriptObject script() { return (ScriptObject)m_oScriptObj; }
		/**
		 * Exposes the form's timer state.
		 */
		public boolean timerRunning() { return m_bTimeState; }

		/** The script's LOG global, read through the stack calls. */
		public String log()
		{
			// Pushes LOG, reads it as a string and pops it, leaving the stack as it was.
			script().getGlobal("LOG");
			String s = script().toString(-1);
			script().pop(1);
			return s;
		}
	}
}
