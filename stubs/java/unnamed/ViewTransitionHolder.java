package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for a fragment library's record of a view's transition out of its container (library code merged into the app): only what TaskRunner case 10 uses. */
public class ViewTransitionHolder
{
	public ViewGroup container;
	public View view;
	/** Who is told when the transition ends (a TransitionEndListener). */
	public Object listener;
}
