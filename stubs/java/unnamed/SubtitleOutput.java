package unnamed;

import java.util.List;

/** Stand-in for ExoPlayer's cues with their timing; C.TIME_UNSET is Long.MIN_VALUE + 1. */
public final class SubtitleOutput
{
	public final List<Cue> cues;
	public final long startTimeUs;
	public final long durationUs;

	public SubtitleOutput( List<Cue> cues, long startTimeUs, long durationUs )
	{
		this.cues = cues;
		this.startTimeUs = startTimeUs;
		this.durationUs = durationUs;
	}
}
