package com.lanrino.ioioscript;

/**
 * The script event sink. The js text is already escaped for a double-quoted script string, so
 * quotes in it come as \".
 */
public interface IEvent
{
	/** Run js, a whole call such as cb(\"x\"), in the app's script. */
	void OnEvent(String js);

	/** Call the script function func of object id with params. */
	void OnEvent(String id, String func, String params);
}
