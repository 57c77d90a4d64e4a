package unnamed;

import android.view.MenuItem;

/** Stand-in for androidx.appcompat's menu callback. */
public interface MenuCallback
{
	/** True when the selection was handled. */
	boolean onNavItemSelected( MenuBuilder menu, MenuItem item );

	void onLayoutChanged( MenuBuilder menu );
}
