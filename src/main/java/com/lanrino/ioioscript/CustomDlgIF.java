/*
 * Wraps an Android Dialog whose look and behaviour come from an option string, lowercased once in
 * the constructor, and whose content area is a FrameLayout that callers fill through AddLayout and
 * RemoveLayout. The constructor picks the dialog style and window flags from the options and
 * applies the theme background. Show then displays it, re-registers the back callback on newer
 * platforms, forces a layout and styles the platform title views from the theme. Cancel, Dismiss
 * and Hide close it and clear the shared IOIOScript.s_blockTouch flag that the modal and kiosk
 * options set. Back and cancel callbacks are stored as names and fired through the IEvent given at
 * construction.
 */
package com.lanrino.ioioscript;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.CancelListener;
import unnamed.KeyListener;
import unnamed.TaskRunner;
import unnamed.TouchListener;

public class CustomDlgIF implements IBase
{
    /**
     * When false, onBackKey still fires the back callback but no longer dismisses the dialog.
     */
    public boolean m_bEnableBackKey;
    public String m_id;
    public String m_name;
    /**
     * Receives the OnEvent calls from onBackKey, each tagged with m_id.
     */
    public final IEvent m_events;
    public final Context m_ctx;
    /**
     * The FrameLayout with id R.id.dialog inside the dialog content; it holds the views added by
     * AddLayout.
     */
    public final FrameLayout m_layout;
    /**
     * Callback name that onBackKey fires with "true" after it dismisses the dialog; null means no
     * callback.
     */
    public String m_onCancel;
    public final Dialog m_dialog;
    public String m_onBack;
    public final ThemeIF m_theme;
    /**
     * Lowercased in the constructor, so every contains check on it matches lowercase option words.
     */
    public final String m_options;
    /**
     * Set by Show; SetSize forces a relayout only once this is true.
     */
    public boolean m_shown = false;
    /**
     * Set by SetPosition and SetSize; Show passes -1 to ForceLayout when this is true and -2
     * otherwise.
     */
    public boolean m_sizeSet = false;
    /**
     * Handle returned by BackKeyCompat.Register; it is non-null only after Show on API 33 or
     * above, and it is reset to null whenever it is unregistered.
     */
    public Object m_backCallback;
    /**
     * True with the nocancel option; it stops onBackKey from dismissing.
     */
    public boolean m_noCancel;
    /**
     * Title height in pixels. A value of 0 means not yet known, and GetTitleHeight then falls back
     * to the theme value.
     */
    public int m_titleHeightPx;

    public void AddLayout(ViewGroup v)
    {
        m_layout.addView(v);
    }

