package unnamed;

import android.view.View;

/** Stand-in for ExoPlayer's argument checks and material's layout direction check. */
public final class Assertions
{
	public static void check( String message, boolean condition )
	{
		if( !condition ) throw new IllegalArgumentException( message );
	}

	public static boolean isLayoutRtl( View view )
	{
		return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
