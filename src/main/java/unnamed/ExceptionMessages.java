/*
 * Builds debug-log lines and strings by joining a prefix with a message or an exception's text.
 */
package unnamed;

import android.util.Log;

/** Small message builders. */
public final class ExceptionMessages
{
	public static void logMessage(String prefix, String msg, String tag)
	{
		Log.d(tag, prefix + msg);
	}

	public static void logConcat(String prefix, String msg, String tag)
	{
		logMessage(prefix, msg, tag);
	}

	/** prefix followed by the exception's message. */
	public static String appendMessage(Exception e, StringBuilder prefix)
	{
		// Appends into the caller's builder itself, so prefix still holds the message afterwards.
		return prefix.append(e.getMessage()).toString();
	}

	public static String appendAll(StringBuilder sb, String a, String b)
	{
		return sb.append(a).append(b).toString();
	}
}
