package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library DrawerLayout (not served as a jar; obfuscated names): only what
 * TaskRunner case 15 uses. It is the androidx stand-in under the support library's names: the
 * one-time cancel flag is v, and b closes a drawer without the animate flag.
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout
{
	/** Set once the children were sent the cancel that ends their touch when a drawer peeks. */
	public boolean v;

	public DrawerLayout(Context context)
	{
		super(context);
	}

	/** Closes drawer: moves it off past its side and ends its peek. */
	public void b(View drawer)
	{
		b(drawer, false);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(-1, -1, 0); }

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p.width, p.height, 0); }

	public static class LayoutParams extends androidx.drawerlayout.widget.DrawerLayout.LayoutParams
	{
		public LayoutParams(int width, int height, int gravity)
		{
			super(width, height, gravity);
		}
	}

	/** Stand-in for the support library DrawerLayout's drag callback: only what TaskRunner case 15 uses. */
	public static class ViewDragCallback
	{
		/** The drawer side it serves (Gravity.LEFT 3 or RIGHT 5), its drag helper and its layout. */
		public int w;
		public ViewDragHelper x;
		public DrawerLayout z;
	}
}
