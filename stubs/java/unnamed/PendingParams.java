package unnamed;

/** Stand-in for Google Play Billing's pending purchases settings; mode names what is enabled. */
public final class PendingParams
{
	public final int mode;

	public PendingParams( int mode )
	{
		this.mode = mode;
	}
}
