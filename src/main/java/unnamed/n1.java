package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Calls into the API 33 back dispatcher, kept apart so that older levels never load them. */
public final class n1
{
	public static void j(OnBackInvokedDispatcher d, Object callback)
	{
		d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, (OnBackInvokedCallback) callback);
	}

	public static OnBackInvokedCallback b(Object callback)
	{
		return (OnBackInvokedCallback) callback;
	}
}
