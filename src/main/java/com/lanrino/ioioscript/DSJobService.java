/*
 * Runs a script each time the system starts this scheduled job. It first schedules the next run if
 * the stored options contain repeat. It then reads the screen size, relaxes the thread policy,
 * decides on logging, creates a ScriptEng and starts a Job.js script. The job delay and options
 * are read from the spremote store.
 */
package com.lanrino.ioioscript;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.StrictMode;
import android.util.Log;

public class DSJobService extends JobService
{
    public ScriptEng scriptEngine;
    public String appLabel = "";

    static
    public
    DSJobService s_this;


    public DSJobService() {
        super();
    }


    @Override
    public boolean onStartJob(JobParameters p) {

        if (App.log) Log.d("Nxt", "Staring Job service...");

        //Schedule next job.
        int delay = (int) Utils.LoadNumber(getApplicationContext(), "_JobSvc_delay", 0, "spremote");
        String options = Utils.LoadText(getApplicationContext(), "_JobSvc_options", "", "spremote");
        // The next run is scheduled before any of the setup below, so a failure there still leaves
        // it queued.
        if( options.contains("repeat") )
            Utils.ScheduleJob(getApplicationContext(), delay, options, 0);

        try {
            IOIOScript.GetScreenDimensions(this);

            // Allow network on UI/event thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            String myPkg = getPackageName();
            // Any package other than the development app counts as a built user APK; logging is
            // turned off and comes back on only if the ops asset contains debug.
            if (myPkg.indexOf("com.lanrino.androidscript") == -1) {
                ChromeClient.s_isUserAPK = true;
                App.log = false;
            }

            //Enable logging (if specified).
            String ops = Utils.ExtractAsssetToString( getAssets(), "ops" );
            if( ops!=null && ops.contains("debug"))
                App.log = true;
            
            //Create script engine.
            scriptEngine = new ScriptEng(this, "");

            //Start the main script.
            appLabel = Utils.GetAppLabelReal(this);
            if (App.log) Log.d("Nxt", "App Name = " + appLabel);
            // Inside the development app, Job.js comes from the folder of the app stored as
            // _CurApp; a built APK uses its bundled asset.
            if (appLabel.equals("DroidScript")) {
                String appPath = Utils.LoadText(this, "_CurApp", "", "spremote");
                if (App.log) Log.d("Nxt", "Current App = " + appPath);
                scriptEngine.Start("/sdcard/DroidScript/" + appPath + "/Job.js");
            }
            else
                scriptEngine.Start("/assets/user/Job.js");
        }
        catch(Exception e) {
            Log.e("Nxt", "Failed to create Job Service", e);
            // The job isn't running, so the system needn't wait for it.
            return false;
        }

        // Returning true tells the system the job keeps running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters p) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
