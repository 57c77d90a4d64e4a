package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ItemAnimatorBase;

/** Stand-in for androidx RecyclerView (not served as a jar; obfuscated names): only what TaskRunner cases 26 and 27 use. */
public class RecyclerView extends ViewGroup
{
	/** The item animator, or null. */
	public ItemAnimatorBase N;
	/** Set while the run of pending item animations is posted. */
	public boolean o0;

	public RecyclerView(Context context)
	{
		super(context);
	}

	/** Items keep the bounds they are laid out at. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {}

	/** Stand-in for RecyclerView's view holder: only what TaskRunner case 26 uses. */
	public static class ViewHolder
	{
		/** The item view. */
		public final View a;

		public ViewHolder(View itemView)
		{
			a = itemView;
		}
	}
}
