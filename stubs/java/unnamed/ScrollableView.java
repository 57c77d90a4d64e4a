package unnamed;

import android.content.Context;
import android.widget.ListView;

/** Stand-in for a drop-down list view (library code merged into the app): only what TaskRunner cases 1 and 16 use. */
public class ScrollableView extends ListView
{
	/** The posted run that resets the drawable state; while set, state refreshes wait for it. */
	public Runnable pendingStateReset;

	public ScrollableView(Context context)
	{
		super(context);
	}

	/** Refreshes the drawable state, unless a reset is pending (it refreshes it when it runs). */
	@Override
	protected void drawableStateChanged()
	{
		if( pendingStateReset == null ) super.drawableStateChanged();
	}
}
