package unnamed;

/** Stand-in for Google Play Billing's subscription offer: an offer id and its pricing phases. */
public final class SubscriptionOffer
{
	public final String offerId;
	public final PricingPhases pricingPhases = new PricingPhases();

	public SubscriptionOffer( String offerId, PricingPhase... phases )
	{
		this.offerId = offerId;
		for( PricingPhase p : phases ) pricingPhases.phaseList.add( p );
	}
}
