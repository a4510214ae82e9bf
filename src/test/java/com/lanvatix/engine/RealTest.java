/*
 * Loads one screen whose data description defines a keyed real-time feed RT on R100, a keyless
 * feed RK on R200 and a transaction Q on T100. It then drives MVDataManager through the recording
 * transports in TestApp. RT's OutBlock has a computed rate field whose REALAP formula and
 * attribute functions run when a record arrives, and the script's receive handler writes the feed
 * id into the button caption. Tests cover formula evaluation, key registration and release, a
 * transaction re-registering RT, record parsing, the timer flush to a connected control, and the
 * attribute function rules.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvatix.engine.data.FieldInfo;
import com.lanvatix.engine.data.MVBlockDataProc;
import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.net.data.RequestRealData;
import com.lanvatix.engine.net.data.RequestTranData;
import com.lanvatix.engine.shared.data.UpdateDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Real-time data and SmartMacro formulas. */
@RunWith(RobolectricTestRunner.class)
public class RealTest
{
	/**
	 * The asserts below show the layout of an 18-byte RT record: price at bytes 0 to 7, prev at 9
	 * to 16 and bit at 17, with rate absent because it is computed. RK's first REALAP has an empty
	 * expression and its second names an unknown tran id.
	 */
	static final String SCREEN = "<MAP><FORM_INFO width=\"100\" height=\"100\"/>"
		+ "<CONTROL_INFO><BUTTON name=\"btn\"/></CONTROL_INFO>"
		+ "<SCRIPT_INFO>function DATAMANAGER_OnReceiveRealData(id) btn.caption = 'real ' .. id end</SCRIPT_INFO>"
		+ "<DATAIO_INFO><TRIO_INFO>"
		+ "<TR name=\"R100\" realdata=\"1\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"price\" type=\"1\" len=\"8\" attr=\"1\"/><F name=\"prev\" type=\"1\" len=\"8\"/>"
		+ "<F name=\"bit\" type=\"0\" len=\"1\"/><F name=\"rate\" type=\"1\" len=\"10\" realap=\"1\" attr=\"1\"/></B></TR>"
		+ "<TR name=\"R200\" realdata=\"1\"><B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"1\" len=\"4\"/></B></TR>"
		+ "<TR name=\"T100\"><B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"1\" len=\"4\"/></B></TR>"
		+ "</TRIO_INFO><TRID_INFO>"
		+ "<T tranid=\"RT\" trcode=\"R100\"><B name=\"OutBlock\">"
		+ "<REALAP idx=\"3\" exp=\"(RT.OutBlock.price - RT.OutBlock.prev) * 100 / RT.OutBlock.prev\" attrfunc=\"attr_Zero(3)\"/>"
		+ "<REALAP idx=\"0\" attrfunc=\"attr_Compare(0,1)\"/></B></T>"
		+ "<T tranid=\"RK\" trcode=\"R200\"><B name=\"OutBlock\"><REALAP idx=\"0\" exp=\"\"/><REALAP idx=\"0\" exp=\"NOPE.OutBlock.v + 1\"/></B></T>"
		+ "<T tranid=\"Q\" trcode=\"T100\" connbclist=\"0\"/>"
		+ "</TRID_INFO></DATAIO_INFO></MAP>";

	TestApp.FormManager form;
	MVDataManager data;
	/**
	 * The transport behind RT, cast to TestApp.Real so tests can read the key strings it was asked
	 * to register and release.
	 */
	TestApp.Real rt;

	@Before
	public void setUp() throws Exception
	{
		// Each test reloads the screen, so data, registrations and attribute settings start fresh.
		form = TestApp.load(TestApp.activity(), null, SCREEN);
		data = form.getMVDataManager();
		rt = (TestApp.Real)data.getMVRealDataProcObject("RT");
	}

	/**
	 * Returns a feed's OutBlock REALAP link by its order in TRID_INFO, so RT's link 0 is the rate
	 * formula even though it targets field 3.
	 */
	private MVBlockDataProc.RealAPLinkInfo link(String tranId, int i)
	{
		return data.getBlockProc(true, tranId, "OutBlock").getRealLinkInfo(i);
	}

	@Test
	public void formulaFollowsItsFields()
	{
		// rate = (price - prev) * 100 / prev: (105 - 100) * 100 / 100 = 5.
		data.setDataValue(1, "RT", "OutBlock", "price", 0, "105");
		data.setDataValue(1, "RT", "OutBlock", "prev", 0, "100");
		assertEquals("5", link("RT", 0).m_oSmartMacro.calc());
		// calc reads the current field values each time: (90 - 100) * 100 / 100 = -10.
		data.setDataValue(1, "RT", "OutBlock", "price", 0, "90");
		assertEquals("-10", link("RT", 0).m_oSmartMacro.calc());
		// an empty expression gives "", an unknown name reads as 0
		assertEquals("", link("RK", 0).m_oSmartMacro.calc());
		// The unknown name reads as 0, so 0 + 1 = 1; the same name resolves to index -1.
		assertEquals("1", link("RK", 1).m_oSmartMacro.calc());
		assertEquals(-1, data.getIndexFromName("NOPE.OutBlock.v"));
	}

