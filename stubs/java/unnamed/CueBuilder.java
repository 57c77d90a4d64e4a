package unnamed;

import android.text.Layout;

/** Stand-in for ExoPlayer's Cue builder. */
public final class CueBuilder
{
	public CharSequence text;
	public Layout.Alignment textAlignment;
	public float line, position, size;
	public int lineType;

	public Cue build()
	{
		return new Cue( this );
	}
}
