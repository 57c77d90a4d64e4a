package unnamed;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Stand-in for a bottom sheet's settle tracker (material code merged into the app): only what TaskRunner case 2 uses. */
public class SheetSettler
{
	/** Set while step is posted. */
	public boolean isPosted;
	/** The sheet's BottomSheetBehavior. */
	public Object behavior;
	/** The state the sheet settles into. */
	public int targetState;
	/** The settle step run each frame (a TaskRunner of type 2 on this settler). */
	public Runnable step;

	/** Settles toward state: posts the next step on the sheet for the next frame, unless one is posted. */
	public void settleTo(int state)
	{
		targetState = state;
		if( !isPosted )
		{
			((BottomSheetBehavior) behavior).R.view.postOnAnimation(step);
			isPosted = true;
		}
	}
}
