package unnamed;

import android.widget.ListView;

/** Stand-in for a list's auto-scroll helper (library code merged into the app): only what TaskRunner case 1 uses. */
public class FlingScroller
{
	/** animating: the scroll runs; needsReset: the next step restarts the ramp; needsCancel: the next step cancels the view's touch. */
	public boolean animating, needsReset, needsCancel;
	public ScrollerState scroller;
	/** The view touched, and the list scrolled. */
	public ScrollableView targetView;
	public ListView listView;

	/** Whether to go on: the list can still scroll the way the velocity points. */
	public boolean shouldAnimate()
	{
		return scroller.velocity != 0 && listView.canScrollList(scroller.velocity > 0 ? 1 : -1);
	}
}
