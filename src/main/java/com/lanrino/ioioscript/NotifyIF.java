/*
 * Builds and posts one Android notification per instance, identified by a tag and the fixed id
 * 111, and lets a script listen for notification events. The constructor lowercases the option
 * string, creates a channel on Android O and later, and configures a shared Notification.Builder.
 * SetMessage, SetImage, SetImageFile and SetLights then adjust that builder before Notify posts
 * it. createPendingIntent builds the tap action from the current tag, so the tag must be set
 * before it runs. Listen registers a broadcast receiver and sets listening, after which Cancel
 * also sends a cancel command broadcast.
 */
package com.lanrino.ioioscript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import java.util.Locale;

import unnamed.ApiHelper;
import unnamed.AppBroadcastReceiver;

/** An interface to Android's notification system. */
public class NotifyIF implements IBase
{
	public final Context 		  context;
	public final NotificationManager notificationManager;
	public final Notification.Builder builder;
	/**
	 * Together with id 111 this identifies the posted notification; it starts as "ds_" plus the
	 * creation time in milliseconds and is replaced by any non-null key given to Notify or Cancel.
	 */
	public       String          tag;
	public       String          notifyId;
	public       String          onNotify	= null;
	/**
	 * Set by Listen; while true, Cancel also broadcasts a cancel command.
	 */
	public       boolean	      listening = false;
	public final IEvent            event;
	public final String            options;
	public final IOIOScript        script;
	/**
	 * Registered by Listen for the app name plus "_OnNotify" action.
	 */
	public final AppBroadcastReceiver notifyReceiver = new AppBroadcastReceiver(this, 5);

	/** Constructor. */
	public NotifyIF( Context c, IEvent event, IOIOScript script, String options )
	{
		this.event   = event;
		this.context = c;
		this.script  = script;
		// Lowercased once so every later check ignores case, e.g. "Ongoing,AutoCancel" matches
		// both "ongoing" and "autocancel"; each word can appear anywhere in the string.
		options = options.toLowerCase(Locale.ROOT);
		this.options = options;
		// Must be set before createPendingIntent runs below, because the intent's action and extra
		// are built from it.
		tag = "ds_" + System.currentTimeMillis();

		notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = ChromeClient.s_this.m_appName;
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			// Ongoing notifications get their own channel id, so their channel settings are kept
			// apart from the plain channel.
			if( options.contains("ongoing") ) channelId += "_Ongoing";
			if( App.log ) Log.d("Nxt", "Creating notification channel: " + channelId );
			ApiHelper.prepareNotificationChannel();
			// Options containing "low" pick IMPORTANCE_LOW; otherwise the fixed importance 4 is
			// passed.
			NotificationChannel notificationChannel = ApiHelper.newNotificationChannel( options.contains("low") ? NotificationManager.IMPORTANCE_LOW : 4, channelId, channelId ); 
			if( !options.contains("novibrate") ) ApiHelper.enableVibration( notificationChannel );
			
			if( options.contains("bypassdnd") ) ApiHelper.setBypassDnd( notificationChannel );
			notificationManager.createNotificationChannel( notificationChannel ); 
		}
				 
