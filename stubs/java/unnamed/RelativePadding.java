package unnamed;

/** Stand-in for material's relative padding: a view's padding by start and end. */
public final class RelativePadding
{
	public int start, top, end, bottom;

	public RelativePadding( int start, int top, int end, int bottom )
	{
		this.start = start;
		this.top = top;
		this.end = end;
		this.bottom = bottom;
	}
}
