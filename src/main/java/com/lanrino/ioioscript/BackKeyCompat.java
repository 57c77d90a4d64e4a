/*
 * Provides back-navigation callbacks for an Activity or a Dialog on devices running API 33 or
 * later, and does nothing on older ones. Register wraps a Runnable, attaches it to the parent's
 * OnBackInvokedDispatcher and returns the wrapper as an opaque handle. Unregister takes that
 * handle back and removes it from the same kind of parent. Callers should keep the handle, because
 * it is the only way to detach the callback later.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import unnamed.BackCallbacks;
import unnamed.RunnableBackCallback;

public class BackKeyCompat
{
    /**
     * Returns true only from SDK 33 upward, the level where getOnBackInvokedDispatcher exists on
     * Activity and Dialog. Each other method checks it first so those APIs are never touched on
     * older devices.
     */
    public static boolean IsSupported()
    {
        if(Build.VERSION.SDK_INT >= 33)
            return true;
        else
            return false;
    }

    /**
     * Returns null when the platform is too old or registration throws, so a null handle means
     * nothing was attached.
     */
    public static Object Register(Activity parent, Runnable callback)
    {
        if(IsSupported() == false)
        {
            return null;
        }

        try
        {
            RunnableBackCallback bc;
            OnBackInvokedDispatcher bd;
            bd = parent.getOnBackInvokedDispatcher();
            bc = new RunnableBackCallback(callback);
            // The handle returned below is this same wrapper instance, which Unregister needs in
            // order to remove it.
            BackCallbacks.register(bd, bc);
            return bc;
        }
        catch(Exception e)
        {
            Log.e("Nxt", "Failed to register back callback", e);
            return null;
        }
    }

    /**
     * A null handle, such as a failed Register result, is a silent no-op. Exceptions are logged
     * and not rethrown.
     */
    public static void Unregister(Activity parent, Object obj)
    {
        if(IsSupported() == false || obj == null)
        {
            return;
        }

        try
        {
            OnBackInvokedCallback bc;
            OnBackInvokedDispatcher bd;
            // Turns the opaque handle back into a platform callback. The dispatcher must belong to
            // the same parent it was registered on.
            bc = BackCallbacks.cast(obj);
            bd = parent.getOnBackInvokedDispatcher();

            bd.unregisterOnBackInvokedCallback(bc);
        }
        catch(Exception e)
        {
            Log.e("Nxt", "Failed to unregister back callback", e);
        }
    }

    /**
     * Same steps as the Activity overload, but uses the Dialog's own dispatcher.
     */
    public static Object Register(Dialog parent, Runnable callback)
    {
        if(IsSupported() == false)
        {
            return null;
        }

        try
        {
            RunnableBackCallback bc;
            OnBackInvokedDispatcher bd;
            bd = parent.getOnBackInvokedDispatcher();
            bc = new RunnableBackCallback(callback);
            BackCallbacks.register(bd, bc);
            return bc;
        }
        catch(Exception e)
        {
            Log.e("Nxt", "Failed to register dialog back callback", e);
            return null;
        }
    }

    /**
     * Dialog counterpart of the Activity Unregister, with the same null and version guards.
     */
    public static void Unregister(Dialog parent, Object obj)
    {
        if(IsSupported() == false || obj == null)
        {
            return;
        }

        try
        {
            OnBackInvokedCallback bc;
            OnBackInvokedDispatcher bd;
            bc = BackCallbacks.cast(obj);
            bd = parent.getOnBackInvokedDispatcher();

            bd.unregisterOnBackInvokedCallback(bc);
        }
        catch(Exception e)
        {
            Log.e("Nxt", "Failed to unregister dialog back callback", e);
        }
    }
}
