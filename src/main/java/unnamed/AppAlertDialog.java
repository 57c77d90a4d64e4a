package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** An AlertDialog built with the given theme (AlertDialog's themed constructor is protected). */
public class AppAlertDialog extends AlertDialog
{
	public AppAlertDialog(Context ctx, int theme)
	{
		super(ctx, theme);
	}
}
