package androidx.recyclerview.widget;

/** Stand-in for androidx StaggeredGridLayoutManager (not served as a jar; obfuscated names): only what TaskRunner case 27 uses. */
public class StaggeredGridLayoutManager
{
	/** The list it lays out, and the top line of each span's first item as last laid out. */
	public RecyclerView recyclerView;
	public int[] spanTops = {};

	/** Checks for gaps: spans whose first items do not start on one line. Asks for a new layout when it finds one, and tells whether it did. */
	public boolean C0()
	{
		for( int top : spanTops )
			if( top != spanTops[0] )
			{
				recyclerView.requestLayout();
				return true;
			}
		return false;
	}
}
