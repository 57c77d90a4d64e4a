package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import com.lanrino.ioioscript.DownLoadIF;
import com.lanrino.ioioscript.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The background download of a DownLoadIF: fetches the URL into a file, keeps the object's state
 * (1 downloading, 2 done, 3 failed, 4 cancelled), progress and size, shows and closes its progress
 * dialog, and fires its OnDownload (with the file's path) and OnComplete, or OnError.
 */
public class DownloadTask extends AsyncTask<String, Integer, String>
{
	public final DownLoadIF dl;
	public final int mode;
	public String error;

	public DownloadTask(DownLoadIF dl, int mode)
	{
		this.dl = dl;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute()
	{
		dl.state = 1;
		dl.progress = 0;
		dl.size = 0;
		if( dl.showDialog ) dl.PD.show();
	}

	/** params: URL, folder (a real path), file name (empty takes the URL's), flags. */
	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			URLConnection con = new URL(params[0]).openConnection();
			if( con instanceof HttpURLConnection && ((HttpURLConnection)con).getResponseCode() >= 400 )
				throw new IOException("HTTP " + ((HttpURLConnection)con).getResponseCode() + " " + params[0]);
			String name = params[2];
			if( name == null || name.length() == 0 ) name = Uri.parse(params[0]).getLastPathSegment();
			File file = new File(params[1], name);
			file.getAbsoluteFile().getParentFile().mkdirs();
			dl.size = con.getContentLength();
			int percent = -1;
			try( InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file) )
			{
				byte[] buf = new byte[8192];
				for( int n; !isCancelled() && (n = in.read(buf)) > 0; )
				{
					out.write(buf, 0, n);
					dl.progress += n;
					if( dl.size > 0 && dl.progress * 100 / dl.size != percent )
						publishProgress(percent = (int)(dl.progress * 100 / dl.size));
				}
			}
			return file.getPath();
		}
		catch( Exception e )
		{
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... percent)
	{
		if( !dl.showDialog ) return;
		dl.PD.setIndeterminate(false);
		dl.PD.setMax(100);
		dl.PD.setProgress(percent[0]);
	}

	@Override
	protected void onPostExecute(String path)
	{
		if( dl.showDialog ) dl.PD.dismiss();
		if( path == null )
		{
			dl.state = 3;
			fire(dl.onErrorCallback, Utils.Quote(error));
			return;
		}
		dl.state = 2;
		dl.complete = true;
		fire(dl.onDownloadCallback, Utils.Quote(path));
		fire(dl.onCompleteCallback, "");
	}

	@Override
	protected void onCancelled(String path)
	{
		dl.state = 4;
	}

	public void fire(String func, String params)
	{
		if( func != null ) dl.oEventHandler.OnEvent(dl.m_id, func, params);
	}
}
