/*
 * Checks WebServIF over real HTTP and WebSocket connections on a port the system chooses, serving
 * a temporary "www" folder. The tests cover files, index pages, listings, a redirect, a servlet
 * the script answers, uploads, ranges and a granted document tree. script records every event,
 * answers servlet calls and greets each socket that opens. The server is built either by start or
 * through the script bridge, and it must be stored in web so that stop can close it after each
 * test.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServIFTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Events the server reports, filled from server threads and read with a timeout.
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	File root;
	WebServIF web;
	int port;

	/** The script: records each event and answers a servlet call with its own text. */
	final IEvent script = new IEvent()
	{
		@Override public void OnEvent(String js)
		{
			events.add(js);
			if( js.startsWith("OnApi(") ) web.SetResponse("got " + js);
			// The client id is the event text minus the 9-character prefix OnOpen( plus escaped
			// quote, and the 3-character suffix of escaped quote and bracket.
			if( js.startsWith("OnOpen(") ) web.SendText(js.substring(9, js.length() - 3), "Hello", 0);
		}
		@Override public void OnEvent(String id, String func, String params) { }
	};

	@Before public void files() throws Exception
	{
		// The server takes its context from this static, so it is set before any server is built.
		ChromeClient.s_ctx = RuntimeEnvironment.getApplication();
		root = tmp.newFolder("www");
		// Each entry is "path:content" and is written under root, with its folders created first.
		for( String f : new String[]{ "a.txt:abcdefghij", "site/index.html:<p>home", "docs/x.txt:x" } )
		{
			File file = new File(root, f.split(":")[0]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), f.split(":")[1].getBytes());
		}
	}

	private void start(String folder, String options) throws Exception
	{
		// Port 0 lets the system choose a free port. The real port is read from the first
		// connector after Start.
		web = new WebServIF(script, 0, options);
		web.SetFolder(folder);
		web.SetOnOpen("OnOpen");
		web.SetOnReceive("OnRecv");
		web.AddServlet("/api", "OnApi");
		web.AddRedirect("/old/.*", "/a.txt");
		web.SetUploadFolder(new File(root, "up").getPath());
		web.SetOnUpload("OnUp");
		web.Start();
		port = web.server.getConnectors()[0].getLocalPort();
	}

	@After public void stop() throws Exception { web.Stop(true); }

	private HttpURLConnection get(String path, String range) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Adds a Range header only when one is given.
		if( range != null ) c.setRequestProperty("Range", range);
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception
	{
		// The delimiter "\\A" makes the whole body a single token, and an empty body gives "".
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	@Test public void servesFilesIndexesListingsServletAndRedirect() throws Exception
	{
		JavaScriptInterface app = Events.app(Robolectric.buildActivity(IOIOScript.class).setup().get());
		// The "ListDir" option allows folder listings; without it a folder with no index is
		// refused.
		app.Create("web", "WebServIF", Events.args(0, "ListDir"));
		web = (WebServIF) app.m_objects.get("web");
		app.Call("web", "SetFolder", Events.args(root.getPath()));
		app.Call("web", "AddServlet", Events.args("/api", "OnApi"));
		app.Call("web", "AddRedirect", Events.args("/old/.*", "/a.txt"));
		app.Call("web", "Start", "");
		port = web.server.getConnectors()[0].getLocalPort();
		assertEquals("abcdefghij", body(get("/a.txt", null)));
		// Every response carries Access-Control-Allow-Origin "*".
		assertEquals("*", get("/a.txt", null).getHeaderField("Access-Control-Allow-Origin"));
		// A folder request serves that folder's index.html.
		assertEquals("<p>home", body(get("/site/", null)));
		assertTrue(body(get("/docs/", null)).contains("x.txt"));
		// Any path matching the regex "/old/.*" is redirected to /a.txt.
		assertEquals("abcdefghij", body(get("/old/any", null)));

		// The script answers its servlet's call while the request waits
		FutureTask<String> api = new FutureTask<String>(() -> body(get("/api?q=1", null)));
		new Thread(api).start();
		String js = null;
		for( int i = 0; js == null && i < 50; i++ ) js = Events.next();
		// The event carries the request's query in encoded form and the client's address.
		assertEquals("OnApi(atob2(\\\"eyJxIjoiMSJ9\\\"),\\\"127.0.0.1\\\")", js);
		app.Call("web", "SetResponse", Events.args("got it"));
		assertEquals("got it", api.get());
	}

	@Test public void nowelcomeHidesIndexAndUnlistedFolderIsRefused() throws Exception
	{
		start(root.getPath(), "NoWelcome");
		// NoWelcome stops index.html from being served, and without ListDir the folder is not
		// listed either, so both requests get 403.
		assertEquals(403, get("/site/", null).getResponseCode());
		assertEquals(403, get("/docs/", null).getResponseCode());
	}

	@Test public void uploadSavesTheFileAndFiresOnUpload() throws Exception
	{
		start(root.getPath(), "upload");
		HttpURLConnection c = get("/upload", null);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		OutputStream out = c.getOutputStream();
		// The "../" in the file name is dropped, so the file is saved inside the upload folder.
		out.write(("--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"../u.txt\"\r\n\r\nuploaded\r\n--XX--\r\n").getBytes());
		assertEquals(200, c.getResponseCode());
		File saved = new File(root, "up/u.txt");
		assertEquals("uploaded", new String(Files.readAllBytes(saved.toPath())));
		// OnUpload gets the saved file's full path.
		assertEquals("OnUp(\\\"" + saved.getPath() + "\\\")", events.poll(5, TimeUnit.SECONDS));
	}

	@Test public void webSocketClientIsGreetedAndHeard() throws Exception
	{
		start(root.getPath(), "");
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
		WebSocketClientFactory factory = new WebSocketClientFactory();
		factory.start();
		WebSocket.Connection conn = factory.newWebSocketClient().open(new URI("ws://127.0.0.1:" + port + "/"), new WebSocket.OnTextMessage()
		{
			@Override public void onMessage(String data) { got.add(data); }
			@Override public void onOpen(Connection connection) { }
			@Override public void onClose(int code, String message) { }
		}).get(5, TimeUnit.SECONDS);
		// The first "Hello" is the greeting script sends when the socket opens.
		assertEquals("Hello", got.poll(5, TimeUnit.SECONDS));
		// Case 21 sends "Hello" again to every client.
		new unnamed.TaskRunner(web, 21).run();	// greets all clients
		assertEquals("Hello", got.poll(5, TimeUnit.SECONDS));
		String open = events.poll(5, TimeUnit.SECONDS);
		String id = open.substring(9, open.length() - 3);
		// GetWebSockClients returns this client's id, since it is the only client.
		assertEquals(id, web.GetWebSockClients());
		conn.sendMessage("hi");
		// Text from the client is reported with the client's id.
		assertEquals("OnRecv(atob2(\\\"aGk=\\\"),\\\"" + id + "\\\")", events.poll(5, TimeUnit.SECONDS));
		factory.stop();
	}

	@Test public void grantedTreeIsServedWholeAndByRange() throws Exception
	{
		TreeProvider.grant(root);
		// The server is pointed at the granted tree's path, so its files are read through the
		// provider.
		start(TreeProvider.path(""), "");
		assertEquals("abcdefghij", body(get("/a.txt", null)));
		// "/site" without a trailing slash still serves the index.
		assertEquals("<p>home", body(get("/site", null)));
		HttpURLConnection part = get("/a.txt", "bytes=2-4");
		assertEquals(206, part.getResponseCode());
		assertEquals("bytes 2-4/10", part.getHeaderField("Content-Range"));
		// The range bytes=2-4 is inclusive: 3 bytes, "cde", out of a total of 10, with status 206.
		assertEquals("cde", body(part));
		HttpURLConnection bad = get("/a.txt", "bytes=7-3");
		assertEquals(416, bad.getResponseCode());
		assertEquals("bytes */10", bad.getHeaderField("Content-Range"));
	}
}
