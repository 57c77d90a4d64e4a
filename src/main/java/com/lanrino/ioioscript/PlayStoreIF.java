/*
 * Connects to Google Play Billing and offers product lookup, purchase listing and purchasing to
 * script callbacks named by string. The constructor builds and starts the billing connection with
 * this object as its listener, so billingClient exists before any query method runs.
 * GetBillingInfo and GetPurchases pass their results to callback objects that hold the callback
 * name. Purchase stores its callback in m_OnPurchase and starts a product lookup, and a finished
 * purchase comes back through onPurchasesUpdated, which acknowledges it when needed and raises the
 * script event. productToJson and selectOffer turn product details into a JSON string with price,
 * trial and introductory fields.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AcknowledgeCallback;
import unnamed.AcknowledgeRequest;
import unnamed.BillingConnection;
import unnamed.BillingConnectionBuilder;
import unnamed.BillingOutcome;
import unnamed.BillingResults;
import unnamed.BillingTask;
import unnamed.ExtendedBillingConnection;
import unnamed.ItemList;
import unnamed.ItemLists;
import unnamed.OneTimeOffer;
import unnamed.PendingParams;
import unnamed.PricingPhase;
import unnamed.ProductDetailsListener;
import unnamed.ProductInfo;
import unnamed.ProductQueryParams;
import unnamed.ProviderAdapter;
import unnamed.PurchasesCallback;
import unnamed.PurchasesQuery;
import unnamed.QueryTimeout;
import unnamed.SubscriptionOffer;

/** This class provides an interface to Google Play services. */
public class PlayStoreIF
{
	public static volatile  String s_purchased = "";
	public static volatile  String s_subscribed = "";
	/**
	 * Set once by initialize; every query and acknowledgement goes through it.
	 */
	public BillingConnection billingClient;
	public       String     onReady;
	/**
	 * Read by onPurchasesUpdated; each Purchase call overwrites it, so only the latest callback
	 * name is used.
	 */
	public       String     m_OnPurchase;
	public       String     m_id;
	public final Context    context;
	public final IEvent     event;

	/** Constructor. */
	public PlayStoreIF( Context c, IEvent event )
	{
		if( App.log ) Log.d("Nxt", "Creating PlayStore object" );
		context = c;
		this.event = event;
		initialize();
	}
	
    /** Set the id of this interface. */
    public void SetId( String id )
    {
    	m_id = id;
    }

    /** SetOnReady. */
    public void SetOnReady( String cbName )
    {
    	onReady = cbName;	
    }
	
	/** Release the object. */
	public void Release()
	{
	}
	
	/** Initialize the service connection to Google Play. */
	public void initialize()
	{
		PendingParams params = new PendingParams( 13 );
		Context context = this.context;
		BillingConnectionBuilder builder = new BillingConnectionBuilder( context );
		// This object is the purchases listener handed to the connection below.
		builder.listener = this;
		builder.pendingParams = params;
		builder.pendingEnabled = true;
		if( context == null ) throw new IllegalArgumentException("Please provide a valid Context.");
		if( builder.listener == null ) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
		if( builder.pendingParams == null ) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
		
		BillingConnection client;
		if( builder.listener != null )
		{
			PendingParams pending = builder.pendingParams;
			PlayStoreIF listener = builder.listener;
			// usesExtendedConnection decides between the extended and the plain connection; both
			// get the pending params, the context, this listener and the builder.
			if( builder.usesExtendedConnection() ) client = new ExtendedBillingConnection( pending, context, listener, builder );
			else client = new BillingConnection( pending, context, listener, builder );
		}
		else
		{
			PendingParams pending = builder.pendingParams;
			if( builder.usesExtendedConnection() ) client = new ExtendedBillingConnection( pending, context, builder );
			else client = new BillingConnection( pending, context, builder );
		}
		billingClient = client;
		
		// Startup the client.
		client.startConnection(	
			new ProviderAdapter( this, 20 ) );
	}
	
