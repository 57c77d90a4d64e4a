/*
 * Restyles Android dialogs and buttons at run time. Dialog helpers find framework views by looking
 * up ids by name (alertTitle, titleDivider, title) and then recolour, resize or retile them.
 * Button helpers build StateListDrawables from separate copies of layer-list resources, each
 * restyled by styleLayers so pressed and checked states get shifted colours. Negative values act
 * as "leave unchanged" for colours passed as long and for the alpha, radius and stroke arguments
 * of styleLayers.
 */
package com.lanrino.ioioscript;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.ButtonTouchListener;

public class DlgUtils
{
	public static String TAG = "Nxt";
	
    public static void AdjustColor(AlertDialog dlg, Context c, int hue, int sat, int lum, int contr)
    {
    	// The matrix is built once, and each target below gets its own ColorMatrixColorFilter made
    	// from it.
    	ColorMatrix colormat = ColorFilterGen.adjust(lum, contr, sat, hue);

        int titleId = c.getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView title = (TextView) dlg.findViewById(titleId);
        title.getPaint().setColorFilter(new ColorMatrixColorFilter(colormat));
        int dividerId = c.getResources().getIdentifier("android:id/titleDivider", null, null);

        View divider = dlg.findViewById(dividerId);
        // Both gradient stops are the same fixed colour, so the divider gets a solid fill that the
        // filter then tints.
        GradientDrawable diff = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff33b5e5, 0xff33b5e5 });
        diff.setColorFilter(new ColorMatrixColorFilter(colormat));
        divider.setBackgroundDrawable(diff);
        // getListView is null for dialogs without a list, in which case no selector is tinted.
        AbsListView list = dlg.getListView();
        if (list != null)
        	list.getSelector().setColorFilter(new ColorMatrixColorFilter(colormat));
    }

    public static void ForceLayout(View child, int lp)
    {
    	// Climbs the parent chain without changing gravity.
    	ForceLayout(child, lp, false);
    }
    
    /**
     * Sets the width of every ancestor below the window, not the child itself, to lp, then requests layout on the
     * topmost View reached.
     */
    public static void ForceLayout(View child, int lp, boolean setGravity)
    {
        do
        {
            ViewParent parent = child.getParent();
            if (parent != null)
            {
                try
                {
                    View viewParent = (View) parent;
                    ViewGroup.LayoutParams viewParentLayoutParams = viewParent.getLayoutParams();
                    // Window-level params are skipped for width, so the window's own size is not
                    // forced.
                    if (!(viewParentLayoutParams instanceof WindowManager.LayoutParams)) viewParentLayoutParams.width = lp;
                    if (setGravity == true)
                    {
                    	viewParentLayoutParams = viewParent.getLayoutParams();
                    	// Gravity is set only on an exact class match, so subclasses of these
                    	// params classes, and any other params type, keep their gravity.
                    	if (viewParentLayoutParams.getClass() == WindowManager.LayoutParams.class)
                    		((WindowManager.LayoutParams)viewParentLayoutParams).gravity = Gravity.LEFT | Gravity.TOP;
                    	else if (viewParentLayoutParams.getClass() == FrameLayout.LayoutParams.class)
                    		((FrameLayout.LayoutParams)viewParentLayoutParams).gravity = Gravity.LEFT | Gravity.TOP;
                    	else if (viewParentLayoutParams.getClass() == LinearLayout.LayoutParams.class)
                    		((LinearLayout.LayoutParams)viewParentLayoutParams).gravity = Gravity.LEFT | Gravity.TOP;
                    }
                    // Continue from the parent; the loop ends at the view whose parent is null or
                    // is not a View.
                    child = viewParent;
                }
                catch (ClassCastException e)
                {
                    // the parent is not a View: stop climbing and lay out what we have
                    break;
                }
            }
            else
            {
                break;
            }
        } while (child.getParent() != null);

        child.requestLayout();
    }

    public static int GetTitleHeight(AlertDialog dlg, Context c)
    {
        int titleId = c.getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView title = (TextView) dlg.findViewById(titleId);
        View parent = (LinearLayout)title.getParent();
        // Returns the declared LayoutParams height, which is a pixel size or a negative constant
        // such as WRAP_CONTENT, not a measured height.
        return (parent != null ? ((LinearLayout.LayoutParams)parent.getLayoutParams()).height : 0);
    }

    public static int GetTitleHeight(Dialog dlg, Context c)
    {
        // Looks up android:id/title; a dialog lacking that view yields 0 instead of throwing.
        int titleId = c.getResources().getIdentifier("title", "id", "android");
        View title = (TextView) dlg.findViewById(titleId);
    	return (title != null ? ((LinearLayout.LayoutParams)title.getLayoutParams()).height : 0);
    }
    
    public static void SetBackground(Context c, Dialog dlg, String strFileName, String styleStr) throws Exception
    {
    	styleStr = styleStr.toLowerCase(Locale.ROOT);
    	BitmapDrawable oBackground = null;
		// The style is matched by substring after lowercasing, so "Repeat" or "repeat,x" both tile
		// the bitmap in both directions; otherwise the bitmap is set untiled.
		if (styleStr.indexOf("repeat") > -1)
		{
			oBackground = Utils.GetBitmapDrawableFromFile(c, strFileName, IOIOScript.s_baseDir);
	        oBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        dlg.getWindow().setBackgroundDrawable(oBackground);
		}
		else
			dlg.getWindow().setBackgroundDrawable(Utils.GetBitmapDrawableFromFile(c, strFileName, IOIOScript.s_baseDir));
    }

    /**
     * Same steps as the Dialog overload, but the background goes on a View instead of the dialog's
     * window.
     */
    public static void SetBackground(Context c, View dlg, String strFileName, String styleStr) throws Exception
    {
    	styleStr = styleStr.toLowerCase(Locale.ROOT);
    	BitmapDrawable oBackground = null;
		if (styleStr.indexOf("repeat") > -1)
		{
			oBackground = Utils.GetBitmapDrawableFromFile(c, strFileName, IOIOScript.s_baseDir);
	        oBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        dlg.setBackgroundDrawable(oBackground);
		}
		else
			dlg.setBackgroundDrawable(Utils.GetBitmapDrawableFromFile(c, strFileName, IOIOScript.s_baseDir));
    }

    public static void SetButtonColours(AlertDialog dialog, long bgcolor, long txtcolor)
    {
    	// c is not read by the five-argument overload, so passing null is accepted; dividers are
    	// hidden.
    	SetButtonColours(null, dialog, bgcolor, txtcolor, true);
    }

    public static void SetButtonColours(Context c, AlertDialog dialog, long bgcolor, long txtcolor, boolean hidedividers)
    {
    	// Colours arrive as long so -1 can mean "no change" while any ARGB value, e.g.
    	// 0xFF336699L, stays positive; the cast to int keeps its 32 bits.
    	final int nBgColor = (int)bgcolor;
		// The pressed colour is derived once from the background colour by Utils.ColorShift and
		// shared by all three buttons.
		final int nOnPressedColor = Utils.ColorShift(nBgColor, 0.2F);
		Button oButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (oButton != null)
		{
			if (bgcolor > -1L)
				oButton.setBackgroundColor(nBgColor);
			if (txtcolor > -1L)
				oButton.setTextColor((int)txtcolor);
     		// The touch listener is attached even when bgcolor is -1, and receives the raw long
     		// along with the button index 0, 1 or 2.
     		oButton.setOnTouchListener(new ButtonTouchListener(nOnPressedColor, 0, bgcolor));
		}
		oButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (oButton != null)
		{
			if (bgcolor > -1L)
				oButton.setBackgroundColor(nBgColor);
			if (txtcolor > -1L)
				oButton.setTextColor((int)txtcolor);
     		oButton.setOnTouchListener(new ButtonTouchListener(nOnPressedColor, 1, bgcolor));
		}
		oButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (oButton != null)
		{
			if (bgcolor > -1L)
				oButton.setBackgroundColor(nBgColor);
			if (txtcolor > -1L)
				oButton.setTextColor((int)txtcolor);
     		oButton.setOnTouchListener(new ButtonTouchListener(nOnPressedColor, 2, bgcolor));
		}
    	// Divider hiding uses the last button fetched, the neutral one, and applies to its parent
    	// layout and that layout's parent.
    	if (hidedividers == true)
    	{
    		LinearLayout layout = (LinearLayout)oButton.getParent();
    		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    		layout = (LinearLayout)layout.getParent();
    		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    	}
    }

    public static void SetButtonStyle(Context c, View button, int mainColor, int accentColor, float cornerRadius, int strokeColor, int strokeWidth, float alpha)
    {
    	// Two separate drawables are loaded from the same resource so the pressed copy can be
    	// styled differently; -2 leaves the inner stroke as the resource defines it.
    	final LayerDrawable layerDrawable1 = (LayerDrawable)c.getResources().getDrawable(R.drawable.btn_cust_up);
    	styleLayers(c, layerDrawable1, mainColor, accentColor, cornerRadius, strokeColor, strokeWidth, alpha, -2L, false);
    	final LayerDrawable layerDrawable2 = (LayerDrawable)c.getResources().getDrawable(R.drawable.btn_cust_up);
    	styleLayers(c, layerDrawable2, mainColor, accentColor, cornerRadius, strokeColor, strokeWidth, alpha, -2L, true);
    	
        final StateListDrawable buttonStateList = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, so the empty catch-all set
        // must come last.
        buttonStateList.addState(new int[] { android.R.attr.state_pressed }, layerDrawable2);
        buttonStateList.addState(new int[] {}, layerDrawable1);
        
    	button.setBackgroundDrawable(buttonStateList);
   }

    public static void SetButtonText(AlertDialog dialog, String btnNeg, String btnPos, String btnNeu)
    {
    	// The buttons exist only once the dialog is created; until then nothing is set.
    	if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) == null)
    		return;
    	// A null label keeps that button's current text.
    	if (btnNeg != null)
    		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(btnNeg);
    	if (btnPos != null)
    		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(btnPos);
    	if (btnNeu != null)
    		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(btnNeu);
    }

    public static void SetTitleDividerHeight(Dialog dlg, Context c, float lineHeight, String unit)
    {
        int dividerId = c.getResources().getIdentifier("titleDivider", "id", "android");

        View divider = dlg.findViewById(dividerId);
        if (divider != null)
        {
        	LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams)divider.getLayoutParams();
        	// lineHeight is converted to pixels for the given unit and truncated to int;
        	// setLayoutParams then makes the new height take effect.
        	dividerLayoutParams.height = (int)Utils.ToPixels(c, lineHeight, unit);
        	divider.setLayoutParams(dividerLayoutParams);
        }
    }

    public static void SetToggleButtonStyle(Context c, View toggleButton, int mainColor, int accentColor, float cornerRadius, int strokeColor, int strokeWidth, float alpha, int innerStrokeWidth, boolean vertical)
    {
    	// vertical selects the _vert variants of all three resources.
    	final LayerDrawable layerDrawable1 = (LayerDrawable)c.getResources().getDrawable(vertical == true ? R.drawable.btn_cust_toggle_checked_vert : R.drawable.btn_cust_toggle_checked);
    	// Only the checked layer gets an explicit inner stroke colour, taken from
    	// innerStrokeWidth; the up and pressed layers pass -1 so styleLayers derives it from their
    	// main colour.
    	styleLayers(c, layerDrawable1, mainColor, accentColor, cornerRadius, strokeColor, strokeWidth, alpha, Utils.ToULong(innerStrokeWidth), false);
    	final LayerDrawable layerDrawable2 = (LayerDrawable)c.getResources().getDrawable(vertical == true ? R.drawable.btn_cust_toggle_up_vert : R.drawable.btn_cust_toggle_up);
    	styleLayers(c, layerDrawable2, mainColor, accentColor, cornerRadius, strokeColor, strokeWidth, alpha, -1L, false);
    	final LayerDrawable layerDrawable3 = (LayerDrawable)c.getResources().getDrawable(vertical == true ? R.drawable.btn_cust_toggle_down_vert : R.drawable.btn_cust_toggle_down);
    	styleLayers(c, layerDrawable3, mainColor, accentColor, cornerRadius, strokeColor, strokeWidth, alpha, -1L, true);
    	
        final StateListDrawable buttonStateList = new StateListDrawable();
        // Checked is listed before pressed, so a checked toggle keeps its checked look while
        // pressed.
        buttonStateList.addState(new int[] { android.R.attr.state_checked }, layerDrawable1);
        buttonStateList.addState(new int[] { android.R.attr.state_pressed }, layerDrawable3);
        buttonStateList.addState(new int[] {}, layerDrawable2);
        
    	toggleButton.setBackgroundDrawable(buttonStateList);
    }

    // innerStrokeColor: -2 leaves the inner stroke alone, other negatives derive it from mainColor
    public static void styleLayers(Context c, LayerDrawable layers, int mainColor, int accentColor, float cornerRadius, int strokeColor, int strokeWidth, float alpha, long innerStrokeColor, boolean pressed)
    {
    	// mutate detaches this drawable's state from others loaded from the same resource, so
    	// restyling one button does not recolour the rest.
    	layers = (LayerDrawable)layers.mutate();

    	if (pressed == true)
    	{
        	// Both gradient colours shift for the pressed look; the shifted main colour also feeds
        	// the derived inner stroke below.
        	mainColor = Utils.ColorShift(mainColor, 0.2F);
        	accentColor = Utils.ColorShift(accentColor, 0.2F);
    	}
    	// A negative alpha leaves layer 0 as it is; otherwise unpressed layers get alpha times 255
    	// (0.5 gives 127) and pressed layers get 0.
    	if (alpha > -1F)
    	{
        	Drawable alphadrawable = layers.getDrawable(0);
    		if (pressed == true)
            	alphadrawable.setAlpha(0);
    		else
            	alphadrawable.setAlpha((int)(alpha * 255));
    	}
		// Layer 1 must be a GradientDrawable; its gradient runs from mainColor to accentColor.
		GradientDrawable backgroundDrawable = (GradientDrawable)layers.getDrawable(1);
		backgroundDrawable.setColors(new int[] { mainColor, accentColor });
		// A negative corner radius or stroke width leaves that property unchanged; given values
		// are in dp and converted to pixels.
		if (cornerRadius > -1F)
			backgroundDrawable.setCornerRadius(Utils.DpToPix(cornerRadius, c));
		if (strokeWidth > -1)
			backgroundDrawable.setStroke(Utils.DpToPix(strokeWidth, c), strokeColor, 0, 0);
    	if (innerStrokeColor > -2L)
        {
        	final GradientDrawable innerBgDrawable = (GradientDrawable)layers.getDrawable(2);
            // The inner stroke is 6 pixels wide; -1 derives its colour from mainColor via
            // Utils.ColorShift, and any non-negative value is cast to an ARGB int.
            innerBgDrawable.setStroke(6, (innerStrokeColor < 0L ? Utils.ColorShift(mainColor, 0.2F) : (int)innerStrokeColor));   
        }
    }

}
