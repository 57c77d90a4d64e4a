package unnamed;

/** Stand-in for Google Play Billing's timeout of a purchases query: reports the timeout. */
public final class QueryTimeout implements Runnable
{
	final PurchasesCallback callback;

	public QueryTimeout( int operation, BillingConnection connection, PurchasesCallback callback )
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		callback.onResult( BillingResults.TIMED_OUT, ItemLists.EMPTY );
	}
}
