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
		// What the manifest's android:enableOnBackInvokedCallback sets; the build's aapt lacks it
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
		OverlayIF ov = new OverlayIF(act, "");
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(act).getNextStartedActivity().getAction());
		FrameLayout lay = new FrameLayout(act);
		ov.AddLayout(lay, 0.5f, 0.25f, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lay.isAttachedToWindow());
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) lay.getLayoutParams();
		assertEquals(IOIOScript.m_displayWidth / 2 + "," + IOIOScript.m_displayHeight / 4, p.x + "," + p.y);

		ov.SetPosition(lay, 10, 20, "px");
		assertEquals("10,20", p.x + "," + p.y);

		ov.RemoveLayout(lay);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lay.isAttachedToWindow());
	}

	@Test public void phoneStateChangesAreReportedUntilStopped()
	{
		PhoneStateIF ps = new PhoneStateIF(act, act, "CallState,ServiceState", "ps");
		ps.SetId("ps");
		ps.SetOnChange("OnPhone");
		ps.Start();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
		Events.clear();
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		assertEquals("OnPhone(\\\"callstate\\\",1,\\\"555\\\")", next());
		ServiceState ss = new ServiceState();
		ss.setState(ServiceState.STATE_OUT_OF_SERVICE);
		tm.setServiceState(ss);
		assertEquals("OnPhone(\\\"servicestate\\\",1)", next());

		ps.Stop();
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(next());
	}

	@Test public void backCallbackIsRegisteredAndUnregistered()
	{
		boolean[] ran = { false };
		Object cb = BackKeyCompat.Register(act, () -> ran[0] = true);
		OnBackInvokedCallback top = act.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
		assertSame(cb, top);
		top.onBackInvoked();
		assertTrue(ran[0]);
		BackKeyCompat.Unregister(act, cb);
		assertNotSame(cb, act.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback());
	}

	static void await(DownLoadIF dl) throws Exception
	{
		for( int i = 0; i < 1000 && dl.state < 2; i++ ) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
	}

	@Test public void downloadsToFileWithProgressThenReportsAMissingFile() throws Exception
	{
		byte[] body = new byte[50000];
		HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		srv.createContext("/files/a.bin", ex -> { ex.sendResponseHeaders(200, body.length); ex.getResponseBody().write(body); ex.close(); });
		srv.start();
		try
		{
			String base = "http://" + srv.getAddress().getAddress().getHostAddress() + ":" + srv.getAddress().getPort();
			DownLoadIF dl = new DownLoadIF(act, act, "");
			dl.SetOnDownload("OnDl");
			dl.SetOnComplete("OnDone");
			dl.SetOnError("OnErr");
			File dir = tmp.newFolder("dl");

			dl.Download(base + "/files/a.bin", dir.getPath(), "", "");
			assertTrue(dl.PD.isShowing());
			await(dl);
			File file = new File(dir, "a.bin");
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			assertTrue(dl.IsComplete());
			assertEquals(1f, dl.GetProgress(), 0);
			assertEquals(100, dl.PD.getProgress());
			assertFalse(dl.PD.isShowing());
			assertEquals("OnDl(\\\"" + file.getPath() + "\\\")", next());
			assertEquals("OnDone()", next());

			dl.Download(base + "/files/none.bin", dir.getPath(), "b.bin", "");
			await(dl);
			assertEquals(3, dl.state);
			assertFalse(dl.IsComplete());
			assertTrue(next().startsWith("OnErr(\\\"java.io.IOException: HTTP 404"));
		}
		finally
		{
			srv.stop(0);
		}
	}

	@Test public void noCancelProgressDialogStaysOpenOnBack()
	{
		DownLoadIF dl = new DownLoadIF(act, act, "NoCancel");
		dl.PD.show();
		dl.PD.onBackPressed();
		assertTrue(dl.PD.isShowing());
	}
}
