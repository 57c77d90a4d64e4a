package unnamed;

/** Told when the billing connection is made or lost. */
public interface BillingStateListener
{
	void onIapConnected( BillingOutcome response );

	void onIapDisconnected();
}
