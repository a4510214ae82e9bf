/*
 * Runs HTTP work for callers as a process-wide singleton: file downloads and POST page calls each
 * go into their own queue, and only the head of each queue runs at a time. A request method adds
 * an entry and, when its queue is idle, posts a start message. The Handler starts the head, and
 * each finished task posts a done message that removes the head and starts the next. Results reach
 * the caller's listener from the worker thread. A separate session-reusing POST bypasses the
 * queues, goes through one shared Apache HttpClient and blocks its caller; the queues and flags
 * are guarded by the class monitor.
 */
package com.lanvatix.engine.net.session;

import android.os.Handler;
import android.os.Message;

import com.lanvatix.engine.util.MVLOG;
import com.lanvatix.engine.util.MVUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LanvaTixHttpClient {
	/**
	 * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
	 */
	private static volatile LanvaTixHttpClient selfInstance = null;

	/**
	 * The thread and task lists are kept in step: index i of the thread list runs the task at
	 * index i, and index 0 is the running or next entry. Every add and remove touches both lists
	 * together.
	 */
	private ArrayList<Thread> m_ArrDownloadList;
	private ArrayList<CHttpDownloadThread> m_ArrDownloadObjList;
	/**
	 * Page queue, with the same pairing and head rule as the download queue.
	 */
	private ArrayList<Thread> m_ArrPageList;
	private ArrayList<CHttpPostPageThread> m_ArrPageObjList;
	
	/**
	 * One client for the whole instance, used only by the session-reusing POST, so its cookies
	 * carry from one such call to the next.
	 */
	private HttpClient m_httpClient = null;

	/**
	 * True while a download head has been started and has not been replaced by an empty queue or a
	 * stopped head. requestURLDown reads it to decide whether to post a start message.
	 */
	private boolean m_bRunDownloading = false;
	/**
	 * Set as soon as a page start message is posted and cleared by the Handler when the page queue
	 * runs empty, so later page requests only enqueue.
	 */
	private boolean m_bRunPageCall = false;
	
	/**
	 * Creates the instance on first call. The Handler field binds to the calling thread's Looper,
	 * so that first caller's thread is where all queue messages are handled.
	 */
	public static LanvaTixHttpClient getInstance() {
		if (selfInstance == null) {
			synchronized (LanvaTixHttpClient.class) {
				if (selfInstance == null) {
					selfInstance = new LanvaTixHttpClient();
				}
			}
		}

		return selfInstance;
	}

	/**
	 * Drops only the reference: threads already started and messages already posted keep using the
	 * old instance, and the next getInstance builds fresh empty queues and a new client.
	 */
	public static void releaseInstance() {
		if (selfInstance != null) {
			synchronized (LanvaTixHttpClient.class) {
				selfInstance = null;
			}
		}
	}

	private LanvaTixHttpClient() {
		m_ArrDownloadList = new ArrayList<Thread>();
		m_ArrDownloadObjList = new ArrayList<CHttpDownloadThread>();
		m_ArrPageList = new ArrayList<Thread>();
		m_ArrPageObjList = new ArrayList<CHttpPostPageThread>();
		m_httpClient = new DefaultHttpClient();
	}
	/**
	 * Reads the flag without taking the class lock.
	 */
	public boolean isDownloadWork(){
		return m_bRunDownloading;
	}
	/**
	 * Marks every queued download as stopped, then empties both queues; a thread already running
	 * still ends on its own, and its entry goes with its done message.
	 */
	public void clearData(){
		synchronized (LanvaTixHttpClient.class){
			CHttpDownloadThread downloadObj = null;
			for ( int i =0; i<m_ArrDownloadObjList.size();i++){
				downloadObj = m_ArrDownloadObjList.get(i);
				if ( downloadObj !=null ){
					synchronized (LanvaTixHttpClient.class) {
						downloadObj.stop();
					}
				}
			}
			// A started head stays queued, so its done message removes it and not a later request.
			int nKeep = (m_ArrDownloadList.size() > 0 && m_ArrDownloadList.get(0).getState() != Thread.State.NEW) ? 1 : 0;
			m_ArrDownloadList.subList(nKeep, m_ArrDownloadList.size()).clear();
			m_ArrDownloadObjList.subList(nKeep, m_ArrDownloadObjList.size()).clear();
			
			// The page queue keeps its started head by the same rule; page calls have no stop
			// flag, so the dropped ones simply never run.
			nKeep = (m_ArrPageList.size() > 0 && m_ArrPageList.get(0).getState() != Thread.State.NEW) ? 1 : 0;
			m_ArrPageList.subList(nKeep, m_ArrPageList.size()).clear();
			m_ArrPageObjList.subList(nKeep, m_ArrPageObjList.size()).clear();
		}
	}
	// <----------------------------- 파일 다운로드 -> 하나씩 순차적으로 다운 -->
	public void requestURLDown( String strURL, String strReqPageType, ISMHttpClientListner newListner,boolean bAddOrderHigh ) {
		synchronized (LanvaTixHttpClient.class) {
			// The Thread is created now but started only when it reaches the head, so a request
			// can wait in the queue as a NEW thread.
			CHttpDownloadThread downloadobj = new CHttpDownloadThread(strURL,strReqPageType, newListner);
			Thread downloadThread = new Thread(downloadobj);
			// A high-priority request goes to index 1, right behind the head, so a running head is
			// never displaced. With an empty queue the flag has no effect and the request is
			// appended. Example: queue [A, B] plus a high request C gives [A, C, B].
			if ( bAddOrderHigh && m_ArrDownloadList.size()>0){
				m_ArrDownloadList.add(1, downloadThread);
				m_ArrDownloadObjList.add(1, downloadobj);
			}else{
				m_ArrDownloadList.add(downloadThread);
				m_ArrDownloadObjList.add(downloadobj);
			}
			
			// Only a request that leaves a non-running queue one entry long posts a start message;
			// in other cases the queue advances through done messages.
			if (!m_bRunDownloading && m_ArrDownloadList.size() == 1) {
				Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_START, 0, 0);
				m_handlerProc.sendMessage(msg);
			}
		}

	}
	/**
	 * Stops only the first queued request whose URL equals the argument, and later duplicates
	 * still run. A running task ends its read loop; a waiting one is skipped when the done handler
	 * finds its flag cleared.
	 */
	public void downloadstop( String strURL ){
		CHttpDownloadThread downloadObj = null;
		for ( int i =0; i<m_ArrDownloadObjList.size();i++){
			downloadObj = m_ArrDownloadObjList.get(i);
			if ( downloadObj !=null && downloadObj.m_strURL.equals(strURL) ){
				synchronized (LanvaTixHttpClient.class) {
					downloadObj.stop();
				}
				break;
			}
		}
		
	}
	public class CHttpDownloadThread implements Runnable {
		private ISMHttpClientListner m_Listner;
		public String m_strURL;
		private ByteArrayOutputStream m_RecvBuff;
		/**
		 * Count of bytes written to the buffer, handed to the listener as the length.
		 */
		private int m_nRecvBuffLen;
		private String    m_strReqPageType;
		/**
		 * Cleared by stop; read by the download loop and by the done handler when it decides
		 * whether to start this task.
		 */
		private boolean m_bDownload=true;
		public CHttpDownloadThread(String strURL, String strReqPageType, ISMHttpClientListner newListner) {
			m_Listner = newListner;
			m_strURL = strURL;
			m_nRecvBuffLen = 0;
			m_strReqPageType = strReqPageType;
			m_RecvBuff = new ByteArrayOutputStream();
		}
		public void stop(){
			synchronized (CHttpDownloadThread.class) {
				m_bDownload = false;
			}
		}
		public boolean isCanDownload(){
			return m_bDownload;
		}
		public void run() {
			
			InputStream is = null;
			try {
				// Only the file name is encoded, a space as %20; a query after it is kept as given.
				int nQueryIndex = m_strURL.indexOf("?");
				String sPath = nQueryIndex < 0 ? m_strURL : m_strURL.substring(0, nQueryIndex);
				int nLastIndex = sPath.lastIndexOf("/") + 1;
				String sFileName = sPath.substring(nLastIndex);
				String sEncodeFile = URLEncoder.encode(sFileName).replace("+", "%20");
				String sURL = sPath.substring(0, nLastIndex) + sEncodeFile + m_strURL.substring(sPath.length());

				URL url = new URL(sURL);

				URLConnection urlConnection = url.openConnection();
				if (urlConnection != null) {
					urlConnection.setUseCaches(false);
					// Both timeouts use 10000 ms and apply separately to connecting and to each
					// blocking read.
					urlConnection.setConnectTimeout(TIMEOUT_VALUE);
					urlConnection.setReadTimeout(TIMEOUT_VALUE);
					is = urlConnection.getInputStream();

					if (is != null) {
						byte[] buffer = new byte[1024];
						int nReadByte = 0;

						// The read happens before the flag is checked, so after stop one more
						// chunk may be read and is then dropped; bytes already buffered stay.
						while ((nReadByte = is.read(buffer)) != -1 && m_bDownload) {
							m_RecvBuff.write(buffer, 0, nReadByte);
							m_nRecvBuffLen += nReadByte;
						}

						// Example: a stop after 3000 bytes have arrived reports CANCEL with length
						// -1. A stop before any byte arrives lands in the else branch and is
						// reported as a failure.
						if (m_nRecvBuffLen > 0) {
							if (m_Listner != null){
								if( m_bDownload ){
									m_Listner.onHttpdownloading(HTTPMODE_SUCCESS, m_strURL, m_nRecvBuffLen, "", m_RecvBuff, m_strReqPageType );	
								}else{
									m_Listner.onHttpdownloading(HTTPMODE_CANCEL, m_strURL, -1, "", null, m_strReqPageType );
								}
							}
							
							// arg1 is SUCCESS even for a cancel. The Handler does not read arg1,
							// so success, cancel and failure advance the queue the same way.
							Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_SUCCESS, 0);
							m_handlerProc.sendMessage(msg);
						} else {
							if (m_Listner != null)
								m_Listner.onHttpdownloading(HTTPMODE_FAIELD, m_strURL, -1, "File Not Found!!", null, m_strReqPageType );
							Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_FAIELD, 0);
							m_handlerProc.sendMessage(msg);
						}
					} else {
						if (m_Listner != null)
							m_Listner.onHttpdownloading(HTTPMODE_FAIELD, m_strURL, -1, "File Not Found!!", null, m_strReqPageType);
						Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_FAIELD, 0);
						m_handlerProc.sendMessage(msg);
					}
				} else {

					if (m_Listner != null)
						m_Listner.onHttpdownloading(HTTPMODE_FAIELD, m_strURL, -1, "File/URL Not Found!!", null, m_strReqPageType);
					Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_FAIELD, 0);
					m_handlerProc.sendMessage(msg);
				}
			} catch (Exception ex) {
				// An exception, such as a timeout or a malformed URL, is reported as a failure and
				// still posts a done message, so the queue moves on.
				ex.printStackTrace();

				if (m_Listner != null)
					m_Listner.onHttpdownloading(HTTPMODE_FAIELD, m_strURL, -1, "Exception!!", null,m_strReqPageType);
				Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_FAIELD, 0);
				m_handlerProc.sendMessage(msg);
			}
		}
	}
	// <----------------------------- 파일 다운로드 -->

	// <--------------------------------- 웹페이지 호출 -->
	public void requestURLPage( String strURL, int nType, String strPostValue,String strReqPageType, ISMHttpClientListner newListner ) {
		synchronized (LanvaTixHttpClient.class) {
			// Only POST requests are queued. For any other type nothing is added, but an idle
			// queue still posts a start message, which finds the list empty and clears the running
			// flag.
			if (nType == LanvaTixHttpClient.HTTP_PAGE_POST) {
				CHttpPostPageThread downloadobj = new CHttpPostPageThread(strURL, strPostValue, strReqPageType, newListner);
				Thread downloadThread = new Thread(downloadobj);
				m_ArrPageList.add(downloadThread);
				m_ArrPageObjList.add(downloadobj);
			}

			if (!m_bRunPageCall) {
				Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_PAGE_THREAD_START, 0, 0);
				m_handlerProc.sendMessage(msg);
				m_bRunPageCall = true;
			}
		}
	}

	/**
	 * Runs the request synchronously: the caller waits until the listener has been called on a
	 * worker thread. For types other than POST nothing is sent and no listener is called.
	 */
	public void requestURLPageReuseSession( String strURL, int nType, String strPostValue,String strReqPageType, ISMHttpClientListner newListner ) {
		if (nType == LanvaTixHttpClient.HTTP_PAGE_POST) {
			CHttpReUsePostPageThread downloadobj = new CHttpReUsePostPageThread(strURL, strPostValue, strReqPageType, newListner);
			downloadobj.doRun();
		}
	}

	public class CHttpPostPageThread implements Runnable {
		private ISMHttpClientListner m_Listner;
		private String m_strURL;
		private String m_strPostValue;
		private StringBuffer m_strResponse;
		private HashMap<String, String> m_MapHeader;
		private String    m_strReqPageType;
		public CHttpPostPageThread(String strURL, String strPostValue,String strReqPageType, ISMHttpClientListner newListner) {
			m_Listner = newListner;
			m_strURL = strURL;
			m_strReqPageType = strReqPageType;
			m_MapHeader = new HashMap<String, String>();
			m_strResponse = new StringBuffer();
			parsingPostValue(strPostValue);
		}

		void parsingPostValue(String sPostValue) {
			ArrayList<String> sArrPost = null;
			ArrayList<String> sArrHeader = null;
			ArrayList<String> sArrHItem = null;
			sArrPost = MVUtil.split(sPostValue, "`");
			if (sArrPost != null) {
				if (sArrPost.size() > 1) {
					MVLOG.d("HttpMng", "0 = " + sArrPost.get(0));
					sArrHeader = MVUtil.split(sArrPost.get(0), "@@");
					for (int i = 0; i < sArrHeader.size(); i++) {
						MVLOG.d("HttpMng", "0-- = " + sArrHeader.get(i));
						// A header item whose split yields fewer than two pieces is skipped.
						sArrHItem = MVUtil.split(sArrHeader.get(i), "=");
						if (sArrHItem.size() >= 2) {
							m_MapHeader.put(sArrHItem.get(0), sArrHItem.get(1));
						}
					}
					m_strPostValue = sArrPost.get(1);
				} else {
					m_strPostValue = sPostValue;
				}
			} else {
				m_strPostValue = sPostValue;
			}
			MVLOG.d("HttpMng", "m_strPostValue = " + m_strPostValue);
		}

		public void run() {
			try {
				URL url = new URL(m_strURL);
				URLConnection urlConnection = url.openConnection();
				if (urlConnection != null) {
					urlConnection.setUseCaches(false);
					// Enabling output makes HttpURLConnection send the request as a POST.
					urlConnection.setDoOutput(true);
					Map.Entry<String, String> currentEntry;
					Set<Entry<String, String>> entrySet = m_MapHeader.entrySet();
					Iterator<Entry<String, String>> iterator = entrySet.iterator();
					while (iterator.hasNext()) {
						currentEntry = iterator.next();
						urlConnection.addRequestProperty(currentEntry.getKey(), currentEntry.getValue());
					}

					// The body is written in the platform default charset, while the reply below
					// is decoded as EUC-KR.
					OutputStreamWriter owr = new OutputStreamWriter(urlConnection.getOutputStream());
					owr.write(m_strPostValue);
					owr.flush();

					BufferedReader brd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "EUC-KR"));
					if (brd != null) {
						String strReadLine = null;
						// readLine drops line terminators and none are added back, so a reply
						// "a\nb" reaches the listener as "ab".
						while ((strReadLine = brd.readLine()) != null) {
							m_strResponse.append(strReadLine);
						}
						// An empty reply body is reported as a failure.
						if (m_strResponse.length() > 0) {
							m_Listner.onHttpPageResponse(HTTPMODE_SUCCESS, m_strURL, m_strResponse.length(), "", m_strResponse.toString(), m_strReqPageType);

							Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_PAGE_THREAD_DONE, HTTPMODE_SUCCESS, 0);
							m_handlerProc.sendMessage(msg);
						} else {
							if (m_Listner != null)
								m_Listner.onHttpPageResponse(HTTPMODE_FAIELD, m_strURL, -1, "Page Not Found!!", "", m_strReqPageType);
							Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_PAGE_THREAD_DONE, HTTPMODE_FAIELD, 0);
							m_handlerProc.sendMessage(msg);
						}
					}
					owr.close();
					brd.close();
				} else {
					if (m_Listner != null)
						m_Listner.onHttpPageResponse(HTTPMODE_FAIELD, m_strURL, -1, "Page/URL Not Found!!", "",m_strReqPageType);
					Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_PAGE_THREAD_DONE, HTTPMODE_FAIELD, 0);
					m_handlerProc.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				if (m_Listner != null)
					m_Listner.onHttpPageResponse(HTTPMODE_FAIELD, m_strURL, -1, "Exception!!", "", m_strReqPageType);
				Message msg = m_handlerProc.obtainMessage(HE_HTTPCLIENT_PAGE_THREAD_DONE, HTTPMODE_FAIELD, 0);
				m_handlerProc.sendMessage(msg);
			}
		}
	}

	// 새 스레드에서 요청을 실행하고 끝날 때까지 기다린다.
	public class CHttpReUsePostPageThread implements Runnable {
		private ISMHttpClientListner m_Listner;
		private String m_strURL;
		private String m_strPostValue;
		private String m_strResponse;
		private HashMap<String, String> m_MapHeader;
		private String    m_strReqPageType;
		public CHttpReUsePostPageThread(String strURL, String strPostValue,String strReqPageType, ISMHttpClientListner newListner) {
			m_Listner = newListner;
			m_strURL = strURL;
			m_strReqPageType = strReqPageType;
			m_MapHeader = new HashMap<String, String>();
			m_strResponse = "";
			parsingPostValue(strPostValue);
		}

		/**
		 * Uses the same header and body format as the queued page task, without logging.
		 */
		void parsingPostValue(String sPostValue) {
			ArrayList<String> sArrPost = null;
			ArrayList<String> sArrHeader = null;
			ArrayList<String> sArrHItem = null;
			sArrPost = MVUtil.split(sPostValue, "`");
			if (sArrPost != null) {
				if (sArrPost.size() > 1) {
					sArrHeader = MVUtil.split(sArrPost.get(0), "@@");
					for (int i = 0; i < sArrHeader.size(); i++) {
						sArrHItem = MVUtil.split(sArrHeader.get(i), "=");
						if (sArrHItem.size() >= 2) {
							m_MapHeader.put(sArrHItem.get(0), sArrHItem.get(1));
						}
					}
					m_strPostValue = sArrPost.get(1);
				} else {
					m_strPostValue = sPostValue;
				}
			} else {
				m_strPostValue = sPostValue;
			}
		}

		/**
		 * Waits in the calling thread until run returns. An interrupt during the wait is only
		 * printed, and the request thread goes on and still calls the listener.
		 */
		void doRun() {
			try {
				Thread thdObj = new Thread(this);
				thdObj.start();
				thdObj.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		public void run() {
			// Goes through the shared m_httpClient rather than a fresh connection, so cookies set
			// by earlier replies are sent again.
			HttpPost hPost = new HttpPost(m_strURL);
			try {
				Map.Entry<String, String> currentEntry;
				Set<Entry<String, String>> entrySet = m_MapHeader.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				while (iterator.hasNext()) {
					currentEntry = iterator.next();
					hPost.addHeader(currentEntry.getKey(), currentEntry.getValue());
				}
				hPost.setEntity(new StringEntity(m_strPostValue));
				HttpResponse response = m_httpClient.execute(hPost);
				HttpEntity entity = response.getEntity();
				// A reply without an entity is reported as a failure with length 0, unlike the -1
				// used on exceptions.
				if (entity != null) {
					// Decodes the whole body as EUC-KR in one step, so line breaks are kept,
					// unlike in the queued page call.
					m_strResponse = EntityUtils.toString(entity, "euc-kr");
					m_Listner.onHttpPageResponse(HTTPMODE_SUCCESS, m_strURL, m_strResponse.length(), "", m_strResponse,m_strReqPageType);
				} else {
					m_Listner.onHttpPageResponse(HTTPMODE_FAIELD, m_strURL, 0, "", "", m_strReqPageType);
				}
			} catch (Exception e) {
				e.printStackTrace();

				if (m_Listner != null)
					m_Listner.onHttpPageResponse(HTTPMODE_FAIELD, m_strURL, -1, "Page/URL Not Found!!", "", m_strReqPageType);
			}
		}
	}

	// <--------------------------------- 웹페이지 호출 -->

	public static final int HTTPMODE_SUCCESS = 0;
	/**
	 * The HTTPMODE values go to listeners as nState and into done messages as arg1.
	 */
	public static final int HTTPMODE_FAIELD = 1;
	public static final int HTTPMODE_DOWNLOADING = 2;
	public static final int HTTPMODE_CANCEL = 3;
	
	public static final int HTTP_PAGE_POST = 0;
	public static final int HTTP_PAGE_GET = 1;

	/**
	 * Message codes for m_handlerProc: the START and DONE pair drives the download queue, and the
	 * PAGE pair drives the page queue.
	 */
	public static final int HE_HTTPCLIENT_THREAD_START = 0;
	public static final int HE_HTTPCLIENT_THREAD_DONE = 1;
	public static final int HE_HTTPCLIENT_THREAD_CANCEL = 2;
	public static final int HE_HTTPCLIENT_PAGE_THREAD_START = 3;
	public static final int HE_HTTPCLIENT_PAGE_THREAD_DONE = 4;

	private final Handler m_handlerProc = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// Starts the head without checking its stop flag; an empty queue marks downloads idle.
			case HE_HTTPCLIENT_THREAD_START: {
				Thread downloadThread = null;
				CHttpDownloadThread downloadObj = null;
				synchronized (LanvaTixHttpClient.class) {
					if (m_ArrDownloadList.size() > 0) {
						downloadThread = m_ArrDownloadList.get(0);
						downloadObj = m_ArrDownloadObjList.get(0);
					}
					if (downloadThread != null && downloadObj !=null) {
						m_bRunDownloading = true;
						downloadThread.start();
					} else {
						m_bRunDownloading = false;
					}
				}
				break;
			}
			// Removes the finished head, then starts the new head only if its stop flag is still
			// clear; a stopped head is removed in turn by another done message.
			case HE_HTTPCLIENT_THREAD_DONE:
				synchronized (LanvaTixHttpClient.class) {
					if (m_ArrDownloadList != null) {
						if (m_ArrDownloadList.size() > 0){
							m_ArrDownloadList.remove(0);	
							m_ArrDownloadObjList.remove(0);
						}
						Thread downloadThread = null;
						CHttpDownloadThread downloadObj = null;
						if (m_ArrDownloadList.size() > 0) {
							downloadThread = m_ArrDownloadList.get(0);
							downloadObj = m_ArrDownloadObjList.get(0);
						}
						if (downloadThread != null && downloadObj !=null) {
							if ( downloadObj.isCanDownload() ){
								m_bRunDownloading = true;
								downloadThread.start();	
							}else{
								m_bRunDownloading = false;
								m_handlerProc.sendMessage(m_handlerProc.obtainMessage(HE_HTTPCLIENT_THREAD_DONE, HTTPMODE_CANCEL, 0));
							}
						} else {
							m_bRunDownloading = false;
						}
					}
				}
				break;
			// An empty queue clears the page flag, so the next requestURLPage posts a new start.
			case HE_HTTPCLIENT_PAGE_THREAD_START: {
				Thread pageThread = null;
				CHttpPostPageThread pageObj = null;
				synchronized (LanvaTixHttpClient.class) {
					if (m_ArrPageList.size() > 0) {
						pageThread = m_ArrPageList.get(0);
						pageObj = m_ArrPageObjList.get(0);
						if (pageThread != null && pageObj !=null) {
							pageThread.start();
						}
					} else {
						m_bRunPageCall = false;
					}
				}
				break;
			}
			// Removes the finished head and starts the next. Page tasks have no stop flag, so the
			// entries run in queue order.
			case HE_HTTPCLIENT_PAGE_THREAD_DONE:
				synchronized (LanvaTixHttpClient.class) {
					if (m_ArrPageList != null) {
						if (m_ArrPageList.size() > 0){
							m_ArrPageList.remove(0);
							m_ArrPageObjList.remove(0);
						}
						Thread pageThread = null;
						if (m_ArrPageList.size() > 0) {
							pageThread = m_ArrPageList.get(0);
							pageThread.start();
						}else{
							m_bRunPageCall = false;
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Both callbacks run on the worker thread that made the request, not on the Handler's thread.
	 * The download buffer passed on success is the task's own stream.
	 */
	public interface ISMHttpClientListner {
		public abstract void onHttpdownloading( int nState,String strURL, int nRecvLength, String strMsg, ByteArrayOutputStream recvBuff, String strReqPageType);

		public abstract void onHttpPageResponse(int nState, String strURL, int nRecvLength, String strMsg, String strRespones, String strReqPageType);
	}

	/**
	 * In milliseconds; used only for the download connect and read timeouts.
	 */
	public static final int TIMEOUT_VALUE = 10000;
}
