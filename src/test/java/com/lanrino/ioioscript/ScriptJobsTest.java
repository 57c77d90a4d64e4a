/*
 * Runs three app pieces under Robolectric: the event queue that passes script calls to the
 * activity's WebView, the CustomDlgIF dialog driven through the script bridge, and the live
 * wallpaper engine that DSWallpaperService owns. Several statics are shared between these pieces:
 * the touch block, the wallpaper image, the current engine and the service instance. They are
 * cleared after each test, and Events is emptied before each one. Work posted to the main looper
 * only runs when a test idles that looper, so each test idles it before checking anything drawn,
 * resized or redrawn.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import shadows.ShadowLocalServerSocket;
import shadows.ShadowLocalSocket;
import unnamed.WallpaperRenderer;

/** The event queue, the custom dialog and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest
{
	@Before public void events()
	{
		// Empties the shared event record, so Events.next returns only the events this test fires,
		// in the order they were fired.
		Events.clear();
	}

	/**
	 * Each of these statics is set by showing a dialog or creating a wallpaper engine, and is put
	 * back to unset so the next test does not start with touches blocked or an old engine
	 * registered.
	 */
	@After public void reset()
	{
		IOIOScript.s_blockTouch = false;
		ImageViewIF.s_wallpaper = null;
		DSWallpaperService.m_curWallEng = null;
		DSWallpaperService.s_this = null;
	}

	@Test public void firedEventsReachTheWebViewOneAtATimeInOrder() throws Exception
	{
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class).setup().get();
		// A single-string event reaches the WebView wrapped in eval("..."), as the check on the
		// last evaluated script shows, and its escaped quotes are kept as given.
		act.FireEvent("a(\\\"x\\\")");
		act.OnEvent("b()");
		// The three-argument form is recorded as func(params), so "c" with "1,2" becomes "c(1,2)"
		// and the id does not appear.
		act.FireEvent("id", "c", "1,2");
		// the event thread takes the first; the others wait until it has run
		for( int i = 0; i < 200 && ChromeClient.s_eventQueue.size() > 2; i++ ) Thread.sleep(10);
		// The loop above waits up to 2 s for the event thread to take the first event. This extra
		// pause gives the thread time to take another one, which the next check shows it has not
		// done.
		Thread.sleep(50);
		// Two events are still queued, so the second and third are held back while the first is
		// outstanding: delivery is one at a time.
		assertEquals(2, ChromeClient.s_eventQueue.size());
		assertEquals("a(\\\"x\\\")", Events.next());
		assertEquals("eval(\"a(\\\"x\\\")\")", shadowOf(ChromeClient.s_this.m_webView).getLastEvaluatedJavascript());
		assertEquals("b()", Events.next());
		assertEquals("c(1,2)", Events.next());
	}

	@Test public void customDialogIsShownResizedAndClosedByBackOrCancel() throws Exception
	{
		// The manifest's android:enableOnBackInvokedCallback, which Robolectric doesn't read
		RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class).setup().get();
		ChromeClient.s_theme = new ThemeIF();
		JavaScriptInterface app = Events.app(act);
		app.Create("dlg", "CustomDlgIF", Events.args("Hi", "Modal"));
		CustomDlgIF dlg = (CustomDlgIF) app.m_objects.get("dlg");
		app.Call("dlg", "SetOnBack", Events.args("OnBack"));
		app.Call("dlg", "SetOnCancel", Events.args("OnCancel"));
		app.Create("lay", "android.widget.LinearLayout", "[]");
		app.Create("txt", "android.widget.TextView", "[]");
		app.Call("lay", "addView", Events.args("txt"));
		LinearLayout content = (LinearLayout) app.m_objects.get("lay");
		app.Call("dlg", "AddLayout", Events.args("lay"));
		app.Call("dlg", "Show", "");
		// Show both makes the dialog visible and sets s_blockTouch, which stays set for as long as
		// the dialog is up.
		assertTrue(dlg.IsVisible() && IOIOScript.s_blockTouch);
		TextView title = (TextView) dlg.m_dialog.findViewById(act.getResources().getIdentifier("title", "id", "android"));
		// The title is sized at 20 sp, converted to pixels by Utils.ToPixels, and its height is
		// fixed at 48 px.
		assertEquals(Utils.ToPixels(act, 20, "sp"), title.getTextSize(), 0.01);
		assertEquals(48, title.getLayoutParams().height);
		// SetSize takes fractions of the display, and the new size only reaches the window once
		// the main looper has run.
		dlg.SetSize(0.75f, 0.25f, "");
		shadowOf(Looper.getMainLooper()).idle();
		// Three quarters of m_displayWidth, multiplied before the integer division, so a width of
		// 1080 gives 810.
		assertEquals(IOIOScript.m_displayWidth * 3 / 4, dlg.m_dialog.getWindow().getDecorView().getWidth());
		// The "System" option makes the dialog's window an application overlay, which can be drawn
		// over other apps.
		CustomDlgIF sys = new CustomDlgIF(act, null, "Hi", "System", new ThemeIF());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, sys.m_dialog.getWindow().getAttributes().type);
		// RemoveLayout detaches the added layout from the dialog, so the layout no longer has a
		// parent.
		dlg.RemoveLayout(content);
		assertNull(content.getParent());

		// API 33 and above: the dialog's back callback
		dlg.m_dialog.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
		// The back callback hides the dialog, clears the touch block and reports OnBack, then
		// OnCancel(true).
		assertFalse(dlg.IsVisible() || IOIOScript.s_blockTouch);
		assertEquals("OnBack()", Events.next());
		assertEquals("OnCancel(true)", Events.next());
		// A Show, Hide, Show cycle must leave touches blocked again.
		dlg.Show();
		dlg.Hide();
		dlg.Show();
		assertTrue(IOIOScript.s_blockTouch);
		// below it, the key listener; a disabled back key only fires OnBack
		dlg.EnableBackKey(false);
		// With the back key disabled, a back key-up only reports OnBack and the dialog stays
		// visible.
		dlg.m_dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dlg.IsVisible());
		assertEquals("OnBack()", Events.next());
		dlg.Cancel();
		// A Cancel made from code reports false, whereas the cancel caused by the back gesture
		// reported true.
		assertEquals("OnCancel(false)", Events.next());
	}

	/**
	 * The shadowed local sockets connect the service's socket server to this test's client inside
	 * the same process.
	 */
	@Config(shadows = { ShadowLocalServerSocket.class, ShadowLocalSocket.class })
	@Test public void wallpaperIsDrawnRedrawnWhileVisibleKilledAndRestarted() throws Exception
	{
		DSWallpaperService svc = Robolectric.setupService(DSWallpaperService.class);
		assertTrue(svc.onCreateEngine() instanceof WallpaperRenderer);
		final Bitmap screen = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		final int[] posted = { 0 };
		// The engine's surface: a bitmap (Robolectric has no window surface for an engine)
		final SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ SurfaceHolder.class }, (p, m, a) ->
			m.getName().equals("lockCanvas") ? new Canvas(screen) : m.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 4, 2)
			: m.getName().equals("unlockCanvasAndPost") ? (Object) (posted[0]++) : null);
		// The engine draws through a proxy SurfaceHolder: lockCanvas returns a canvas on the 4x2
		// bitmap, and each unlockCanvasAndPost adds one to posted[0].
		WallpaperRenderer eng = new WallpaperRenderer(svc) { @Override public SurfaceHolder getSurfaceHolder() { return surface; } };
		// Creating the engine registers it as the service's current engine.
		eng.onCreate(surface);
		assertSame(eng, DSWallpaperService.m_curWallEng);
		JavaScriptInterface app = Events.app(Robolectric.buildActivity(IOIOScript.class).setup().get());
		// A 2x1 red PNG becomes the wallpaper image.
		app.Create("img", "ImageViewIF", Events.args(Events.png(Color.RED, 2, 1)));
		app.SetWallpaper("img");
		// No redraw is scheduled while the engine is not visible.
		assertFalse(eng.handler.hasCallbacks(eng.redrawTask));
		eng.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Becoming visible gives exactly one draw. The 2x1 image covers the whole 4x2 surface, so
		// the bottom-right pixel (3,1) is red.
		assertEquals(1, posted[0]);
		assertEquals(Color.RED, screen.getPixel(3, 1));
		DSWallpaperService.Redraw();
		// Redraw does not draw at once; it schedules redrawTask on the engine's handler.
		assertTrue(eng.handler.hasCallbacks(eng.redrawTask));

		// "restart" and "kill" reach the service through its socket server
		LocalSocket client = new LocalSocket();
		// The service's server thread may not be listening yet, so the connect is retried every 10
		// ms. The failure on try 200 is rethrown.
		for( int i = 0; !client.isConnected(); i++ )
			try { client.connect(new LocalSocketAddress("com.lanrino.ioioscript.LocalSockServ")); }
			catch( IOException e ) { if( i == 200 ) throw e; Thread.sleep(10); }
		// Commands are newline-terminated lines.
		client.getOutputStream().write("restart\n".getBytes());
		// the redraw due in a millisecond gives way to a draw due now
		for( int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++ ) Thread.sleep(10);
		// Once the server thread has posted work to the main looper, running that work gives the
		// second draw.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, posted[0]);
		client.getOutputStream().write("kill\n".getBytes());
		for( int i = 0; i < 200 && !ShadowProcess.wasKilled(Process.myPid()); i++ ) Thread.sleep(10);
		// "kill" ends the process, which ShadowProcess records for our pid, and leaves no draw
		// pending on the handler.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(eng.handler.hasCallbacks(eng.drawTask));
	}

	/**
	 * Calling SetPosition after Show must keep the width that SetSize gave: 0.9 of the display,
	 * truncated by the int cast.
	 */
	@Test public void customDialogKeepsItsWidthWhenMovedAfterShow() throws Exception
	{
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class).setup().get();
		CustomDlgIF dlg = new CustomDlgIF(act, null, "Hi", "", new ThemeIF());
		dlg.SetSize(0.9f, 0.5f, "");
		dlg.Show();
		dlg.SetPosition(0.1f, 0.2f, -1, -1, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals((int) (IOIOScript.m_displayWidth * 0.9f), dlg.m_dialog.getWindow().getDecorView().getWidth());
	}
}
