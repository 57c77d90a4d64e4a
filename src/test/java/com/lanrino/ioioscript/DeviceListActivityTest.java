/*
 * Robolectric test of the Bluetooth device picker. It builds paired and discovered devices through
 * shadows, opens DeviceListActivity with an address filter, and checks the paired list, the rows
 * added during a scan, and the result returned when a row is clicked. Broadcasts go to the
 * application, and the main looper is idled so that the activity's receiver sees them before any
 * assertion runs.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest
{
	private static BluetoothDevice dev(String address, String name, int bond)
	{
		// Shadow devices carry a name and a bond state, which the activity reads to list and
		// filter them.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		shadowOf(d).setBondState(bond);
		return d;
	}

	private static void send(String action, BluetoothDevice d)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		ShadowLooper.idleMainLooper();
	}

	private static String rows(ArrayAdapter<String> a)
	{
		StringBuilder sb = new StringBuilder();
		// Each row ends in ';', so one device reads as "name\naddress;".
		for( int i = 0; i < a.getCount(); i++ ) sb.append(a.getItem(i)).append(';');
		return sb.toString();
	}

	private static DeviceListActivity open(String filter)
	{
		return Robolectric.buildActivity(DeviceListActivity.class, new Intent().putExtra(DeviceListActivity.EXTRA_FILTER, filter)).setup().get();
	}

	@Test public void pickerListsFilteredDevicesScansOnceEachAndReturnsTheClickedOne()
	{
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice paired = dev("00:11:22:33:44:55", "Paired", BluetoothDevice.BOND_BONDED);
		shadowOf(bt).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(paired, dev("AA:BB:CC:DD:EE:FF", "Far", BluetoothDevice.BOND_BONDED))));

		// Neither paired address contains "FF:", so both lists fall back to their placeholder
		// rows.
		DeviceListActivity none = open("FF:");
		assertEquals("No devices have been paired;", rows(none.mPairedDevicesArrayAdapter));
		send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		assertEquals("No devices found;", rows(none.mNewDevicesArrayAdapter));

		// The filter "00:11" keeps only the first paired device.
		DeviceListActivity a = open("00:11");
		assertEquals("Paired\n00:11:22:33:44:55;", rows(a.mPairedDevicesArrayAdapter));
		a.findViewById(R.id.button_scan).performClick();
		// The Scan button has started discovery on the shadowed adapter.
		assertTrue(bt.isDiscovering());
		BluetoothDevice found = dev("00:11:00:00:00:01", "Found", BluetoothDevice.BOND_NONE);
		// The same device twice, a bonded device and an address outside the filter: only one row
		// may come out, so duplicates, bonded devices and non-matching addresses are all left out.
		send(BluetoothDevice.ACTION_FOUND, found);
		send(BluetoothDevice.ACTION_FOUND, found);
		send(BluetoothDevice.ACTION_FOUND, paired);
		send(BluetoothDevice.ACTION_FOUND, dev("AA:00:00:00:00:02", "Other", BluetoothDevice.BOND_NONE));
		send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		assertEquals("Found\n00:11:00:00:00:01;", rows(a.mNewDevicesArrayAdapter));

		((ListView) a.findViewById(R.id.new_devices)).performItemClick(null, 0, 0);
		// Row 0 is "Found\n00:11:00:00:00:01"; the click listener splits it at the newline into
		// the name and the address of the result.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("00:11:00:00:00:01", r.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertEquals("Found", r.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));
		assertTrue(a.isFinishing());
	}
}
