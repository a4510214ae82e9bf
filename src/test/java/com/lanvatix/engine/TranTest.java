/*
 * Tests drive the data manager of a form built from the inline SCREEN definition through the
 * TestApp helpers. Each request turns stored or linked values into input bytes, which the test
 * transaction stub records in `sent`. Answers, messages and time-outs are fed back by calling that
 * stub's receive methods directly. The tests then read values with getDataValue, control updates
 * from the buttons, the script log and the `heard` listener list.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.net.data.MessageDataInfo;
import com.lanvatix.engine.net.data.RequestTranData;
import com.lanvatix.engine.shared.data.UpdateDataInfo;
import com.lanvatix.engine.util.MVUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Sending and receiving transactions. */
@RunWith(RobolectricTestRunner.class)
public class TranTest
{
	/**
	 * Separators of the SFID text in sfidBothWays: GS opens and closes a message, IS joins a fid
	 * to its value, FS parts items and RS parts the rows of a list answer.
	 */
	static final char GS = 31, FS = 30, RS = 29, IS = 127;

	/**
	 * Each handler logs its event and id, and for errors and warnings also the code and message,
	 * so form.log() shows which events fired and in what order, e.g. "error Q1E1bad;".
	 */
	static final String EVENTS = "function DATAMANAGER_OnReceiveTranData(id) log('data ' .. id) end\n"
		+ "function DATAMANAGER_OnReceiveTranComplete(id) log('complete ' .. id) end\n"
		+ "function DATAMANAGER_OnReceiveTranError(id, c, m) log('error ' .. id .. c .. m) end\n"
		+ "function DATAMANAGER_OnReceiveTranWarning(id, c, m) log('warning ' .. id .. c .. m) end\n"
		+ "function DATAMANAGER_OnRequestTranTimeout(id) log('timeout ' .. id) end\n";

	static final String SCREEN = "<MAP><FORM_INFO width=\"100\" height=\"100\"/>"
		+ "<CONTROL_INFO><BUTTON name=\"in\"/><BUTTON name=\"out\"/></CONTROL_INFO>"
		+ "<SCRIPT_INFO><![CDATA[" + TestApp.LOG_SCRIPT + EVENTS + "]]></SCRIPT_INFO>"
		+ "<DATAIO_INFO><TRIO_INFO>"
		+ "<TR name=\"T100\" blockmode=\"1\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/><F name=\"next\" type=\"0\" len=\"4\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"name\" type=\"0\" len=\"10\"/></B>"
		+ "<B name=\"OutList\" type=\"6\" repeat=\"5\"><F name=\"v\" type=\"0\" len=\"4\"/></B></TR>"
		+ "<TR name=\"T200\"><B name=\"InList\" type=\"5\" repeat=\"2\"><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"0\" len=\"4\"/></B></TR>"
		+ "<TR name=\"T300\" datamode=\".Tab\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/>"
		+ "<F name=\"qty\" type=\"1\" len=\"8\"/><F name=\"price\" type=\"1\" len=\"8\" dec=\"2\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"0\" len=\"4\"/></B></TR>"
		+ "<TR name=\"S100\" datamode=\".SFID\"><B name=\"InBlock\" type=\"1\" target=\"OutBlock\"><F name=\"code\" type=\"0\" len=\"6\" fid=\"1\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"name\" type=\"0\" len=\"10\" fid=\"10\"/><F name=\"price\" type=\"1\" len=\"8\" fid=\"11\"/></B></TR>"
		+ "<TR name=\"S200\" datamode=\".SFID\"><B name=\"InBlock\" type=\"1\" target=\"OutList\"><F name=\"code\" type=\"0\" len=\"6\" fid=\"1\"/></B>"
		+ "<B name=\"OutList\" type=\"6\" repeat=\"2\"><F name=\"name\" type=\"0\" len=\"4\" fid=\"20\"/><F name=\"qty\" type=\"1\" len=\"4\" fid=\"21\"/></B></TR>"
		+ "<TR name=\"K100\"><B name=\"InBlock\" type=\"1\"><F name=\"pwd\" type=\"0\" len=\"16\" keyenc=\"1\"/><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"v\" type=\"0\" len=\"4\"/></B></TR>"
		+ "<TR name=\"T400\"><B name=\"InList\" type=\"5\" repeat=\"2\"><F name=\"a\" type=\"0\" len=\"2\"/></B>"
		+ "<B name=\"InBlock\" type=\"1\"><F name=\"b\" type=\"0\" len=\"3\"/></B></TR>"
		+ "</TRIO_INFO><TRID_INFO>"
		+ "<T tranid=\"Q1\" trcode=\"T100\" timeout=\"15\"><B name=\"InBlock\"><L idx=\"0\" defconst=\"005930\"/><L idx=\"1\" defconst=\"@NEXT\"/></B></T>"
		+ "<T tranid=\"Q2\" trcode=\"T200\"><B name=\"InList\"><L idx=\"0\" deflink=\"0,2,0\"/></B></T>"
		+ "<T tranid=\"Q3\" trcode=\"T300\"/>"
		+ "<T tranid=\"K1\" trcode=\"K100\"/><T tranid=\"F1\" trcode=\"S100\"/><T tranid=\"F2\" trcode=\"S200\"/>"
		+ "<T tranid=\"R1\" trcode=\"T100\" datareverse=\"1\"/><T tranid=\"Q4\" trcode=\"T400\"/>"
		+ "</TRID_INFO></DATAIO_INFO></MAP>";

