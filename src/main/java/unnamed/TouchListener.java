package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touches on a view, by mode. Mode 1, the layout of a "system" CustomDlgIF: a touch on the
 * dialog's background, outside its controls, hides the soft keyboard.
 */
public class TouchListener implements View.OnTouchListener
{
	public final int mode;

	public TouchListener(int mode)
	{
		this.mode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		if( e.getAction() == MotionEvent.ACTION_DOWN )
			((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
}
