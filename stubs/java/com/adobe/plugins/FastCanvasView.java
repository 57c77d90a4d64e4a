package com.adobe.plugins;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for FastCanvas's GL view (a native renderer, not served): a plain surface that draws
 * nothing, so the views built on it run.
 */
public class FastCanvasView extends SurfaceView
{
	public FastCanvasView(Context context)
	{
		super(context);
	}
}
