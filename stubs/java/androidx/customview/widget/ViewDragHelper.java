package androidx.customview.widget;

import android.view.View;

/** Stand-in for androidx ViewDragHelper (not served as a jar; obfuscated names): only what TaskRunner case 14 uses. */
public class ViewDragHelper
{
	/** Edge size in px: how far from a side a drawer is caught or peeks. */
	public int o;

	/** Settles view at (left, top). The stand-in moves it there at once. */
	public void s(View view, int left, int top)
	{
		view.offsetLeftAndRight(left - view.getLeft());
		view.offsetTopAndBottom(top - view.getTop());
	}
}
