package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Cordova's bridge to the script (not served): keeps the last result sent for each callback id. */
public class CordovaBridge
{
	public final Map<String, PluginResult> results = new ConcurrentHashMap<String, PluginResult>();

	public void sendPluginResult(String callbackId, PluginResult result)
	{
		results.put(callbackId, result);
	}
}
