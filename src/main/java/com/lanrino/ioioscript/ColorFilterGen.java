package com.lanrino.ioioscript;

import android.graphics.ColorMatrix;

/** Builds colour matrices that shift the colours of dialogs and views. */
public class ColorFilterGen
{
	/**
	 * The matrix that turns the hue by hue degrees (-180..180), then scales saturation and contrast
	 * and adds brightness by the given percentages (-100..100, 0 leaves a colour alone).
	 */
	public static ColorMatrix adjust(int brightness, int contrast, int saturation, int hue)
	{
		ColorMatrix cm = new ColorMatrix();

		// Hue turns about the grey axis, weighted by luminance, so greys stay grey.
		double a = Math.toRadians(hue);
		float c = (float)Math.cos(a), s = (float)Math.sin(a);
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		cm.postConcat(new ColorMatrix(new float[] {
			lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
			lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
			lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
			0, 0, 0, 1, 0 }));

		ColorMatrix sat = new ColorMatrix();
		sat.setSaturation(1 + saturation / 100f);
		cm.postConcat(sat);

		// Contrast scales about mid grey; brightness adds up to a full channel's range.
		float k = 1 + contrast / 100f;
		float off = 128 * (1 - k) + brightness * 2.55f;
		cm.postConcat(new ColorMatrix(new float[] {
			k, 0, 0, 0, off,
			0, k, 0, 0, off,
			0, 0, k, 0, off,
			0, 0, 0, 1, 0 }));
		return cm;
	}
}
