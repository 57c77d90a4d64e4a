package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrino.ioioscript.DeviceListActivity;

/** A click on a "name\naddress" row of DeviceListActivity returns that device as the result. */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener
{
	public final DeviceListActivity activity;

	/** id is the number the activity gives this listener (1). */
	public DeviceItemClickListener(DeviceListActivity activity, int id)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId)
	{
		String info = (String) parent.getItemAtPosition(position);
		int nl = info.lastIndexOf('\n');
		// The "none paired"/"none found" rows name no device.
		if (nl < 0) return;
		if (activity.mBtAdapter != null) activity.mBtAdapter.cancelDiscovery();

		Intent intent = new Intent();
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, info.substring(nl + 1));
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, info.substring(0, nl));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
