/*
 * Lists Bluetooth devices for the user to pick from. onCreate fills the paired list with bonded
 * devices whose address starts with the filter from the launching intent. It attaches one shared
 * click listener to both list views and registers a single receiver for device-found and
 * discovery-finished broadcasts, while the scan button gets its own listener. onDestroy cancels
 * discovery and unregisters that receiver, undoing what onCreate registered.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

import unnamed.CompatUtils;
import unnamed.DeviceItemClickListener;
import unnamed.ScanClickListener;
import unnamed.AppBroadcastReceiver;

public class DeviceListActivity extends Activity 
{
    /**
     * Intent extra keys; only EXTRA_FILTER is read in this class, as the address prefix used to
     * filter bonded devices.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME    = "device_name";
    public static String EXTRA_FILTER         = "device_filter";
    
    public BluetoothAdapter mBtAdapter;
    public ArrayAdapter<String> mPairedDevicesArrayAdapter;
    public ArrayAdapter<String> mNewDevicesArrayAdapter;
    
    public String m_filterAddress;
    public String m_selectedAddress = "";

    /**
     * One listener instance is attached to both list views, so taps on paired and on newly found
     * entries reach the same handler.
     */
    public final DeviceItemClickListener mDeviceClickListener = new DeviceItemClickListener(this, 1); 
    /**
     * Registered under two filters in onCreate; the single unregisterReceiver call in onDestroy
     * removes both registrations.
     */
    public final AppBroadcastReceiver mReceiver = new AppBroadcastReceiver(this, 3);

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list);
        
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        
        // An empty filter string lets every bonded device through the prefix test below.
        m_filterAddress = getIntent().getExtras().getString(EXTRA_FILTER);

        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new ScanClickListener(this, 2));

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // On API 26 and above registration goes through CompatUtils; older releases call
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            CompatUtils.registerCompat(this, mReceiver, filter);
        else
            this.registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            CompatUtils.registerCompat(this, mReceiver, filter);
        else
            this.registerReceiver(mReceiver, filter);
        
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        boolean hasPaired = false;
        if (pairedDevices.size() > 0)
        {
            // The header becomes visible whenever any device is bonded, even if the filter then
            // rejects every one of them.
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices)
            {
                if (m_filterAddress.length() == 0 || device.getAddress().startsWith(m_filterAddress))
                {
                    mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    hasPaired = true;
                }
            }
        }
        // Reached when nothing is bonded or the filter rejected every device; the placeholder text
        // goes into the list as an ordinary item.
        if (!hasPaired)
        {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    @Override
    public final void onDestroy()
    {
        // mBtAdapter comes from getDefaultAdapter, which returns null on hardware without
        // Bluetooth, hence the null check before cancelling discovery.
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null)
            mBtAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }
}
