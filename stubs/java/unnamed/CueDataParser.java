package unnamed;

/** Stand-in for ExoPlayer's subtitle parser: decodes a sample's bytes into cues. */
public interface CueDataParser
{
	/** Decodes the first size bytes and hands the cues to output. */
	void decodeSubtitles( byte[] bytes, int size, ResultConsumer output );

	/** The cues of the first size bytes as a Subtitle. */
	Subtitle createDecoder( int size, byte[] data );

	/** How new cues replace earlier ones; 2: they replace all of them. */
	int getOrder();

	void reset();
}
