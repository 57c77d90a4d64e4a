/*
 * Checks NotifyIF both ways: posting a notification from a script, and listening to other apps'
 * notifications through DSNotifyService. The posting test sets options, message, lights and an
 * image through the app object, then reads the posted Notification and its channel from the shadow
 * NotificationManager. The listener tests enable the service component, feed it
 * StatusBarNotifications, and read back the script event, broadcast and service start each post
 * causes. Cancel commands sent through NotifyIF reach the service only after the main looper has
 * been idled.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lanrino.droidscript.ScriptService;

@RunWith(RobolectricTestRunner.class)
public class NotifyIFTest
{
	@Test public void notifyPostsWithOptionsAndTapOpensTheAppThenCancelRemovesIt() throws Exception
	{
		// Starting NewActivity with an app file lets the notification's tap intent carry that file
		// back.
		Intent open = new Intent().putExtra(NewActivity.EXTRA_APP_FILE, "/assets/user/Demo.js");
		IOIOScript app = Robolectric.buildActivity(NewActivity.class, open).setup().get();
		JavaScriptInterface script = Events.app(app);
		// Options form one comma-separated string: Ongoing and AutoCancel become notification
		// flags; Low, NoVibrate and BypassDnd become channel settings; FullScreen reuses the
		// content intent as the full-screen intent.
		script.Create("nif", "NotifyIF", Events.args("Ongoing,AutoCancel,FullScreen,NoVibrate,Low,BypassDnd"));
		script.Call("nif", "SetMessage", Events.args("tick", "Title", "Msg", "Big text"));
		script.Call("nif", "SetLights", Events.args(0xff00ff00, 100, 200));
		// The image comes from another script object, referred to by its id img.
		script.Create("img", "ImageViewIF", Events.args(Events.png(Color.BLUE, 4, 4)));
		script.Call("nif", "SetImage", Events.args("img", true));
		script.Call("nif", "Notify", Events.args("k1"));

		NotificationManager nm = ((NotifyIF) script.m_objects.get("nif")).notificationManager;
		// The posted notification is found under the tag given to Notify and the id 111.
		Notification n = shadowOf(nm).getNotification("k1", 111);
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Big text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		int f = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		assertEquals(f, n.flags & f);
		assertEquals(0xff00ff00, n.ledARGB);
		assertNotNull(n.getLargeIcon());
		assertSame(n.contentIntent, n.fullScreenIntent);
		// With the Ongoing option, the channel used is IOIOScript_Ongoing.
		NotificationChannel ch = nm.getNotificationChannel("IOIOScript_Ongoing");
		assertEquals(NotificationManager.IMPORTANCE_LOW, ch.getImportance());
		assertFalse(ch.shouldVibrate());
		assertTrue(ch.canBypassDnd());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("k1", tap.getStringExtra(NewActivity.EXTRA_APP_INTENT_ID));
		assertEquals("/assets/user/Demo.js", tap.getStringExtra(NewActivity.EXTRA_APP_FILE));

		// Cancel with a JSON null argument removes the notification posted under k1.
		script.Call("nif", "Cancel", "[null]");
		assertNull(shadowOf(nm).getNotification("k1", 111));
	}

	/**
	 * Builds the event text for one string argument: the base64 of its bytes inside an atob2 call,
	 * quoted and escaped as the event carries it.
	 */
	private static String b64(String s)
	{
		return "atob2(\\\"" + Base64.encodeToString(s.getBytes(), Base64.NO_WRAP) + "\\\")";
	}

	@Test public void listenerForwardsPostsToTheScriptAndTakesCancelCommands()
	{
		IOIOScript app = Robolectric.buildActivity(IOIOScript.class).setup().get();
		ComponentName cn = new ComponentName(app, DSNotifyService.class);
		// With the listener not yet enabled in settings, CheckPerms opens the
		// notification-listener settings screen.
		new NotifyIF(app, app, app, "").Listen("CheckPerms,StartService");
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Enabling the listener in the secure setting lets CheckPerms pass, so no settings screen
		// opens and StartService enables the component; the lower-case options show that option
		// names are matched regardless of case.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", cn.flattenToString());
		NotifyIF nif = new NotifyIF(app, app, app, "");
		nif.SetId("n1");
		nif.SetOnNotify("OnN");
		nif.Listen("checkperms,startservice");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(cn));

		DSNotifyService svc = Robolectric.buildService(DSNotifyService.class).create().get();
		Notification n = new Notification();
		n.extras.putString("android.title", "T");
		n.extras.putCharSequence("android.text", new SpannableString("Caf\u00e9 \"1\""));
		// Because it is marked as a group summary, the event's fifth argument reads Header.
		n.flags |= Notification.FLAG_GROUP_SUMMARY;
		StatusBarNotification a = new StatusBarNotification("pkg.a", "pkg.a", 5, "t", 0, 0, n, Process.myUserHandle(), null, 0);
		shadowOf(svc).addActiveNotification(a);
		// A second active notification from another package is what remains after the single
		// cancel below.
		shadowOf(svc).addActiveNotification("pkg.b", 6, new Notification());
		// Clearing drops the events raised during setup, so the next event is the one from the
		// post.
		Events.clear();
		svc.onNotificationPosted(a);
		ShadowLooper.idleMainLooper();
		// The arguments are package, title, text (the spannable read as plain text, with the
		// accent and quotes intact), an empty fourth field, Header and the notification key.
		assertEquals("OnN(" + b64("pkg.a") + "," + b64("T") + "," + b64("Caf\u00e9 \"1\"") + "," + b64("") + "," + b64("Header") + "," + b64(a.getKey()) + ")",
			Events.next());
		// The post is also broadcast, limited to this app's package, and the service starts a
		// script service that runs the script.
		assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
		Intent start = shadowOf(svc).getNextStartedService();
		assertNotNull(app.getPackageManager().resolveService(start, 0));
		assertTrue(StartTest.givenToWebView(Robolectric.buildService(ScriptService.class, start).create().get().scriptEngine).contains("app.Service = \"ran\";"));

		// Cancel by key removes only that notification; "*" removes all of them.
		nif.Cancel(a.getKey());
		ShadowLooper.idleMainLooper();
		assertEquals(1, svc.getActiveNotifications().length);
		nif.Cancel("*");
		ShadowLooper.idleMainLooper();
		assertEquals(0, svc.getActiveNotifications().length);
	}

	@Test public void cancelCommandReachesAListenerCreatedBeforeTheScriptRan()
	{
		// The listener service exists before the activity and its NotifyIF, and Listen with no
		// options still links them, so "*" clears the service's list.
		DSNotifyService svc = Robolectric.buildService(DSNotifyService.class).create().get();
		shadowOf(svc).addActiveNotification("pkg.a", 5, new Notification());
		Intent open = new Intent().putExtra(NewActivity.EXTRA_APP_FILE, "/assets/user/Later.js");
		IOIOScript app = Robolectric.buildActivity(IOIOScript.class, open).setup().get();
		NotifyIF nif = new NotifyIF(app, app, app, "");
		nif.Listen("");
		nif.Cancel("*");
		ShadowLooper.idleMainLooper();
		assertEquals(0, svc.getActiveNotifications().length);
	}

	@Test public void tapInTheBuiltAppStartsIOIOScript() throws Exception
	{
		IOIOScript app = Robolectric.buildActivity(IOIOScript.class).setup().get();
		// Built with ide as its last argument, the tap intent names a component that resolves to
		// IOIOScript as its target activity.
		NotifyIF nif = new NotifyIF(app, app, app, "ide");
		nif.Notify("k3");
		shadowOf(nif.notificationManager).getNotification("k3", 111).contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lanrino.androidscriptfree.AndroidScriptFree", tap.getComponent().getClassName());
		assertEquals(IOIOScript.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.targetActivity);
	}
}
