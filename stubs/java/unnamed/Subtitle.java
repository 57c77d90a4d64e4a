package unnamed;

import java.util.List;

/** Stand-in for ExoPlayer's legacy Subtitle: the decoded cues with their timing. */
public final class Subtitle
{
	public final List<SubtitleOutput> outputs;

	public Subtitle( List<SubtitleOutput> outputs )
	{
		this.outputs = outputs;
	}
}
