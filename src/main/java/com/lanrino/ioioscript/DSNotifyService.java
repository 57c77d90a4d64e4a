/*
 * Listens for notifications posted anywhere on the device and rebroadcasts each one to this
 * package only, as an intent named after the app label with the suffix _OnNotify. For each
 * notification it can also start the app's script service when a stored setting says so. While the
 * service exists, commandReceiver listens for label_OnNotifyCmd broadcasts; it is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.lanrino.ioioscript;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.Objects;

import unnamed.AppBroadcastReceiver;
import unnamed.ContextHelper;

/**
 These services are instantiated by the system (and not us) and exist independently of any activities.
 */

@SuppressLint("OverrideAbstract")
public class DSNotifyService extends NotificationListenerService
{
    /**
     * Created with the service, so onDestroy unregisters the same instance that onCreate
     * registered.
     */
    public final AppBroadcastReceiver commandReceiver = new AppBroadcastReceiver(this,2);

    @Override
    public IBinder onBind(Intent intent)
    {
        IBinder result = super.onBind(intent);
        if( App.log ) Log.i( "Nxt", "onBind" );
        return result;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        if( App.log ) Log.d("Nxt", "DSNotifyService::onCreate");

        if( App.log ) Log.d("Nxt", "Registering for OnNotifyCmd broadcasts");
        String label = Utils.GetAppLabel( this );
        IntentFilter filt = new IntentFilter( label+"_OnNotifyCmd" );

        // From API 26, registration goes through ContextHelper.registerReceiverCompat; older
        // platforms use the plain call.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            ContextHelper.registerReceiverCompat(this, commandReceiver, filt);
        }
        else
            registerReceiver(commandReceiver, filt);

    }


    @Override
    public void onDestroy()
    {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        try
        {
            //Get notification info.
            String packageName = sbn.getPackageName();
            // A value may be styled text, so each is read as a CharSequence; an absent one is null.
            Bundle extras = sbn.getNotification().extras;
            String key = sbn.getKey();
            String title = Objects.toString(extras.getCharSequence("android.title"), null);
            String text = Objects.toString(extras.getCharSequence("android.text"), null);
            String big = Objects.toString(extras.getCharSequence("android.bigText"), null);
            // Group summary notifications are reported with the type Header, and all others as
            // Normal.
            boolean isHeader = (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;

            //log notification.
            if( App.log ) Log.d("Nxt", "NotificationPosted:" + sbn.getId() + "\t "+ packageName);

            //Start script service, if requested.
            String startSvc = Utils.LoadText(this,"_OnNotify_StartSvc","false", "spremote" );
            // The setting is read for every notification and compared with true in any case; any
            // other value, including the default false, skips starting the service.
            if( startSvc.toLowerCase().equals("true")) {
                Intent ds = new Intent();
                ds.setClassName(getPackageName(), "com.lanrino.droidscript.ScriptService");
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                    ContextHelper.startServiceCompat(this, ds);
                else
                    startService(ds);
            }

            //Fire an event to notify the app.
            String label = Utils.GetAppLabel( this );
            Intent intent = new Intent(label+"_OnNotify");
            // Only this app may receive other apps' notifications.
            intent.setPackage(getPackageName());
            intent.putExtra("key", key);
            intent.putExtra("package", packageName);
            intent.putExtra("title", title);
            intent.putExtra("message", text);
            intent.putExtra("big", big);
            intent.putExtra("type", isHeader ? "Header" : "Normal");
            sendBroadcast(intent);
        }
        catch( Exception e ){
            if( App.log ) Log.e("Nxt", "onNotificationPosted failed: ", e);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        try {
            // Removals are only logged; no broadcast is sent for them.
            if( App.log ) Log.d("Nxt", "NotificationRemoved: " + sbn.getId());
        }
        catch( Exception e ){
            if( App.log ) Log.e("Nxt", "onNotificationRemoved failed: ", e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        boolean result = super.onUnbind(intent);
        if( App.log ) Log.i( "Nxt", "onUnbind" );
        return result;
    }
}