	/** Query Google Play for information on specified products.  */
	public void GetBillingInfo( String productId, String cbName, String options )
	{
		// Set the correct product type based on options.
		options = options.toLowerCase();
		// Any option containing "subs" selects subscriptions; everything else, including an empty
		// string, queries one-time "inapp" products.
		String type = "subs";
		if( !options.contains("subs") )
			 type = "inapp";
		
		// split the comma delimited list and create a parms list for the call.
		final String m_cbName = cbName;
		ArrayList paramList = new ArrayList();
		// For example, "gold, silver" gives two entries trimmed to "gold" and "silver"; an empty
		// string still gives one entry with an empty id.
		String[] ids = productId.split(",");
		for( int i = 0; i < ids.length; i++ )
		{
			BillingTask param = new BillingTask( 6, false ); 
			param.productId = ids[i].trim();
			param.productType = type;
			paramList.add( param.build() );
		}

		// Create the query params and query Google for our product.
		ProductQueryParams builder = new ProductQueryParams();
		builder.setProductList( paramList );
		if( builder.productList == null )
			throw new IllegalArgumentException("Product list must be set to a non empty list.");
		ProductQueryParams tmp = new ProductQueryParams( builder ); 
		// The details come back through a BillingTask that carries this object and the callback
		// name.
		billingClient.queryProductDetails( tmp, new BillingTask( 5, this, m_cbName ) );
	}
	
	
	/** Retrieves a list of purchases made by the user and passes data to a callback. */
	public void GetPurchases( String cbName, String options )
	{		
		if( App.log ) Log.d( "Nxt", "Querying Google Play for user purchases");
		// Same rule as GetBillingInfo: "subs" anywhere in the options, in any case, selects
		// subscriptions.
		String skuType = !options.toLowerCase().contains("subs") ? "inapp" : "subs";
		BillingConnection billingClient = this.billingClient;
		PurchasesCallback callback = new PurchasesCallback( this, options, cbName, 25 );
		
		// Run the query in the background, report a timeout if it could not be submitted.
		if( BillingConnection.submit( new PurchasesQuery( billingClient, callback, skuType ), 30000L,
				new QueryTimeout( 25, billingClient, callback ), billingClient.getHandler(), billingClient.getExecutor() ) == null )
		{
			// Reached when submit returns null; the failure is logged and the callback is called
			// at once with TIMED_OUT and an empty item list, so the script still gets an answer.
			billingClient.logResult( 25, 9, billingClient.getTimeoutResult() );
			ItemList empty = ItemLists.EMPTY;
			callback.onResult( BillingResults.TIMED_OUT, empty );
		}
	}

