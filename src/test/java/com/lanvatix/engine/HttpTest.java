/*
 * Runs LanvaTixHttpClient against an in-process HttpServer on an ephemeral port of 127.0.0.1. The
 * listener records each callback as a short string in a synchronized list because callbacks may
 * arrive on other threads. waitFor polls that list while idling the main looper, so callbacks
 * posted there are delivered. setUp releases and recreates the client instance, so queued work
 * from an earlier test does not carry over.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvatix.engine.net.session.LanvaTixHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** LanvaTixHttpClient against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
	HttpServer server;
	String base;
	LanvaTixHttpClient client;
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	final LanvaTixHttpClient.ISMHttpClientListner listener = new LanvaTixHttpClient.ISMHttpClientListner() {
		public void onHttpdownloading(int nState, String strURL, int nRecvLength, String strMsg, ByteArrayOutputStream recvBuff, String type)
		{
			// Keeps only the URL part after the last '/', followed by the body if there is one and
			// otherwise the message.
			heard.add(nState + " " + strURL.substring(strURL.lastIndexOf('/') + 1) + " " + (recvBuff == null ? strMsg : recvBuff.toString()));
		}
		public void onHttpPageResponse(int nState, String strURL, int nRecvLength, String strMsg, String response, String type)
		{
			heard.add(nState + " " + type + " " + response);
		}
	};

	private static void reply(HttpExchange ex, int code, byte[] body) throws java.io.IOException
	{
		// A length of -1 tells HttpServer there is no body, which is needed for empty replies.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	@Before
	public void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", ex -> {
			// substring(7) drops "/files/" and leaves the file name. missing.txt gives a 404,
			// empty.txt a 200 with no body, and slow.txt is delayed by 300 ms. Every other name
			// echoes its name and query.
			String name = ex.getRequestURI().getPath().substring(7);
			if (name.equals("missing.txt"))
				reply(ex, 404, new byte[0]);
			else if (name.equals("empty.txt"))
				reply(ex, 200, new byte[0]);
			else
			{
				if (name.equals("slow.txt"))
					try { Thread.sleep(300); } catch (InterruptedException e) { }
				String query = ex.getRequestURI().getQuery();
				reply(ex, 200, ("data of " + name + (query == null ? "" : "?" + query)).getBytes());
			}
		});
		// Echoes the X-A and X-B headers, the body and the Cookie header, sets cookie s=1, and
		// encodes the reply in EUC-KR, so the client must decode that charset to match the
		// expected text.
		server.createContext("/page", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			ex.getResponseHeaders().add("Set-Cookie", "s=1; Path=/");
			reply(ex, 200, ("응답 " + ex.getRequestHeaders().getFirst("X-A") + " " + ex.getRequestHeaders().getFirst("X-B")
				+ " " + body + " " + cookie).getBytes("EUC-KR"));
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		LanvaTixHttpClient.releaseInstance();
		client = LanvaTixHttpClient.getInstance();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void waitFor(int count) throws InterruptedException
	{
		// Waits up to 200 × 20 ms for count callbacks, then idles once more to flush anything just
		// posted.
		for (int i = 0; i < 200 && heard.size() < count; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsOneAtATimeInQueueOrder() throws Exception
	{
		client.requestURLDown(base + "/files/a.txt", "t", listener, false);
		client.requestURLDown(base + "/files/b.txt", "t", listener, false);
		// The true flag puts c ahead of the queued b (the expected order is a, c, b). A 404 is
		// reported as state 1 "Exception!!" and an empty body as state 1 "File Not Found!!".
		client.requestURLDown(base + "/files/c.txt", "t", listener, true);
		client.requestURLDown(base + "/files/missing.txt", "t", listener, false);
		client.requestURLDown(base + "/files/empty.txt", "t", listener, false);
		client.requestURLDown(base + "/files/a b.txt?x=1", "t", listener, false);
		waitFor(6);
		assertEquals("[0 a.txt data of a.txt, 0 c.txt data of c.txt, 0 b.txt data of b.txt, 1 missing.txt Exception!!, 1 empty.txt File Not Found!!, "
			+ "0 a b.txt?x=1 data of a b.txt?x=1]", heard.toString());
		assertFalse(client.isDownloadWork());
	}

	@Test
	public void stoppedDownloadDoesNotStart() throws Exception
	{
		client.requestURLDown(base + "/files/a.txt", "t", listener, false);
		client.requestURLDown(base + "/files/b.txt", "t", listener, false);
		// Stopping a queued URL removes it before it starts, and the extra 200 ms wait shows that
		// b never arrives.
		client.downloadstop(base + "/files/b.txt");
		waitFor(1);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0 a.txt data of a.txt]", heard.toString());
		assertFalse(client.isDownloadWork());
		// the stopped entry leaves the queue, so a later request runs
		client.requestURLDown(base + "/files/c.txt", "t", listener, false);
		waitFor(2);
		assertEquals("0 c.txt data of c.txt", heard.get(1));

		// clearing while a download runs keeps a request made before it ends
		client.requestURLDown(base + "/files/slow.txt", "t", listener, false);
		shadowOf(Looper.getMainLooper()).idle();
		// slow.txt is in flight when the data is cleared, yet d.txt, requested afterwards, still
		// arrives as the fourth callback.
		client.clearData();
		client.requestURLDown(base + "/files/d.txt", "t", listener, false);
		waitFor(4);
		assertEquals("0 d.txt data of d.txt", heard.get(3));
	}

	@Test
	public void pagePostsCarryHeadersAndReuseTheSession() throws Exception
	{
		// The argument holds headers as name=value pairs joined by "@@", then "`", then the body.
		// Without "`" the whole string is the body, and plain requests send no cookie.
		client.requestURLPage(base + "/page", LanvaTixHttpClient.HTTP_PAGE_POST, "X-A=1@@X-B=2`q=1", "p1", listener);
		client.requestURLPage(base + "/page", LanvaTixHttpClient.HTTP_PAGE_POST, "plain", "p2", listener);
		waitFor(2);
		assertEquals("[0 p1 응답 1 2 q=1 null, 0 p2 응답 null null plain null]", heard.toString());

		heard.clear();
		// The ReuseSession calls complete before returning, since they are asserted without
		// waitFor. The second call sends the s=1 cookie set by the first response.
		client.requestURLPageReuseSession(base + "/page", LanvaTixHttpClient.HTTP_PAGE_POST, "X-A=3`r", "s1", listener);
		client.requestURLPageReuseSession(base + "/page", LanvaTixHttpClient.HTTP_PAGE_POST, "s", "s2", listener);
		assertEquals("[0 s1 응답 3 null r null, 0 s2 응답 null null s s=1]", heard.toString());
	}
}
