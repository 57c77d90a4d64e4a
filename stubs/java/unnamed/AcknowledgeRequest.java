package unnamed;

/** Stand-in for Google Play Billing's acknowledge request: the purchase token to acknowledge. */
public final class AcknowledgeRequest
{
	public final int mode;
	public String purchaseToken;

	public AcknowledgeRequest( int mode )
	{
		this.mode = mode;
	}
}
