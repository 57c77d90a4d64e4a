package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Google Play Billing's Purchase: a purchase as Google Play describes it in JSON. */
public class Purchase
{
	/** The purchase's JSON, e.g. {"productId":"a","purchaseToken":"t","acknowledged":false}. */
	public final JSONObject c;

	public Purchase( String json ) throws JSONException
	{
		c = new JSONObject( json );
	}

	/** The product ids: "productIds" if given, else the single "productId". */
	public ArrayList<String> a()
	{
		ArrayList<String> ids = new ArrayList<String>();
		JSONArray list = c.optJSONArray( "productIds" );
		if( list != null ) for( int i = 0; i < list.length(); i++ ) ids.add( list.optString(i) );
		else if( c.has("productId") ) ids.add( c.optString("productId") );
		return ids;
	}
}
