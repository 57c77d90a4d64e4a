package unnamed;

import android.window.OnBackInvokedCallback;

/** A back callback (API 33+) that runs its Runnable. */
public final class RunnableBackCallback implements OnBackInvokedCallback
{
	public final Runnable r;

	public RunnableBackCallback(Runnable r)
	{
		this.r = r;
	}

	@Override
	public void onBackInvoked()
	{
		r.run();
	}
}
