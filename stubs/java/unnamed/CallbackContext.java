package unnamed;

/** Stand-in for Cordova's callback context (not served): sends results for one callback id to the bridge. */
public class CallbackContext
{
	public final String callbackId;
	public final CordovaBridge bridge;

	public CallbackContext(String callbackId, CordovaBridge bridge)
	{
		this.callbackId = callbackId;
		this.bridge = bridge;
	}

	public void sendPluginResult(PluginResult result)
	{
		bridge.sendPluginResult(callbackId, result);
	}
}
