package com.lanvatix.engine.util;

import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 로그를 출력하기 위해서 만들어진 클래스<BR>
 * Debugging 을 위하여 사용하는 클래스<BR><BR>
 *
 * 어디 사용했는지 flag 처리를 위하여 앞에 기입하면 좋음<BR>
 * 예 : nPlaySO 계산 후 nPlaySO : 시간<BR>
 */
public class MVLOG {
	/** 로그 출력 여부 및 출력 대상 (0: 출력안함 1: Logcat) */
	static boolean	m_bPrintable = true;
	/**
	 * 1 sends the tag-based calls to Logcat; any other value discards them.
	 */
	static int 		m_nlogTarget = 1;
	static boolean	m_bUseLogFile = false;
	static String	m_sFileName = "";

	/** 로그를 출력하지 않는다. */
	public static void setHideLog() {
		m_bPrintable = false;
		m_nlogTarget = 0;
	}

	/** 로그를 출력한다. */
	public static void setShowLog() {
		m_bPrintable = true;
		m_nlogTarget = 1;
	}

	/** 로그를 파일에 출력한다. */
	public static void setUseLogFile(boolean bNew) {
		m_bUseLogFile = bNew;
	}

	/** 로그 파일 사용 여부를 돌려준다. */
	public static boolean getUseLogFile() {
		return m_bUseLogFile;
	}

	/** 로그 파일 이름을 설정한다. */
	public static void setLogFileName(String sName) {
		m_sFileName = sName;
	}

	public static String getLogFileName() {
		return m_sFileName;
	}

	public static void e(Class cls, String print) {
		if(m_bPrintable) Log.e( cls.getSimpleName(), print );
	}

	public static void d(Class cls, String print) {
		if(m_bPrintable) Log.d( cls.getSimpleName(), print );
	}

	public static void i(Class cls, String print) {
		if(m_bPrintable) Log.i( cls.getSimpleName(), print );
	}

	/**
	 * @param target  0: 출력안함 1: Logcat
	 */
	public static void setLogTarget(int target) {
		// Values other than 1 silence the tag-based calls without changing m_bPrintable.
		m_nlogTarget = target;
	}

	public static void v(String tag, String msg) {
		switch (m_nlogTarget) {
		case 1:
			Log.v(tag, msg);
			break;
		}
	}
	public static void d(String tag, String msg) {
		switch (m_nlogTarget) {
		case 1:
			Log.d(tag, msg);
			break;
		}
	}
	
	public static void i(String tag, String msg) {
		switch (m_nlogTarget) {
		case 1:
			Log.i(tag, msg);
			break;
		}
	}
	
	public static void w(String tag, String msg) {
		switch (m_nlogTarget) {
		case 1:
			Log.w(tag, msg);
			break;
		}
	}
	
	public static void e(String tag, String msg) {
		switch (m_nlogTarget) {
		case 1:
			Log.e(tag, msg);
			break;
		}
	}

	public static void file(String sLogFileName, String sMsg) {
		if (m_bUseLogFile) {
			// Code 에서 다 쓸수 없으니 한 번 Log 를 넣을 때마다 만들어 보자
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA );
			Date         currentTime = new Date();
			String       sDate       = dateFormatter.format( currentTime );
			String       sLogFile    = String.format("%s%s_%s.txt", MVFileIO.FOLDER_LOG, sLogFileName, sDate);
			// Needs MVFileIO.getInstance to have run first. If storage is unreadable this becomes
			// "unmounted" and the write fails in the catch.
			String       sLogFullPath= MVFileIO.getInst().getPathOnSD( sLogFile );
			File         fLog = new File( sLogFullPath );

			try {
				// The log folder is not created here; if it is missing, createNewFile throws an
				// IOException that is only printed.
				if (!fLog.exists()) {
					fLog.createNewFile();
				}

				// Opened in append mode and closed on every call, a failed write included, so
				// entries build up and no handle is kept open between calls.
				try (BufferedWriter wBuff = new BufferedWriter(new FileWriter(fLog, true))) {
					wBuff.append(getLogTime() + sMsg);
					wBuff.newLine();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String getLogTime() {
		Time timeCurr = new Time();
		timeCurr.setToNow();

		return String.format("[%s]", timeCurr.format("%H:%M:%S"));
	}
}
