/*
 * Robolectric tests for the TBXML element tree and for record layouts built from the screen's
 * DATAIO_INFO XML or from a .qry file. They also cover field reads and writes for every data type,
 * per-row attribute bytes, and MVCtlForm geometry and touch blocking. setUp writes qry/T200.qry in
 * EUC-KR before loading SCREEN, because TR T200 has no blocks in the XML and gets its layout from
 * that file.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvatix.engine.control.MVCtlForm;
import com.lanvatix.engine.data.BlockInfo;
import com.lanvatix.engine.data.FieldInfo;
import com.lanvatix.engine.data.MVBlockDataProc;
import com.lanvatix.engine.data.MVDataManager;
import com.lanvatix.engine.data.TranInfo;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.util.MVFileIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The XML tree, the record layouts, field access and the form view. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest
{
	/**
	 * T100 has useattr, an InBlock and an OutBlock repeated 3 times. T200 is empty, and T300 has
	 * one field for each of types 0 to 6 and 9. TRID X points at trcode NONE, which has no TR.
	 */
	static final String SCREEN = "<MAP><FORM_INFO left=\"10\" top=\"20\" width=\"300\" height=\"400\" bgcolor=\"#336699\" lyinfo=\"0,1\"/>"
		+ "<DATAIO_INFO><TRIO_INFO>"
		+ "<TR name=\"T100\" useattr=\"1\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"6\" repeat=\"3\"><F name=\"name\" type=\"0\" len=\"10\"/><F name=\"price\" type=\"1\" len=\"8\" dec=\"2\"/></B></TR>"
		+ "<TR name=\"T200\"/>"
		+ "<TR name=\"T300\"><B name=\"OutBlock\" type=\"2\"><F name=\"t0\" type=\"0\" len=\"6\"/><F name=\"t1\" type=\"1\" len=\"8\" dec=\"2\"/>"
		+ "<F name=\"t2\" type=\"2\" len=\"2\"/><F name=\"t3\" type=\"3\" len=\"4\" dec=\"2\"/><F name=\"t4\" type=\"4\" len=\"4\"/>"
		+ "<F name=\"t5\" type=\"5\" len=\"8\"/><F name=\"t6\" type=\"6\" len=\"8\"/><F name=\"t9\" type=\"9\" len=\"4\"/></B></TR>"
		+ "</TRIO_INFO><TRID_INFO><T tranid=\"A\" trcode=\"T100\"/><T tranid=\"B\" trcode=\"T200\"/><T tranid=\"C\" trcode=\"T300\"/>"
		+ "<T tranid=\"X\" trcode=\"NONE\"/></TRID_INFO></DATAIO_INFO></MAP>";

	/**
	 * Describes the same blocks as T100: code is char 6, name char 10, and price long 8.2 (8
	 * bytes, 2 decimals). The ATTR flag stands in for useattr.
	 */
	static final String QRY = "BEGIN_FUNCTION_MAP\n.Func,Quote,T200,ATTR;\nBEGIN_DATA_MAP\nInBlock,input,input;\nbegin\n"
		+ "code,code,code,char,6;\nend\nOutBlock,output,output,occurs;\nbegin\nname,name,name,char,10;\n"
		+ "price,price,price,long,8.2;\nend\nEND_DATA_MAP\nEND_FUNCTION_MAP\n";

	Activity activity;
	TestApp.FormManager form;
	MVDataManager data;

	@Before
	public void setUp() throws Exception
	{
		activity = TestApp.activity();
		OutputStream os = MVFileIO.getInst().getOutputStreamFromSD("qry/T200.qry");
		os.write(QRY.getBytes("EUC-KR"));
		os.close();
		form = TestApp.load(activity, null, SCREEN);
		data = form.getMVDataManager();
	}

	@Test
	public void parsesDocumentIntoTree() throws Exception
	{
		// Attributes form a list linked through next, and b="true" reads as true. c="B" reads as
		// byte 66, the ASCII code of 'B'. The CDATA text and the text after it are joined as "x <
		// y z".
		String text = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?><ROOT a=\"1\" b=\"true\" c=\"B\"><S name=\"종목\"><![CDATA[x < y]]> z</S><S/><T/></ROOT>";
		TBXML reader = new TBXML(new ByteArrayInputStream(text.getBytes("EUC-KR")));
		TBXML.TBXMLElement root = reader.rootXMLElement();
		assertEquals("ROOT", reader.elementName(root));
		TBXML.TBXMLAttribute a = root.firstAttribute;
		assertTrue(reader.isAttributeName(a, "a"));
		assertTrue(reader.attributeBoolValue(a));
		assertEquals(1, reader.attributeIntValue(a));
		assertTrue(reader.attributeBoolValue(a.next));
		assertEquals(66, reader.attributeByteValue(a.next.next));
		assertNull(a.next.next.next);
		TBXML.TBXMLElement s = reader.childElement("S", root);
		assertEquals("종목", reader.valueOfAttributeForElement("name", s));
		assertEquals("x < y z", reader.textForElement(s));
		assertTrue(reader.isElementName(s.nextSibling.nextSibling, "T"));
		assertNull(s.nextSibling.nextSibling.nextSibling);
		assertNull(reader.childElement("U", root));
		assertNull(reader.childElement("S", null));
		assertNull(reader.valueOfAttributeForElement("x", s));
		reader.clear();
		assertNull(reader.rootXMLElement());
	}

	/**
	 * Compares the block name, type and the three record sizes, then each field's name, position,
	 * decimals and type.
	 */
	private static void assertSameLayout(TranInfo a, TranInfo b)
	{
		assertEquals(a.getBlockInfoList().size(), b.getBlockInfoList().size());
		for (int i = 0; i < a.getBlockInfoList().size(); i++)
		{
			BlockInfo x = a.getBlockInfo(i), y = b.getBlockInfo(i);
			assertEquals(x.m_szBlockName, y.m_szBlockName);
			assertEquals(x.m_nBlockType, y.m_nBlockType);
			assertEquals(x.getRecordFieldSize(), y.getRecordFieldSize());
			assertEquals(x.getRecordMemSize(), y.getRecordMemSize());
			assertEquals(x.getRecordSendSize(), y.getRecordSendSize());
			for (int f = 0; f < x.getFieldCount(); f++)
			{
				assertEquals(x.getFieldInfo(f).szFieldName, y.getFieldInfo(f).szFieldName);
				assertEquals(x.getFieldInfo(f).nDataPos, y.getFieldInfo(f).nDataPos);
				assertEquals(x.getFieldInfo(f).nDecimalLen, y.getFieldInfo(f).nDecimalLen);
				assertEquals(x.getFieldInfo(f).nDataType, y.getFieldInfo(f).nDataType);
			}
		}
	}

	@Test
	public void xmlAndQueryFileGiveSameLayout()
	{
		TranInfo xml = data.getTranProc(false, "A").getTranInfo();
		TranInfo qry = data.getTranProc(false, "B").getTranInfo();
		assertEquals("T200", qry.sTrCode);
		assertSameLayout(xml, qry);
		BlockInfo out = xml.getBlockInfo(1);
		assertEquals(20, out.getRecordFieldSize()); // 10 + 1 + 8 + 1
		// price starts at 11 because the 10-byte name is followed by its attribute byte.
		assertEquals(11, out.getFieldInfo("price").nDataPos);
		assertEquals(3, out.m_nRepeatCount);
		assertEquals(1, xml.getInBlockList().size());
		assertEquals(1, xml.getOutBlockList().size());
		assertEquals(1, data.getTranProc(false, "A").getInMVBlockDataProcList().size());
		// no attribute bytes without useattr; unknown field and index give null
		BlockInfo plain = data.getTranProc(false, "C").getTranInfo().getBlockInfo(0);
		// Without useattr the memory size is just the sum of the field lengths, 44. The fields are
		// indexed 0 to 7, so 8 gives null.
		assertEquals(6 + 8 + 2 + 4 + 4 + 8 + 8 + 4, plain.getRecordMemSize());
		assertNull(plain.getFieldInfo("nope"));
		assertNull(plain.getFieldInfo(8));
		// a TRID whose trcode has no layout makes no proc
		assertNull(data.getTranProc(false, "X"));
	}

	@Test
	public void everyFieldTypeWrittenAndReadBack()
	{
		// Each row is field, value written, value read. t1 (8 bytes, 2 decimals) pads "12.5" to
		// "00012.50", and t3 with 2 decimals stores "-12345" and reads it as "-123.45".
		String[][] values = { { "t0", "가나", "가나" }, { "t1", "12.5", "00012.50" }, { "t2", "-2", "-2" },
			{ "t3", "-12345", "-123.45" }, { "t5", "2.5", "2.5" }, { "t6", "-9000000000", "-9000000000" } };
		for (String[] v : values)
			data.setDataValue(0, "C", "OutBlock", v[0], 0, v[1]);
		for (String[] v : values)
			assertEquals(v[0], v[2], data.getDataValue(0, "C", "OutBlock", v[0], 0));

		MVBlockDataProc block = data.getBlockProc(false, "C", "OutBlock");
		BlockInfo info = block.getBlockInfo();
		// ByteBuffer writes big-endian by default. The t4 float and t9 int are read back through
		// the index-based getFieldData.
		ByteBuffer.wrap(block.getData(), info.getFieldInfo("t4").nDataPos, 4).putFloat(1.5f);
		ByteBuffer.wrap(block.getData(), info.getFieldInfo("t9").nDataPos, 4).putInt(-7);
		// Raw t1 text "-0001234" with two implied decimals is -12.34. Leading spaces are accepted
		// in "   12345", and writing "7" reformats it to "00007.00".
		System.arraycopy("-0001234".getBytes(), 0, block.getData(), info.getFieldInfo("t1").nDataPos, 8);
		int t1 = info.getFieldInfo("t1").nIndex;
		assertEquals("1.5", data.getFieldData(false, 0, 2, 0, info.getFieldInfo("t4").nIndex));
		assertEquals("-7", data.getFieldData(false, 0, 2, 0, info.getFieldInfo("t9").nIndex));
		assertEquals(-12.34, data.getFieldDoubleData(false, 0, 2, 0, t1), 1e-9);
		System.arraycopy("   12345".getBytes(), 0, block.getData(), info.getFieldInfo("t1").nDataPos, 8);
		assertEquals("123.45", data.getFieldData(false, 0, 2, 0, t1));
		data.setFieldData(false, 0, 2, 0, t1, "7");
		assertEquals("00007.00", data.getFieldData(false, 0, 2, 0, t1));
		// by index, out of range gives ""
		assertEquals("", data.getFieldData(false, 1, 2, 0, t1));
		assertEquals("", data.getFieldData(false, 0, 9, 0, t1));
		// all rows read little-endian numbers, the way setFieldDataEx writes them
		block.setFieldDataEx(info.getFieldInfo("t3"), 0, "-5", info.getFieldInfo("t3").nDataPos);
		assertEquals("-5", data.getDataValueAllIdx(0, "C", "OutBlock", "t3"));
		ByteBuffer.wrap(block.getData(), info.getFieldInfo("t6").nDataPos, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(9000000000L);
		assertEquals("9000000000", data.getDataValueAllIdx(0, "C", "OutBlock", "t6"));
	}

	@Test
	public void attributesEnableRowsAndWholeBlock()
	{
		// getDataValueAllIdx joins every row's name, each padded to its 10-byte width.
		for (int i = 0; i < 3; i++)
			data.setDataValue(0, "A", "OutBlock", "name", i, "N" + i);
		assertEquals(3, data.getDataCount(0, "A", "OutBlock"));
		assertEquals("N0        N1        N2        ", data.getDataValueAllIdx(0, "A", "OutBlock", "name"));
		assertTrue(data.getBlockData(0, "A", "OutBlock").startsWith("N0"));

		// The attribute byte is set per row: 0xB0 reads as enabled and 0x30 as not.
		// setDataAttrHexa accepts "0x" hex or plain decimal, so "161" gives 161.
		data.setDataAttr(0, "A", "OutBlock", "name", 1, 0xB0);
		assertEquals(0xB0, data.getDataAttr(0, "A", "OutBlock", "name", 1));
		assertEquals("true", data.getDataEnable(0, "A", "OutBlock", "name", 1));
		data.setDataAttrHexa(0, "A", "OutBlock", "name", 2, "0x30");
		assertEquals(0x30, data.getDataAttr(0, "A", "OutBlock", "name", 2));
		assertEquals("false", data.getDataEnable(0, "A", "OutBlock", "name", 2));
		data.setDataAttrHexa(0, "A", "OutBlock", "name", 2, "161");
		assertEquals(161, data.getDataAttr(0, "A", "OutBlock", "name", 2));
		// the attribute byte does not disturb the next field
		assertEquals("N1", data.getDataValue(0, "A", "OutBlock", "name", 1));
	}

	@Test
	public void unknownNamesReadEmptyAndAlert()
	{
		// Each unknown field, block or transaction name gives "" or 0 and adds one alert to
		// form.alerts, three in total.
		assertEquals("", data.getDataValue(0, "A", "OutBlock", "nope", 0));
		assertEquals("", data.getDataValue(0, "A", "Nope", "name", 0));
		assertEquals(0, data.getDataAttr(0, "Z", "OutBlock", "name", 0));
		assertEquals(3, form.alerts.size());
	}

	@Test
	public void formViewTakesFormInfo()
	{
		// left, top, width and height give the rect (10, 20) to (310, 420), and lyinfo "0,1"
		// allows both layouts.
		assertEquals(new RectF(10, 20, 310, 420), form.m_rectOrgVertForm);
		assertEquals(new RectF(10, 20, 310, 420), form.getFormRect());
		MVCtlForm view = form.getFormLayout();
		assertEquals(300, view.getLayoutParams().width);
		assertEquals(MVFormManager.LAYOUT_BOTH, form.getLayoutMode());

		// Switching with a given rect resizes the layout width to 480 and sets the screen type to
		// horizontal.
		form.changeLayoutMode(MVFormManager.LTYPE_HORIZON, new RectF(0, 0, 480, 320));
		assertEquals(480, view.getLayoutParams().width);
		assertEquals(MVFormManager.LTYPE_HORIZON, form.getScreenType());

		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertFalse(view.onInterceptTouchEvent(down));
		// While blocking is on, the view intercepts and consumes touches. Turning it off lets them
		// pass through again.
		view.setBlockEvent(true);
		assertTrue(view.onInterceptTouchEvent(down));
		assertTrue(view.onTouchEvent(down));
		view.setBlockEvent(false);
		assertFalse(view.onInterceptTouchEvent(down));
	}
}
