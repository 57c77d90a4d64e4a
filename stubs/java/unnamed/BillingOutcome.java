package unnamed;

/** Stand-in for Google Play Billing's result of a call: a response code (0 is OK). */
public final class BillingOutcome
{
	public final int responseCode;

	public BillingOutcome( int responseCode )
	{
		this.responseCode = responseCode;
	}
}
