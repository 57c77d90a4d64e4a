package com.google.android.material.navigation;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for material's NavigationBarView: the base of navigation bars and rails. */
public class NavigationBarView extends FrameLayout
{
	public NavigationBarView( Context context )
	{
		super( context );
	}
}
