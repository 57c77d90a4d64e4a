package unnamed;

import android.view.View;

import com.lanrino.ioioscript.DeviceListActivity;
import com.lanrino.ioioscript.R;

/** DeviceListActivity's Scan button: starts discovery, whose finds its receiver lists. */
public final class ScanClickListener implements View.OnClickListener
{
	public final DeviceListActivity activity;

	/** id is the number the activity gives this listener (2). */
	public ScanClickListener(DeviceListActivity activity, int id)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		DeviceListActivity a = activity;
		a.setProgressBarIndeterminateVisibility(true);
		a.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (a.mBtAdapter.isDiscovering()) a.mBtAdapter.cancelDiscovery();
		a.mBtAdapter.startDiscovery();
	}
}
