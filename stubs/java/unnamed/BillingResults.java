package unnamed;

/** Stand-in for Google Play Billing's common results (its response codes). */
public final class BillingResults
{
	public static final BillingOutcome OK = new BillingOutcome( 0 );
	public static final BillingOutcome USER_CANCELED = new BillingOutcome( 1 );
	public static final BillingOutcome ITEM_NOT_OWNED = new BillingOutcome( 8 );
	public static final BillingOutcome TIMED_OUT = new BillingOutcome( -3 );
}