	Activity activity;
	TestApp.FormManager form;
	MVDataManager data;
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		// A fresh form and data manager per test keeps locks, sent records and stored values from
		// leaking between tests.
		activity = TestApp.activity();
		form = TestApp.load(activity, null, SCREEN);
		data = form.getMVDataManager();
	}

	private TestApp.Tran tran(String id)
	{
		// The cast exposes the stub's `sent` byte records and the `info` of its last request.
		return (TestApp.Tran)data.getTranProc(false, id);
	}

	/**
	 * Builds an answer as if received; the modes used here are 0 for whole fixed records, 1 for
	 * SFID text and 3 for a single named block.
	 */
	private static RequestTranData answer(int mode, String bytes)
	{
		RequestTranData answer = new RequestTranData();
		answer.initData();
		answer.setDataMode(mode);
		// getBytes uses the default charset, which is enough for the ASCII answers in these tests.
		byte[] b = bytes.getBytes();
		answer.setData(b, 0, b.length);
		return answer;
	}

	@Test
	public void sendsInputBlocksWithLinksAndDefaults()
	{
		assertEquals(1, data.RequestData("Q1"));
		// "005930" plus four blanks for the empty "next" field; the timeout of 15 is kept in
		// milliseconds.
		assertEquals("005930    ", new String(tran("Q1").sent.get(0)));
		assertEquals(15000, tran("Q1").info.getTimeOutInterval());

		// Q2's occurs input takes every row of Q1's OutList, behind its count
		tran("Q1").onRequestData(answer(0, "005930    SAMSUNG   0002AAAABBBB"));
		// The answer echoes the 10-byte input first, then name, count "0002" and the rows AAAA,
		// BBBB.
		assertEquals(1, data.RequestData("Q2"));
		// Count first, then each 4-byte row padded to InList's 6-byte code.
		assertEquals("0002AAAA  BBBB  ", new String(tran("Q2").sent.get(0)));
		// an empty block keeps its one blank record, so the next block follows it
		data.setDataValue(0, "Q4", "InBlock", "b", 0, "XYZ");
		data.RequestData("Q4");
		// Count "0000", one blank 2-byte record, then the 3-byte InBlock: 9 bytes.
		assertEquals("0000  XYZ", new String(tran("Q4").sent.get(0)));

		// tabbed input drops padding and leading zeros
		data.setDataValue(0, "Q3", "InBlock", "code", 0, "A1");
		data.setDataValue(0, "Q3", "InBlock", "qty", 0, "120");
		data.setDataValue(0, "Q3", "InBlock", "price", 0, "0.5");
		data.RequestData("Q3");
		// Each field is trimmed and followed by a tab; price with two decimals turns "0.5" into
		// "0.50".
		assertEquals("A1\t120\t0.50\t", new String(tran("Q3").sent.get(0)));
		// a leading sign takes the first byte, zeros follow it
		data.setDataValue(0, "Q3", "InBlock", "price", 0, "-3.5");
		assertEquals("-0003.50", data.getDataValue(0, "Q3", "InBlock", "price", 0));
		data.setDataValue(0, "Q3", "InBlock", "qty", 0, "-5");
		data.RequestData("Q3");
		// The stored "-0003.50" loses its padding zeros again when sent tabbed.
		assertEquals("A1\t-5\t-3.50\t", new String(tran("Q3").sent.get(1)));
	}

	@Test
	public void keyEncryptedFieldsSendTheirInputLength()
	{
		data.setDataValue(0, "K1", "InBlock", "pwd", 0, "abcd");
		data.setDataValue(0, "K1", "InBlock", "code", 0, "005930");
		data.RequestData("K1");
		// The 16-byte pwd field goes out with only its 4 typed bytes, so code starts at offset 4.
		assertEquals("abcd005930", new String(tran("K1").sent.get(0)));
		assertEquals(1, tran("K1").info.getKeyEncValue().size());
		// The key-encrypted span is recorded as its position and byte length in the sent data.
		assertEquals("0", tran("K1").info.getKeyEncValue().get(0).get("pos"));
		assertEquals("4", tran("K1").info.getKeyEncValue().get(0).get("len"));
	}

	@Test
	public void controlsFillInputAndMayRefuse()
	{
		TestApp.Button in = (TestApp.Button)form.getControlObject("in");
		data.connectToControl(false, 2, 0, in);
		// The connected button supplies the code, so Q3 sends "000660" and three tabs around empty
		// qty and price.
		in.inputValue = "000660";
		data.RequestData("Q3");
		assertEquals("000660\t\t\t", new String(tran("Q3").sent.get(0)));
		assertEquals(UpdateDataInfo.INPUT, in.updates.get(0).nType);
		in.acceptInput = false;
		// A refused input returns -1 and sends nothing; positive returns count this tranid's
		// sends, 1 then 2.
		assertEquals(-1, data.RequestData("Q3"));
		assertEquals(1, tran("Q3").sent.size());
		data.disconnectToControl(in);
		assertEquals(2, data.RequestData("Q3"));
	}

	@Test
	public void requestOptionsLockAndReject() throws Exception
	{
		Object param = new Object();
		data.setNoAck(0);
		data.setCertType(1, "Q1");
		data.RequestDataWithParam("Q1", param);
		assertSame(param, data.getUserParam("Q1"));
		assertEquals(0, tran("Q1").info.getNoAck());
		// Cert type 1 shows as bit 0x08 of the request flag.
		assertEquals(0x08, tran("Q1").info.getTrFlag() & 0x08);

		data.setLock(true);
		// While locked, requests return -1 and wait.
		assertEquals(-1, data.RequestData("Q1"));
		data.RequestData("Q2");
		data.RequestData("Q1");
		assertEquals(1, tran("Q1").sent.size());
		data.setLock(false);
		data.releaseLockedRequest();
		// The two held Q1 requests yield one send, so Q1 has 2 records in all and Q2 has 1.
		assertEquals(2, tran("Q1").sent.size());
		assertEquals(1, tran("Q2").sent.size());

		TestApp.FormManager rejecting = new TestApp.FormManager(activity, null, TestApp.xml(SCREEN)) {
			@Override public void fireEvent(String type, String handler, String valueType, String values)
			{
				// Rejecting inside the before-send event makes RequestData return -2 with nothing
				// sent.
				if (handler.equals("OnSendTranBefore"))
					getMVDataManager().setDataReject("Q1");
				super.fireEvent(type, handler, valueType, values);
			}
		};
		rejecting.loadForm("");
		rejecting.getMVDataManager().setLock(false);
		assertEquals(-2, rejecting.getMVDataManager().RequestData("Q1"));
		assertTrue(((TestApp.Tran)rejecting.getMVDataManager().getTranProc(false, "Q1")).sent.isEmpty());
	}

	@Test
	public void receivesStructAndBlockDataAndReleasesToControls()
	{
		TestApp.Button out = (TestApp.Button)form.getControlObject("out");
		data.connectToControl(false, 0, 2, out);
		data.setOnReceiveTranCompleteListener(new MVDataManager.OnReceiveTranCompleteListener() {
			public void onReceiveTranComplete(String id, int rq) { heard.add("complete " + id + rq); }
		});
		data.RequestData("Q1");
		// announced three records, two arrive
		tran("Q1").onRequestData(answer(0, "005930    SAMSUNG   0003AAAABBBB"));
		assertEquals("SAMSUNG", data.getDataValue(0, "Q1", "OutBlock", "name", 0));
		assertEquals(3, data.getDataCount(0, "Q1", "OutList"));
		assertEquals("BBBB", data.getDataValue(0, "Q1", "OutList", "v", 1));
		assertEquals("", data.getDataValue(0, "Q1", "OutList", "v", 2));

		RequestTranData block = answer(3, "CCCCDDDD");
		block.setBlockName("OutList");
		tran("Q1").onRequestData(block);
		// A block-mode answer replaces OutList; 8 bytes of 4-byte rows give a count of 2.
		assertEquals("DDDD", data.getDataValue(0, "Q1", "OutList", "v", 1));
		assertEquals(2, data.getDataCount(0, "Q1", "OutList"));

		// Releasing pushes an occurs update of 2 rows to the connected control, runs the data and
		// complete script handlers, calls the listener with request number 1 and leaves no request
		// pending.
		tran("Q1").onReleaseData(1);
		UpdateDataInfo update = out.updates.get(out.updates.size() - 1);
		assertEquals(2, update.nCount);
		assertTrue(update.bOccurs);
		assertEquals("data Q1;complete Q1;", form.log());
		assertEquals("[complete Q11]", heard.toString());
		assertEquals(0, form.getTranReqCount());
	}

	@Test
	public void answerWithoutBlockModeReachesControlsUnlessRejected()
	{
		TestApp.Button out = (TestApp.Button)form.getControlObject("out");
		data.connectToControl(false, 2, 1, out);
		data.setOnReceiveTranDataListener(new MVDataManager.OnReceiveTranDataListener() {
			public void onReceiveTranData(String id, int rq) {
				heard.add("data " + id);
				if (heard.size() == 2)
					data.setDataReject(id);
			}
		});
		data.RequestData("Q3");
		// Q3 echoes its 22 input bytes (6+8+8) before the 4-byte OutBlock.
		tran("Q3").onRequestData(answer(0, "000660" + "0000012000000050" + "ABCD")); // input echoed first
		UpdateDataInfo update = out.updates.get(out.updates.size() - 1);
		assertEquals(2, update.nType);
		assertEquals("ABCD", new String(update.byteData, 0, 4));
		assertEquals("data Q3;", form.log());
		int count = out.updates.size();
		tran("Q3").onRequestData(answer(0, "000660" + "0000012000000050" + "EFGH"));
		// The listener rejects on its second call, before the control update, so the control gets
		// nothing new while both calls are still heard.
		assertEquals(count, out.updates.size());
		assertEquals("[data Q3, data Q3]", heard.toString());
	}

	@Test
	public void reversedRowsComeLastFirst()
	{
		data.RequestData("R1");
		// With datareverse the three rows are stored last first.
		tran("R1").onRequestData(answer(0, "005930    SAMSUNG   0003AAAABBBBCCCC"));
		assertEquals(3, data.getDataCount(0, "R1", "OutList"));
		assertEquals("CCCC", data.getDataValue(0, "R1", "OutList", "v", 0));
		assertEquals("BBBB", data.getDataValue(0, "R1", "OutList", "v", 1));
		assertEquals("AAAA", data.getDataValue(0, "R1", "OutList", "v", 2));
	}

	@Test
	public void continuationMakesNextRequest()
	{
		// With no earlier request there is nothing to continue, so -1.
		assertEquals(-1, data.requestNextData("Q1"));
		data.RequestData("Q1");
		RequestTranData first = answer(0, "005930    SAMSUNG   0001AAAA");
		first.setContFlag((byte)1);
		first.setContKey("K9");
		tran("Q1").onRequestData(first);
		assertTrue(data.isMoreNextData("Q1"));
		assertEquals(2, data.requestNextData("Q1"));
		// The continuation request fills "@NEXT" with "NEXT" and carries the key and flag of the
		// answer.
		assertEquals("005930NEXT", new String(tran("Q1").sent.get(1)));
		assertEquals("K9", tran("Q1").info.getContKey());
		assertEquals(1, tran("Q1").info.getContFlag());
		tran("Q1").onRequestData(answer(0, "005930    SAMSUNG   0001AAAA"));
		// An answer without the continuation flag clears isMoreNextData.
		assertFalse(data.isMoreNextData("Q1"));
	}

	@Test
	public void sfidBothWays() throws Exception
	{
		data.setDataValue(0, "F1", "InBlock", "code", 0, "005930");
		data.RequestData("F1");
		// Input fid 1 with its value, a "GID" item, then the output fids 10 and 11, framed by GS.
		assertEquals(GS + "1" + IS + "005930" + FS + "GID" + IS + "0" + FS + "10" + FS + "11" + GS, new String(tran("F1").sent.get(0)));
		tran("F1").onRequestData(answer(1, "SAMSUNG" + FS + "7000000" + GS));
		assertEquals("SAMSUNG", data.getDataValue(0, "F1", "OutBlock", "name", 0));
		// The SFID answer lists values in fid order; price is padded to its 8-byte width with
		// zeros.
		assertEquals("07000000", data.getDataValue(0, "F1", "OutBlock", "price", 0));
		// the length sent is that of the encoded bytes
		data.setDataValue(0, "F1", "InBlock", "code", 0, "삼성");
		data.RequestData("F1");
		assertTrue(new String(tran("F1").sent.get(1), MVUtil.CHAR_SET).startsWith(GS + "1" + IS + "삼성" + FS));

		data.RequestData("F2");
		// A list target puts the row count "0002" before the output fids.
		assertTrue(new String(tran("F2").sent.get(0)).endsWith("0002" + "0" + (char)0x40 + "000" + FS + "20" + FS + "21" + GS));
		// Rows are parted by RS and fields by FS; qty "3" is stored as "0003", and the header
		// marks more data.
		tran("F2").onRequestData(answer(1, "$000000000002" + "1" + (char)1 + "003KEY" + "AB" + FS + "12" + RS + "CD" + FS + "3" + GS));
		assertEquals("CD", data.getDataValue(0, "F2", "OutList", "name", 1));
		assertEquals("0003", data.getDataValue(0, "F2", "OutList", "qty", 1));
		assertTrue(data.isMoreNextData("F2"));
		data.requestNextData("F2");
		// The key text from the answer header is resent in the next request.
		assertTrue(new String(tran("F2").sent.get(1)).contains("003KEY"));
	}

	@Test
	public void messagesErrorsWarningsAndTimeOut()
	{
		data.setOnReceiveTranErrorListener(new MVDataManager.OnReceiveTranErrorListener() {
			public void onReceiveTranError(String id, int rq) { heard.add("error " + id); }
		});
		data.setOnReceiveTranWarningListener(new MVDataManager.OnReceiveTranWarningListener() {
			public void onReceiveTranWarning(String id, int rq) { heard.add("warning " + id); }
		});
		data.setOnRequestTimeOutListener(new MVDataManager.OnRequestTimeOutListener() {
			public void onRequestTimeOut(String id, int rq) { heard.add("timeout " + id + rq); }
		});
		data.RequestData("Q1");
		tran("Q1").onMessageData(message("0001", " done "));
		// A message with an empty code leaves the earlier code and text in place; text is trimmed.
		tran("Q1").onMessageData(message("", "later"));
		assertEquals("0001", data.getErrMsgCode("Q1"));
		assertEquals("done", data.getErrMsgText("Q1"));

		MessageDataInfo error = message("E1", "bad");
		error.setErrorType("2");
		error.setMessageDisplay("1");
		// A system error stores its type and display flag, runs the error handler and listener and
		// shows "[E1]bad".
		tran("Q1").onSystemError(error);
		assertEquals("2", data.getDataErrorType("Q1"));
		assertEquals("1", data.getDataMsgDisplay("Q1"));
		tran("Q1").onSystemWarning(message("W1", "careful"));
		assertEquals("W1", data.getDataMsgCode("Q1"));
		// A time-out passes its request number 7 to the listener, and its message is prefixed with
		// the tranid where other messages carry a code.
		tran("Q1").onRequestTimeout(7);
		assertEquals("error Q1E1bad;warning Q1W1careful;timeout Q1;", form.log());
		assertEquals("[error Q1, warning Q1, timeout Q17]", heard.toString());
		assertEquals("[[E1]bad, [W1]careful, [Q1]응답 시간이 초과 되었습니다]", form.messages.toString());
	}

	/**
	 * Builds a message with only code and text; callers set error type and display when a test
	 * needs them.
	 */
	private static MessageDataInfo message(String code, String text)
	{
		MessageDataInfo info = new MessageDataInfo();
		info.setMessageCode(code);
		info.setMessage(text);
		return info;
	}
}
