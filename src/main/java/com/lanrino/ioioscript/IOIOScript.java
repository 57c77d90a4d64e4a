package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The launcher activity: runs the app script named by the EXTRA_APP_FILE extra (by default
 * /assets/user/app.js) through ScriptEng, and is the IEvent of the script's objects.
 */
public class IOIOScript extends Activity implements IEvent
{
	/** The folder of the running app; relative script paths resolve against it. */
	public static String s_baseDir = "";
	public static String m_appName = "";
	public static int m_displayWidth;
	public static int m_displayHeight;
	/** Set while a modal dialog takes the app's touches. */
	public static boolean s_blockTouch = false;

	public String m_appFile;
	public String m_appOptions;
	/** True when this is a NewActivity, opened for an app named in its extras. */
	public boolean m_newActivity;
	public ScriptEng m_scriptEng;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GetScreenDimensions(this);

		m_appFile = getIntent().getStringExtra(NewActivity.EXTRA_APP_FILE);
		if( m_appFile == null ) m_appFile = "/assets/user/app.js";
		m_appOptions = getIntent().getStringExtra(NewActivity.EXTRA_APP_OPTIONS);
		if( m_appOptions == null ) m_appOptions = "";
		m_newActivity = this instanceof NewActivity;
		m_appName = new File(m_appFile).getName().replaceFirst("\\.js$", "");
		if( !m_appFile.startsWith("/assets/") ) s_baseDir = Utils.MapPaths(new File(m_appFile).getParent(), "");

		m_scriptEng = new ScriptEng(this, m_appOptions);
		setContentView(m_scriptEng.m_webView);
		m_scriptEng.Start(m_appFile);
	}

	/** Fill m_displayWidth and m_displayHeight from the display. */
	public static void GetScreenDimensions(Context ctx)
	{
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		m_displayWidth = dm.widthPixels;
		m_displayHeight = dm.heightPixels;
	}

	/** Sets view's text size, size in mode's unit ("px", "dip", "sp", ...), on the main thread. */
	public void Post_SetTextSize(final TextView view, final float size, final String mode)
	{
		runOnUiThread(() -> view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.ToPixels(this, size, mode)));
	}

	/** Removes child from parent on the main thread; with wait, returns once it is removed. */
	public static void Post_RemoveFromView(final ViewGroup parent, final View child, boolean wait)
	{
		if( Looper.myLooper() == Looper.getMainLooper() ) { parent.removeView(child); return; }
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(() -> { parent.removeView(child); done.countDown(); });
		if( wait ) try { done.await(); } catch( InterruptedException e ) { }
	}

	/** Queue js, a whole script call, as an event for the app's script. */
	public void FireEvent(String js)
	{
		ChromeClient.s_eventQueue.add(new EventInf(js));
	}

	/** Queue the call func(params) for the app's script; id names the object that fired it. */
	public void FireEvent(String id, String func, String params)
	{
		FireEvent(func + "(" + params + ")");
	}

	@Override public void OnEvent(String js) { FireEvent(js); }
	@Override public void OnEvent(String id, String func, String params) { FireEvent(id, func, params); }
}
