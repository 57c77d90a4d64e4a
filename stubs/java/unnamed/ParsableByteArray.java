package unnamed;

/** Stand-in for ExoPlayer's ParsableByteArray: big-endian reads from a byte array up to a limit. */
public final class ParsableByteArray
{
	public byte[] data = new byte[0];
	public int position;
	int limit;

	/**
	 * Takes limit, then data: the reverse of ExoPlayer's reset(data, limit).
	 */
	public void reset( int limit, byte[] data )
	{
		this.data = data;
		this.limit = limit;
		position = 0;
	}

	public void setPosition( int position )
	{
		Assertions.check( "Position out of range: " + position, position >= 0 && position <= limit );
		this.position = position;
	}

	public int bytesLeft()
	{
		return limit - position;
	}

	public void skipBytes( int count )
	{
		setPosition( position + count );
	}

	public int readInt()
	{
		int value = 0;
		for( int i = 0; i < 4; i++ ) value = value << 8 | data[position++] & 0xFF;
		return value;
	}
}
