package com.lanvatix.engine.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File In/Out class
 * @ingroup UTIL
 */
public class MVFileIO {
	private static volatile MVFileIO selfInstance = null;
	private Context m_oContext = null;

	public static final String FOLDER_SCREEN = "screen/";
	public static final String FOLDER_QUERY = "screen/qry/";
	public static final String FOLDER_SYSTEM = "resource/";
	public static final String FOLDER_MASTER = "master/";
	public static final String FOLDER_HTML = "html/";
	public static final String FOLDER_THEME = "theme/";
	public static final String FOLDER_SOUND = "sound/";
	public static final String FOLDER_USERS = "user/";
	public static final String FOLDER_TEMP  = "temp/";
	public static final String FOLDER_WHITE = "white/";
	public static final String FOLDER_VERSION = "version/";
	public static final String FOLDER_IMAGE = "image/";
	public static final String FOLDER_QRY = "qry/";
	public static final String FOLDER_LUALIB = "lualib/";
	public static final String FOLDER_LOG = "log/";

	public static final String FOLDER_THEME_TG = "theme@";
	public static final String FOLDER_IMAGE_TG = "image@";
	public static final String FOLDER_TEMPIMAGE_TG = "tempimg@";
	public static final String FOLDER_PKG_TG   = "pkg@";

	public static final String IMG_NINEPATCH = ".9";

	public static final int IMGTYPE_PNG = 0;
	public static final int IMGTYPE_JPG = 1;


	/** Gets external storage state. */
	public String    m_sEnvExtState;
	/** Gets the Path to the external storage. */
	public String    m_sEnvSDPath;
	/** Returns the root of the "system" partition. */
	public String    m_sEnvRootDir;
	/** Returns the root of the "data" partition. */
	public String    m_sEnvDataDir;
	/** Returns the directory for the download cache partition. */
	public String    m_sEnvCacheDir;
	/** Get the package name of this application = the Application ID*/
	public final String m_sPkgName ;
	/** Get the absolute path of the filesystem directory where your internal files are saved. */
	public final String m_sPkgDataFileDir;

	/** The Path to write the update file for the external storage. */
	public String    m_sPkgDefUptSDPath;


	/** Indicates whether the storage location is readable?. */
	public boolean m_bSDReadable = false;

	/** Indicates whether the storage location is writable?. */
	public boolean m_bSDWriteable = false;

	/**
	 * Get an instance of this class
	 * @param oContext	context used for file access
	 * @return	MVFileIO instance
	 */
	public static MVFileIO getInstance(Context oContext) {
		// The double-checked locking works because selfInstance is volatile, so a second thread
		// never sees a half-built instance.
		if( null == selfInstance) {
			synchronized(MVFileIO.class) {
				if( null == selfInstance ) {
					selfInstance = new MVFileIO( oContext );
				}
			}
		}
		return selfInstance;
	}

	/**
	 * Returns null until getInstance has run once, or after releaseInstance; callers such as
	 * MVLOG.file dereference the result directly.
	 */
	public static MVFileIO getInst() {
		return selfInstance;
	}

	/** release an instance of this class	 */
	public static void releaseInstance() {
		// After release, the next getInstance builds a new instance and re-reads the storage state
		// and paths.
		if (null != selfInstance) {
			synchronized (MVFileIO.class) {
				selfInstance = null;
			}
		}
	}

