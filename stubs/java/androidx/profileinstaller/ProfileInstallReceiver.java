package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for androidx.profileinstaller's receiver. Installing an ART profile is the device's and
 * is not rebuilt: the stand-in installs nothing. Its result code is set by ProviderAdapter.
 */
public class ProfileInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
	}
}
