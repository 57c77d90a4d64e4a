package unnamed;

import android.view.View;
import android.widget.OverScroller;

/** Stand-in for a bottom sheet's drag helper (library code merged into the app): only what TaskRunner case 2 uses. */
public class BottomSheetState
{
	/** The sheet, and the scroller a settle runs on (started by whoever settles the sheet). */
	public final View view;
	public final OverScroller scroller;

	public BottomSheetState(View view)
	{
		this.view = view;
		scroller = new OverScroller(view.getContext());
	}

	/** Moves the sheet one step along its settle and tells whether the settle goes on. */
	public boolean isSettling()
	{
		if( !scroller.computeScrollOffset() ) return false;
		view.offsetTopAndBottom(scroller.getCurrY() - view.getTop());
		return !scroller.isFinished();
	}
}
