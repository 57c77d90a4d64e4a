package com.google.android.material.navigation;

import android.content.Context;

import com.google.android.material.internal.ScrimInsetsFrameLayout;

/** Stand-in for material's NavigationView: a navigation drawer's view. */
public class NavigationView extends ScrimInsetsFrameLayout
{
	public NavigationView( Context context )
	{
		super( context );
	}
}
