package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** A script's image: a view showing a bitmap the script draws on. */
public class ImageViewIF extends ImageView
{
	/** The image the live wallpaper (DSWallpaperService) shows, or null. */
	public static ImageViewIF s_wallpaper;

	public final Bitmap m_bitmap;

	public ImageViewIF(Context ctx, Bitmap bitmap)
	{
		super(ctx);
		m_bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public Bitmap GetBitmap()
	{
		return m_bitmap;
	}
}
