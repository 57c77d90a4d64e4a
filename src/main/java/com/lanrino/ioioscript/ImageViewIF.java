package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.IOException;

/** A script's image: a view showing a bitmap loaded from an image file. */
public class ImageViewIF extends ImageView
{
	/** The image the live wallpaper (DSWallpaperService) shows, or null. */
	public static ImageViewIF s_wallpaper;

	public final Bitmap m_bitmap;

	/** Loads the image at path, a relative one from the app's folder. */
	public ImageViewIF(Context ctx, String path) throws IOException
	{
		super(ctx);
		m_bitmap = Utils.GetBitmapDrawableFromFile(ctx, path, IOIOScript.s_baseDir).getBitmap();
		setImageBitmap(m_bitmap);
	}

	public Bitmap GetBitmap()
	{
		return m_bitmap;
	}
}
