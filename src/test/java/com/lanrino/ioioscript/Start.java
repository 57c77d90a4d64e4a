package com.lanrino.ioioscript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The program's start under Robolectric: launches IOIOScript with the app script named by -Dapp
 * (mvn test -Dtest=Start -Dapp=path/to/App.js) and prints what the app's WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test public void start()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IOIOScript.class);
		String app = System.getProperty("app");
		if( app != null ) intent.putExtra(NewActivity.EXTRA_APP_FILE, new File(app).getAbsolutePath());
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class, intent).setup().get();
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(act.m_scriptEng.m_webView).getLastLoadDataWithBaseURL();
		System.out.println(page == null ? "No app script at " + act.m_appFile : "WebView " + page.baseUrl + ":\n" + page.data);
	}
}
