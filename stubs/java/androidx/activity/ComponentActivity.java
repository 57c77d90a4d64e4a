package androidx.activity;

import android.app.Activity;

/** Stand-in for androidx ComponentActivity (not served as a jar): only what TaskRunner case 6 uses. */
public class ComponentActivity extends Activity
{
	/** The back press the activity falls back to when no callback takes it: the platform's own (pops a fragment or finishes). */
	public static void e(ComponentActivity activity)
	{
		activity.platformBack();
	}

	private void platformBack()
	{
		super.onBackPressed();
	}
}
