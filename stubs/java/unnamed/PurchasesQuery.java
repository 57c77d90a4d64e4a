package unnamed;

import java.util.concurrent.Callable;

/** Stand-in for Google Play Billing's purchases query task: reports the owned purchases of a type. */
public final class PurchasesQuery implements Callable<Object>
{
	final BillingConnection connection;
	final PurchasesCallback callback;
	final String type;

	public PurchasesQuery( BillingConnection connection, PurchasesCallback callback, String type )
	{
		this.connection = connection;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public Object call()
	{
		final ItemList<com.android.billingclient.api.Purchase> owned = connection.queryOwned( type );
		connection.getHandler().post( () -> callback.onResult( BillingResults.OK, owned ) );
		return null;
	}
}