    /**
     * Builds one colour matrix and applies it as a filter to both the platform title text and the
     * title divider, each found by its android resource id and skipped if the dialog has no such
     * view. The values go to ColorFilterGen.adjust in the order bright, contrast, saturation, hue.
     */
    public void AdjustColor(int hue, int sat, int bright, int cont)
    {
        ColorMatrix matrix = ColorFilterGen.adjust(bright,cont,sat,hue);

        //Set title color.
        Context ctx = m_ctx;
        int id = ctx.getResources().getIdentifier("title", "id", "android");
        TextView title = (TextView) m_dialog.findViewById(id);
        if (title != null) {
            title.getPaint().setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        //Set title divider color.
        id = ctx.getResources().getIdentifier("titleDivider", "id", "android");
        View div = m_dialog.findViewById(id);
        if (div != null) {
            int divColor = 0xFF33B5E5;
            // A two-stop gradient of a single colour is a solid fill, which the matrix filter then
            // tints.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{divColor, divColor});
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
            div.setBackgroundDrawable(drawable);

            //Set border width.
            if (!m_options.contains("revert")) {
                // Unless the options contain revert, the divider is thinned to one pixel; the cast
                // requires the divider's layout params to be LinearLayout ones.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) div.getLayoutParams();
                lp.height = 1;
                div.setLayoutParams(lp);
            }
        }
    }


    /**
     * Unlike Dismiss, Dialog.cancel also runs the cancel listener, which the constructor sets to a
     * CancelListener. The back callback is released first, so no registration outlives the dialog.
     */
    public void Cancel()
    {
        if ( m_backCallback != null )
        {
            BackKeyCompat.Unregister(m_dialog, m_backCallback);
            m_backCallback = null;
        }

        //Close the dialog.
        m_dialog.cancel();
        // The flag is global and is cleared here no matter what set it.
        IOIOScript.s_blockTouch = false;
    }

    /**
     * Closes the dialog without running the cancel listener, after releasing the back callback,
     * and then clears the global touch block.
     */
    public void Dismiss()
    {
        if ( m_backCallback != null )
        {
            BackKeyCompat.Unregister(m_dialog, m_backCallback);
            m_backCallback = null;
        }
        m_dialog.dismiss();
        IOIOScript.s_blockTouch = false;
    }

    public void EnableBackKey( boolean bEnable )
    {
        m_bEnableBackKey = bEnable;
    }

    /**
     * Returns the title height as a fraction of the display height. With no cached pixel height,
     * the theme's m_titleHeight is cast and used as pixels whatever its units; for example, 48 on
     * a 1920 px display gives 0.025.
     */
    public float GetTitleHeight()
    {
        if ( m_titleHeightPx == 0 )
            m_titleHeightPx = (int)m_theme.m_titleHeight;
        return ( (float)m_titleHeightPx / IOIOScript.m_displayHeight );
    }

    /**
     * Hides the dialog without dismissing it, so Show can display it again; Show also sets the
     * touch block again.
     */
    public void Hide()
    {
        m_dialog.hide();
        IOIOScript.s_blockTouch = false;
    }

    public boolean IsVisible()
    {
        return m_dialog.isShowing();
    }

    public void RemoveLayout(ViewGroup v)
    {
        // The removal is posted through IOIOScript instead of being done on m_layout directly.
        IOIOScript.Post_RemoveFromView(m_layout, v, true);
    }

    @Override
    public void SetId(String id)
    {
        m_id = id;
    }

    public void SetName(String name)
    {
        m_name = name;
    }

    public void SetBackColor(int color, float radius )
    {
        // A radius of -1 or below uses the global theme's corner radius rather than m_theme's. The
        // radius is in dp and is converted to pixels before the rounded drawable becomes the
        // window background.
        float cornerRad = radius > -1 ? radius : ChromeClient.s_theme.m_dialogCornerRadius;

        float rad = Utils.DpToPix(cornerRad, m_ctx);
        Drawable Bg = CornerUtils.cornerDrawable( color, rad );

        m_dialog.getWindow().setBackgroundDrawable( Bg );
    }

    public void SetBackground(String path, String options)
            throws Exception
    {
        DlgUtils.SetBackground(m_ctx, m_dialog, path, options);
    }

    public void SetOnBack(String cb)
    {
        m_onBack = cb;
    }

    public void SetOnCancel(String cb)
    {
        m_onCancel = cb;
    }

    public void SetOnClick( String callback ){}
    public void SetOnClose( String callback ){}
    
    /**
     * A value of -1 or below leaves that window attribute unchanged. If mode contains px, which is
     * checked case-sensitively here, values are pixels; otherwise they are fractions of the
     * display, so a left of 0.25 on a 1080 px wide display gives x 270.
     */
    public void SetPosition( float left, float top, float width, float height, String mode )
    {
        Dialog diag = m_dialog;
        WindowManager.LayoutParams wlp = diag.getWindow().getAttributes();
           
        //Convert position values to pixels.
        if ( mode.contains("px") )
        {
            if( left > -1 ) wlp.x = (int) (left);
            if( top > -1 ) wlp.y = (int) (top);
            if( width > -1 ) wlp.width = (int)width;
            if( height > -1 ) wlp.height = (int)height;
        }
        else 
        {
            if( left > -1 ) wlp.x = (int) (left * IOIOScript.m_displayWidth);
            if( top > -1 ) wlp.y = (int) (top * IOIOScript.m_displayHeight);
            if( width > -1 ) wlp.width = (int) (width * IOIOScript.m_displayWidth);
            if( height > -1 ) wlp.height = (int) (height * IOIOScript.m_displayHeight);
        }
        
        diag.getWindow().setAttributes(wlp);

        // Gravity is built only from the edges that were given, so x and y count from the left and
        // top; if neither was given, the gravity is set to 0.
        int gravity = 0;
        if( left > -1 ) gravity |= Gravity.LEFT;
        if( top > -1 ) gravity |= Gravity.TOP;
        diag.getWindow().setGravity( gravity );
    
        m_sizeSet = true;
    }

    public void SetSize(float width, float height, String mode)
    {
        // Unlike SetPosition, the mode is lowercased here. Values of -1 or below pass through to
        // setLayout unchanged, where -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A height of 0.5 on
        // a 2000 px display gives 1000, and fractions are cut to whole pixels.
        mode = mode.toLowerCase(Locale.ROOT);
        Dialog diag = m_dialog;
        if ( mode.contains("px") ) {
            if (width > -1) width = (int) width;
            if (height > -1) height = (int) height;
        }
        else {
            if (width > -1) width = (int) (width * IOIOScript.m_displayWidth);
            if (height > -1) height = (int) (height * IOIOScript.m_displayHeight);
        }
        diag.getWindow().setLayout((int)width, (int)height);

        // Before the first Show, Show forces the layout itself, so it is done here only
        // afterwards.
        if(m_shown)
            DlgUtils.ForceLayout(m_layout, -1);
    
        m_sizeSet = true;
    }

    public void SetTitle(String title, String options)
    {
        m_dialog.setTitle(title);
        SetTitlePosition(options);
    }

    public void SetTitleColor(int color)
    {
        Context ctx = m_ctx;
        int id = ctx.getResources().getIdentifier("title", "id", "android");
        TextView title = (TextView) m_dialog.findViewById(id);
        if (title != null)
            title.setTextColor(color);
    }

    public void SetTitleDividerColor( int color )
    {
        Context ctx = m_ctx;
        int id = ctx.getResources().getIdentifier("titleDivider", "id", "android");
        View div = m_dialog.findViewById(id);
        if (div != null)
            div.setBackgroundColor(color);
    }

    public void SetTitleDividerHeight( float height, String mode )
    {
        DlgUtils.SetTitleDividerHeight( m_dialog, m_ctx, height, mode );
    }

    /**
     * Sizes the platform title TextView: it gets 10 dip side margins and the given height
     * converted by Utils.ToPixels. The pixel height is cached for GetTitleHeight. Nothing changes
     * if the dialog has no title view.
     */
    public void SetTitleHeight(float height, String mode)
    {
        int id;
        Context ctx = m_ctx;

        // Set title height
        id = ctx.getResources().getIdentifier("title", "id", "android");
        TextView title = (TextView) m_dialog.findViewById(id);
        if (title != null) {
            // The cast requires the title's layout params to be LinearLayout ones.
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) title.getLayoutParams();
            int pad = (int) Utils.ToPixels(ctx, 10, "dip");
            tlp.setMargins(pad, 0, pad, 0);
            tlp.height = (int) Utils.ToPixels(ctx, height, mode);
            title.setLayoutParams(tlp);
            m_titleHeightPx = tlp.height;
        }
    }

