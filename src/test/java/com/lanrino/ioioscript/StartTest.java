/*
 * Checks how the app starts. IOIOScript reads the script named by the EXTRA_APP_FILE extra and
 * loads its text into its ScriptEng's WebView, and a missing file is only logged. DSJobService
 * runs its job script and schedules itself again only while its saved options are "repeat". The
 * user-APK flag and the log switch are set back after each test.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void reset()
	{
		ChromeClient.s_isUserAPK = false;
		App.log = true;
	}

	/**
	 * Returns the page data most recently given to the engine's WebView. This helper is only
	 * called after a page is known to have loaded.
	 */
	static String givenToWebView(ScriptEng eng)
	{
		return shadowOf(eng.m_webView).getLastLoadDataWithBaseURL().data;
	}

	@Test public void launcherRunsTheNamedAppScriptInItsWebView() throws Exception
	{
		File script = new File(tmp.newFolder("Hello"), "Hello.js");
		Files.write(script.toPath(), "app.Alert('hi');".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IOIOScript.class)
			.putExtra(NewActivity.EXTRA_APP_FILE, script.getPath());

		IOIOScript act = Robolectric.buildActivity(IOIOScript.class, intent).setup().get();

		// The script's text reaches the WebView inside the loaded page, and the engine's
		// ChromeClient is the one installed on that WebView.
		assertTrue(givenToWebView(act.m_scriptEng).contains("app.Alert('hi');"));
		assertSame(act.m_scriptEng.m_chromeClient, shadowOf(act.m_scriptEng.m_webView).getWebChromeClient());
		assertEquals("Hello", IOIOScript.m_appName);
		// The base directory is the folder that holds the script.
		assertEquals(script.getParent(), IOIOScript.s_baseDir);
		// ChromeClient keeps "IOIOScript" as its own app name, while IOIOScript.m_appName takes
		// "Hello".
		assertEquals("IOIOScript", ChromeClient.s_this.m_appName);
	}

	@Test public void missingScriptIsLoggedNotThrown()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IOIOScript.class)
			.putExtra(NewActivity.EXTRA_APP_FILE, "/sdcard/Gone/Gone.js");
		IOIOScript act = Robolectric.buildActivity(IOIOScript.class, intent).setup().get();
		// For a missing file nothing is loaded, and the "Nxt" log tag records the path.
		assertNull(shadowOf(act.m_scriptEng.m_webView).getLastLoadDataWithBaseURL());
		assertTrue(ShadowLog.getLogsForTag("Nxt").stream().anyMatch(l -> l.msg.contains("/sdcard/Gone/Gone.js")));
	}

	@Test public void scheduledJobRunsJobScriptAndReschedulesOnlyOnRepeat()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Schedules job 0 with a 5000 ms delay and the "repeat" option; the pending job must point
		// at DSJobService.
		Utils.ScheduleJob(ctx, 5000, "repeat", 0);
		JobInfo job = js.getPendingJob(0);
		assertEquals(DSJobService.class.getName(), job.getService().getClassName());
		// Cancels the job, so the checks below only see what the service schedules itself.
		js.cancelAll();

		DSJobService svc = Robolectric.setupService(DSJobService.class);
		assertTrue(svc.onStartJob(null));
		assertTrue(givenToWebView(svc.scriptEngine).contains("app.Job = \"ran\";"));
		// With the options still "repeat", running the job schedules job 0 again with the same
		// 5000 ms delay.
		assertEquals(5000, js.getPendingJob(0).getMinLatencyMillis());

		js.cancelAll();
		// Overwriting the saved "_JobSvc_options" with "once" makes the next run schedule nothing.
		Utils.SaveText(ctx, "_JobSvc_options", "once", "spremote");
		Robolectric.setupService(DSJobService.class).onStartJob(null);
		assertTrue(js.getAllPendingJobs().isEmpty());
	}
}
