package unnamed;

import android.util.Log;

/** Stand-in for a thread pool's logger (Jetty-like code merged into the app): only what TaskRunner case 25 uses. */
public class ErrorLogger
{
	private final String tag;

	public ErrorLogger(String tag)
	{
		this.tag = tag;
	}

	/** An interrupted wait, as when the pool stops: only worth a debug line. */
	public void logInterrupted(InterruptedException e)
	{
		Log.d(tag, "Interrupted", e);
	}

	/** A job or the worker loop failed. */
	public void logFailure(Exception e)
	{
		Log.w(tag, "Worker failed", e);
	}
}
