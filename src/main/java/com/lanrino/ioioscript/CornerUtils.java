package com.lanrino.ioioscript;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Rounded backgrounds for dialogs. */
public class CornerUtils
{
	/** A solid drawable of color with corners of radius pixels. */
	public static Drawable cornerDrawable(int color, float radius)
	{
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}
}
