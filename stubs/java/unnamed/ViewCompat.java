package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** Stand-in for androidx.core's ViewCompat: its map of per-view state. */
public final class ViewCompat
{
	public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<View, Object>();
}