    public void SetTitlePosition(String options)
    {
        Context ctx = m_ctx;
        int id = ctx.getResources().getIdentifier("title", "id", "android");
        TextView title = (TextView) m_dialog.findViewById(id);
        if (title != null) {
            // Lowercasing lets the position words match in any case. If the options contain both
            // left and right, left wins.
            options = options.toLowerCase();
            if (options.indexOf("left") > -1)
                title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else if (options.indexOf("right") > -1)
                title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    public void SetTitleTextSize( float size, String mode )
    {
        // set title size
        Context ctx = m_ctx;
        int id = ctx.getResources().getIdentifier("title", "id", "android");
        TextView title = (TextView) m_dialog.findViewById(id);
        if( title != null )
            ((IOIOScript) ctx).Post_SetTextSize( title, size, mode );
    }

    public void Show()
    {
        if( App.log ) Log.d( "Nxt", " checking for navbar option 1" );
        String options = this.m_options;
        boolean need_nonavbar = options.contains("nonavbar");
        Dialog diag = m_dialog;

        // With nonavbar, the window is non-focusable only while show runs, and it is made
        // focusable again further down.
        if( need_nonavbar )
            diag.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if( App.log ) Log.d( "Nxt", " showing dialog" );
        diag.show();
        // Hide clears the touch block, so showing again sets it again.
        if( options.contains("modal") || options.contains("kiosk") )
            IOIOScript.s_blockTouch = true;

        // Any earlier callback is released before a new one is registered, so repeated Show calls
        // keep at most one registration.
        if ( m_backCallback != null )
        {
            BackKeyCompat.Unregister(m_dialog, m_backCallback);
            m_backCallback = null;
        }
        // The callback is registered through BackKeyCompat only on API 33 and above, and its
        // handle is kept so that Cancel, Dismiss or a later Show can unregister it.
        if (Build.VERSION.SDK_INT >= 33) {
            m_backCallback = BackKeyCompat.Register(diag, new TaskRunner(this, 8));
        }

        if( App.log ) Log.d( "Nxt", " checking for navbar option 2" );
        if (need_nonavbar)
            diag.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if( App.log ) Log.d( "Nxt", " forcing layout" );
        FrameLayout dlgLayout = m_layout;
        if(m_sizeSet)
            DlgUtils.ForceLayout(dlgLayout, -1);
        else
            DlgUtils.ForceLayout(dlgLayout, -2);

        if( App.log ) Log.d( "Nxt", " setting theme" );

        //Adjust colors to match current theme.
        ThemeIF.ColorVals cv = ChromeClient.s_theme.m_adjustColor;
        if( cv != null )
            AdjustColor( cv.m_hue, cv.m_sat, cv.m_bright, cv.m_cont);

        //Set the title area properties.
        if( !options.contains("notitle") ) {

            ThemeIF theme = m_theme;
            if( !options.contains("old") ) {
                SetTitleHeight( theme.m_titleHeight, theme.m_titleHeightUnits );
                SetTitleTextSize( theme.m_titleTextSize, theme.m_titleTextSizeUnits );
            }

            if( theme.m_titleColor > -1 )
                SetTitleColor( (int)theme.m_titleColor );

            if( theme.m_titleDividerColor > -1 )
                SetTitleDividerColor( (int)theme.m_titleDividerColor );

            if( !options.contains("old") )
                SetTitleDividerHeight( theme.m_titleDivHeight, theme.m_titleDivHeightUnits );
        }
        
        m_shown = true;
    }


    /**
     * The options are lowercased once. Then fullscreen, fillscreen or the app's Dialog style picks
     * the dialog theme, in that order of priority. Window features and flags follow, all before
     * setContentView, since requestWindowFeature must be called before content is set.
     */
    public CustomDlgIF(Context ctx, IEvent events, String title, String options,
                    ThemeIF theme) throws Exception
    {
        m_bEnableBackKey = true;
        m_backCallback = null;
        m_noCancel = false;
        m_titleHeightPx = 0;
        m_events = events;
        m_ctx = ctx;
        IOIOScript script = (IOIOScript) ctx;
        m_options = options.toLowerCase();
        m_theme = theme;

        if( m_options.contains("fullscreen") )
            m_dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        else if( m_options.contains("fillscreen") )
            m_dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar );
        else
            m_dialog = new Dialog(ctx, R.style.Dialog);

        // Besides stopping the platform from cancelling the dialog, nocancel keeps onBackKey from
        // dismissing it.
        if(  m_options.indexOf("nocancel") > -1 ) {
            m_dialog.setCancelable(false);
            m_noCancel = true;
        }
        // A null or empty title removes the title bar, just as notitle does.
        if( m_options.contains("notitle") || title == null || title.length() == 0 )
            m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if( m_options.contains("autocancel") )
          m_dialog.setCanceledOnTouchOutside( true );
        if( m_options.contains("touchmodal") )
            m_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);;
        if( m_options.contains("notouch") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);;
        if( m_options.contains("nofocus") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if( m_options.contains("touchoutside") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // The system option makes the dialog an overlay window: it uses the application overlay
        // type from API 26 and the system alert type before that.
        if( m_options.contains("system") )
            m_dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if( m_options.contains("secure") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if( m_options.contains("showlocked") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if( m_options.contains("wakescreen") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if( m_options.contains("screenon") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if( m_options.contains("overkeys") )
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if( m_options.contains("nokeys") )
            m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The global touch block stays set until Cancel, Dismiss or Hide runs, and Show sets it again.
        if( m_options.contains("modal") )
            IOIOScript.s_blockTouch = true;

        if( m_options.contains("kiosk") )
        {
            m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            IOIOScript.s_blockTouch = true;
        }

        // The content must be set before m_layout can be found by its id.
        m_dialog.setContentView( R.layout.dialog );
        m_layout = (FrameLayout)m_dialog.findViewById( R.id.dialog );
        m_dialog.setTitle(title);

        if( m_options.contains("system") )
        {
            if( App.log ) Log.d("Nxt", "Setting system ontouch listner");
            m_layout.setOnTouchListener( new TouchListener(1) );
        }

        //Set dimmed background.
        boolean dimmed = m_theme.m_dimBehind;
        // The dim behind the dialog is removed if the options contain nodim or the theme has
        // dimming off.
        if( m_options.contains("nodim") || !dimmed)
            m_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //If background image was set, use that.
        String m_background = m_theme.m_background;
        // A theme background image takes priority over colour. If the theme colour is -1 or below,
        // a fixed default colour is used, with square corners under old.
        if( m_background != null )
        {
            SetBackground( m_background, m_theme.m_backgroundOps );
        }
        //otherwise, use color.
        else
        {
            //Set default color.
            long m_dialogColor = m_theme.m_dialogColor;
            if (m_dialogColor > -1)
                SetBackColor((int) m_dialogColor, m_theme.m_dialogCornerRadius);
            else
                SetBackColor(0xFF303030, m_options.contains("old") ? 0 : m_theme.m_dialogCornerRadius);
        }

        m_dialog.setOnCancelListener( new CancelListener(this,1));
        m_dialog.setOnKeyListener( new KeyListener(this) );
    }

        /**
         * Fires the back callback first, with empty data, whenever one is set. Then, only if the
         * back key is enabled and nocancel was not given, it dismisses the dialog, which skips the
         * cancel listener, and fires the cancel callback with "true".
         */
        public static void onBackKey(CustomDlgIF cdif) {
            final IEvent ev = cdif.m_events;
            if (cdif.m_onBack != null)
                ev.OnEvent( cdif.m_id, cdif.m_onBack, "" );

            if( cdif.m_bEnableBackKey && !cdif.m_noCancel) {
                cdif.Dismiss();
                if (cdif.m_onCancel != null)
                    ev.OnEvent( cdif.m_id, cdif.m_onCancel, "true" );
            }
        }
}
