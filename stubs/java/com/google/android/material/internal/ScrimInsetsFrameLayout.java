package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import unnamed.WindowInsetsCompat;

/** Stand-in for material's ScrimInsetsFrameLayout: a frame with a scrim over the window insets. */
public class ScrimInsetsFrameLayout extends FrameLayout
{
	/** The scrim drawn over the insets, or null. */
	public Drawable c;
	/** The system window insets. */
	public Rect d;

	public ScrimInsetsFrameLayout( Context context )
	{
		super( context );
	}

	/** Called when the insets change; for subclasses. */
	public void e( WindowInsetsCompat insets )
	{
	}
}
