package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** API 26+ forms of Context calls. */
public final class ContextHelper
{
	/** Register for the app's own broadcasts. */
	public static void registerReceiverCompat(Context ctx, BroadcastReceiver receiver, IntentFilter filter)
	{
		ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** From API 26 a background app may start a service only as a foreground service. */
	public static void startServiceCompat(Context ctx, Intent intent)
	{
		ctx.startForegroundService(intent);
	}
}
