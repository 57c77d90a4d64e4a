package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Cordova's bridge to the script (not served): keeps the last result sent for each callback id. */
public class fo
{
	public final Map<String, vv0> results = new ConcurrentHashMap<String, vv0>();

	public void a(String callbackId, vv0 result)
	{
		results.put(callbackId, result);
	}
}
