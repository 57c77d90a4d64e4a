package unnamed;

import android.view.MotionEvent;

/** MotionEvent readers; a pointer the event does not have reads as 0. */
public final class Pointers
{
	public static int count(MotionEvent event)
	{
		return event.getPointerCount();
	}

	public static float x(MotionEvent event, int i)
	{
		return i < event.getPointerCount() ? event.getX(i) : 0;
	}

	public static float y(MotionEvent event, int i)
	{
		return i < event.getPointerCount() ? event.getY(i) : 0;
	}
}
