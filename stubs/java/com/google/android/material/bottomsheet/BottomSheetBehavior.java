package com.google.android.material.bottomsheet;

import unnamed.BottomSheetState;

/** Stand-in for material BottomSheetBehavior (not served as a jar; obfuscated names): only what TaskRunner case 2 uses. */
public class BottomSheetBehavior
{
	/** The drag helper that settles the sheet, or null before the sheet is laid out. */
	public BottomSheetState R;
	/** The sheet's state: 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden. */
	public int Q = 4;

	/** Sets the sheet's state. */
	public void J(int state)
	{
		Q = state;
	}
}
