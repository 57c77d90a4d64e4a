/*
 * Robolectric tests of three broadcast paths: a network change sent to a script callback, an
 * update broadcast running an UpdateTask, and the Cancel action on a NetClient's notification.
 * Each drives the code with a real Intent and checks what the script or the system would see.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.AppBroadcastReceiver;
import unnamed.NetClient;
import unnamed.UpdateTask;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest
{
	@Test public void networkChangeFiresTheScriptCallbackWithSsidUnlessToldToSkipOne()
	{
		IOIOScript app = Robolectric.buildActivity(IOIOScript.class).setup().get();
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID("Home 1");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
		// Sent sticky, so a receiver registered afterwards gets this state as soon as it
		// registers.
		app.sendStickyBroadcast(change);
		Events.clear();

		// The state at hand comes at once and is no change
		Events.app(app).SetOnNetworkChange("OnNet");
		assertNull(Events.next());
		app.sendBroadcast(change);
		// The expected text shows the escaped-quote argument form: the state, then the SSID.
		assertEquals("OnNet(\\\"CONNECTED\\\",\\\"Home 1\\\")", Events.next());
	}

	@Test public void updateBroadcastRunsItsTask()
	{
		int[] runs = { 0 };
		// Case 0 calls the task's update, which runs the Runnable once; an empty Intent is enough.
		new AppBroadcastReceiver(new UpdateTask(() -> runs[0]++), 0).onReceive(RuntimeEnvironment.getApplication(), new Intent());
		assertEquals(1, runs[0]);
	}

	@Test public void netClientCancelActionRemovesItsNotificationAndStopsTheTransfer() throws Exception
	{
		Application ctx = RuntimeEnvironment.getApplication();
		NetClient nc = new NetClient(ctx, 7, "Upload", () -> {
			// Sleeps long enough that the thread ends early only when interrupted; the catch then
			// lets it return.
			try { Thread.sleep(60000); } catch( InterruptedException e ) {}
		});
		nc.start();
		NotificationManager nm = nc.notificationManager;
		// Fires the Cancel action's PendingIntent as a tap would; idling the main looper delivers
		// the broadcast to the receiver.
		shadowOf(nm).getNotification(7).actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();

		// The receiver has to remove notification 7, set status to 1, interrupt the thread and
		// unregister itself.
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals(1, nc.status);
		nc.join(5000);
		assertFalse(nc.isAlive());
		assertFalse(shadowOf(ctx).hasReceiverForIntent(new Intent("Cancel")));
	}
}
