package unnamed;

import android.media.MediaParser;

import java.io.IOException;

/** Stand-in for ExoPlayer's MediaParser read helper: a read from a MediaParser input. */
public final class MediaParserReads
{
	public static int read( MediaParser.InputReader reader, byte[] buffer, int offset, int length ) throws IOException
	{
		return reader.read( buffer, offset, length );
	}
}
