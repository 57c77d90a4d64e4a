package com.lanrino.ioioscript;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.UriPermission;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import unnamed.SafDocument;

/** Static helpers shared by the script-facing objects. */
public class Utils
{
	/**
	 * Turns a script path into a real one: a relative path is taken from baseDir, and /sdcard is
	 * the device's external storage.
	 */
	public static String MapPaths(String path, String baseDir)
	{
		if( path == null ) return null;
		if( !path.startsWith("/") && baseDir != null && baseDir.length() > 0 ) path = baseDir + "/" + path;
		if( path.equals("/sdcard") || path.startsWith("/sdcard/") )
			path = Environment.getExternalStorageDirectory().getPath() + path.substring(7);
		return path;
	}

	/**
	 * The document for path when it is reached through a granted document tree, or null when the
	 * app reads it directly or no granted tree holds it. create is not used by the callers here.
	 */
	public static SafDocument GetSafDoc(Context ctx, String path, boolean create)
	{
		if( ctx == null ) ctx = ChromeClient.s_ctx;
		if( ctx == null || path == null || new File(path).canRead() ) return null;
		String storage = Environment.getExternalStorageDirectory().getPath();
		for( UriPermission perm : ctx.getContentResolver().getPersistedUriPermissions() )
		{
			Uri tree = perm.getUri();
			String treeId = DocumentsContract.getTreeDocumentId(tree);
			String sub = treeId.substring(treeId.indexOf(':') + 1);
			String root = sub.length() > 0 ? storage + "/" + sub : storage;
			if( !path.equals(root) && !path.startsWith(root + "/") ) continue;
			String rest = path.substring(root.length());
			if( sub.length() == 0 && rest.startsWith("/") ) rest = rest.substring(1);
			return new SafDocument(ctx, DocumentsContract.buildDocumentUriUsingTree(tree, treeId + rest));
		}
		return null;
	}

	/** True when file can only be reached through a granted document tree. */
	public static boolean needSAF(Context ctx, File file)
	{
		return GetSafDoc(ctx, file.getPath(), false) != null;
	}

	public static String GetMimeType(String path)
	{
		String mime = URLConnection.guessContentTypeFromName(path);
		return mime != null ? mime : "application/octet-stream";
	}

	/** value as a quoted string in a script event's text, its own quotes turned to '; null gives "". */
	public static String Quote(Object value)
	{
		return "\\\"" + (value == null ? "" : value.toString().replace("\"", "'")) + "\\\"";
	}

	public static int DpToPix(float dp, Context ctx)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
	}

	/** value in unit ("px", "dip" or "dp", "sp", "pt", "in", "mm") as pixels; other units are pixels. */
	public static float ToPixels(Context ctx, float value, String unit)
	{
		int type = TypedValue.COMPLEX_UNIT_PX;
		unit = unit == null ? "" : unit.toLowerCase();
		if( unit.equals("dip") || unit.equals("dp") ) type = TypedValue.COMPLEX_UNIT_DIP;
		else if( unit.equals("sp") ) type = TypedValue.COMPLEX_UNIT_SP;
		else if( unit.equals("pt") ) type = TypedValue.COMPLEX_UNIT_PT;
		else if( unit.equals("in") ) type = TypedValue.COMPLEX_UNIT_IN;
		else if( unit.equals("mm") ) type = TypedValue.COMPLEX_UNIT_MM;
		return TypedValue.applyDimension(type, value, ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Shifts color by amount (0..1) of the way to white when it is dark, or to black when it is
	 * light, keeping its alpha; pressed buttons show this shifted colour.
	 */
	public static int ColorShift(int color, float amount)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		boolean light = hsv[2] > 0.5f;
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		int to = light ? 0 : 255;
		r += (int)((to - r) * amount);
		g += (int)((to - g) * amount);
		b += (int)((to - b) * amount);
		return Color.argb(Color.alpha(color), r, g, b);
	}

	public static long ToULong(int value)
	{
		return value & 0xFFFFFFFFL;
	}

	public static BitmapDrawable GetBitmapDrawableFromFile(Context ctx, String path, String baseDir) throws IOException
	{
		String file = MapPaths(path, baseDir);
		if( !new File(file).canRead() ) throw new IOException("Cannot read image: " + file);
		return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeFile(file));
	}

	public static String LoadText(Context ctx, String name, String dflt, String file)
	{
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(name, dflt);
	}

	public static float LoadNumber(Context ctx, String name, float dflt, String file)
	{
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getFloat(name, dflt);
	}

	public static void SaveText(Context ctx, String name, String value, String file)
	{
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(name, value).apply();
	}

	/** Runs DSJobService after delay ms; delay and options are kept for the next run. */
	public static void ScheduleJob(Context ctx, int delay, String options, int id)
	{
		ctx.getSharedPreferences("spremote", Context.MODE_PRIVATE).edit()
			.putFloat("_JobSvc_delay", delay).putString("_JobSvc_options", options).apply();
		JobInfo job = new JobInfo.Builder(id, new ComponentName(ctx, DSJobService.class))
			.setMinimumLatency(delay).build();
		((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
	}

	/** The text of an asset, or null when there is none. */
	public static String ExtractAsssetToString(AssetManager assets, String name)
	{
		try( InputStream in = assets.open(name) )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while( (n = in.read(buf)) > 0 ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		catch( IOException e ) { return null; }
	}

	/** The label of the installed package. */
	public static String GetAppLabelReal(Context ctx)
	{
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}

	/** The app's name, one for the whole process: the current app ("_CurApp") if set, else the package label. */
	public static String GetAppLabel(Context ctx)
	{
		return LoadText(ctx, "_CurApp", GetAppLabelReal(ctx), "spremote");
	}
}