	/** This constructor matches GetInstance() function call.	 */
	@SuppressWarnings("deprecation")
	private MVFileIO(Context oContext) {
		m_oContext = oContext;

		m_sEnvExtState = Environment.getExternalStorageState();
		// Every path field ends in "/", so relative names are concatenated straight on, e.g.
		// "<sd>/" + "Android/data/..." with no separator added.
		m_sEnvSDPath   = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
		m_sEnvRootDir  = Environment.getRootDirectory().getAbsolutePath()+"/";
		m_sEnvDataDir  = Environment.getDataDirectory().getAbsolutePath()+"/";
		m_sEnvCacheDir = Environment.getDownloadCacheDirectory().getAbsolutePath()+"/";

		m_sPkgName     = m_oContext.getPackageName();
		// getFilesDir has no trailing slash here, which is why getInputStreamFromLocal inserts "/"
		// itself.
		m_sPkgDataFileDir = m_oContext.getFilesDir().getAbsolutePath();

		// All "OnSD" methods resolve relative paths under this folder, e.g. "user/a.png" becomes
		// "<sd>/Android/data/<package>/user/a.png".
		m_sPkgDefUptSDPath = m_sEnvSDPath + "Android/data/"+m_sPkgName+"/";

		// The storage state is read only once, at construction; the readable and writable flags do
		// not follow later mount or unmount events.
		if (m_sEnvExtState.equals(Environment.MEDIA_MOUNTED) || m_sEnvExtState.equals(Environment.MEDIA_CHECKING)) {
			// We can read and write the media
			m_bSDWriteable = true;
			m_bSDReadable  = true;
		} else if (m_sEnvExtState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			m_bSDReadable  = true;
			m_bSDWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			m_bSDWriteable = false;
			m_bSDReadable  = false;
		}

	}

