package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** API 26+ receiver registration. */
public final class CompatUtils
{
	/** Register for broadcasts that other apps send, such as the Bluetooth stack's. */
	public static void registerCompat(Context ctx, BroadcastReceiver receiver, IntentFilter filter)
	{
		ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}
}
