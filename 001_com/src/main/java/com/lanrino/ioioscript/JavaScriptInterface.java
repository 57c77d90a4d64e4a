package com.lanrino.ioioscript;

import android.os.PowerManager;

/** The app object the script calls; TaskRunner type 20 releases its wake lock. */
public class JavaScriptInterface
{
	/** The wake lock the script holds, or null. */
	public PowerManager.WakeLock m_wakelock;
}
