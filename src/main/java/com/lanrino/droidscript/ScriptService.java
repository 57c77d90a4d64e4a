package com.lanrino.droidscript;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanrino.ioioscript.ScriptEng;

/**
 * The app's script service: runs the app's Service.js in a script engine once, when it is created;
 * later starts find it running.
 */
public class ScriptService extends Service
{
	public ScriptEng scriptEngine;

	@Override
	public void onCreate()
	{
		super.onCreate();
		scriptEngine = new ScriptEng(this, "");
		scriptEngine.Start("/assets/user/Service.js");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
