/*
 * Shows a themed yes/no alert dialog and passes the chosen button to a script event. The
 * constructor sets the message, blocks back-button cancel and registers this object as the
 * listener of both buttons. Show applies window flags, then after dialog.show(), when the dialog's
 * views exist, applies the theme background, text colour, button colours and button text. onClick
 * fires the script event named by SetOnClick with "Yes" or "No" and dismisses the dialog.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Locale;

import unnamed.AppAlertDialog;

public class YesNoDlgIF implements IBase, DialogInterface.OnClickListener
{
	public final Context context;
	public final AppAlertDialog dialog;
    public String m_name;
    public String m_id;
    public final String options;
    public String positiveText="Yes";
    public String negativeText="No";
    public String onClickEvent;
    public final ThemeIF theme;

    public YesNoDlgIF(Context ctx, String title, String options, ThemeIF theme)
    {
    	this.context=ctx;
    	// Options are lowercased with a fixed locale so flag checks in Show don't depend on the
    	// device language.
    	this.options=options.toLowerCase(Locale.ROOT);
    	this.theme=theme;

    	dialog=new AppAlertDialog(ctx, R.style.AlertDialog);
    	
        dialog.setMessage(title);
        dialog.setCancelable(false);

		// The defaults "Yes" and "No" are set here; SetButtonText and Show replace them later.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, this);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, this);
	}

    public void AdjustColor(int adjHue, int adjSat, int adjBright, int adjCont)
    {
    	DlgUtils.AdjustColor(dialog,  context, adjHue, adjSat, adjBright, adjCont);
    }
    
    public void SetBackColor(int color, float radius)
    {
        // Any value that is not above -1, NaN included, uses the shared theme's corner radius, and
        // the radius is then converted from dp to pixels.
        if( !(radius>-1) ) radius=ChromeClient.s_theme.m_dialogCornerRadius;
    	radius=Utils.DpToPix(radius, context);
        
        dialog.getWindow().setBackgroundDrawable(CornerUtils.cornerDrawable(color, radius));
        
		Resources res=context.getResources();
		// Looks up the platform's own alert panels by resource name, because they have no public
		// id constant; each of the three panels gets the same colour.
		LinearLayout ll=(LinearLayout)dialog.findViewById(res.getIdentifier("topPanel", "id", "android"));
        ll.setBackgroundDrawable(new ColorDrawable(color));

        ll=(LinearLayout)dialog.findViewById(res.getIdentifier("contentPanel", "id", "android"));
        ll.setBackgroundDrawable(new ColorDrawable(color));

        ll=(LinearLayout)dialog.findViewById(res.getIdentifier("buttonPanel", "id", "android"));
        ll.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void SetBackground(String path, String ops) throws Exception
    {
		Resources res=context.getResources();
		LinearLayout ll=(LinearLayout)dialog.findViewById(res.getIdentifier("topPanel", "id", "android"));
        DlgUtils.SetBackground(context, ll, path, ops);
        ll=(LinearLayout)dialog.findViewById(res.getIdentifier("contentPanel", "id", "android"));
        DlgUtils.SetBackground(context, ll, path, ops);
        ll=(LinearLayout)dialog.findViewById(res.getIdentifier("buttonPanel", "id", "android"));
        DlgUtils.SetBackground(context, ll, path, ops);
    }
    
    public void Cancel()
    {
    	dialog.cancel();
    }
    
    public void Dismiss()
    {
    	dialog.dismiss();
    }
    
    public void Hide()
    {
    	dialog.hide();
    }
    
    public void SetButtonText(String positive, String negative)
    {
    	negativeText=negative;
    	positiveText=positive;

    	// The new labels are applied now and again at the end of Show, so they survive the theme
    	// styling there.
    	DlgUtils.SetButtonText(dialog, negativeText, positiveText, null);
    }
    
    public void SetName(String value) { m_name=value; }
    @Override public void SetId(String value) { m_id=value; }
    public void SetOnClick(String value) { onClickEvent=value; }
    
    @Override public void onClick(DialogInterface dlg, int btn)
    {
    	// Without a handler the click is ignored here and this method does not dismiss the dialog.
    	if( onClickEvent==null ) return;
    	String button=btn==DialogInterface.BUTTON_POSITIVE ? "Yes" : "No";
    	// Wraps the label in backslash-escaped quotes, so the event argument is the text \"Yes\"
    	// or \"No\".
    	String eventText="\\\""+button+"\\\"";
    	((IOIOScript)context).FireEvent(m_id, onClickEvent, eventText);
    	dialog.dismiss();
    }

    public void SetSize(float w, float h, String dimOps)
    {
    	// With "px" the sizes are pixels. Otherwise they are fractions of the display, so 0.8 on a
    	// 1080-pixel-wide display gives 864, and -1 in either mode becomes -2, WRAP_CONTENT.
    	if( dimOps.toLowerCase(Locale.ROOT).contains("px") )
    	{
    		w=w>-1 ? (int)w : -2; //LayoutParams.WRAP_CONTENT;
    		h=h>-1 ? (int)h : -2; //LayoutParams.WRAP_CONTENT;
    	}
    	else
    	{
    		w=w>-1 ? (int)((float)IOIOScript.m_displayWidth * w) : -2; //LayoutParams.WRAP_CONTENT;
    		h=h>-1 ? (int)((float)IOIOScript.m_displayHeight * h) : -2; //LayoutParams.WRAP_CONTENT;
    	}
    	android.view.Window win=dialog.getWindow();
    	win.setLayout((int)w, (int)h);

    }
    
    public void Show() throws Exception
    {
		String options=this.options;

		if( options.contains("nofocus") ) dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Unless "notouchmodal" is set, touches outside the dialog stay with it, and the global
		// s_blockTouch flag is raised.
		if( !options.contains("notouchmodal") ) { dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); IOIOScript.s_blockTouch=true; }
        boolean dim=theme.m_dimBehind;
        if( options.contains("nodim") ) dim=false;
        if( !dim ) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        dialog.show();
        
        // A theme background image takes precedence over any theme dialog colour.
        if( theme.m_background!=null ) SetBackground(theme.m_background, theme.m_backgroundOps);
        else
        {
          // -1 marks a theme colour as unset, so only a set colour is used.
          if( theme.m_dialogColor>-1 )
          {
        	  SetBackColor((int)theme.m_dialogColor, theme.m_dialogCornerRadius);
          }
          else 
          {
			// "old" gives square corners on the fixed fallback colour.
			float dialogRadius= (options.contains("old")) ? 0 : theme.m_dialogCornerRadius;
        	SetBackColor(-13619152, dialogRadius);
          }
        }
        
        if( theme.m_textColor>-1 )
        {
    		android.widget.TextView txt=(android.widget.TextView)dialog.findViewById(android.R.id.message);
        	txt.setTextColor((int)theme.m_textColor);
        }
    	
        if( theme.m_dialogBtnColor>-1 || theme.m_dialogBtnTxtColor>-1 ) DlgUtils.SetButtonColours(dialog, theme.m_dialogBtnColor, theme.m_dialogBtnTxtColor);
        // The colour adjustment comes from the shared theme, not from the theme passed to this
        // dialog.
        ThemeIF.ColorVals cv=ChromeClient.s_theme.m_adjustColor;
        if( cv!=null ) AdjustColor(cv.m_hue, cv.m_sat, cv.m_bright, cv.m_cont);
        DlgUtils.SetButtonText(dialog, negativeText, positiveText, null);
    }    
}
