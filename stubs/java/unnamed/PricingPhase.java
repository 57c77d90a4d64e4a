package unnamed;

/** Stand-in for Google Play Billing's pricing phase of a subscription offer. */
public final class PricingPhase
{
	public final String formattedPrice;
	public final long priceAmountMicros;
	public final String priceCurrencyCode;
	/** An ISO 8601 period, e.g. P1M. */
	public final String billingPeriod;
	public final int billingCycleCount;

	public PricingPhase( String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String billingPeriod, int billingCycleCount )
	{
		this.formattedPrice = formattedPrice;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		this.billingPeriod = billingPeriod;
		this.billingCycleCount = billingCycleCount;
	}
}
