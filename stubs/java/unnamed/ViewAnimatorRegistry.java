package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.WeakHashMap;

/** Stand-in for a library's registry of view animators, one per view (library code merged into the app): only what TaskRunner cases 1 and 26 use. */
public class ViewAnimatorRegistry
{
	public static final WeakHashMap<View, ViewPropertyAnimator> animators = new WeakHashMap<>();
}
