package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.DownLoadIF;

/** A dialog's cancel. Mode 0: a DownLoadIF's progress dialog, which stops its task and fires OnCancel. */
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
		}
	}
}
