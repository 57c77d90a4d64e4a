package com.lanrino.ioioscript;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/** A script's camera view. Its auto-focus thread (TaskRunner type 4) refocuses while autoFocus is set. */
public class CamView extends SurfaceView
{
	/** The last camera view made. */
	public static CamView instance;

	public final Camera m_camera;
	public volatile boolean autoFocus;

	public CamView(Context ctx)
	{
		super(ctx);
		instance = this;
		m_camera = Camera.open();
	}

	/** Asks the camera to focus once. */
	public void Focus()
	{
		m_camera.autoFocus(null);
	}
}