	/**	This function create file.
		@param dirName - a directory name
		@param fileName - a file name
		 */
	public void createFile(String dirName, String fileName) {

		File dir = new File(dirName);
		// mkdir creates only the last path element, so this fails quietly if a parent folder is
		// missing.
		dir.mkdir();

		// dirName must end in a separator, because it is joined to fileName by plain
		// concatenation.
		File file = new File(dirName + fileName);

		try {
			if (file.exists()) { // 생성하고자 하는 데이터 파일이 SD Card에 이미 존재한다면
				String strMsg = "This file exists in SDCard";
				Toast.makeText(m_oContext, strMsg, Toast.LENGTH_SHORT).show();
			} else {
				// Creates an empty file and closes its stream.
				new FileOutputStream(file).close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**	This function return an opened input stream.
		@param dirName - a directory name
		@param fileName -  a file name
		@return FileInputStream - FileInpurStream object
		 */
	public FileInputStream getFileInputStream(String dirName, String fileName) {
		File file = new File(dirName + fileName);
		FileInputStream fis = null;
		try {
			// A missing file returns null without printing a stack trace; an unreadable one also
			// ends up returning null, through the catch.
			if (file.exists() == false) { // 해당 데이터 파일이 존재하지 않는다면
				return null;
			} else {
				fis = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}

	public void close() {

	}

	/**
	 * Get input Stream from the raw folder as read-OnlyFile
	 * @param path the filename that you want to get
	 * @return the input stream for the given file
	 */
	public InputStream getInputStreamFromRaw(String path){
		if( null == m_oContext ) return null;
		InputStream is = null;
		int id = -1;

		try {
			Resources res = m_oContext.getResources();
			// getIdentifier returns 0 for an unknown name, and openRawResource then throws, which
			// gives null here.
			id = res.getIdentifier(path, "raw", m_sPkgName );
			is = res.openRawResource( id );

		} catch (Exception ex) {
			return null;
		}
		return is;
	}

	/**
	 * Get input Stream from the assets folder as read-Only
	 * File type doesn't matter
	 * @param path the filename that you want to get
	 * @return the input stream for the given file
	 */
	public InputStream getInputStreamFromAsset(String path){
		if( null == m_oContext ) return null;
		InputStream is = null;

		try {
			AssetManager asMgr = m_oContext.getAssets();
			is = asMgr.open( path );
		} catch (Exception ex) {
			return null;
		}
		return is;
	}

	/**
	 * Get input Stream from the local storage for the package
	 * This file must be located under the package's files directory
	 * @param path the filename that you want to get
	 * @return the input stream for the given file
	 */
	public InputStream getInputStreamFromLocal(String path) {
		if( null == m_oContext ) return null;
		InputStream is = null;
		path  = m_sPkgDataFileDir + "/" + path;
		try {
			File file = new File( path );
			is = new FileInputStream(file);
		} catch (Exception ex) {
			return null;
		}
		return is;
	}

	/**
	 * Get input Stream from the external-storage folder
	 * This file must be located under "[external storage]/Android/data/[package name]"
	 * @param path the filename that you want to get
	 * @return the input stream for the given file
	 */
	public InputStream getInputStreamFromSD(String path) {
		InputStream is = null;
		// When storage is unreadable the path becomes the literal "unmounted", which normally does
		// not exist, so opening it fails and null is returned.
		String strPath = "unmounted";

		if (m_bSDReadable) {
			strPath = m_sPkgDefUptSDPath + path;
		}
		try {
			File file = new File( strPath );
			is = new FileInputStream( file );

		} catch (Exception ex) {
			return null;
		}
		return is;
	}

	/**
	 * Get output Stream for a file in the external-storage folder, creating its parent folder if needed
	 */
	public OutputStream getOutputStreamFromSD(String strPath) {
		OutputStream os = null;
		File file;
		String strFullPath = "unmounted";
		String strFolder;

		// This checks readability, not writability, before building the path for writing; with
		// read-only media the open fails in the catch instead.
		if (m_bSDReadable) {
			strFullPath = m_sPkgDefUptSDPath + strPath;
		}

		try {
			file = new File( strFullPath );
			strFolder = file.getParent();
			if (null != strFolder) {
				// The result of creating the parent folder is ignored; if it fails, the
				// FileOutputStream open throws and null is returned.
				_makeFolderSD( strFolder );
			}
			os = new FileOutputStream( file );
		} catch (Exception ex) {
			return null;
		}

		return os;
	}

	/**
	 * Get output Stream for a file in the external-storage folder, optionally appending
	 */
	public OutputStream getOutputStreamFromSD(String strPath, boolean isAppend) {
		OutputStream os = null;
		File file;
		String strFullPath = "unmounted";
		String strFolder;

		// Same gating as the one-argument overload; isAppend=false truncates an existing file.
		if (m_bSDReadable) {
			strFullPath = m_sPkgDefUptSDPath + strPath;
		}

		try {
			file = new File( strFullPath );
			strFolder = file.getParent();
			if (null != strFolder) {
				_makeFolderSD( strFolder );
			}
			os = new FileOutputStream( file, isAppend );
		} catch (Exception ex) {
			return null;
		}

		return os;
	}

	private boolean _makeFolderSD(String strFolder) {
		try {
			File file = new File( strFolder );
			// The mkdirs result is not checked, so true here means only that no SecurityException
			// occurred.
			if (false == file.isDirectory()) {
				file.mkdirs();
			}
		} catch (SecurityException exSec) {
			return false;
		}
		return true;
	}

	/**
	 * Remove the file on the external-storage folder
	 * This file must be located under "[external storage]/Android/data/[package name]"
	 * @param strPath relative path, not a full-path
	 * @return succeeded or not
	 */
	public boolean removeFileFromSD(String strPath) {
		File file;
		String strFullPath;

		if( false == m_bSDWriteable ) return false;
		strFullPath = m_sPkgDefUptSDPath + strPath;

		try {
			file = new File( strFullPath );
			// A file that did not exist or could not be deleted gives false.
			if (!file.delete()) return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Remove the file on the "full" path (External-storage folder might be included)
	 * @param strPath the file full path
	 * @return succeeded or not
	 */
	public boolean removeFileFullPath(String strPath) {
		File file;

		if( false == m_bSDWriteable ) return false;

		try {
			file = new File( strPath );
			// strPath is used as given, but the check still uses the external-storage writable
			// flag, even for paths elsewhere.
			if (!file.delete()) return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/** Make the folder on the external-storage folder
	 * @param strPath relative path, not a full-path
	 * @return succeeded or not*/
	public boolean makeFolderOnSD(String strPath) {
		String strFolderPath;

		if( false == m_bSDWriteable ) return false;
		strFolderPath = m_sPkgDefUptSDPath + strPath;

		return _makeFolderSD( strFolderPath );
	}

	/** Remove the folder and its contents on the external-storage folder
	 * @param strPath relative path, not a full-path
	 * @return succeeded or not*/
	public boolean removeFolderOnSD(String strPath) {
		String strFolderPath;

		if( false == m_bSDWriteable ) return false;
		strFolderPath = m_sPkgDefUptSDPath + strPath;

		try {
			File file = new File( strFolderPath );
			return _deleteFolder( file );
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean _deleteFolder(File file) {
		File[] childFiles = file.listFiles();
		// listFiles returns null for a missing path or a plain file; the NullPointerException this
		// causes is caught by removeFolderOnSD, which returns false.
		for (int i = 0; i < childFiles.length; i++) {
			if (childFiles[i].isFile()) {
				childFiles[i].delete();
			} else if (childFiles[i].isDirectory()) {
				_deleteFolder( childFiles[i] );
			}
		}
		// Children are deleted first because File.delete cannot remove a non-empty directory.
		file.delete();
		// Success is judged by whether the folder is gone, not by the delete call's return value.
		return !file.exists();
	}

	/** Get the file full path on the external-storage folder
	 * @param strPath relative path, not a full-path
	 * @return full path including root folder and file name*/
	public String getFilePathOnSD(String strPath) {
		File file;
		String strFullPath;

		if( false == m_bSDReadable ) return null;
		strFullPath = m_sPkgDefUptSDPath + strPath;

		try {
			file = new File( strFullPath );
			if (file.exists() == false) return null;
		} catch (Exception ex) {
			return null;
		}
		return strFullPath;
	}

	/** Get the file on the external-storage folder
	 * @param strPath relative path, not a full-path
	 * @return the file, or null if it doesn't exist*/
	public File getFileOnSD(String strPath) {
		File file = null;
		String strFullPath;

		if( false == m_bSDReadable ) return null;
		strFullPath = m_sPkgDefUptSDPath + strPath;

		try {
			file = new File( strFullPath );
			if (file.exists() == false) return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return file;
	}

	/** Move the file on the external-storage folder
	 * @param strSrcPath relative path, not a full-path
	 * @param strDstPath relative path, not a full-path
	 * @return succeeded or not*/
	public boolean moveFileOnSD(String strSrcPath, String strDstPath) {
		File file;
		String strSrcFullPath;
		String strDstFullPath;

		if( (false == m_bSDReadable) || (false == m_bSDWriteable) ) return false;

		strSrcFullPath = m_sPkgDefUptSDPath + strSrcPath;
		strDstFullPath = m_sPkgDefUptSDPath + strDstPath;

		try {
			// A missing source moves nothing, so the destination is kept.
			if (!new File( strSrcFullPath ).exists()) return false;
			file = new File( strDstFullPath );
			// An existing destination is deleted first, since renameTo may fail when the target
			// exists.
			if (file.exists()) {
				file.delete();
			} else {
				String strDstFolder = file.getParent();
				if (null != strDstFolder) {
					_makeFolderSD( strDstFolder );
				}
			}
			file = new File( strSrcFullPath );
			// renameTo works only within one filesystem; it returns false rather than copying
			// across devices.
			return file.renameTo( new File(strDstFullPath) );

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/** Check the secondary-storage folder which are readable and writable
	 * @return available or not*/
	public boolean isSDCardReadWritable() {
		if ( (m_bSDReadable) && (m_bSDWriteable) ) return true;
		return false;
	}

	/**
	 * Get the asset file descriptor from the assets folder as read-Only
	 * File type doesn't matter
	 * @param strPath the filename that you want to get
	 * @return the asset file descriptor for the given file
	 */
	public AssetFileDescriptor getFileDescriptorFromAsset(String strPath){
		if( null == m_oContext ) return null;

		AssetFileDescriptor afDescriptor = null;

		try {
			AssetManager asMgr = m_oContext.getAssets();
			afDescriptor = asMgr.openFd( strPath );

		} catch (Exception ex) {
			return null;
		}
		return afDescriptor;
	}

	public String getDefaultUPDateSDPath(String path){
		String strPath = "unmounted";

		// Returns the placeholder "unmounted" rather than null when storage is unreadable; callers
		// must compare against it.
		if (m_bSDReadable) {
			strPath = m_sPkgDefUptSDPath + path;
		}

		return strPath;
	}

	/**
	 * Save the image capture file with PNG or JPG
	 * @param sFileName File Path
	 * @param nImgType Image Type to save
	 * @return image file Path
	 */
	public String SaveImageFile(Bitmap bmCapture, String sFileName, int nImgType)
	{
		String strFullPath = "";
		// The stream opens before the path is computed, so the file is created or truncated even
		// if compress later fails. The stream is closed at the end.
		OutputStream osFile = getOutputStreamFromSD(FOLDER_USERS + sFileName);

		if(null == osFile) {
			return strFullPath;
		}

		try (osFile) {
			if (m_bSDReadable) {
				strFullPath = m_sPkgDefUptSDPath + FOLDER_USERS + sFileName;
			}else{
				strFullPath = "unmounted";
			}

			// Any type other than IMGTYPE_PNG or IMGTYPE_JPG writes nothing and leaves an empty
			// file, yet the path is still returned.
			switch(nImgType ) {
				case IMGTYPE_PNG:
					// Quality 100; PNG ignores the quality value, while JPEG uses maximum quality.
					bmCapture.compress(Bitmap.CompressFormat.PNG, 100, osFile);
					break;
				case IMGTYPE_JPG:
					bmCapture.compress(Bitmap.CompressFormat.JPEG, 100, osFile);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strFullPath;
	}

	/**
	  * Convert file contents to bytes, 파일 데이터를 바이트로
	  * @param strFilePath File Path
	  * @return byte[]
	*/
	public byte[] GetBytesFromFile(String strFilePath) throws IOException {

		File file = new File(strFilePath);
		try (InputStream is = new FileInputStream(file)) {

			// Get the size of the file
			long length = file.length();

			// Create the byte array to hold the data
			byte[] bytes = new byte[(int)length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked for, so the loop continues until the buffer is
			// full or end of stream (-1) is reached.
			while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "+file.getName());
			}

			return bytes;
		}
	}

	/**
	 * 해당 사용자 이미지 파일 경로를 얻어내는 함수
	  @param strAdd File Name
	  @return User Path
	 */
	public String GetUserPath(String strAdd){
		String strRet = "";

		if (m_bSDReadable) {
			// "user/" anywhere in the name means it is used as already relative to the package
			// folder, e.g. "user/a.png" is not given a second "user/".
			int nUser = strAdd.indexOf(FOLDER_USERS);
			if (nUser == -1){
				strRet = m_sPkgDefUptSDPath +FOLDER_USERS + strAdd;
			}else{
				strRet = m_sPkgDefUptSDPath +strAdd;
			}
		}else{
			strRet = "unmounted";
		}

		return strRet;
	}
	/**
	 * 해당 파일이 저장된 path를 구해내는 함수
	 @param strAdd file name
	 @return File Path
	 */
	public String getPathOnSD(String strAdd){
		String strRet = "";

		if (m_bSDReadable){
			strRet = m_sPkgDefUptSDPath + strAdd;
		}else{
			strRet = "unmounted";
		}
		return strRet;
	}

	/**
	 * 파일 이름의 접두어에 따라 이미지 파일 경로를 만들어내는 함수
	 * (나인패치 이미지는 빈 문자열을 돌려준다)
	 */
	public String GetImageFilePath(String sFileName) {
		String sRet = "";

		if (m_bSDReadable) {
			// Any name containing ".9" anywhere, not only nine-patch suffixes, gives "".
			if (sFileName.indexOf(IMG_NINEPATCH) == -1) {
				// Create image file path
				int nImagePath = sFileName.indexOf(FOLDER_IMAGE_TG);
				int nImagePathDN = sFileName.indexOf(FOLDER_TEMPIMAGE_TG);
				int nPkgPath = sFileName.indexOf(FOLDER_PKG_TG);

				// The prefixes are searched anywhere but stripped by length from the start, so
				// they must lead the name, e.g. "image@a/b.png" becomes "<pkg>/image/a/b.png".
				if (nImagePath != -1) {
					String sOnlyFilePath = sFileName.substring(FOLDER_IMAGE_TG.length(), sFileName.length());
					sRet = m_sPkgDefUptSDPath + FOLDER_IMAGE + sOnlyFilePath;
				} else if (nImagePathDN != -1) {
					String sOnlyFilePath = sFileName.substring(FOLDER_TEMPIMAGE_TG.length(), sFileName.length());
					sRet = m_sPkgDefUptSDPath + FOLDER_USERS + "dnimage/" + sOnlyFilePath;
				} else if (nPkgPath != -1) {
					String sOnlyFilePath = sFileName.substring(FOLDER_PKG_TG.length(), sFileName.length());
					sRet = m_sPkgDefUptSDPath + sOnlyFilePath;
				} else {
					int nImageTheme = sFileName.indexOf(FOLDER_THEME_TG);
					if (nImageTheme != -1) {
						String sOnlyFilePath = sFileName.substring(FOLDER_THEME_TG.length(), sFileName.length());
						sRet = m_sPkgDefUptSDPath + FOLDER_THEME + FOLDER_WHITE + sOnlyFilePath;
					} else {
						// A name with no recognised prefix defaults to the theme/white folder.
						sRet = m_sPkgDefUptSDPath + FOLDER_THEME + FOLDER_WHITE + sFileName;
					}
				}
			}
		}

		return sRet;
	}

	/**
	 * 해당 쿼리 파일을 스트림으로 얻어내는 함수
	 @param sQryFile Query File Name
	 @return stream
	 */
	public InputStream GetQryFileStream(String sQryFile) {
		InputStream isRet = null;
		// 1. assets/qry 를 찾는다.
		String sQryPath = String.format("%s%s.qry", FOLDER_QRY, sQryFile);
		isRet = getInputStreamFromAsset( sQryPath );
		// 2. 없으면 sdcard 의 qry 를 찾는다.
		if (null == isRet) {
			isRet = getInputStreamFromSD( sQryPath );
		}
		return isRet;
	}

	/**
	 * assets 파일을 External Storage 위치에 복사.
	 *
	 * @param assetPath assets 이하 asset 리소스 path/filename.ext
	 * @param path 복사할 대상 파일 경로
	 *
	 * @return true:성공 / false:실패
     */
	public boolean copyAssetFileToExternalStorage(String assetPath, String path) {

		// assets 리소스 열기
		InputStream is = getInputStreamFromAsset(assetPath);

		// assets 리소스 열기 실패
		if (is == null) {
			return false;
		}

		String folderPath = "";
		int fileNameStartIdx = 0;

		// The path must contain a "/" after its first character, otherwise false is returned
		// before any work.
		fileNameStartIdx = path.lastIndexOf("/");

		if (fileNameStartIdx <= 0) {
			return false;
		}

		// The folder of path, where the file below is opened.
		folderPath = path.substring(0, fileNameStartIdx);

		if (!m_bSDWriteable || !_makeFolderSD(folderPath)) {
			return false;
		}

		// This runs after path has already been dereferenced, so a null path throws earlier.
		if (path == null || path.length() <= 0) {
			return false;
		}

		try (is) {

			File file = new File(path);

			// 이미 파일이 있다면 삭제
			if (file.exists()) {
				file.delete();
			}

			if (!file.exists()) {

				file.createNewFile();

				byte[] readBuf = new byte[4096];
				int readLen = 0;

				// Copies in 4096-byte chunks until read returns -1; fos is closed also when the
				// copy throws.
				try (FileOutputStream fos = new FileOutputStream(path, false)) {
					while ((readLen = is.read(readBuf, 0, 4096)) > -1) {
						fos.write(readBuf, 0, readLen);
					}

					fos.flush();
				}
			}

			return file.exists();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
