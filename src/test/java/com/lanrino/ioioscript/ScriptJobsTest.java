package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import unnamed.WallpaperRenderer;

/** The event queue, the custom dialog and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest
{
	@Before public void events()
	{
		Events.clear();
	}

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
		act.FireEvent("a(\\\"x\\\")");
		act.OnEvent("b()");
		act.FireEvent("id", "c", "1,2");
		// the event thread takes the first; the others wait until it has run
		for( int i = 0; i < 200 && ChromeClient.s_eventQueue.size() > 2; i++ ) Thread.sleep(10);
		Thread.sleep(50);
		assertEquals(2, ChromeClient.s_eventQueue.size());
		assertEquals("a(\\\"x\\\")", Events.next());
		assertEquals("eval(\"a(\\\"x\\\")\")", shadowOf(ChromeClient.s_this.m_webView).getLastEvaluatedJavascript());
		assertEquals("b()", Events.next());
		assertEquals("c(1,2)", Events.next());
	}

	@Test public void customDialogIsShownResizedAndClosedByBackOrCancel() throws Exception
	{
		RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class).setup().get();
		final ArrayList<String> got = new ArrayList<String>();
		IEvent script = new IEvent()
		{
			@Override public void OnEvent(String js) { got.add(js); }
			@Override public void OnEvent(String id, String func, String params) { got.add(func + "(" + params + ")"); }
		};
		CustomDlgIF dlg = new CustomDlgIF(act, script, "Hi", "Modal", new ThemeIF());
		dlg.SetOnBack("OnBack");
		dlg.SetOnCancel("OnCancel");
		LinearLayout content = new LinearLayout(act);
		dlg.AddLayout(content);
		dlg.Show();
		assertTrue(dlg.IsVisible() && IOIOScript.s_blockTouch);
		TextView title = (TextView) dlg.m_dialog.findViewById(act.getResources().getIdentifier("title", "id", "android"));
		assertEquals(Utils.ToPixels(act, 20, "sp"), title.getTextSize(), 0.01);
		assertEquals(48, title.getLayoutParams().height);
		dlg.SetSize(0.75f, 0.25f, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IOIOScript.m_displayWidth * 3 / 4, dlg.m_dialog.getWindow().getDecorView().getWidth());
		dlg.RemoveLayout(content);
		assertNull(content.getParent());

		// API 33 and above: the dialog's back callback
		dlg.m_dialog.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
		assertFalse(dlg.IsVisible() || IOIOScript.s_blockTouch);
		assertEquals("[OnBack(), OnCancel(true)]", got.toString());
		// below it, the key listener; a disabled back key only fires OnBack
		dlg.Show();
		dlg.EnableBackKey(false);
		dlg.m_dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dlg.IsVisible());
		assertEquals("OnBack()", got.get(2));
		dlg.Cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[OnBack(), OnCancel(true), OnBack(), OnCancel(false)]", got.toString());
	}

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
		WallpaperRenderer eng = new WallpaperRenderer(svc) { @Override public SurfaceHolder getSurfaceHolder() { return surface; } };
		eng.onCreate(surface);
		assertSame(eng, DSWallpaperService.m_curWallEng);
		Bitmap red = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ImageViewIF.s_wallpaper = new ImageViewIF(svc, red);

		DSWallpaperService.Redraw();
		assertFalse(eng.handler.hasCallbacks(eng.redrawTask));
		eng.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, posted[0]);
		assertEquals(Color.RED, screen.getPixel(3, 1));
		DSWallpaperService.Redraw();
		assertTrue(eng.handler.hasCallbacks(eng.redrawTask));

		svc.OnLocalSockMsg("restart");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, posted[0]);
		svc.OnLocalSockMsg("kill");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(eng.handler.hasCallbacks(eng.drawTask));
	}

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
