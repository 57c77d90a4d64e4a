package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Calls into the API 33 back dispatcher, kept apart so that older levels never load them. */
public final class BackCallbacks
{
	public static void register(OnBackInvokedDispatcher d, Object callback)
	{
		d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, (OnBackInvokedCallback) callback);
	}

	public static OnBackInvokedCallback cast(Object callback)
	{
		return (OnBackInvokedCallback) callback;
	}
}
