/*
 * Runs the engine under Robolectric the way an app would host it. The test first installs a query
 * file and a Lua library on mocked external storage. It then builds a Form from sample.xml and
 * loads it. Form.makeObjects supplies the script meta for the one label type, the control factory,
 * and a data manager whose transaction and real-time processors are Quote and Tick. Both
 * processors post their answers to the main looper, so the test idles that looper until the "rate"
 * label has text. It then prints block values and label captions and destroys the form.
 */
package com.lanvatix.engine.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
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
import com.lanvatix.engine.net.data.RequestRealData;
import com.lanvatix.engine.net.data.RequestRealInfo;
import com.lanvatix.engine.net.data.RequestTranData;
import com.lanvatix.engine.net.data.RequestTranInfo;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.UpdateDataInfo;
import com.lanvatix.engine.util.MVFileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The engine hosted as an app hosts it: an activity, a form manager, one control type with its
 * Lua meta, and a transport that answers from the request's own bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp
{
	/**
	 * Used both as Label's control ID and as the meta ID registered for "label" in
	 * Form.makeObjects; the two must stay equal.
	 */
	static final int LABEL = 1;

	/** A text label; a "bind" attribute ties it to one field of a block. */
	public static class Label extends TextView implements ICtlBase
	{
		final MVFormManager form;
		/**
		 * bind is the "bind" attribute split on dots, used by show as TR code, block and field;
		 * "QUOTE.OutBlock.price" gives {"QUOTE", "OutBlock", "price"}.
		 */
		String name, bind[];
		/**
		 * Chosen in initAfterCreate; show turns it into data set 1 (real-time) or 0 (transaction).
		 */
		boolean real;

		public Label(Context context, MVFormManager form) { super(context); this.form = form; }
		public String getCaption() { return getText().toString(); }
		public void setCaption(String s) { setText(s); }

		public void initWithXMLAttribute(TBXML reader, TBXML.TBXMLElement element)
		{
			name = reader.valueOfAttributeForElement("name", element);
			String caption = reader.valueOfAttributeForElement("caption", element);
			setText(caption == null ? "" : caption);
			String b = reader.valueOfAttributeForElement("bind", element);
			// A label without a bind attribute keeps bind null, and initAfterCreate then connects
			// it to nothing.
			bind = b == null ? null : b.split("\\.");
		}
		public void initAfterCreate()
		{
			if (bind == null) return;
			MVDataManager data = form.getMVDataManager();
			// A real-time processor for bind[0] is looked up first; only when there is none is the
			// transaction processor of the same code used.
			real = data.getTranProc(true, bind[0]) != null;
			// Registers this label under the index of its transaction and the index of its block
			// within it.
			data.connectToControl(real, data.getTranProc(real, bind[0]).getIndex(),
				data.getBlockProc(real, bind[0], bind[1]).getBlockInfo().getIndex(), this);
		}
		private void show()
		{
			// Always reads row 0 of the bound field.
			setText(form.getMVDataManager().getDataValue(real ? 1 : 0, bind[0], bind[1], bind[2], 0));
		}
		/**
		 * A clearing update keeps the old text; every other output update and every real-time
		 * update rereads the bound field.
		 */
		public void updateOutputData(UpdateDataInfo info) { if (!info.bClear) show(); }
		public void updateRealData(UpdateDataInfo info) { show(); }
		public boolean updateInputData(UpdateDataInfo info) { return true; }
		public String getCtlName() { return name; }
		public int getControlID() { return LABEL; }
		/**
		 * New params carry zero margins, so FixedLayout places the label at the form's top-left
		 * corner with this fixed 360 by 40 size.
		 */
		public ViewGroup.LayoutParams getParams() { return new FixedLayout.LayoutParams(360, 40); }
		/**
		 * Only "caption" is handled; other names are ignored here and read back as "" by
		 * getProperty.
		 */
		public void setProperty(String prop, String value) { if (prop.equals("caption")) setText(value); }
		public String getProperty(String prop) { return prop.equals("caption") ? getCaption() : ""; }
		public String procMessage(String prop, String param, String value) { return ""; }
		public void initDone() { }
		public void reloaded() { }
		public void destroyBefore() { }
		public void destroy() { }
		public void changeLayoutMode(int mode) { }
		public void onChangeParentSize(int w, int h, int dw, int dh) { }
	}

	/** The transport: answers a quote from the code in the request, then one tick for its key. */
	public static class Quote extends MVTranDataProc
	{
		public Quote(MVDataManager m) { super(m); }
		public int netRequestData(final RequestTranInfo info)
		{
			// The request bytes are taken as the item code, which is echoed into the answer.
			final String code = new String(info.getReqData());
			System.out.println("request " + m_szTranID + ": [" + code + "]");
			// Posting defers the answer until the test idles the main looper, so netRequestData
			// returns before onRequestData runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run()
				{
					RequestTranData answer = new RequestTranData();
					answer.initData();
					// Fixed-width record of code (6), name (12) and two zero-padded 8-digit
					// numbers; code "A1" gives 34 bytes ending "0007150000070000". Longer values
					// are not cut, so the record grows.
					byte[] bytes = String.format("%-6s%-12s%08d%08d", code, "ITEM " + code, 71500, 70000).getBytes();
					answer.setData(bytes, 0, bytes.length);
					onRequestData(answer);
					// Releases id 1, the same id netRequestData returns for every request.
					onReleaseData(1);
				}
			});
			return 1;
		}
	}

	public static class Tick extends MVRealDataProc
	{
		boolean fed;
		public Tick(MVDataManager m) { super(m); }
		public void netRequestReal(RequestRealInfo info)
		{
			// Only the first registration is answered; later ones return at once.
			if (fed) return;
			fed = true;
			System.out.println("register " + info.getBcCode() + ": [" + new String(info.getKeyListData()) + "]");
			final RequestRealData record = new RequestRealData();
			// A 16-byte record of two zero-padded 8-digit numbers; it is built now and delivered
			// when the main looper runs.
			byte[] bytes = String.format("%08d%08d", 72000, 70000).getBytes();
			record.setData(bytes, bytes.length);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { onDataReceived(record); }
			});
		}
	}

	public static class Form extends MVFormManager
	{
		public Form(Activity a, TBXML reader) { super(a, null, reader); }
		public void makeObjects()
		{
			ScriptObject script = new ScriptObject();
			script.initializeExt();
			// begin, add and end must bracket the property registrations for the same meta ID.
			script.beginRegMetaExtObject(LABEL, "label", 1);
			// Maps the Lua "caption" property of a label to Label's getCaption and setCaption with
			// string types.
			script.addRegMetaExtObject(LABEL, "caption", Label.class, "getCaption", "setCaption", "S", "S", true);
			script.endRegMetaExtObject(LABEL);
			// These four fields are the objects the form manager base works through after
			// makeObjects returns.
			m_oScriptObj = script;
			m_oForm = new MVCtlForm(m_oActivity, this);
			m_oControlMngr = new MVControlManager(m_oActivity, m_oForm, this, null) {
				public ICtlBase createICtlBase(String type)
				{
					// Only the element type "LABEL" produces a control; any other type yields
					// null.
					return type.equals("LABEL") ? new Label(m_oActivity, m_oFormMngr) : null;
				}
			};
			m_oDataMngr = new MVDataManager(this) {
				// Each processor the data manager creates through these factories is a Quote for
				// transactions and a Tick for real-time feeds.
				public MVTranDataProc createTranDataProc() { return new Quote(this); }
				public MVRealDataProc createRealDataProc() { return new Tick(this); }
			};
		}
	}

	/**
	 * Copies example/<path> from the working directory to the same relative path on external
	 * storage; MVFileIO must be initialised first.
	 */
	private static void install(String path) throws Exception
	{
		OutputStream os = MVFileIO.getInst().getOutputStreamFromSD(path);
		os.write(Files.readAllBytes(Paths.get("example", path)));
		os.close();
	}

	@Test
	public void run() throws Exception
	{
		// Storage must be reported as mounted before MVFileIO writes to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Creates the MVFileIO instance that install and IOLayout later reach through getInst.
		MVFileIO.getInstance(activity);
		// IOLayout reads this query file for a transaction element that has no block children.
		install("qry/T1001.qry");
		install("lualib/format.lua");

		Form form = new Form(activity, new TBXML(new FileInputStream("example/sample.xml")));
		final MVDataManager data = form.getMVDataManager();
		data.setOnReceiveRealDataListener(new MVDataManager.OnReceiveRealDataListener() {
			public void onReceiveRealData(String id)
			{
				System.out.println(id + " OutBlock: price [" + data.getDataValue(1, id, "OutBlock", "price", 0)
					+ "] prev [" + data.getDataValue(1, id, "OutBlock", "prev", 0)
					+ "] rate (computed) [" + data.getDataValue(1, id, "OutBlock", "rate", 0) + "]");
			}
		});
		form.loadForm("");
		System.out.println("loaded screen " + form.getScreenNo() + ": title [" + form.getCtlProp("title", "caption") + "]");
		// Up to 100 rounds of idling the looper and sleeping 20 ms, stopping early once the
		// computed "rate" caption is filled.
		for (int i = 0; i < 100 && form.getCtlProp("rate", "caption").isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Data set 0 is the transaction result, unlike set 1 read in the real-time listener above.
		System.out.println("QUOTE OutBlock: name [" + data.getDataValue(0, "QUOTE", "OutBlock", "name", 0)
			+ "] price [" + data.getDataValue(0, "QUOTE", "OutBlock", "price", 0) + "]");
		for (String name : new String[] { "title", "price", "rate" })
			System.out.println("label " + name + ": [" + form.getCtlProp(name, "caption") + "]");
		form.destroy();
	}
}
