package androidx.recyclerview.widget;

import android.view.View;

/** Stand-in for RecyclerView's view holder (obfuscated `l`; not served as a jar): only what TaskRunner case 26 uses. */
public class l
{
	/** The item view. */
	public final View a;

	public l(View itemView)
	{
		a = itemView;
	}
}
