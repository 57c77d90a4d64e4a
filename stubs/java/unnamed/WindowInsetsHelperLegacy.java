package unnamed;

import android.view.View;

/** Stand-in for androidx.core's window insets controller before API 30: works through a view. */
public class WindowInsetsHelperLegacy
{
	public View view;

	public WindowInsetsHelperLegacy( View view )
	{
		this.view = view;
	}
}
