package unnamed;

import android.view.MotionEvent;

/** MotionEvent readers; a pointer the event does not have reads as 0. */
public final class wa0
{
	public static int a(MotionEvent event)
	{
		return event.getPointerCount();
	}

	public static float b(MotionEvent event, int i)
	{
		return i < event.getPointerCount() ? event.getX(i) : 0;
	}

	public static float c(MotionEvent event, int i)
	{
		return i < event.getPointerCount() ? event.getY(i) : 0;
	}
}
