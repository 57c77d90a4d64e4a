package unnamed;

import android.view.View;
import android.view.WindowInsetsController;

/** Stand-in for androidx.core's window insets controller from API 30: a view or a platform controller. */
public final class WindowInsetsHelper30 extends WindowInsetsHelperLegacy
{
	public WindowInsetsController controller;

	public WindowInsetsHelper30( View view )
	{
		super( view );
	}
}
