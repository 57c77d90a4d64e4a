package com.lanrino.ioioscript;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Shows layouts in a system overlay window above other apps.
 */
public class OverlayIF implements IBase
{
	public static String TAG           = "Nxt";
	public final WindowManager wm;
	public       String m_id;
	
	/** Constructor. */
	public OverlayIF( Context c, String options )
	{		
		wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		
		options = options.toLowerCase(Locale.ROOT);
		
		// Only bring up settings page if perms not set and user wants us to.
		if( !options.contains("noperms") )
		{
			// The constructor only opens the permission page and does not wait. AddLayout may
			// still run before the user grants the permission.
			if( !Settings.canDrawOverlays( c ) )
			{
				// Open settings page to allow app overlay. 
				Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + c.getPackageName()) ); // Overlay permission for our own package
				c.startActivity( intent );
			}
		}
	}
	
	/** Add a layout to the overlay. */
	public void AddLayout( ViewGroup layout, float x, float y, String options )
	{
		options = options.toLowerCase(Locale.ROOT);
		
		// Add layout to window.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_APPLICATION_OVERLAY is required from API 26. Older versions use TYPE_SYSTEM_ERROR.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		else params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// NOT_FOCUSABLE leaves key input with the window below. NOT_TOUCH_MODAL passes touches
		// outside the layout to windows behind it.
		params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		if( options.contains("showwhenlocked") ) params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		if( options.contains("turnscreenon") ) params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		if( options.contains("keepscreenon") ) params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = android.graphics.PixelFormat.TRANSPARENT;
		
		// Set position
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Without "px", x and y are fractions of the display. For example, x = 0.5 on a 1080 px
		// wide display gives 540.
		if( options.contains("px") )
		{
			params.x = (int)x;
			params.y = (int)y;
		}
		else
		{
			params.x = (int)( x * IOIOScript.m_displayWidth);
			params.y = (int)( y * IOIOScript.m_displayHeight);
		}
		
		// Save the params and add layout to window manager.  
		layout.setTag( params );
		wm.addView( layout, params );
	}
	
	/** Remove a layout from the overlay. */
	public void RemoveLayout( ViewGroup layout )
	{
		wm.removeView( layout );
	}
	
    /** Set the id of this interface. */
    @Override
    public void SetId( String id )
    {
    	m_id = id;    	
    }

	/** Set the position of a layout. */
	public void SetPosition( ViewGroup layout, float x, float y, String options  )
	{
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getTag();
		options = options.toLowerCase(Locale.ROOT);
		
		// If pixels option set...
		if( options.contains("px") )
		{
			params.x = (int)x;
			params.y = (int)y;
		}
		else
		{
			params.x = (int)( x * IOIOScript.m_displayWidth);
			params.y = (int)( y * IOIOScript.m_displayHeight);
		}
		wm.updateViewLayout( layout, params );
	}

}
