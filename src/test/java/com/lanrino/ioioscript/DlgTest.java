/*
 * Drives yes/no dialogs and the DlgUtils styling helpers under Robolectric, checking both what the
 * user would see and what the script hears. Dialogs are made either through the app object, as a
 * script does, with Create and Call taking JSON argument strings, or by constructing YesNoDlgIF
 * directly with a theme. Button clicks become script events, which next() reads back one at a time
 * as the text of the callback call.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlgTest
{
	IOIOScript act;

	/**
	 * The shared static theme is replaced before the activity is built, so colours set in one test
	 * don't carry into the next, and Events.clear drops or drains any event left from an earlier
	 * test.
	 */
	@Before public void setUp()
	{
		ChromeClient.s_theme = new ThemeIF();
		Events.clear();
		act = Robolectric.buildActivity(IOIOScript.class).setup().get();
	}

	static String next()
	{
		return Events.next();
	}

	@Test public void yesNoIsShownThemedAndReportsYesOrNo() throws Exception
	{
		ThemeIF theme = ChromeClient.s_theme;
		theme.m_dialogColor = 0xFF102030L;
		theme.m_textColor = 0xFFFFFF00L;
		theme.m_dialogBtnColor = 0xFF405060L;
		// A non-zero adjust colour is set as well, yet the asserts below still expect the exact
		// dialog, text and button colours given above.
		theme.m_adjustColor = new ThemeIF.ColorVals(90, 0, 0, 0);
		JavaScriptInterface app = Events.app(act);
		// Arguments travel as JSON array text: Events.args("Sure?", "") gives ["Sure?",""], the
		// same two strings the direct constructor call further down takes.
		app.Create("d1", "YesNoDlgIF", Events.args("Sure?", ""));
		app.Call("d1", "SetOnClick", Events.args("OnYN"));
		app.Call("d1", "Show", "");
		// SetButtonText runs after Show here and the positive button must still read Go, so the
		// text reaches a dialog already on screen; the last test covers the other order.
		app.Call("d1", "SetButtonText", Events.args("Go", "Stop"));

		AlertDialog d = ((YesNoDlgIF) app.m_objects.get("d1")).dialog;
		// While the dialog is up, IOIOScript.s_blockTouch is set as well.
		assertTrue(d.isShowing() && IOIOScript.s_blockTouch);
		// The window background is a GradientDrawable, so the dialog colour is read as the default
		// of its colour state list.
		GradientDrawable bg = (GradientDrawable) d.getWindow().getDecorView().getBackground();
		assertEquals(0xFF102030, bg.getColor().getDefaultColor());
		assertEquals(0xFFFFFF00, ((TextView) d.findViewById(android.R.id.message)).getCurrentTextColor());
		Button yes = d.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Go", yes.getText().toString());
		assertEquals(0xFF405060, ((ColorDrawable) yes.getBackground()).getColor());

		// The button shows its pressed colour while touched
		yes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The pressed colour is Utils.ColorShift(base, 0.2f), the same shift DlgUtils applies to
		// gradient colours in the next test.
		assertEquals(Utils.ColorShift(0xFF405060, 0.2f), ((ColorDrawable) yes.getBackground()).getColor());
		yes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(0xFF405060, ((ColorDrawable) yes.getBackground()).getColor());

		// Clicking the positive button raises the callback with "Yes" as a quoted, escaped string
		// argument and closes the dialog.
		yes.performClick();
		assertEquals("OnYN(\\\"Yes\\\")", next());
		assertFalse(d.isShowing());

		// Platform look: the default grey; the negative button reports "No"
		YesNoDlgIF no = new YesNoDlgIF(act, "Sure?", "", new ThemeIF());
		no.SetOnClick("OnYN");
		no.Show();
		// Built with a new ThemeIF rather than the shared one set up above, the background comes
		// out as 0xFF303030.
		assertEquals(0xFF303030, ((GradientDrawable) no.dialog.getWindow().getDecorView().getBackground()).getColor().getDefaultColor());
		no.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("OnYN(\\\"No\\\")", next());
	}

	@Test public void dlgUtilsStyleButtonsDividerAndBackground() throws Exception
	{
		Button b = new Button(act);
		// The last argument, 0.5f, shows up as alpha 127 on layer 0 of the released state (0.5 ×
		// 255 = 127.5, truncated), while the pressed state's layer 0 has alpha 0.
		DlgUtils.SetButtonStyle(act, b, 0xFF0000FF, 0xFF00FF00, 4, 0xFFFF0000, 1, 0.5f);
		StateListDrawable sl = (StateListDrawable) b.getBackground();
		// The pressed state is listed first because a StateListDrawable uses the first state set
		// that matches; index 1 is the fallback used when not pressed.
		assertEquals(android.R.attr.state_pressed, sl.getStateSet(0)[0]);
		LayerDrawable down = (LayerDrawable) sl.getStateDrawable(0), up = (LayerDrawable) sl.getStateDrawable(1);
		assertArrayEquals(new int[] { 0xFF0000FF, 0xFF00FF00 }, ((GradientDrawable) up.getDrawable(1)).getColors());
		// Each gradient end of the pressed state is shifted by 0.2f through Utils.ColorShift.
		assertArrayEquals(new int[] { Utils.ColorShift(0xFF0000FF, 0.2f), Utils.ColorShift(0xFF00FF00, 0.2f) }, ((GradientDrawable) down.getDrawable(1)).getColors());
		assertEquals(127, up.getDrawable(0).getAlpha());
		assertEquals(0, down.getDrawable(0).getAlpha());

		Button t = new Button(act);
		// The toggle variant keys its first state on state_checked instead of state_pressed.
		DlgUtils.SetToggleButtonStyle(act, t, 0xFF0000FF, 0xFF00FF00, 4, 0xFFFF0000, 1, 1, 0xFF112233, true);
		sl = (StateListDrawable) t.getBackground();
		assertEquals(android.R.attr.state_checked, sl.getStateSet(0)[0]);

		YesNoDlgIF yn = new YesNoDlgIF(act, "Sure?", "", ChromeClient.s_theme);
		yn.Show();
		// The divider is found through the platform id name titleDivider; with the unit px, the
		// height 3 is applied unchanged.
		DlgUtils.SetTitleDividerHeight(yn.dialog, act, 3, "px");
		assertEquals(3, yn.dialog.findViewById(act.getResources().getIdentifier("titleDivider", "id", "android")).getLayoutParams().height);

		// A 2x2 PNG with the Repeat option becomes a BitmapDrawable tiled with REPEAT along x.
		DlgUtils.SetBackground(act, yn.dialog, Events.png(0, 2, 2), "Repeat");
		assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) yn.dialog.getWindow().getDecorView().getBackground()).getTileModeX());
	}

	/**
	 * Text set before Show must survive the dialog being built, so the negative button reads Stop.
	 */
	@Test public void yesNoButtonTextSetBeforeShowIsApplied() throws Exception
	{
		YesNoDlgIF yn = new YesNoDlgIF(act, "Sure?", "", ChromeClient.s_theme);
		yn.SetButtonText("Go", "Stop");
		yn.Show();
		assertEquals("Stop", yn.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
