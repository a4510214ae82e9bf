package com.lanvatix.engine;

import static org.junit.Assert.*;

import android.app.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest
{
	static final String SCREEN =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MAP>"
		+ "<MAP_INFO scrno=\" 1001 \" scrname=\"Quote\" version=\"3\"/>"
		+ "<FORM_INFO left=\"0\" top=\"0\" width=\"320\" height=\"480\" eventtr=\"Q1\"/>"
		+ "<CONTROL_INFO><BUTTON name=\"btn\" caption=\"hi\"/></CONTROL_INFO>"
		+ "<SCRIPT_INFO><![CDATA[function Form_OnFormInit() btn.caption = 'x' .. btn:Add(1, 2) end]]></SCRIPT_INFO>"
		+ "<DATAIO_INFO><TRIO_INFO>"
		+ "<TR name=\"T100\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"price\" type=\"1\" len=\"8\" dec=\"2\"/></B></TR>"
		+ "<TR name=\"R100\" realdata=\"1\"><B name=\"InBlock\" type=\"1\"><F name=\"code\" type=\"0\" len=\"6\"/></B>"
		+ "<B name=\"OutBlock\" type=\"2\"><F name=\"price\" type=\"1\" len=\"8\"/><F name=\"prev\" type=\"1\" len=\"8\"/>"
		+ "<F name=\"rate\" type=\"1\" len=\"10\" realap=\"1\"/></B></TR>"
		+ "</TRIO_INFO><TRID_INFO>"
		+ "<T tranid=\"Q1\" trcode=\"T100\"><B name=\"InBlock\"><L idx=\"0\" defconst=\"005930\"/></B></T>"
		+ "<T tranid=\"RT\" trcode=\"R100\"><B name=\"OutBlock\"><REALAP idx=\"2\" exp=\"(RT.OutBlock.price - RT.OutBlock.prev) * 100 / RT.OutBlock.prev\"/></B></T>"
		+ "</TRID_INFO></DATAIO_INFO></MAP>";

	@Test
	public void loadsScreen() throws Exception
	{
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TestApp.FormManager f = new TestApp.FormManager(a, null, TestApp.xml(SCREEN));
		assertTrue(f.loadForm(""));
		assertEquals("1001", f.getScreenNo());
		assertEquals("x3", f.getCtlProp("btn", "caption"));
		shadowOf(Looper.getMainLooper()).idle();
		TestApp.Tran t = (TestApp.Tran)f.getMVDataManager().getTranProc(false, "Q1");
		assertEquals("005930", new String(t.sent.get(0)));
		f.getMVDataManager().setDataValue(1, "RT", "OutBlock", "price", 0, "105");
		f.getMVDataManager().setDataValue(1, "RT", "OutBlock", "prev", 0, "100");
		TestApp.Real r = (TestApp.Real)f.getMVDataManager().getTranProc(true, "RT");
		assertEquals("5", r.getMVBlockDataProc(1).getRealLinkInfo(0).m_oSmartMacro.calc());
	}
}
