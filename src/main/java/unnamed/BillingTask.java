package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.PlayStoreIF;

import java.util.List;

import org.json.JSONException;

/**
 * Two roles by mode. Mode 6 is Play Billing's product builder: a product id and type to query.
 * Mode 5 listens to a product details query and reports the products to a script callback.
 */
public final class BillingTask implements ProductDetailsResponseListener
{
	public final int mode;
	public String productId;
	public String productType;
	final PlayStoreIF store;
	final String cbName;

	public BillingTask( int mode, boolean flag )
	{
		this( mode, null, null );
	}

	public BillingTask( int mode, PlayStoreIF store, String cbName )
	{
		this.mode = mode;
		this.store = store;
		this.cbName = cbName;
	}

	/** The product to query: this builder, once its id and type are set. */
	public BillingTask build()
	{
		if( productId == null ) throw new IllegalArgumentException("Product id must be provided.");
		if( productType == null ) throw new IllegalArgumentException("Product type must be provided.");
		return this;
	}

	/** Calls back with an array of the products' JSON, e.g. cb([{"productId":"a",...}]). */
	@Override
	public void onProductDetails( BillingOutcome result, List<ProductInfo> products )
	{
		if( result.responseCode != 0 ) Log.e("Nxt", "Product query failed, ResponseCode=" + result.responseCode );
		StringBuilder json = new StringBuilder("[");
		try
		{
			for( ProductInfo product : products )
				json.append( json.length() > 1 ? "," : "" ).append( PlayStoreIF.productToJson( store, product ) );
		}
		catch( JSONException e )
		{ Log.e("Nxt", "Failed to get product details", e); return; }
		json.append("]");
		report( store, cbName, json.toString() );
	}

	/** Calls back cbName with json, escaped for the script's double-quoted event text. */
	static void report( PlayStoreIF store, String cbName, String json )
	{
		store.event.OnEvent( cbName + "(" + json.replace("\\", "\\\\").replace("\"", "\\\"") + ")" );
	}
}
