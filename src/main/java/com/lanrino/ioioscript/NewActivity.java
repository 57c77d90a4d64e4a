package com.lanrino.ioioscript;

/** The script activity that a notification opens; its extras name the app to run. */
public class NewActivity extends IOIOScript
{
	public static final String EXTRA_APP_INTENT_ID = "com.lanrino.ioioscript.AppIntentId";
	public static final String EXTRA_APP_FILE = "com.lanrino.ioioscript.AppFile";
	public static final String EXTRA_APP_OPTIONS = "com.lanrino.ioioscript.AppOptions";
}
