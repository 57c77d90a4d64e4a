package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.lanrino.ioioscript.PlayStoreIF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

/**
 * Stand-in for Google Play Billing's client; the billing service is not rebuilt. It answers
 * unpaid: no products, no purchases, and a purchase flow that ends without one. Only a test's own
 * call to setForTest gives it products and a purchase. Answers come on the main thread.
 */
public class BillingConnection
{
	static final ArrayList<ProductInfo> s_products = new ArrayList<ProductInfo>();
	static Purchase s_nextPurchase;
	/** Owned purchases and their product type. */
	static final LinkedHashMap<Purchase, String> s_owned = new LinkedHashMap<Purchase, String>();

	final PlayStoreIF listener;
	final Handler handler;
	/** Runs queries once connected; null before. */
	Executor executor;

	public BillingConnection( PendingParams pending, Context context, PlayStoreIF listener, BillingConnectionBuilder builder )
	{
		this.listener = listener;
		handler = new Handler( context.getMainLooper() );
	}

	public BillingConnection( PendingParams pending, Context context, BillingConnectionBuilder builder )
	{
		this( pending, context, null, builder );
	}

	/** Test hook: the store's products and the purchase the next purchase flow ends with; nothing is owned. */
	public static void setForTest( List<ProductInfo> products, Purchase purchase )
	{
		s_products.clear();
		s_products.addAll( products );
		s_nextPurchase = purchase;
		s_owned.clear();
	}

	/** Connects on the main thread, then tells listener. */
	public void startConnection( final BillingStateListener listener )
	{
		handler.post( () -> {
			executor = handler::post;
			listener.onIapConnected( BillingResults.OK );
		} );
	}

	/**
	 * Runs task on executor and, if it has not finished after timeoutMillis, cancels it and runs
	 * onTimeout. Returns null when the task could not be submitted.
	 */
	public static Future<?> submit( Callable<?> task, long timeoutMillis, final Runnable onTimeout, Handler handler, Executor executor )
	{
		if( executor == null ) return null;
		final FutureTask<?> future = new FutureTask<Object>( (Callable<Object>) task );
		try { executor.execute( future ); }
		catch( RejectedExecutionException e ) { return null; }
		handler.postDelayed( () -> {
			if( !future.isDone() && future.cancel( true ) ) onTimeout.run();
		}, timeoutMillis );
		return future;
	}

	public Handler getHandler()
	{
		return handler;
	}

	public Executor getExecutor()
	{
		return executor;
	}

	/** The result of a query that could not be submitted. */
	public BillingOutcome getTimeoutResult()
	{
		return BillingResults.TIMED_OUT;
	}

	public void logResult( int operation, int reason, BillingOutcome result )
	{
		Log.w( "BillingClient", "operation " + operation + " failed (" + reason + "), ResponseCode=" + result.responseCode );
	}

	/** Answers with the store's products that match the query's ids and types. */
	public void queryProductDetails( ProductQueryParams params, final ProductDetailsResponseListener l )
	{
		final ArrayList<ProductInfo> found = new ArrayList<ProductInfo>();
		for( Object o : params.productList )
		{
			BillingTask query = (BillingTask) o;
			for( ProductInfo p : s_products )
				if( p.productId.equals( query.productId ) && p.productType.equals( query.productType ) ) found.add( p );
		}
		handler.post( () -> l.onProductDetails( BillingResults.OK, found ) );
	}

	/**
	 * The flow ends with the test's purchase if it is for product, else cancelled by the user. A
	 * subscription needs one of its offers.
	 */
	public BillingOutcome launchBillingFlow( ProductInfo product, SubscriptionOffer offer )
	{
		if( "subs".equals( product.productType ) && offer == null ) return new BillingOutcome( 5 );
		final Purchase p = s_nextPurchase;
		if( p != null && p.a().contains( product.productId ) )
		{
			s_nextPurchase = null;
			s_owned.put( p, product.productType );
			handler.post( () -> listener.onPurchasesUpdated( BillingResults.OK, new ItemList<Purchase>( p ) ) );
		}
		else handler.post( () -> listener.onPurchasesUpdated( BillingResults.USER_CANCELED, null ) );
		return BillingResults.OK;
	}

	/** Marks the owned purchase with the request's token acknowledged. */
	public void acknowledge( AcknowledgeRequest request, final AcknowledgeCallback callback )
	{
		BillingOutcome result = BillingResults.ITEM_NOT_OWNED;
		for( Purchase p : s_owned.keySet() )
		{
			if( !request.purchaseToken.equals( p.c.optString( "token", p.c.optString( "purchaseToken" ) ) ) ) continue;
			try { p.c.put( "acknowledged", true ); }
			catch( JSONException e ) { throw new IllegalStateException( e ); }
			result = BillingResults.OK;
		}
		final BillingOutcome r = result;
		handler.post( () -> callback.onAcknowledged( r ) );
	}

	/** The owned purchases of a product type ("inapp" or "subs"). */
	ItemList<Purchase> queryOwned( String type )
	{
		ArrayList<Purchase> list = new ArrayList<Purchase>();
		for( Purchase p : s_owned.keySet() ) if( s_owned.get( p ).equals( type ) ) list.add( p );
		return new ItemList<Purchase>( list.toArray() );
	}
}
