package unnamed;

import java.io.IOException;

/** Stand-in for ExoPlayer's data reader: reads up to length bytes into buffer at offset. */
public interface ByteReader
{
	/** The number of bytes read, or -1 at the end of the input. */
	int read( byte[] buffer, int offset, int length ) throws IOException;
}
