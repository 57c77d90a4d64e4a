/*
 * Hosts live wallpaper engines, each one a WallpaperRenderer, and acts on the engine held in the
 * static m_curWallEng. onCreate starts a daemon LocalSockServ with this service as its listener,
 * and OnLocalSockMsg handles kill and restart messages on the current engine. The static Redraw
 * and IsVisible do nothing, or return false, while no engine is current.
 */
package com.lanrino.ioioscript;

import android.content.res.Configuration;
import android.os.StrictMode;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import unnamed.ExceptionMessages;
import unnamed.LogUtil;
import unnamed.WallpaperRenderer;

public class DSWallpaperService extends WallpaperService implements LocalSockServ.ILocalSockServ
{
    public static final String TAG = "Nxt";

    public int restartCount = 0;
    public int visibleCount = 0;
    /**
     * Null when no engine is current; every method that uses it checks for that first.
     */
    public static WallpaperRenderer m_curWallEng;
    /**
     * Checked in onDestroy so that a preview engine can be made to exit.
     */
    public WallpaperRenderer m_lastWallEng;
    public static
    DSWallpaperService s_this;
    public static int s_engInstances = 0;
    public static int s_serviceInstances = 0;


    public static
    boolean IsVisible()
    {
        if( m_curWallEng == null ) return false;
        return m_curWallEng.visible;
    }

    /**
     * Any pending redraw is removed first, so repeated calls collapse into one task, which is
     * posted 1 ms later and only while the engine is visible.
     */
    public static
    void Redraw()
    {
        if( m_curWallEng == null ) return;

        m_curWallEng.handler.removeCallbacks(m_curWallEng.redrawTask);
        if (m_curWallEng.visible) {
            m_curWallEng.handler.postDelayed(m_curWallEng.redrawTask, 1);
        }
    }


    /**
     * Messages are compared exactly. On kill, the engine's holder exits with true. On restart, it
     * exits with false and the engine is then restarted. Any other message, or no current engine,
     * does nothing.
     */
    @Override public void OnLocalSockMsg(String msg)
    {
        if( App.log ) ExceptionMessages.logMessage("DSWallpaperService: msg:", msg, TAG);
        //Handle message.
        if ( msg.equals("kill") ) {

            //Kill the engine (and service).
            if (m_curWallEng != null) {
                if( App.log ) Log.d(TAG, "Killing wallpaper service process");
                m_curWallEng.holder.Exit(true);
            }
        }
        else if ( msg.equals("restart") ) {

            //Re-start engine.
            if (m_curWallEng != null) {
                if( App.log ) Log.d(TAG, "Re-starting wallpaper");
                m_curWallEng.holder.Exit(false);
                m_curWallEng.restart();
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        if( App.log ) Log.d(TAG, "DSWallpaperService: Configuration changed");
        super.onConfigurationChanged( newConfig );
        // The screen dimensions are read again, since a configuration change such as rotation can
        // alter them.
        IOIOScript.GetScreenDimensions(this);
    }
    
    @Override public void onCreate()
    {
        // The counter changes only when logging is on, so these counts mean something only in that
        // case; the same holds in onCreateEngine and onDestroy.
        if( App.log ) LogUtil.logInstance( new StringBuilder("DSWallpaperService: onCreate: instance="), ++s_serviceInstances, TAG);

        //Store global reference.
        s_this = this;

        //Call super.
        super.onCreate();

        //Get screen size.
        IOIOScript.GetScreenDimensions(this);

        //Allow network on UI (event) thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        String myPkg = getPackageName();
        myPkg.indexOf("com.lanrino.androidscript");

        //Create and start the local socket server.
        LocalSockServ localServ = new LocalSockServ();
        localServ.daemon = true;
        localServ.listener = this;
        localServ.Start();
    }
    
    @Override public Engine onCreateEngine()
    {
        //Create render engine.
        if( App.log ) LogUtil.logInstance( new StringBuilder("DSWallpaperService: onCreateEngine: instance="), ++s_engInstances, TAG);
        return new WallpaperRenderer(this);
    }
    
    @Override public void onDestroy()
    {
        if( App.log ) LogUtil.logInstance(new StringBuilder("DSWallpaperService: onDestroy "), --s_serviceInstances, TAG);
        super.onDestroy();

        //Kill the engine (and service) if preview was canceled.
        if ( m_lastWallEng!=null && m_lastWallEng.isPreview() ) {
            WallpaperRenderer eng = m_lastWallEng;
            if( App.log ) Log.d(TAG, "Killing wallpaper service process");
            eng.holder.Exit(true);
        }
    }

}
