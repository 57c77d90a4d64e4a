package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.CustomDlgIF;
import com.lanrino.ioioscript.DownLoadIF;

/**
 * A dialog's cancel. Mode 0: a DownLoadIF's progress dialog, which stops its task and fires
 * OnCancel. Mode 1: a CustomDlgIF, which fires its OnCancel with "false" (the back key's gives "true").
 */
public class CancelListener implements DialogInterface.OnCancelListener
{
	public final Object target;
	public final int mode;
	public final DownloadTask task;

	public CancelListener(DownLoadIF dl, DownloadTask task)
	{
		this.target = dl;
		this.mode = 0;
		this.task = task;
	}

	public CancelListener(Object target, int mode)
	{
		this.target = target;
		this.mode = mode;
		this.task = null;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		switch( mode )
		{
			case 0:
				DownLoadIF dl = (DownLoadIF) target;
				task.cancel(true);
				if( dl.onCancelCallback != null ) dl.oEventHandler.OnEvent(dl.m_id, dl.onCancelCallback, "");
				break;
			case 1:
				CustomDlgIF dlg = (CustomDlgIF) target;
				if( dlg.m_onCancel != null ) dlg.m_events.OnEvent(dlg.m_id, dlg.m_onCancel, "false");
				break;
		}
	}
}
