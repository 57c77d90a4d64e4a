package unnamed;

import java.util.ArrayList;

/** Stand-in for ExoPlayer's legacy decoding: a parser's cues collected into a Subtitle. */
public final class LegacySubtitleHelper
{
	public static Subtitle toSubtitle( CueDataParser parser, byte[] data, int size )
	{
		ArrayList<SubtitleOutput> outputs = new ArrayList<SubtitleOutput>();
		parser.decodeSubtitles( data, size, outputs::add );
		return new Subtitle( outputs );
	}
}
