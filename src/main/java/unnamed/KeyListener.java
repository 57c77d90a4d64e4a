package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanrino.ioioscript.CustomDlgIF;

/** A CustomDlgIF's keys: the back key goes to CustomDlgIF.onBackKey wherever no back callback takes it (below API 33). */
public class KeyListener implements DialogInterface.OnKeyListener
{
	public final CustomDlgIF dlg;

	public KeyListener(CustomDlgIF dlg)
	{
		this.dlg = dlg;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if( keyCode != KeyEvent.KEYCODE_BACK ) return false;
		if( event.getAction() == KeyEvent.ACTION_UP ) CustomDlgIF.onBackKey(dlg);
		return true;
	}
}
