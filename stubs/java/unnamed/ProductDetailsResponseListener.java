package unnamed;

import java.util.List;

/** Stand-in for Google Play Billing's listener of a product details query. */
public interface ProductDetailsResponseListener
{
	void onProductDetails( BillingOutcome result, List<ProductInfo> products );
}
