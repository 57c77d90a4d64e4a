package unnamed;

/** Stand-in for Google Play Billing's one-time purchase offer. */
public final class OneTimeOffer
{
	public final String offerId;
	public final String formattedPrice;
	public final long priceAmountMicros;
	public final String priceCurrencyCode;

	/**
	 * Play Billing reads these values from the offer's JSON, while this stub takes them as given.
	 */
	public OneTimeOffer( String offerId, String formattedPrice, long priceAmountMicros, String priceCurrencyCode )
	{
		this.offerId = offerId;
		this.formattedPrice = formattedPrice;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}
}