		// Create notification builder
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) builder = ApiHelper.newBuilder( context, channelId );
		else builder = new Notification.Builder( context );
		builder.setSmallIcon( R.drawable.icon );
		PendingIntent pendingIntent = createPendingIntent( options );
		builder.setContentIntent( pendingIntent );
		// The same pending intent doubles as the full-screen intent, with the high-priority flag
		// set.
		if( options.indexOf("fullscreen") > -1 ) builder.setFullScreenIntent( pendingIntent, true );
		if( options.indexOf("autocancel") > -1 ) builder.setAutoCancel( true );
		if( options.indexOf("ongoing") > -1 ) builder.setOngoing( true );
		
		// Before O, vibration is set on each notification rather than on a channel; a pattern
		// holding only a single zero delay has no vibrate segment, so nothing vibrates.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O && options.contains("novibrate") )
		{
			long[] vibrate = { 0 };
			builder.setVibrate( vibrate );
		}
	}
	
	/** Cancel ( remove ) the notification. Param: optional id for the notification. */
	public void Cancel( String key )
	{
		Context context = this.context;
		// Any exception from cancelling or broadcasting is logged here rather than thrown to the
		// caller.
		try
		{
			// A null key keeps the current tag, so the last notification this object posted is the
			// one cancelled.
			if( key != null ) tag = key;
			notificationManager.cancel( tag, 111 );
			
			// Send internal OnNotify command
			if( listening )
			{
				String appName = Utils.GetAppLabel( context );
				Intent intent = new Intent( appName + "_OnNotifyCmd" );
				intent.putExtra( "cmd", "cancel" );
				// The key sent is the argument as given, which may be null even though the stored
				// tag was used for the cancel.
				intent.putExtra( "key", key );
				context.sendBroadcast( intent );
			}	
		}
		catch( Exception ex )
		{ Log.e( "Nxt", "Failed to cancel notification", ex ); }
	}
	
	/** Listen for OnNotify events coming from our notify Service. */
	public void Listen( String options )
	{
		options = options.toLowerCase( Locale.ROOT ); 
		
		// Remember if we are to start our service automatically.
		boolean bStartSvc = options.contains("startservice");
		// Stored as the text "true" or "false" in the "spremote" preferences, so the choice
		// outlives this object.
		Utils.SaveText( context, "_OnNotify_StartSvc", ""+bStartSvc, "spremote" );
		
		// Register for our internal OnNotify broadcasts.
		if( App.log ) Log.d("Nxt", "Registering for our internal OnNotify broadcasts" );
		// Only broadcasts with exactly this action reach notifyReceiver.
		final String ACTION_ONNOTIFY2 = ChromeClient.s_this.m_appName + "_OnNotify";
		IntentFilter filter = new IntentFilter( ACTION_ONNOTIFY2 );
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) ApiHelper.registerReceiver( context, notifyReceiver, filter );
		else context.registerReceiver( notifyReceiver, filter );
		listening = true;
		
		// Check/request access to notifications. 
		boolean bOk = false;
		ComponentName cn = new ComponentName( context, DSNotifyService.class );
		// This secure setting lists the enabled notification listeners as flattened component
		// names; finding DSNotifyService's flattened name in it means access is already granted.
		String val =  Settings.Secure.getString( context.getContentResolver(), "enabled_notification_listeners" );
		if( val != null && val.contains(cn.flattenToString()) ) bOk = true;
		// Without access and with "checkperms", the user is sent to the listener settings page;
		// otherwise, including when access is already granted, the service component is enabled
		// without killing the app.
		if( !bOk && options.contains("checkperms") ) 
		{
			Intent setIntent = new Intent( Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS );
			context.startActivity( setIntent );
		} 
		else
		{
			// Try to start service.
			if( App.log ) Log.d("Nxt", "Requesting enable of notification service" );
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting( cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP ); 
		}
	}
	
	/** Show notification. */
	public void Notify( String key )
	{
		Notification.Builder builder = this.builder;
		String options = this.options;
		
		if( key != null )
		{
			tag = key;
			// Rebuilt because the tag changed: the action is built from the tag, and the extra
			// must carry the new tag.
			PendingIntent pendingIntent = createPendingIntent( options );
			builder.setContentIntent( pendingIntent );
			
			if( options.indexOf("fullscreen") > -1 ) builder.setFullScreenIntent( pendingIntent, true );
		}
		// Full-screen notifications first remove whatever is showing under this tag, which also
		// sends the cancel broadcast when listening.
		if( options.indexOf("fullscreen") > -1 )
			Cancel( tag );
		
		Notification notification = builder.getNotification();
		
		// Posting again with the same tag and id 111 replaces an existing notification rather than
		// adding a second one.
		notificationManager.notify( tag, 111, notification );
	}
	
    /** Set the id of this interface. */
    @Override
    public void SetId( String id )
    {
    	notifyId = id;
    }
	
	/** Set the image. */
	public void SetImage( ImageView image, boolean large )
	{
		if( image == null ) return;
		// The ImageView must hold a BitmapDrawable, or this cast throws.
		BitmapDrawable d = (BitmapDrawable) image.getDrawable();
		Bitmap bitmap = d.getBitmap();
		Notification.Builder builder = this.builder;

		// The large flag sets the large icon; otherwise the bitmap replaces the resource icon that
		// the constructor set as the small icon.
		if( large ) builder.setLargeIcon( bitmap );
		else builder.setSmallIcon( Icon.createWithBitmap( bitmap ) );
	}
	
	/** Set the notification image from file. */
	public void SetImageFile( String path, boolean large ) throws Exception
	{
    	if( path == null ) return;
		// The file is loaded relative to IOIOScript.s_baseDir, and anything the loader throws
		// reaches the caller.
		Bitmap bitmap = Utils.GetBitmapDrawableFromFile( context, path, IOIOScript.s_baseDir ).getBitmap();
		Notification.Builder builder = this.builder;
		
		if( large ) builder.setLargeIcon( bitmap );
		else builder.setSmallIcon( Icon.createWithBitmap( bitmap ) );
	}

	/** Set the light colour and pattern (for capable devices). */
	public void SetLights( int color, int on_ms, int off_ms )
	{
		builder.setLights( color, on_ms, off_ms ); 
	}
	
	/** Set the main text that goes with the notifiction. */
	public void SetMessage( String ticker, String title, String message, String bigTxt )
	{
		Notification.Builder builder = this.builder;

		builder.setTicker( ticker );
		builder.setContentTitle( title );
		builder.setContentText( message );

		// With null bigTxt no style is set, so a style from an earlier call stays on the builder.
		if( bigTxt != null )
		{
			Notification.BigTextStyle style = new Notification.BigTextStyle();
			style = style.bigText( bigTxt );
			builder.setStyle( style );
		}
	}

	/** Set the name of the OnNotify function. */
	public void SetOnNotify( String func )
	{
		onNotify = func;
	}
		
	// Create the pending intent for APK.
	public final PendingIntent createPendingIntent( String options )
	{
		Intent intent = new Intent();

		// Put extras in this intent for NewActivity.
		if( !ChromeClient.s_isUserAPK && !options.contains("ide") ) 
			 intent.setClassName( context.getPackageName(), "com.lanrino.ioioscript.NewActivity");
		else intent.setClassName( context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree" );
		// PendingIntent.getActivity matches an existing intent by action, class and categories but
		// not by extras, so putting the tag in the action keeps notifications with different tags,
		// all using request code 0, from overwriting each other's extras.
		String action = "dummy_action_" + tag;
		intent.setAction( action );
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra( NewActivity.EXTRA_APP_INTENT_ID, tag );
		if( !ChromeClient.s_isUserAPK )
		{
			// A script running in its own NewActivity passes its app file and options; a script
			// that is not adds no file extras.
			if( script != null && script.m_newActivity )
			{
				if( App.log ) Log.d("Nxt", "activity.m_appFile = " + script.m_appFile );
				intent.putExtra( NewActivity.EXTRA_APP_FILE, script.m_appFile );
				intent.putExtra( NewActivity.EXTRA_APP_OPTIONS, script.m_appOptions );
			}
			else if( script == null )
			{
				// Get this from Prefs for remote apps
				String curApp = Utils.LoadText( context, "_CurApp", "", "spremote" );
				// For example, a saved "_CurApp" of "Demo" gives a path ending in "Demo/Demo.js",
				// sent with the "remote" option.
				String appFile = "/sdcard/DroidScript/" + curApp + "/" + curApp + ".js";
				if( App.log ) Log.d("Nxt", "m_appFile = " + appFile );
				intent.putExtra( NewActivity.EXTRA_APP_FILE, appFile );
				intent.putExtra( NewActivity.EXTRA_APP_OPTIONS, "remote" );
			}
		}
	
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent; from API 31 a
		// mutability flag is required, so FLAG_MUTABLE is added there.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if( Build.VERSION.SDK_INT > 30 ) flags |= PendingIntent.FLAG_MUTABLE;
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, flags );
		return pendingIntent;
	}
}
