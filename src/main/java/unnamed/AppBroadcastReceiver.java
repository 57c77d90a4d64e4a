/*
 * Dispatches Android broadcasts to one of several app objects. The eventType fixed at construction
 * picks the handling, and target is cast to the matching type: 0 refreshes an UpdateTask, 1
 * forwards network changes to a ChromeClient script callback, 2 cancels notifications through
 * DSNotifyService, 3 collects Bluetooth discovery results for DeviceListActivity, 4 handles a
 * NetClient cancel action, and any other value relays notification details to a NotifyIF. Values
 * put into script strings are escaped or Base64-encoded first, so quotes and non-ASCII text cannot
 * break the call. If target has the wrong type for its eventType, the first broadcast fails with
 * ClassCastException.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrino.ioioscript.App;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.DSNotifyService;
import com.lanrino.ioioscript.DeviceListActivity;
import com.lanrino.ioioscript.NotifyIF;
import com.lanrino.ioioscript.R;

public final class AppBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The object each broadcast is applied to; its required runtime type depends on eventType, so
	 * the two must be chosen together.
	 */
	public final Object target;
	public final int eventType;


	public AppBroadcastReceiver(Object target, int eventType) {
		super();
		this.eventType = eventType;
		this.target = target;
	}

	/**
	 * Keeps letters, digits, space, hyphen, underscore and period, and replaces every other UTF-16
	 * char with a Unicode escape, so the result can sit between the escaped quotes built in case
	 * 1.
	 */
	private static String escapeScriptText(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == ' ' || ch == '-' || ch == '_' || ch == '.') {
				sb.append(ch);
			} else {
				sb.append(String.format("\\\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}


	@Override
	public final void onReceive(Context c, Intent intent) {

		switch (eventType) {
			case 0:
				((UpdateTask) target).update();
				break;
			case 1:
				ChromeClient chromeClient = (ChromeClient) target;
				// Stays empty unless the network is connected, so a disconnect reports an empty
				// SSID.
				String state = "";

				// A broadcast without this extra is ignored entirely and leaves ignoreNetworkEvent
				// unchanged.
				NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni != null) {
					if (App.log) {
						Log.d(ChromeClient.TAG, "Network changed:" + ni);
					}

					if (ni.isConnected()) {
						if (App.log) {
							Log.d(ChromeClient.TAG, "Network connected");
						}
						WifiManager wifiMgr = (WifiManager) chromeClient.m_ctx.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
						// getSSID wraps a readable name in double quotes; removing every quote
						// keeps the script argument from ending early.
						state = wifiInfo.getSSID().replace("\"", "");
					}
					// ignoreNetworkEvent suppresses exactly one callback and is cleared afterwards
					// whether or not a callback ran; e.g. callback onNet on a connected network
					// Home yields onNet(\"CONNECTED\",\"Home\").
					if (chromeClient.networkCallback != null && chromeClient.ignoreNetworkEvent == false) {
						String script = chromeClient.networkCallback + "(\\\"" + ni.getState() + "\\\",\\\"" + escapeScriptText(state) + "\\\")";
						chromeClient.m_if.FireEvent(script);
					}
					chromeClient.ignoreNetworkEvent = false;
				}
				break;
			case 2:
				DSNotifyService nljis = (DSNotifyService) target;
				try {
					// Missing extras or a null cmd throw NullPointerException, which the catch
					// below logs; a cancel with a null key fails the same way.
					String cmd = intent.getExtras().getString("cmd");
					String key = intent.getExtras().getString("key");
					if (cmd.equals("cancel")) {
						// The key "*" cancels every notification, and any other key cancels only
						// that one; commands other than cancel do nothing.
						if (key.equals("*")) {
							nljis.cancelAllNotifications();
							return;
						}
						nljis.cancelNotification(key);
					}
				} catch (Exception e) {
					Log.e("Nxt", "Failed to cancel notification(s)", e);
				}
				break;
			case 3:
				DeviceListActivity a = (DeviceListActivity) target;
				String action = intent.getAction();

				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (App.log) Log.d("Nxt", "Found - " + device.getName());
					// If it's already paired, skip it, because it's been listed already
					{
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							// m_selectedAddress is a comma-separated list of addresses already
							// shown, so a repeated ACTION_FOUND for the same address adds nothing;
							// an empty m_filterAddress accepts every address, otherwise the
							// address must start with it.
							if (!a.m_selectedAddress.contains(device.getAddress())) {
								if (a.m_filterAddress.length() == 0
										|| device.getAddress().startsWith(a.m_filterAddress)) {
									a.mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
									// The trailing comma separates this address from the next one
									// appended.
									a.m_selectedAddress += device.getAddress() + ",";
								}
							}
						}
					}
					// When discovery is finished, stop the progress indicator
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					if (App.log) Log.d("Nxt", "Finished");
					a.setProgressBarIndeterminateVisibility(false);
					// The placeholder goes in only when no device was added, so the adapter then
					// holds one entry that is not a device.
					if (a.mNewDevicesArrayAdapter.getCount() == 0) {
						String noDevices = a.getResources().getText(R.string.none_found).toString();
						a.mNewDevicesArrayAdapter.add(noDevices);
					}
				}
				break;
			case 4:
				NetClient netClient = (NetClient) target;
				action = intent.getAction();
				if (App.log) {
					ExceptionMessages.logConcat("BroadcastReceiver:  NetClientIF Action = > ", action, "Nxt");
				}
				// A compareTo result of 0 means an exact match; a broadcast with no action throws
				// here, outside any catch.
				if (action.compareTo("Cancel") == 0) {
					// A missing extra gives id 0, which is then the notification cancelled.
					int id = (intent.getIntExtra("notification_id", 0));
					if (App.log) {
						LogUtil.logNumber(id, "BroadcastReceiver:   id = ", "Nxt");
					}
					netClient.notificationManager.cancel(id);
					// After this unregister, that receiver gets no further broadcasts; status is
					// set to 1 before finish runs.
					netClient.context.unregisterReceiver(
							netClient.cancelReceiver);

					netClient.status = 1;
					netClient.finish();
				}
				break;
			default:
			// Every eventType below 0 or above 4 lands here, and each missing extra becomes an
			// empty string so the encoding below never sees null.
			NotifyIF nif = (NotifyIF) target;
			try {
				String key = intent.getExtras().getString("key");
				if (key == null) {
					key = "";
				}
				String packageName = intent.getExtras().getString("package");
				if (packageName == null) {
					packageName = "";
				}
				String title = intent.getExtras().getString("title");
				if (title == null) {
					title = "";
				}
				String msg = intent.getExtras().getString("message");
				if (msg == null) {
					msg = "";
				}
				String big = intent.getExtras().getString("big");
				if (big == null) {
					big = "";
				}
				String type = "";
				String extraType= intent.getExtras().getString("type");
				if (extraType != null) {
					type =extraType ;
				}
				if (App.log) {
					Log.d("Nxt", "_OnNotify:  package=" + packageName +
							" msg=" + msg + " key=" + key + " big=" + big + " type=" + type);
				}
				if (nif.onNotify != null) {
					// NO_WRAP keeps each value on one line, and Base64 uses only letters, digits,
					// +, / and =, so no escaping is needed inside the quoted atob2 arguments;
					// getBytes uses the platform default charset.
					String packed_package = android.util.Base64.encodeToString(packageName.getBytes(), android.util.Base64.NO_WRAP);
					String packed_title = android.util.Base64.encodeToString(title.getBytes(), android.util.Base64.NO_WRAP);
					String packed_msg = android.util.Base64.encodeToString(msg.getBytes(), android.util.Base64.NO_WRAP);
					String packed_big = android.util.Base64.encodeToString(big.getBytes(), android.util.Base64.NO_WRAP);
					String packed_type = android.util.Base64.encodeToString(type.getBytes(), android.util.Base64.NO_WRAP);
					String packed_key = android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP);
					// The arguments follow a fixed order: package, title, message, big, type, key.
					// The script side must read them in that order.
					String cmd = "atob2(\\\"" + packed_package + "\\\")," +
							"atob2(\\\"" + packed_title + "\\\")," +
							"atob2(\\\"" + packed_msg + "\\\")," +
							"atob2(\\\"" + packed_big + "\\\")," +
							"atob2(\\\"" + packed_type + "\\\")," +
							"atob2(\\\"" + packed_key + "\\\")";
					nif.event.OnEvent(nif.notifyId, nif.onNotify, cmd);
				}
			} catch (Exception e) {
				// Failures, including missing extras, are swallowed and are logged only when
				// App.log is set.
				if (App.log) {
					Log.e("Nxt", "notification onReceive failed: ", e);
				}
			}
		}
	}
}
