/*
 * Covers several script objects reached through the app object: overlay windows, error strings
 * from failed calls, phone-state events, the back-callback helper, and downloads with progress and
 * errors. Each test builds a fresh IOIOScript after clearing recorded events, with back-invoked
 * callbacks enabled. The download test serves a 50000-byte body from a loopback HTTP server on a
 * free port and polls the download's state, idling the main looper between checks so posted work
 * runs.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ScriptIFTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	IOIOScript act;

	@Before public void setUp()
	{
		// The manifest's android:enableOnBackInvokedCallback, which Robolectric doesn't read
		RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
		Events.clear();
		act = Robolectric.buildActivity(IOIOScript.class).setup().get();
	}

	static String next()
	{
		return Events.next();
	}

	@Test public void overlayLayoutIsAddedMovedAndRemoved()
	{
		JavaScriptInterface app = Events.app(act);
		// Without overlay permission, creating the overlay opens the permission settings screen.
		app.Create("ov", "OverlayIF", Events.args(""));
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(act).getNextStartedActivity().getAction());
		// Plain Android views can be created by class name and their own methods called, with ids
		// standing in for view arguments, as addView with txt shows.
		app.Create("lay", "android.widget.FrameLayout", "[]");
		app.Create("txt", "android.widget.TextView", "[]");
		app.Call("txt", "setText", Events.args("Hi"));
		app.Call("lay", "addView", Events.args("txt"));
		FrameLayout lay = (FrameLayout) app.m_objects.get("lay");
		// Position 0.5, 0.25 with no unit is a fraction of the display: x is half the display
		// width and y a quarter of its height.
		app.Call("ov", "AddLayout", Events.args("lay", 0.5, 0.25, ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lay.isAttachedToWindow());
		assertEquals("Hi", ((TextView) lay.getChildAt(0)).getText().toString());
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) lay.getLayoutParams();
		assertEquals(IOIOScript.m_displayWidth / 2 + "," + IOIOScript.m_displayHeight / 4, p.x + "," + p.y);

		// With px the values are taken as pixels and written into the same layout params object
		// already fetched.
		app.Call("ov", "SetPosition", Events.args("lay", 10, 20, "px"));
		assertEquals("10,20", p.x + "," + p.y);

		app.Call("ov", "RemoveLayout", Events.args("lay"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lay.isAttachedToWindow());
	}

	@Test public void failedScriptCallsComeBackAsErrors()
	{
		JavaScriptInterface app = Events.app(act);
		// Failures come back as a string starting with "Error: " followed by the exception, rather
		// than being thrown: an unknown class, a missing file, and arguments that match no Unzip
		// signature.
		assertTrue(app.Create("x", "NoSuchIF", "").startsWith("Error: java.lang.ClassNotFoundException"));
		assertTrue(app.Call("Zip", "Unzip", Events.args("/none.zip", "/tmp", "")).startsWith("Error: java.io.FileNotFoundException"));
		assertTrue(app.Call("Zip", "Unzip", Events.args(1, true)).startsWith("Error: java.lang.NoSuchMethodException"));
	}

	@Test public void phoneStateChangesAreReportedUntilStopped()
	{
		JavaScriptInterface app = Events.app(act);
		app.Create("ps", "PhoneStateIF", Events.args("CallState,ServiceState", "ps"));
		app.Call("ps", "SetOnChange", Events.args("OnPhone"));
		app.Call("ps", "Start", null);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
		// Clearing after Start means next() sees only the state changes below.
		Events.clear();
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		// CALL_STATE_RINGING arrives as 1 together with the caller's number, and
		// STATE_OUT_OF_SERVICE also arrives as 1.
		assertEquals("OnPhone(\\\"callstate\\\",1,\\\"555\\\")", next());
		ServiceState ss = new ServiceState();
		ss.setState(ServiceState.STATE_OUT_OF_SERVICE);
		tm.setServiceState(ss);
		assertEquals("OnPhone(\\\"servicestate\\\",1)", next());

		// After Stop, further changes raise no event.
		app.Call("ps", "Stop", "");
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(next());
	}

	@Test public void backCallbackIsRegisteredAndUnregistered()
	{
		boolean[] ran = { false };
		// Register returns the callback it installed, which must be handed back to Unregister.
		Object cb = BackKeyCompat.Register(act, () -> ran[0] = true);
		OnBackInvokedCallback top = act.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
		assertSame(cb, top);
		top.onBackInvoked();
		assertTrue(ran[0]);
		BackKeyCompat.Unregister(act, cb);
		// After Unregister, the dispatcher's top callback is no longer this one.
		assertNotSame(cb, act.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback());
	}

	/**
	 * Waits at most 1000 rounds of 10 ms, about 10 seconds, until state reaches 2 or more (a
	 * failed download ends at 3), idling the main looper each round.
	 */
	static void await(DownLoadIF dl) throws Exception
	{
		for( int i = 0; i < 1000 && dl.state < 2; i++ ) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
	}

	@Test public void downloadsToFileWithProgressThenReportsAMissingFile() throws Exception
	{
		byte[] body = new byte[50000];
		// Port 0 picks a free port, so the base URL is built from the address the server reports.
		HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		srv.createContext("/files/a.bin", ex -> { ex.sendResponseHeaders(200, body.length); ex.getResponseBody().write(body); ex.close(); });
		srv.start();
		try
		{
			String base = "http://" + srv.getAddress().getAddress().getHostAddress() + ":" + srv.getAddress().getPort();
			JavaScriptInterface app = Events.app(act);
			app.Create("dl", "DownLoadIF", Events.args(""));
			DownLoadIF dl = (DownLoadIF) app.m_objects.get("dl");
			app.Call("dl", "SetOnDownload", Events.args("OnDl"));
			app.Call("dl", "SetOnComplete", Events.args("OnDone"));
			app.Call("dl", "SetOnError", Events.args("OnErr"));
			File dir = tmp.newFolder("dl");

			// An empty file name saves under the URL's last path segment, a.bin.
			app.Call("dl", "Download", Events.args(base + "/files/a.bin", dir.getPath(), "", ""));
			// The progress dialog stays up during the download and is closed at the end with
			// progress 100.
			assertTrue(dl.PD.isShowing());
			await(dl);
			File file = new File(dir, "a.bin");
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			assertEquals("true", app.Call("dl", "IsComplete", ""));
			// GetProgress reports a fraction, 1.0 when done.
			assertEquals("1.0", app.Call("dl", "GetProgress", ""));
			assertEquals(100, dl.PD.getProgress());
			assertFalse(dl.PD.isShowing());
			assertEquals("OnDl(\\\"" + file.getPath() + "\\\")", next());
			assertEquals("OnDone()", next());

			// A 404 path ends in state 3 with IsComplete false, and OnErr receives an IOException
			// naming the status.
			app.Call("dl", "Download", Events.args(base + "/files/none.bin", dir.getPath(), "b.bin", ""));
			await(dl);
			assertEquals(3, dl.state);
			assertFalse(dl.IsComplete());
			assertTrue(next().startsWith("OnErr(\\\"java.io.IOException: HTTP 404"));
		}
		finally
		{
			// Stopping the server in finally frees the port even when an assert fails.
			srv.stop(0);
		}
	}

	@Test public void noCancelProgressDialogStaysOpenOnBack()
	{
		// With NoCancel, the progress dialog stays showing after back is pressed.
		DownLoadIF dl = new DownLoadIF(act, act, "NoCancel");
		dl.PD.show();
		dl.PD.onBackPressed();
		assertTrue(dl.PD.isShowing());
	}
}
