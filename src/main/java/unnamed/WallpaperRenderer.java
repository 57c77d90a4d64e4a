package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.lanrino.ioioscript.DSWallpaperService;

/**
 * DSWallpaperService's engine: draws ImageViewIF.s_wallpaper's bitmap over its surface (drawTask,
 * a TaskRunner of type 9) when it becomes visible, when its surface changes, and on Redraw.
 */
public class WallpaperRenderer extends WallpaperService.Engine
{
	public final DSWallpaperService service;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable drawTask = new TaskRunner(this, 9);
	/** What DSWallpaperService.Redraw posts: the draw itself. */
	public final Runnable redrawTask = drawTask;
	public final Holder holder = new Holder();
	public volatile boolean visible;

	/** Ends the engine's drawing; with kill, also the service's process, which the system then starts afresh. */
	public class Holder
	{
		public void Exit(boolean kill)
		{
			handler.removeCallbacks(drawTask);
			if( kill )
			{
				service.stopSelf();
				Process.killProcess(Process.myPid());
			}
		}
	}

	public WallpaperRenderer(DSWallpaperService s)
	{
		s.super();
		service = s;
	}

	/** Starts drawing again, as after holder.Exit(false). */
	public void restart()
	{
		if( visible ) handler.post(drawTask);
	}

	@Override public void onCreate(SurfaceHolder surfaceHolder)
	{
		super.onCreate(surfaceHolder);
		DSWallpaperService.m_curWallEng = this;
		service.m_lastWallEng = this;
	}

	@Override public void onVisibilityChanged(boolean v)
	{
		visible = v;
		handler.removeCallbacks(drawTask);
		if( v ) handler.post(drawTask);
	}

	@Override public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		super.onSurfaceChanged(surfaceHolder, format, width, height);
		handler.post(drawTask);
	}

	@Override public void onDestroy()
	{
		handler.removeCallbacks(drawTask);
		if( DSWallpaperService.m_curWallEng == this ) DSWallpaperService.m_curWallEng = null;
		super.onDestroy();
	}
}
