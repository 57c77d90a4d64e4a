package unnamed;

import android.text.Layout;

/** Stand-in for ExoPlayer's Cue: a subtitle's text and where it goes. */
public final class Cue
{
	/** A dimension that is not set. */
	public static final float UNSET = -Float.MAX_VALUE;
	/** line is a fraction of the viewport height, or a line number. */
	public static final int LINE_TYPE_FRACTION = 0, LINE_TYPE_NUMBER = 1;

	public final CharSequence text;
	public final Layout.Alignment textAlignment;
	public final float line;
	public final int lineType;
	/** Fractions of the viewport width. */
	public final float position, size;

	Cue( CueBuilder b )
	{
		text = b.text;
		textAlignment = b.textAlignment;
		line = b.line;
		lineType = b.lineType;
		position = b.position;
		size = b.size;
	}
}
