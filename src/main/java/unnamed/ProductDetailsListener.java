package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.App;
import com.lanrino.ioioscript.PlayStoreIF;

import java.util.List;

/** Starts the purchase flow for the product that a Purchase call queried. */
public final class ProductDetailsListener implements ProductDetailsResponseListener
{
	public String productId;
	public boolean subscription;
	public PlayStoreIF store;

	@Override
	public void onProductDetails( BillingOutcome result, List<ProductInfo> products )
	{
		if( products.isEmpty() )
		{
			Log.e("Nxt", "Product not found: " + productId + ", ResponseCode=" + result.responseCode );
			return;
		}
		// A subscription is bought through one of its offers.
		ProductInfo product = products.get(0);
		SubscriptionOffer offer = subscription ? PlayStoreIF.selectOffer( product ) : null;
		BillingOutcome launched = store.billingClient.launchBillingFlow( product, offer );
		if( App.log ) Log.d("Nxt", "Purchase flow, ResponseCode=" + launched.responseCode );
	}
}
