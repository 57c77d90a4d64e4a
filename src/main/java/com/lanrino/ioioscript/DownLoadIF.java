/*
 * Wraps a background download with an optional progress dialog. The constructor builds the dialog
 * from the lowercased option string. Download maps the target path and starts a DownloadTask with
 * the URL, mapped path, save path and flags, and the progress fields are read back through the
 * getters. The SetOn methods only store callback function names.
 */
package com.lanrino.ioioscript;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Locale;

import unnamed.CancelListener;
import unnamed.DownloadTask;

public class DownLoadIF implements IBase
{
    public final IEvent oEventHandler;
    public final String options;
    public boolean complete = false;
    /**
     * volatile, so values written on one thread are visible to readers on another without locking.
     */
    public volatile int state = 0;
    public volatile int progressMode = 1;
    public volatile long progress = 0;
    public volatile int size = 0;
    public String m_id;
    public String onDownloadCallback;
    public String onCancelCallback;
    public String onErrorCallback;
    public String onCompleteCallback;
    public boolean showDialog = true;
    public ProgressDialog PD;
    
    public DownLoadIF(Context c, IEvent eventHandler, String options)
    {
        oEventHandler = eventHandler;
        // Theme progress-bar options are appended after the caller's and the whole string is
        // lowercased, so tokens such as nodialog, light and nocancel match by substring from
        // either source.
        this.options = (ChromeClient.s_theme.m_progressBarOptions != null ? options + "," + ChromeClient.s_theme.m_progressBarOptions : options).toLowerCase(Locale.ROOT);
    	if (this.options.contains("nodialog"))
    		showDialog = false;
        if (showDialog)
        {
        	if (this.options.contains("light"))
        		PD = new ProgressDialog(c, AlertDialog.THEME_HOLO_LIGHT);
        	else
        		PD = new ProgressDialog(c);
        	// The dialog is configured here, but nothing in this class calls show on it.
        	PD.setMessage("Downloading...");
        	PD.setIndeterminate(true);
        	PD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	if (!this.options.contains("nocancel"))
        		PD.setCancelable(true);
        	else
        		PD.setCancelable(false);
        	PD.setCanceledOnTouchOutside(false);
        }
    }
    
    
    public void Download(String strUrl, String strVirtualFilePath, String strSavePath, String strFlags)
    {
        strVirtualFilePath = Utils.MapPaths(strVirtualFilePath, IOIOScript.s_baseDir);
        String[] params = new String[] { strUrl, strVirtualFilePath, strSavePath, strFlags };
        // complete is reset so IsComplete reports false for this new download.
        complete = false;
        final DownloadTask downloadTask = new DownloadTask(this, 0);
        downloadTask.execute(params);
        if (showDialog)
        {
        	// The cancel listener is built with this object and the running task.
        	final CancelListener cancelL = new CancelListener(this, downloadTask); 
        	PD.setOnCancelListener(cancelL);
        }
    }

    public float GetProgress()
    {
    	// Fraction of size received, e.g. progress 512 of size 2048 gives 0.25.
    	return (float)progress / size;
    }
 
    public float GetSize()
    {
    	return (float)size;
    }
 
    public boolean IsComplete()
    {
    	return complete;
    }

    @Override
    public void SetId(String id)
    {
        m_id = id;
    }
    
    public void SetOnCancel(String functionName)
    {
        onCancelCallback = functionName;
    }
    
    public void SetOnComplete(String functionName)
    {
        onCompleteCallback = functionName;
    }
    
    public void SetOnDownload(String functionName)
    {
        onDownloadCallback = functionName;
    }
    
    public void SetOnError(String functionName)
    {
        onErrorCallback = functionName;
    }
    
}
