package unnamed;

import java.util.ArrayList;

/** Stand-in for Google Play Billing's product details. */
public final class ProductInfo
{
	public final String productId;
	/** "inapp" or "subs". */
	public final String productType;
	public final String title;
	public final String name;
	public final String description;
	public final ArrayList<SubscriptionOffer> subscriptionOffers = new ArrayList<SubscriptionOffer>();
	public final ArrayList<OneTimeOffer> oneTimeOffers = new ArrayList<OneTimeOffer>();
	/** The one-time product's own offer, or null. */
	public OneTimeOffer oneTimeOffer;

	public ProductInfo( String productId, String productType, String title, String name, String description )
	{
		this.productId = productId;
		this.productType = productType;
		this.title = title;
		this.name = name;
		this.description = description;
	}

	public OneTimeOffer getOneTimeOffer()
	{
		return oneTimeOffer;
	}
}
