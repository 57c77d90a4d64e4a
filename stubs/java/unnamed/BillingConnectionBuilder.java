package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.PlayStoreIF;

/** Stand-in for Google Play Billing's client builder: what a BillingConnection is built from. */
public final class BillingConnectionBuilder
{
	public final Context context;
	public PlayStoreIF listener;
	public PendingParams pendingParams;
	public boolean pendingEnabled;

	public BillingConnectionBuilder( Context context )
	{
		this.context = context;
	}

	/** The stand-in has none of the extra billing programs that need the extended client. */
	public boolean usesExtendedConnection()
	{
		return false;
	}
}
