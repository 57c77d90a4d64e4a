package androidx.fragment.app;

import android.app.Dialog;

/** Stand-in for androidx DialogFragment (not served as a jar): only what TaskRunner case 19 uses. */
public class DialogFragment
{
	/** The dialog the fragment shows, or null when it shows none. */
	public Dialog dialog;

	/** Dismisses the fragment's dialog. allowStateLoss only matters to a fragment manager, which the stand-in has none of. */
	public void dismissInternal(boolean allowStateLoss)
	{
		if( dialog != null ) dialog.dismiss();
	}
}
