package com.lanrino.ioioscript;

/** The app's global switches. */
public class App
{
	/** Debug logging on or off; user APKs turn it off unless their "ops" asset says "debug". */
	public static boolean log = true;
}