	@Test
	public void registersAndReleasesKeys()
	{
		// Rows 0 and 1 of the 6-byte code field give two keys, sent as one concatenated string.
		data.setDataValue(1, "RT", "InBlock", "code", 0, "005930");
		data.setDataValue(1, "RT", "InBlock", "code", 1, "000660");
		data.requestRealData("RT");
		assertEquals("005930000660", rt.registered.get(0));
		data.cancelRealData("RT");
		assertEquals("005930000660", rt.released.get(0));
		data.cancelRealData("RT"); // nothing left to release
		assertEquals(1, rt.released.size());
		// a Korean key is released with the bytes it was registered with
		data.setDataValue(1, "RT", "InBlock", "code", 0, "삼성");
		data.requestRealData("RT");
		data.cancelRealData("RT");
		assertEquals(rt.registered.get(1), rt.released.get(1));

		// RK has no InBlock, so it has no key field to send.
		TestApp.Real rk = (TestApp.Real)data.getMVRealDataProcObject("RK");
		data.requestRealData("RK");
		data.cancelRealData("RK");
		// a keyless feed registers and releases once, with no key bytes
		assertEquals(1, rk.registered.size());
		assertNull(rk.registered.get(0));
		assertEquals(1, rk.released.size());
		assertNull(rk.released.get(0));
	}

	@Test
	public void transactionReRegistersItsLinkedFeeds()
	{
		// RT gets a key before Q answers, so the registration that Q's answer triggers carries
		// 005930.
		data.setDataValue(1, "RT", "InBlock", "code", 0, "005930");
		TestApp.Tran q = (TestApp.Tran)data.getTranProc(false, "Q");
		RequestTranData answer = new RequestTranData();
		answer.initData();
		// A four-byte answer body; passing it to onRequestData and then calling onReleaseData(1)
		// is what leaves RT registered.
		answer.setData("0001".getBytes(), 0, 4);
		q.onRequestData(answer);
		q.onReleaseData(1);
		assertEquals("005930", rt.registered.get(0));
		// Requesting Q again first releases the feed it registered.
		data.RequestData("Q");
		assertEquals("005930", rt.released.get(0));
	}

