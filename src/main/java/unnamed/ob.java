package unnamed;

import android.window.OnBackInvokedCallback;

/** A back callback (API 33+) that runs its Runnable. */
public final class ob implements OnBackInvokedCallback
{
	public final Runnable r;

	public ob(Runnable r)
	{
		this.r = r;
	}

	@Override
	public void onBackInvoked()
	{
		r.run();
	}
}
