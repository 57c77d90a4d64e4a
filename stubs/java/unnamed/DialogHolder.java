package unnamed;

import android.content.DialogInterface;

/** Stand-in for a library's posted dismiss notice of a dialog (library code merged into the app): only what TaskRunner case 11 uses. */
public class DialogHolder
{
	public DialogInterface.OnDismissListener dismissListener;
	public DialogInterface dialog;
}
