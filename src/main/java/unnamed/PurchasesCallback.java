package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.lanrino.ioioscript.PlayStoreIF;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a purchases query to a script callback: cb([purchase JSON, ...]) or, when the query
 * fails or times out, cb(null,responseCode). The products owned are kept in PlayStoreIF.s_purchased
 * (or s_subscribed for "subs" options) as a comma-separated list.
 */
public final class PurchasesCallback
{
	final PlayStoreIF store;
	final boolean subs;
	final String cbName;

	public PurchasesCallback( PlayStoreIF store, String options, String cbName, int operation )
	{
		this.store = store;
		subs = options.toLowerCase().contains("subs");
		this.cbName = cbName;
	}

	public void onResult( BillingOutcome result, List<Purchase> purchases )
	{
		if( result.responseCode != 0 )
		{
			Log.e("Nxt", "Purchases query failed, ResponseCode=" + result.responseCode );
			store.event.OnEvent( cbName + "(null," + result.responseCode + ")" );
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		StringBuilder json = new StringBuilder("[");
		for( Purchase p : purchases )
		{
			ids.addAll( p.a() );
			json.append( json.length() > 1 ? "," : "" ).append( p.c.toString() );
		}
		if( subs ) PlayStoreIF.s_subscribed = TextUtils.join(",", ids);
		else PlayStoreIF.s_purchased = TextUtils.join(",", ids);
		json.append("]");
		BillingTask.report( store, cbName, json.toString() );
	}
}
