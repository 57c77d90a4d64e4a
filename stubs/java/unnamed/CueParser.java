package unnamed;

import android.text.Layout;

/** Stand-in for ExoPlayer's WebVTT cue info: a cue's text and settings, unset until parsed. */
public final class CueParser
{
	public CharSequence text;
	/** WebVTT aligns to the center by default. */
	public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
	public float line = Cue.UNSET, position = Cue.UNSET, size = Cue.UNSET;
	public int lineType = Cue.LINE_TYPE_FRACTION;

	public CueBuilder build()
	{
		CueBuilder b = new CueBuilder();
		b.text = text;
		b.textAlignment = textAlignment;
		b.line = line;
		b.lineType = lineType;
		b.position = position;
		b.size = size;
		return b;
	}
}
