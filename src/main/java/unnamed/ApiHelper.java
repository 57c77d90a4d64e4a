package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** The API 26+ notification channel, builder and receiver calls of NotifyIF. */
public final class ApiHelper
{
	/** A channel needs no setup before it is built; NotifyIF calls this first all the same. */
	public static void prepareNotificationChannel()
	{
	}

	public static NotificationChannel newNotificationChannel(int importance, String id, String name)
	{
		return new NotificationChannel(id, name, importance);
	}

	public static void enableVibration(NotificationChannel channel)
	{
		channel.enableVibration(true);
	}

	public static void setBypassDnd(NotificationChannel channel)
	{
		channel.setBypassDnd(true);
	}

	public static Notification.Builder newBuilder(Context ctx, String channelId)
	{
		return new Notification.Builder(ctx, channelId);
	}

	/** Register for the app's own broadcasts. */
	public static void registerReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter)
	{
		ContextHelper.registerReceiverCompat(ctx, receiver, filter);
	}
}
