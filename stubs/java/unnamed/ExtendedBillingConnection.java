package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.PlayStoreIF;

/** Stand-in for Google Play Billing's client with extra billing programs; the stand-in has none. */
public final class ExtendedBillingConnection extends BillingConnection
{
	public ExtendedBillingConnection( PendingParams pending, Context context, PlayStoreIF listener, BillingConnectionBuilder builder )
	{
		super( pending, context, listener, builder );
	}

	public ExtendedBillingConnection( PendingParams pending, Context context, BillingConnectionBuilder builder )
	{
		super( pending, context, builder );
	}
}
