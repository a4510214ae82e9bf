/*
 * Robolectric tests for MVFileIO paths and file operations under the app's external package
 * folder. They also cover image path mapping by prefix, behaviour when external storage is
 * unmounted, MVLOG output routing, and MapTokenFilter name look-ups. MVFileIO is obtained as a
 * shared instance and MVLOG is configured through static setters. For that reason setUp turns
 * logging on, and tearDown turns it on again and switches file logging off, so one test's settings
 * do not reach the next.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lanvatix.engine.form.MapTokenFilter;
import com.lanvatix.engine.util.MVFileIO;
import com.lanvatix.engine.util.MVLOG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Files, logging and map token look-ups. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	Activity activity;
	MVFileIO files;

	@Before
	public void setUp()
	{
		activity = TestApp.activity();
		files = MVFileIO.getInst();
		MVLOG.setShowLog();
	}

	@After
	public void tearDown()
	{
		MVLOG.setShowLog();
		MVLOG.setUseLogFile(false);
	}

	/**
	 * Opens the file without the append flag, so any existing content is replaced.
	 */
	private void write(String path, String text) throws Exception
	{
		OutputStream os = files.getOutputStreamFromSD(path);
		os.write(text.getBytes());
		os.close();
	}

	private String read(String path) throws Exception
	{
		InputStream is = files.getInputStreamFromSD(path);
		return new String(is.readAllBytes());
	}

	@Test
	public void filesAndFoldersInThePackageFolder() throws Exception
	{
		// Every relative path used below resolves under <external
		// storage>/Android/data/<package>/.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/";
		assertEquals(root + "a/b.txt", files.getPathOnSD("a/b.txt"));
		// getFilePathOnSD returns null until the file exists, whereas getPathOnSD only builds the
		// path.
		assertNull(files.getFilePathOnSD("a/b.txt"));
		write("a/b.txt", "one");
		assertEquals(root + "a/b.txt", files.getFilePathOnSD("a/b.txt"));
		assertEquals("one", read("a/b.txt"));
		// The true flag appends rather than truncating, so "two" follows "one".
		OutputStream os = files.getOutputStreamFromSD("a/b.txt", true);
		os.write("two".getBytes());
		os.close();
		assertEquals("onetwo", read("a/b.txt"));
		// GetBytesFromFile takes an absolute path, not one relative to the package folder.
		assertArrayEquals("onetwo".getBytes(), files.GetBytesFromFile(root + "a/b.txt"));

		assertTrue(files.moveFileOnSD("a/b.txt", "c/d.txt"));
		assertNull(files.getFileOnSD("a/b.txt"));
		assertEquals("onetwo", read("c/d.txt"));
		// a missing source leaves the destination as it is
		assertFalse(files.moveFileOnSD("a/b.txt", "c/d.txt"));
		assertEquals("onetwo", read("c/d.txt"));
		assertTrue(files.removeFileFromSD("c/d.txt"));
		assertNull(files.getFileOnSD("c/d.txt"));

		// Nested folders are created in one call, and removing the top folder also removes the
		// files inside it. A second removal finds nothing and returns false.
		assertTrue(files.makeFolderOnSD("x/y"));
		write("x/y/z.txt", "z");
		assertTrue(files.removeFolderOnSD("x"));
		assertFalse(new File(root + "x").exists());
		assertFalse(files.removeFolderOnSD("x"));

		write("qry/Q.qry", "query");
		// GetQryFileStream("Q") resolves to qry/Q.qry under the root, and a missing query file
		// gives null.
		assertEquals("query", new String(files.GetQryFileStream("Q").readAllBytes()));
		assertNull(files.GetQryFileStream("nothing"));
		assertNull(files.getInputStreamFromAsset("nothing.txt"));
		// A missing asset gives a null stream, and copying it reports false.
		assertFalse(files.copyAssetFileToExternalStorage("nothing.txt", root + "n/nothing.txt"));
	}

	@Test
	public void imagePathsAndImages() throws Exception
	{
		String root = files.getPathOnSD("");
		// The prefix before '@' picks the folder: image@ maps to image/, tempimg@ to
		// user/dnimage/, pkg@ to the root, and both theme@ and no prefix to theme/white/. A
		// ".9.png" name gives "".
		assertEquals(root + "image/a/b.png", files.GetImageFilePath("image@a/b.png"));
		assertEquals(root + "user/dnimage/c.png", files.GetImageFilePath("tempimg@c.png"));
		assertEquals(root + "d.png", files.GetImageFilePath("pkg@d.png"));
		assertEquals(root + "theme/white/e.png", files.GetImageFilePath("theme@e.png"));
		assertEquals(root + "theme/white/f.png", files.GetImageFilePath("f.png"));
		assertEquals("", files.GetImageFilePath("btn.9.png"));
		// "user/" is added only when the name does not already start with it.
		assertEquals(root + "user/g.png", files.GetUserPath("g.png"));
		assertEquals(root + "user/g.png", files.GetUserPath("user/g.png"));

		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The saved image goes under user/, and the returned path is absolute.
		String path = files.SaveImageFile(bitmap, "cap.png", MVFileIO.IMGTYPE_PNG);
		assertEquals(root + "user/cap.png", path);
		assertTrue(files.GetBytesFromFile(path).length > 0);
	}

	@Test
	public void unreadableStorageGivesUnmounted()
	{
		// The storage state is changed first and the instance released, so the new instance sees
		// the unmounted state. Path builders then return the literal "unmounted", streams return
		// null, folder creation fails, and image paths are "".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MVFileIO.releaseInstance();
		MVFileIO off = MVFileIO.getInstance(activity);
		assertFalse(off.isSDCardReadWritable());
		assertEquals("unmounted", off.getPathOnSD("a.txt"));
		assertEquals("unmounted", off.getDefaultUPDateSDPath("a.txt"));
		assertNull(off.getInputStreamFromSD("a.txt"));
		assertFalse(off.makeFolderOnSD("a"));
		assertEquals("", off.GetImageFilePath("a.png"));
	}

	@Test
	public void logsByTargetAndToFile() throws Exception
	{
		MVLOG.d("T1", "shown");
		MVLOG.e(FilesTest.class, "by class");
		// Target 0 drops the w call, and setHideLog drops the i call. That leaves one DEBUG entry
		// under T1 and one entry tagged with the class's simple name.
		MVLOG.setLogTarget(0);
		MVLOG.w("T1", "dropped");
		MVLOG.setHideLog();
		MVLOG.i(FilesTest.class, "hidden");
		assertEquals(1, ShadowLog.getLogsForTag("T1").size());
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("T1").get(0).type);
		assertEquals(1, ShadowLog.getLogsForTag("FilesTest").size());

		// File logging needs the log folder. The first file call writes nothing because file
		// logging is still off. After that, each call appends "[HH:mm:ss]message\n" to
		// log/app_<yyyyMMdd>.txt.
		files.makeFolderOnSD("log");
		MVLOG.file("app", "not written");
		MVLOG.setUseLogFile(true);
		MVLOG.file("app", "hello");
		MVLOG.file("app", "again");
		String day = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
		String text = new String(Files.readAllBytes(new File(files.getPathOnSD("log/app_" + day + ".txt")).toPath()));
		assertTrue(text.matches("\\[\\d\\d:\\d\\d:\\d\\d\\]hello\\n\\[\\d\\d:\\d\\d:\\d\\d\\]again\\n"));
	}

	@Test
	public void mapTokenLookUps()
	{
		// Five trees exist, name look-up ignores case ("dataio_info"), and an unknown name gives
		// NONE.
		assertEquals(5, MapTokenFilter.getTreeCount());
		assertEquals("SCRIPT_INFO", MapTokenFilter.getTreeName(MapTokenFilter.TYPE_SCRIPT_INFO));
		assertEquals(MapTokenFilter.TYPE_DATAIO_INFO, MapTokenFilter.getTreeIndex("dataio_info"));
		assertEquals(MapTokenFilter.NONE, MapTokenFilter.getTreeIndex("OTHER"));
	}
}
