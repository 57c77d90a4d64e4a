package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanrino.ioioscript.R;

/**
 * The app's network transfer: it runs the transfer on its own thread under an ongoing
 * notification whose "Cancel" action stops it (AppBroadcastReceiver case 4).
 */
public class NetClient extends Thread
{
	public final Context context;
	public final NotificationManager notificationManager;
	public final AppBroadcastReceiver cancelReceiver = new AppBroadcastReceiver(this, 4);
	/** 0 while the transfer runs, 1 once it was cancelled. */
	public int status = 0;

	/** Posts the notification id titled title and listens for its "Cancel"; start() runs transfer. */
	public NetClient(Context context, int id, String title, Runnable transfer)
	{
		super(transfer);
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(ApiHelper.newNotificationChannel(NotificationManager.IMPORTANCE_LOW, "NetClient", "NetClient"));
			builder = ApiHelper.newBuilder(context, "NetClient");
		} else builder = new Notification.Builder(context);

		Intent cancel = new Intent("Cancel").setPackage(context.getPackageName()).putExtra("notification_id", id);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setOngoing(true).addAction(0, "Cancel", pi);

		IntentFilter filter = new IntentFilter("Cancel");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextHelper.registerReceiverCompat(context, cancelReceiver, filter);
		else context.registerReceiver(cancelReceiver, filter);
		notificationManager.notify(id, builder.getNotification());
	}

	/** Stop the transfer. */
	public void finish()
	{
		interrupt();
	}
}
