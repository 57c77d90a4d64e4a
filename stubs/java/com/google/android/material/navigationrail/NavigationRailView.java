package com.google.android.material.navigationrail;

import android.content.Context;

import com.google.android.material.navigation.NavigationBarView;

/** Stand-in for material's NavigationRailView: a side navigation rail. */
public class NavigationRailView extends NavigationBarView
{
	/** Whether the top, bottom and start padding take the system insets; null: fitsSystemWindows decides. */
	public Boolean m, n, o;

	public NavigationRailView( Context context )
	{
		super( context );
	}
}
