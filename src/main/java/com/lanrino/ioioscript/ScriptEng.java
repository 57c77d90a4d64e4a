package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs an app's script in a WebView whose WebChromeClient is ChromeClient, with JavaScriptInterface as its "app". */
public class ScriptEng
{
	public final Context m_ctx;
	public final String m_options;
	public final WebView m_webView;
	public final ChromeClient m_chromeClient;
	/** The app object the script calls. */
	public final JavaScriptInterface m_app;

	public ScriptEng(Context ctx, String options)
	{
		m_ctx = ctx;
		m_options = options;
		m_webView = new WebView(ctx);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_chromeClient = new ChromeClient(ctx, m_webView);
		m_webView.setWebChromeClient(m_chromeClient);
		m_app = new JavaScriptInterface(this);
		m_webView.addJavascriptInterface(m_app, "app");
	}

	/** Load the script at path (read from the app's assets for a path under /assets/). */
	public void Start(String path)
	{
		String js;
		String base;
		if( path.startsWith("/assets/") )
		{
			js = Utils.ExtractAsssetToString(m_ctx.getAssets(), path.substring(8));
			base = "file:///android_asset/" + path.substring(8, path.lastIndexOf('/') + 1);
		}
		else
		{
			File file = new File(Utils.MapPaths(path, IOIOScript.s_baseDir));
			try { js = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8); }
			catch( IOException e ) { js = null; }
			base = "file://" + file.getParent() + "/";
		}
		if( js == null )
		{
			Log.e("Nxt", "Script not found: " + path);
			return;
		}
		m_webView.loadDataWithBaseURL(base, "<html><body><script>\n" + js + "\n</script></body></html>", "text/html", "utf-8", null);
	}
}
