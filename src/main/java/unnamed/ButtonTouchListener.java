package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a dialog button in its pressed colour while it is touched, then puts its colour back:
 * bgColor, or the background it had when bgColor is -1 (not set).
 */
public final class ButtonTouchListener implements View.OnTouchListener
{
	public final int pressedColor;
	/** Which button: 0 negative, 1 positive, 2 neutral. */
	public final int index;
	public final long bgColor;
	public Drawable saved;

	public ButtonTouchListener(int pressedColor, int index, long bgColor)
	{
		this.pressedColor = pressedColor;
		this.index = index;
		this.bgColor = bgColor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		int action = e.getActionMasked();
		if( action == MotionEvent.ACTION_DOWN )
		{
			if( bgColor < 0 ) saved = v.getBackground();
			v.setBackgroundColor(pressedColor);
		}
		else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
		{
			if( bgColor > -1 ) v.setBackgroundColor((int)bgColor);
			else v.setBackground(saved);
		}
		// Not consumed, so the button still clicks.
		return false;
	}
}
