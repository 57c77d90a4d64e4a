/*
 * Tests PlayStoreIF against a BillingConnection whose products and next purchase are fixed for
 * each test by setForTest. Creating a PlayStoreIF starts connecting, and idling the main looper
 * completes the connection and runs pending queries. Their answers reach the script as events that
 * next() reads back, and arg() parses the JSON array such an event carries so it can be checked
 * field by field.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BillingConnection;
import unnamed.OneTimeOffer;
import unnamed.PricingPhase;
import unnamed.ProductInfo;
import unnamed.SubscriptionOffer;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreTest
{
	/** The script's event sink, as in the app. */
	final IOIOScript script = new IOIOScript();

	@Before public void clear()
	{
		Events.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next()
	{
		return Events.next();
	}

	/** The JSON array that a cb([...]) event carries. */
	private static JSONArray arg(String js, String cb)
	{
		// Quotes inside the event text are escaped; they are unescaped before parsing, and the
		// callback name and its parentheses are cut off first.
		assertTrue(js, js.startsWith(cb + "("));
		try { return new JSONArray(js.substring(cb.length() + 1, js.length() - 1).replace("\\\"", "\"")); }
		catch( Exception e ) { throw new AssertionError(js, e); }
	}

	private PlayStoreIF connected()
	{
		// The constructor begins connecting, and idling once lets the connection complete, so each
		// test starts from a ready store.
		PlayStoreIF ps = new PlayStoreIF(RuntimeEnvironment.getApplication(), script);
		idle();
		return ps;
	}

	@Test public void connectsFiresOnReadyAndAnswersUnpaid()
	{
		// No products and no purchase.
		BillingConnection.setForTest(Collections.<ProductInfo>emptyList(), null);
		JavaScriptInterface app = Events.app(Robolectric.buildActivity(IOIOScript.class).setup().get());
		app.Create("ps", "PlayStoreIF", "");
		app.Call("ps", "SetOnReady", Events.args("OnReady"));
		// Not connected yet: the query can't be submitted and the callback hears of the timeout.
		app.Call("ps", "GetPurchases", Events.args("OnOwned", ""));
		// The callback receives null for the list and -3 as the code.
		assertEquals("OnOwned(null,-3)", next());
		idle();
		// OnReady fires only after the looper has run the connection's completion.
		assertEquals("OnReady()", next());

		app.Call("ps", "GetBillingInfo", Events.args("gold", "OnInfo", ""));
		app.Call("ps", "GetPurchases", Events.args("OnOwned", "SUBS"));
		// Buying an unknown product raises no event: after these three calls, only OnInfo and
		// OnOwned arrive.
		app.Call("ps", "Purchase", Events.args("gold", "", "OnBuy", ""));
		idle();
		assertEquals("OnInfo([])", next());
		assertEquals("OnOwned([])", next());
		assertNull(next());
	}

	@Test public void billingInfoDescribesOneTimeProductsAndSubscriptions() throws Exception
	{
		ProductInfo gold = new ProductInfo("gold", "inapp", "Gold (App)", "Gold", "Shiny");
		gold.oneTimeOffers.add(new OneTimeOffer("promo", "$2.00", 2000000, "USD"));
		// Of gold's two one-time offers, the one without an offer id supplies the reported price,
		// $1.00 or 1000000 micros, rather than the $2.00 promo.
		gold.oneTimeOffers.add(new OneTimeOffer(null, "$1.00", 1000000, "USD"));
		ProductInfo vip = new ProductInfo("vip", "subs", "VIP (App)", "VIP", "Monthly");
		vip.subscriptionOffers.add(new SubscriptionOffer(null, new PricingPhase("$9.99", 9990000, "USD", "P1M", 0)));
		// The offer with an id is chosen over the base offer, and its phases are read in order:
		// the zero-priced P1W phase becomes the free trial, the 3-cycle phase the introductory
		// price, and the last phase the price and period.
		vip.subscriptionOffers.add(new SubscriptionOffer("intro", new PricingPhase("Free", 0, "USD", "P1W", 1),
				new PricingPhase("$0.99", 990000, "USD", "P1M", 3), new PricingPhase("$4.99", 4990000, "USD", "P1M", 0)));
		BillingConnection.setForTest(Arrays.asList(gold, vip), null);
		PlayStoreIF ps = connected();

		// Ids are comma separated with spaces allowed; without the Subs option, only the inapp
		// product gold comes back.
		ps.GetBillingInfo("gold, vip", "OnInfo", "");
		idle();
		JSONArray one = arg(next(), "OnInfo");
		assertEquals(1, one.length());
		JSONObject g = one.getJSONObject(0);
		assertEquals("gold inapp Gold (App) Shiny", g.getString("productId") + " " + g.getString("type") + " " + g.getString("title") + " " + g.getString("description"));
		assertEquals("$1.00", g.getString("price"));
		assertEquals(1000000, g.getLong("price_amount_micros"));

		// The Subs option queries subscriptions instead.
		ps.GetBillingInfo("vip", "OnInfo", "Subs");
		idle();
		JSONObject v = arg(next(), "OnInfo").getJSONObject(0);
		assertEquals("$4.99", v.getString("price"));
		assertEquals("P1M", v.getString("subscriptionPeriod"));
		assertEquals("P1W", v.getString("freeTrialPeriod"));
		assertEquals("$0.99", v.getString("introductoryPrice"));
		assertEquals(3, v.getInt("introductoryPriceCycles"));
	}

	@Test public void purchaseIsReportedAcknowledgedAndListed() throws Exception
	{
		ProductInfo gold = new ProductInfo("gold", "inapp", "Gold", "Gold", "Shiny");
		Purchase bought = new Purchase("{\"productId\":\"gold\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\",\"packageName\":\"com.x\",\"purchaseState\":0,\"acknowledged\":false}");
		BillingConnection.setForTest(Collections.singletonList(gold), bought);
		PlayStoreIF ps = connected();

		ps.Purchase("gold", "", "OnBuy", "");
		idle();
		// OnBuy receives the product id, order id, token, an empty fourth string and the package
		// name.
		assertEquals("OnBuy(\\\"gold\\\",\\\"GPA.1\\\",\\\"tok\\\",\\\"\\\",\\\"com.x\\\")", next());

		ps.GetPurchases("OnOwned", "");
		idle();
		JSONObject owned = arg(next(), "OnOwned").getJSONObject(0);
		assertEquals("tok", owned.getString("purchaseToken"));
		// The listing shows the purchase acknowledged although it was bought unacknowledged, and
		// s_purchased holds gold.
		assertTrue(owned.getBoolean("acknowledged"));
		assertEquals("gold", PlayStoreIF.s_purchased);

		// The stand-in's next flow ends without a purchase: that is only logged.
		ps.Purchase("gold", "", "OnBuy", "");
		idle();
		assertNull(next());
	}
}