	@Test
	public void receivedRecordIsComputedAndFlushedOnTheTimer() throws Exception
	{
		TestApp.Button btn = (TestApp.Button)form.getControlObject("btn");
		// Connects the button to RT's OutBlock, block index 1 after InBlock, for real-time
		// updates.
		data.connectToControl(true, rt.getIndex(), 1, btn);
		final List<String> heard = new ArrayList<String>();
		data.setOnReceiveRealDataListener(new MVDataManager.OnReceiveRealDataListener() {
			public void onReceiveRealData(String id) { heard.add(id); }
		});
		RequestRealData record = new RequestRealData();
		// 18 bytes: price 00000105, one byte, prev 00000100 and bit 2.
		record.setData("00000105 000001002".getBytes(), 18);
		rt.onDataReceived(record);

		assertEquals("00000105", data.getDataValue(1, "RT", "OutBlock", "price", 0));
		// rate is computed on receipt: (105 - 100) * 100 / 100 = 5, zero-padded to its length of
		// 10.
		assertEquals("0000000005", data.getDataValue(1, "RT", "OutBlock", "rate", 0));
		// the computed field's attribute stays in its own area
		assertEquals('4', data.getDataAttr(1, "RT", "OutBlock", "rate", 0));
		assertEquals("00000100", data.getDataValue(1, "RT", "OutBlock", "prev", 0));
		// attr_Compare(0,1) gives price '4' because 105 > 100.
		assertEquals('4', data.getDataAttr(1, "RT", "OutBlock", "price", 0));
		assertEquals("2", data.getDataValue(1, "RT", "OutBlock", "bit", 0));
		// Both the Java listener and the script handler run on receipt, before any timer tick.
		assertEquals("[RT]", heard.toString());
		assertEquals("real RT", btn.getCaption());
		// a second record before the tick does not fit the window and leaves the first readable
		record.setData("00000200 000001002".getBytes(), 18);
		rt.onDataReceived(record);
		assertEquals("00000105", data.getDataValue(1, "RT", "OutBlock", "price", 0));

		// Waits up to 60 × 50 ms = 3 s of real time, idling the main looper each round, for the
		// timer to hand the window to the button.
		for (int i = 0; i < 60 && btn.updates.isEmpty(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		UpdateDataInfo update = btn.updates.get(0);
		// One update of type 2 with count 1: only the first record was held.
		assertEquals(2, update.nType);
		assertEquals(1, update.nCount);
		assertEquals(0, rt.getMVBlockDataProc(1).getValidCount()); // the window restarts
		// a falling record lands in the restarted window, its rate signed
		record.setData("00000097 000001002".getBytes(), 18);
		rt.onDataReceived(record);
		assertEquals(1, rt.getMVBlockDataProc(1).getValidCount());
		// (97 - 100) * 100 / 100 = -3, written with its sign before the zero padding to fill 10
		// characters.
		assertEquals("-000000003", data.getDataValue(1, "RT", "OutBlock", "rate", 0));
	}

	@Test
	public void receivedRecordReadsAsDoubleAndAsAllRows()
	{
		RequestRealData record = new RequestRealData();
		record.setData("00000105 000001002".getBytes(), 18);
		rt.onDataReceived(record);
		// the computed field is read from its own area, the record's fields from the record
		assertEquals(5.0, data.getFieldDoubleData(true, 0, rt.getIndex(), 1, 3), 0);
		// Field 0 is price, read as 105.0 from its text.
		assertEquals(105.0, data.getFieldDoubleData(true, 0, rt.getIndex(), 1, 0), 0);
		// With one row held, reading all rows gives that row's value.
		assertEquals("00000105", data.getDataValueAllIdx(1, "RT", "OutBlock", "price"));
		assertEquals("0000000005", data.getDataValueAllIdx(1, "RT", "OutBlock", "rate"));
		// a first receive of two whole records keeps both
		TestApp.Real rk = (TestApp.Real)data.getMVRealDataProcObject("RK");
		RequestRealData two = new RequestRealData();
		// Eight bytes hold two whole 4-byte records of RK's v field, 0012 and 0034.
		two.setData("00120034".getBytes(), 8);
		rk.onDataReceived(two);
		assertEquals(2, rk.getMVBlockDataProc(0).getValidCount());
		assertEquals("0034", data.getDataValue(1, "RK", "OutBlock", "v", 1));
	}

	/**
	 * Installs a new rule on field 0 (price) with the given function index and parameters,
	 * replacing any earlier one, then evaluates it for row 0, so each call stands alone.
	 */
	private byte attr(MVBlockDataProc block, int func, int... params)
	{
		FieldInfo field = block.getBlockInfo().getFieldInfo(0);
		field.mRealAttrInfo = new FieldInfo.RealAttrInfo();
		field.mRealAttrInfo.nFuncIndex = func;
		field.mRealAttrInfo.nParams = params;
		return block.getRealFieldAttr(field, 0);
	}

	@Test
	public void attributeFunctionRules()
	{
		// RT's block 1 is OutBlock, whose fields 0 to 3 are price, prev, bit and rate.
		MVBlockDataProc block = rt.getMVBlockDataProc(1);
		String[][] rows = { { "price", "105" }, { "prev", "100" }, { "bit", "5" } };
		for (String[] r : rows)
			data.setDataValue(1, "RT", "OutBlock", r[0], 0, r[1]);
		assertEquals('4', attr(block, 0, 0, 1));           // Compare: 105 > 100
		assertEquals('4', attr(block, 1, 1));              // CompareTo: price 105 > prev 100
		assertEquals('1', attr(block, 2, 2));              // FluctBit "5": down
		assertEquals('4', attr(block, 6, 0));              // Zero: positive
		assertEquals('5', attr(block, 7, 0));              // MakeColor: constant 0
		assertEquals('1', attr(block, 8, 0, 2, 1, 0));     // UsePClose: close 105 + 100 is above 105
		// A function index of -1 yields 0x20, the value the later rules also return when their
		// input is empty or does not match.
		assertEquals(0x20, attr(block, -1));
		data.setDataValue(1, "RT", "OutBlock", "bit", 0, "1");
		assertEquals('4', attr(block, 3, 2, 0, 1, 1));     // TimeVolume: at the offer
		assertEquals('4', attr(block, 4, 0, 0, 1, 1));     // UnitVolume: at the offer
		assertEquals('4', attr(block, 5, 2, 0, 0, 1, 1));  // TrdBit: at the offer
		data.setDataValue(1, "RT", "OutBlock", "bit", 0, "2");
		assertEquals(0x20, attr(block, 5, 2, 0, 0, 1, 1)); // TrdBit '2'
		// An empty bit checks how each rule treats a missing value.
		data.setDataValue(1, "RT", "OutBlock", "bit", 0, "");
		assertEquals(0x20, attr(block, 2, 2));             // FluctBit: empty
		assertEquals('5', attr(block, 6, 2));              // Zero: empty reads as 0
		assertEquals(0x20, attr(block, 3, 2, 0, 1, 1));    // TimeVolume: no market bit
	}
}
