package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Stand-in for a drawable container that fades out the drawable it last showed (library code merged into the app): only what TaskRunner case 13 uses. */
public class ToggleDrawable extends Drawable
{
	/** The drawable shown, and the one fading out (null when none). */
	public Drawable current, last;
	/** When the fade ends (uptime ms) and how long it lasts. */
	public long fadeEnd, fadeDuration;
	/** The fade step (a TaskRunner of type 13 on this drawable). */
	public Runnable step;

	/** Sets the fading drawable's alpha from the time left, drops it once the fade is over, and with schedule set asks for the next step while it fades. */
	public void updateState(boolean schedule)
	{
		if( last == null ) return;
		long left = fadeEnd - SystemClock.uptimeMillis();
		if( left <= 0 ) last = null;
		else
		{
			last.setAlpha((int) (255 * left / fadeDuration));
			if( schedule ) scheduleSelf(step, SystemClock.uptimeMillis() + 16);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if( last != null ) last.draw(canvas);
		if( current != null ) current.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) { if( current != null ) current.setAlpha(alpha); }

	@Override
	public void setColorFilter(ColorFilter filter) { if( current != null ) current.setColorFilter(filter); }

	@Override
	public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
