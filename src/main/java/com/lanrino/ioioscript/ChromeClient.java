package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.concurrent.LinkedBlockingQueue;

import unnamed.TaskRunner;

/** The WebChromeClient of the app's script WebView, and the home of the script's shared state. */
public class ChromeClient extends WebChromeClient
{
	public static final String TAG = "Nxt";

	/** The current instance. */
	public static ChromeClient s_this;
	/** The application context. */
	public static Context s_ctx;
	/** True when running as a built user APK rather than the main app. */
	public static boolean s_isUserAPK = false;
	/** The current dialog theme. */
	public static ThemeIF s_theme = new ThemeIF();
	/** Script events, run one at a time in this order. */
	public static final LinkedBlockingQueue<EventInf> s_eventQueue = new LinkedBlockingQueue<EventInf>();
	/** The thread that hands s_eventQueue's events to the script; one for the process, so they stay in order. */
	static Thread s_eventThread;

	public final Context m_ctx;
	/** The script activity, or null when the script runs in a service. */
	public final IOIOScript m_if;
	public final WebView m_webView;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public String m_appName;
	/** The script's network-change callback, and a flag that skips the next network event. */
	public String networkCallback;
	public boolean ignoreNetworkEvent = false;

	public ChromeClient(Context ctx, WebView webView)
	{
		s_this = this;
		s_ctx = ctx.getApplicationContext();
		m_ctx = ctx;
		m_if = ctx instanceof IOIOScript ? (IOIOScript) ctx : null;
		m_webView = webView;
		m_appName = Utils.GetAppLabel(ctx);
		if( s_eventThread == null )
		{
			s_eventThread = new Thread(new TaskRunner(this, 5));
			s_eventThread.setDaemon(true);
			s_eventThread.start();
		}
	}
}
