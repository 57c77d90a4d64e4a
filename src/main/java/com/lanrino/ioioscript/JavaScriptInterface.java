package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppBroadcastReceiver;
import unnamed.ContextHelper;
import unnamed.CordovaBridge;

/**
 * The app object the script calls, registered as "app": it creates the script-facing objects of
 * this package by class name (others by full name) under the script's ids, and calls their public
 * methods, or a class's public static ones, by reflection. The script's arguments come as a JSON array; a text that names
 * a created object stands for it, and the parameters a script can't give (the app's Context,
 * IOIOScript or IEvent, and the theme) are filled in. A call gives its result as text ("" for none)
 * or "Error: " and what went wrong. TaskRunner type 20 releases its wake lock.
 */
public class JavaScriptInterface
{
	/** The wake lock the script holds, or null. */
	public PowerManager.WakeLock m_wakelock;
	public final ScriptEng m_eng;
	/** The script's objects by id. */
	public final Map<String, Object> m_objects = new ConcurrentHashMap<String, Object>();
	/** The bridge that a GLViewIF's callback contexts report to. */
	public final CordovaBridge m_bridge = new CordovaBridge();
	AppBroadcastReceiver m_netReceiver;
	static final Object NO_FIT = new Object();
	/** The package whose classes a script names. */
	static final String PKG = JavaScriptInterface.class.getPackage().getName() + ".";

	public JavaScriptInterface(ScriptEng eng)
	{
		m_eng = eng;
	}

	/**
	 * Creates an object of class cls under id: a class of this package, or by its full name (with a
	 * dot) another, such as a platform layout the script fills and hands on. A view of this package
	 * is shown over the WebView.
	 */
	@JavascriptInterface
	public String Create(final String id, final String cls, final String args)
	{
		return Run(true, () -> {
			boolean own = cls.indexOf('.') < 0;
			Object obj = Invoke(Class.forName(own ? PKG + cls : cls), null, null, args);
			try { obj.getClass().getMethod("SetId", String.class).invoke(obj, id); } catch( NoSuchMethodException e ) { }
			if( obj instanceof GLViewIF )
			{
				((GLViewIF) obj).m_listener = (IEvent) m_eng.m_ctx;
				((GLViewIF) obj).m_bridge = m_bridge;
			}
			if( own && obj instanceof View ) ((Activity) m_eng.m_ctx).addContentView((View) obj, new ViewGroup.LayoutParams(-1, -1));
			m_objects.put(id, obj);
			return null;
		});
	}

	/** Calls method of the object id, or the static method of the class named id. */
	@JavascriptInterface
	public String Call(final String id, final String method, final String args)
	{
		final Object obj = m_objects.get(id);
		return Run(obj != null, () -> Invoke(obj != null ? obj.getClass() : Class.forName(PKG + id), obj, method, args));
	}

	/** Calls the script's function callback with each change of the network. */
	@JavascriptInterface
	public void SetOnNetworkChange(String callback)
	{
		ChromeClient cc = m_eng.m_chromeClient;
		cc.networkCallback = callback;
		if( m_netReceiver != null ) return;
		// The connectivity broadcast is sticky: the one that comes on registering is no change.
		cc.ignoreNetworkEvent = true;
		m_netReceiver = new AppBroadcastReceiver(cc, 1);
		ContextHelper.registerReceiverCompat(m_eng.m_ctx, m_netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Makes the image created under id the one the live wallpaper shows, and redraws it. */
	@JavascriptInterface
	public void SetWallpaper(String id)
	{
		ImageViewIF.s_wallpaper = (ImageViewIF) m_objects.get(id);
		DSWallpaperService.Redraw();
	}

	/** Runs job, on the main thread where views are made when onMain, and gives its result as text. */
	String Run(boolean onMain, Callable<Object> job)
	{
		FutureTask<Object> task = new FutureTask<Object>(job);
		if( onMain && Looper.myLooper() != Looper.getMainLooper() ) new Handler(Looper.getMainLooper()).post(task);
		else task.run();
		try
		{
			Object res = task.get();
			return res == null ? "" : String.valueOf(res);
		}
		catch( Exception e )
		{
			Throwable c = e;
			while( (c instanceof ExecutionException || c instanceof InvocationTargetException) && c.getCause() != null ) c = c.getCause();
			Log.e(ChromeClient.TAG, "Script call failed", c);
			return "Error: " + c;
		}
	}

	/** Runs the public constructor (method null) or method of cls that the JSON array args fits. */
	Object Invoke(Class<?> cls, Object target, String method, String args) throws Exception
	{
		JSONArray a = new JSONArray(args == null || args.length() == 0 ? "[]" : args);
		for( Member m : method == null ? cls.getConstructors() : cls.getMethods() )
		{
			// a class's own constructors are never synthetic (an instrumented class may gain a no-argument one)
			if( method == null ? m.isSynthetic() : !m.getName().equals(method) ) continue;
			Class<?>[] types = m instanceof Method ? ((Method) m).getParameterTypes() : ((Constructor<?>) m).getParameterTypes();
			Object[] vals = new Object[types.length];
			boolean fits = true;
			int n = 0;
			for( int i = 0; i < types.length && fits; i++ )
			{
				if( types[i] != Object.class && types[i].isInstance(m_eng.m_ctx) ) vals[i] = m_eng.m_ctx;
				else if( types[i] == ThemeIF.class ) vals[i] = ChromeClient.s_theme;
				else fits = n < a.length() && (vals[i] = Value(a.get(n++), types[i])) != NO_FIT;
			}
			if( !fits || n < a.length() ) continue;
			return m instanceof Method ? ((Method) m).invoke(target, vals) : ((Constructor<?>) m).newInstance(vals);
		}
		throw new NoSuchMethodException(cls.getSimpleName() + "." + (method == null ? cls.getSimpleName() : method) + " for " + a);
	}

	/** The script's value v as a t, or NO_FIT. */
	Object Value(Object v, Class<?> t)
	{
		if( v instanceof Number && t.isPrimitive() )
		{
			Number num = (Number) v;
			if( t == int.class ) return num.intValue();
			if( t == long.class ) return num.longValue();
			if( t == float.class ) return num.floatValue();
			if( t == double.class ) return num.doubleValue();
		}
		if( v instanceof String && !t.isInstance(v) ) v = m_objects.get(v);
		if( v == JSONObject.NULL && !t.isPrimitive() ) return null;
		return (t == boolean.class ? Boolean.class : t).isInstance(v) ? v : NO_FIT;
	}
}
