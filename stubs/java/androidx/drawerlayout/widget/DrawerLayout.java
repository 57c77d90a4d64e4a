package androidx.drawerlayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for androidx DrawerLayout (not served as a jar; obfuscated names): only what TaskRunner
 * case 14 uses. Drawers are the children whose LayoutParams gravity is left or right (start and end
 * resolved by layout direction).
 */
public class DrawerLayout extends ViewGroup
{
	/** Lock modes of the left and right drawer: 0 unlocked, 1 locked closed, 2 locked open. */
	public int lockModeLeft, lockModeRight;
	/** Set once the children were sent the cancel that ends their touch when a drawer peeks. */
	public boolean w;

	public DrawerLayout(Context context)
	{
		super(context);
	}

	private int side(int gravity)
	{
		return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	/** The drawer on the side of gravity, or null. */
	public View d(int gravity)
	{
		for( int i = 0; i < getChildCount(); i++ )
			if( side(((LayoutParams) getChildAt(i).getLayoutParams()).gravity) == side(gravity) ) return getChildAt(i);
		return null;
	}

	/** The lock mode of drawer. */
	public int f(View drawer)
	{
		return side(((LayoutParams) drawer.getLayoutParams()).gravity) == Gravity.LEFT ? lockModeLeft : lockModeRight;
	}

	/** Closes drawer: moves it off past its side and ends its peek. The stand-in does not animate. */
	public void b(View drawer, boolean animate)
	{
		LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
		drawer.offsetLeftAndRight((side(lp.gravity) == Gravity.LEFT ? -drawer.getWidth() : getWidth()) - drawer.getLeft());
		lp.c = false;
		invalidate();
	}

	/** Children keep the bounds they are laid out at; the drag helper moves the drawers. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(-1, -1, 0); }

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p.width, p.height, 0); }

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		/** The side a drawer sits on (0 for the content). */
		public int gravity;
		/** Set while the drawer peeks out at its side. */
		public boolean c;

		public LayoutParams(int width, int height, int gravity)
		{
			super(width, height);
			this.gravity = gravity;
		}
	}

	/** Stand-in for DrawerLayout's drag callback: only what TaskRunner case 14 uses. */
	public static class ViewDragCallback
	{
		/** The drawer side it serves (Gravity.LEFT 3 or RIGHT 5), its drag helper and its layout. */
		public int v;
		public ViewDragHelper w;
		public DrawerLayout y;
	}
}
