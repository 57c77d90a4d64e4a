package unnamed;

/** Stand-in for Cordova's callback context (not served): sends results for one callback id to the bridge. */
public class jg
{
	public final String callbackId;
	public final fo bridge;

	public jg(String callbackId, fo bridge)
	{
		this.callbackId = callbackId;
		this.bridge = bridge;
	}

	public void b(vv0 result)
	{
		bridge.a(callbackId, result);
	}
}
