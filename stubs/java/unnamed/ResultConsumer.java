package unnamed;

/** Stand-in for ExoPlayer's consumer of decoded cues. */
public interface ResultConsumer
{
	void accept( SubtitleOutput output );
}
