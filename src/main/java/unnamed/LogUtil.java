/*
 * Writes debug-log lines made of a prefix followed by a number.
 */
package unnamed;

import android.util.Log;

/** Logs a message followed by a number. */
public final class LogUtil
{
	public static void logInstance(StringBuilder prefix, int n, String tag)
	{
		// Appends n to the caller's builder itself.
		Log.d(tag, prefix.append(n).toString());
	}

	public static void logNumber(int n, String prefix, String tag)
	{
		Log.d(tag, prefix + n);
	}

	public static void appendAndLog(StringBuilder prefix, int n, String tag)
	{
		logInstance(prefix, n, tag);
	}
}
