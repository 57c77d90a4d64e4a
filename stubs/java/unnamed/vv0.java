package unnamed;

/** Stand-in for Cordova's plugin result (not served): status 0 is success, others are error codes. */
public class vv0
{
	public final int status;
	public final String message;

	public vv0()
	{
		this(0, null);
	}

	public vv0(int status, String message)
	{
		this.status = status;
		this.message = message;
	}
}
