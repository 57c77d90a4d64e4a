package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.App;

/** Logs the outcome of acknowledging a purchase. */
public final class AcknowledgeCallback
{
	public void onAcknowledged( BillingOutcome result )
	{
		if( App.log ) Log.d("Nxt", "Purchase acknowledged, ResponseCode=" + result.responseCode );
	}
}
