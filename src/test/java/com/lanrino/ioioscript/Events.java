package com.lanrino.ioioscript;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The script events as the app's WebView runs them (the event thread hands them on one at a time):
 * Robolectric's WebView, keeping every script any WebView runs (robolectric.properties names it),
 * and the tests' reader of them.
 */
@Implements(WebView.class)
public class Events extends ShadowWebView
{
	static final List<String> s_run = Collections.synchronizedList(new ArrayList<String>());
	static int s_read;

	@Implementation @Override protected void evaluateJavascript(String script, ValueCallback<String> callback)
	{
		super.evaluateJavascript(script, callback);
		s_run.add(script);
	}

	/**
	 * Lets the events in hand run, then forgets all. First frees the event thread from an event whose
	 * run Robolectric dropped with an earlier test's main looper (the interrupt makes it log and go on).
	 */
	static void clear()
	{
		if( ChromeClient.s_eventThread != null )
		{
			ChromeClient.s_eventThread.interrupt();
			while( next() != null );
		}
		ChromeClient.s_eventQueue.clear();
		s_run.clear();
		s_read = 0;
	}

	/** Runs the main looper until the next event has run: its js, or null once nothing is queued or due for 100 ms. */
	static String next()
	{
		if( ChromeClient.s_eventThread == null ) new ChromeClient(RuntimeEnvironment.getApplication(), new WebView(RuntimeEnvironment.getApplication()));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for( int i = 0, quiet = 0; s_run.size() <= s_read && i < 500 && quiet < 10; i++ )
		{
			if( !main.isIdle() ) { quiet = 0; main.runOneTask(); continue; }
			quiet = ChromeClient.s_eventQueue.isEmpty() ? quiet + 1 : 0;
			LockSupport.parkNanos(10000000);
		}
		if( s_run.size() <= s_read ) return null;
		String js = s_run.get(s_read++);
		return js.substring(6, js.length() - 2);
	}

	/** The app object that the started activity's script calls, as its WebView holds it. */
	static JavaScriptInterface app(IOIOScript act)
	{
		return (JavaScriptInterface) shadowOf(act.m_scriptEng.m_webView).getJavascriptInterface("app");
	}

	/** A w x h PNG file of one colour, as a script's image file. */
	static String png(int color, int w, int h) throws IOException
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("img", ".png");
		f.deleteOnExit();
		try( FileOutputStream out = new FileOutputStream(f) ) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
		return f.getPath();
	}

	/** A script's arguments, as it hands them to the app object. */
	static String args(Object... a)
	{
		return new JSONArray(Arrays.asList(a)).toString();
	}
}