    /** Build a JSON description of a product. */
    public static String productToJson( PlayStoreIF psif, ProductInfo product ) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put( "productId", product.productId );
        String type = product.productType;
        obj.put( "type", type ); 
        obj.put( "title", product.title );
        obj.put( "name", product.name );
        obj.put( "description", product.description );
        // For subscriptions, the last pricing phase of the chosen offer supplies the recurring
        // price and the earlier phases fill the trial and intro fields.
        if( "subs".equals( type ) ) 
        {
            SubscriptionOffer offer = selectOffer( product );
            if( offer != null )
            {
                ArrayList<PricingPhase> phases = offer.pricingPhases.phaseList;
                if( phases != null && !phases.isEmpty() ) 
                {
                    int numPhases = phases.size();
                    // The last phase applies when the trial or intro price expires.                 
                    PricingPhase lastPhase = phases.get( numPhases - 1 ); 
                   	obj.put( "price", lastPhase.formattedPrice );
                    obj.put( "price_amount_micros", lastPhase.priceAmountMicros );
                    obj.put( "price_currency_code", lastPhase.priceCurrencyCode );
                    obj.put( "subscriptionPeriod", lastPhase.billingPeriod );

                    // Only phases before the last are scanned, and only the first free one and the
                    // first paid one are recorded; e.g. phases of 0 for P1W, 990000 micros for P1M
                    // over 3 cycles and 4990000 micros for P1M give freeTrialPeriod P1W, an
                    // introductory price of 990000 micros for 3 cycles, and a price of 4990000
                    // micros.
                    for( int i = 0; i < numPhases - 1; i++ ) 
                    {
                        PricingPhase p = phases.get( i );
                        long priceMicros = p.priceAmountMicros;
                        String period = p.billingPeriod;
                        if( priceMicros == 0 && !obj.has( "freeTrialPeriod" ) ) 
                        {
                            // Free trial
                            obj.put( "freeTrialPeriod", period );
                        }
                        else if( priceMicros > 0 && !obj.has( "introductoryPrice" ) )
                        {
                            // Intro price
                            obj.put( "introductoryPrice", p.formattedPrice );
                            obj.put( "introductoryPriceAmountMicros", priceMicros );
                            obj.put( "introductoryPricePeriod", period );
                            obj.put( "introductoryPriceCycles", p.billingCycleCount );
                        }
                    }
                }
            }
        } 
        else 
        {
        	// For one-time products the offer from getOneTimeOffer comes first; without it, the
        	// first offer with a null offerId is used, then the first offer of any kind.
        	OneTimeOffer oneTime = product.getOneTimeOffer();
            if( null == oneTime ) 
            {
            	OneTimeOffer match = null;
                ArrayList<OneTimeOffer> phases = product.oneTimeOffers;
                if( phases != null )
                {
                	for( OneTimeOffer price : phases )
	                {
	                	if( price.offerId == null )
	                	{
	                		match = price;
	                		break;
	                	}
	                }
	                if( match == null && !phases.isEmpty() ) 
	                {
	                	match = phases.get(0);
	                }
                }
                oneTime = match;
            }
            // When no offer is found, the JSON has no price keys.
            if( oneTime != null )
            {
                obj.put( "price", oneTime.formattedPrice );
                obj.put( "price_amount_micros", oneTime.priceAmountMicros );
                obj.put( "price_currency_code", oneTime.priceCurrencyCode );
            }
        }
        return obj.toString();
    }

    /** Pick the first offer with an id, else the first offer. */
    public static SubscriptionOffer selectOffer( ProductInfo product ) 
    {
    	ArrayList<SubscriptionOffer> offers = product.subscriptionOffers;
        SubscriptionOffer offer = null;
        if( offers != null && !offers.isEmpty() )
        {
        	for( SubscriptionOffer tmp: offers )
        	{
        		if( tmp.offerId != null )
        		{
        			offer = tmp;
        			break;
        		}
        	}
        	if( offer == null ) offer = offers.get(0);
        }
        
        // Null when the product has no subscription offers, in which case productToJson adds no
        // price fields.
        return offer;
    }
    
	/** Purchase an item. */
	public void Purchase( String appId, String devId, String cbName, String options )
	{
		// Remembered for onPurchasesUpdated, which reports the finished purchase to this callback.
		m_OnPurchase  = cbName;
		options = options.toLowerCase();
		// Lowercased so "Subs" or "SUBS" also selects a subscription.
		boolean m_bSubs = options.contains("subs");
		String skuType = !m_bSubs ? "inapp" : "subs";
		
		ArrayList paramList = new ArrayList();
		BillingTask param = new BillingTask( 6, false ); 
		param.productId = appId.trim();
		param.productType = skuType;
		paramList.add( param.build() );
		ProductQueryParams builder = new ProductQueryParams();
		builder.setProductList( paramList );
		if( builder.productList == null )
			throw new IllegalArgumentException("Product list must be set to a non empty list.");
		ProductQueryParams tmp = new ProductQueryParams( builder ); 
		
		if( App.log ) Log.d("Nxt", "Querying Google Play for "+appId );
		// The lookup result goes to this listener, which carries the product id, the subscription
		// flag and a link back to this store object.
		ProductDetailsListener bsdrl = new ProductDetailsListener();
		bsdrl.productId = appId;
		bsdrl.subscription = m_bSubs;
		bsdrl.store = this;
		billingClient.queryProductDetails( tmp, bsdrl );
	}
	
	/** Called when a purchase has finished. */
	public void onPurchasesUpdated( BillingOutcome result, List<Purchase> purchases )
	{
		if( App.log ) Log.d("Nxt", "Finished IAP, ResponseCode=" + result.responseCode );
		// Any non-zero response code counts as failure and is only logged, so the script callback
		// is not called.
		if( result.responseCode != 0 )
		{
			if( App.log ) Log.d("Nxt", "IAP purchase failed!" );
		}
		else
		{
			// Only the first purchase in the list is reported.
			Purchase purchase = purchases.get(0);
			try
			{
				ArrayList products = purchase.a();
				JSONObject json = purchase.c;
				String productIds = TextUtils.join( ",", products );
				String orderId = json.optString("orderId");
				// An empty order id becomes null, which appears as the text "null" in the event
				// string.
				if( TextUtils.isEmpty(orderId) ) orderId = null;
				String packageName = json.optString("packageName");
				String payload = json.optString("developerPayload");
				// The token comes from "token", else "purchaseToken", else an empty string when
				// both are missing.
				String token = json.optString("token", json.optString("purchaseToken"));
				AcknowledgeCallback ackCallback = new AcknowledgeCallback();
				
				// Acknowledge the purchase if needed.
				if( json.optInt("purchaseState", 1) != 4 && !json.optBoolean("acknowledged", true) )
				{
					String ackToken = json.optString("token", json.optString("purchaseToken"));
					if( ackToken == null ) throw new IllegalArgumentException("Purchase token must be set");
					AcknowledgeRequest request = new AcknowledgeRequest( 1 );
					request.purchaseToken = ackToken;
					// The event below is raised whether or not this acknowledgement branch runs.
					billingClient.acknowledge( request, ackCallback );
				}
				// Each argument is wrapped in backslash-escaped quotes, e.g.
				// OnBuy(\"gold\",\"null\",\"tok\",\"\",\"pkg\") when the order id and payload are
				// missing.
				if( m_OnPurchase != null )
					event.OnEvent( m_OnPurchase + "(\\\"" + productIds + "\\\",\\\"" + orderId + "\\\",\\\"" + token + "\\\",\\\"" + payload
							+ "\\\",\\\"" + packageName + "\\\")" );
			}
			catch( Exception e )
			{ Log.e("Nxt", "Failed to get IAP data", e); }
		}
	}
}
