package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ProviderAdapter;

/**
 * Stand-in for androidx.profileinstaller's receiver. On an install broadcast it looks for the app's
 * baseline profile where the library does (the asset dexopt/baseline.prof) and reports the library's
 * result through ProviderAdapter, which sets it as the broadcast's result code. Installing an ART
 * profile is the device's and is not rebuilt: a profile found is not written.
 */
public class ProfileInstallReceiver extends BroadcastReceiver
{
	public static final String ACTION_INSTALL_PROFILE = "androidx.profileinstaller.action.INSTALL_PROFILE";

	@Override
	public void onReceive( Context context, Intent intent )
	{
		if( !ACTION_INSTALL_PROFILE.equals(intent.getAction()) ) return;
		ProviderAdapter diagnostics = new ProviderAdapter(this, 0);
		try( InputStream profile = context.getAssets().open("dexopt/baseline.prof") )
		{
			diagnostics.onInstallResult(4, null);	// RESULT_NOT_WRITABLE
		}
		catch( FileNotFoundException e ) { diagnostics.onInstallResult(6, e); }	// RESULT_BASELINE_PROFILE_NOT_FOUND
		catch( IOException e ) { diagnostics.onInstallResult(7, e); }	// RESULT_IO_EXCEPTION
	}
}
