package unnamed;

/** Stand-in for Cordova's plugin result (not served): status 0 is success, others are error codes. */
public class PluginResult
{
	public final int status;
	public final String message;

	public PluginResult()
	{
		this(0, null);
	}

	public PluginResult(int status, String message)
	{
		this.status = status;
		this.message = message;
	}
}
