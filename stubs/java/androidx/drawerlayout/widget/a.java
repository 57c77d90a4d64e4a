package androidx.drawerlayout.widget;

import androidx.customview.widget.ViewDragHelper;

/** Stand-in for DrawerLayout's drag callback (obfuscated `a`; not served as a jar): only what TaskRunner case 14 uses. */
public class a
{
	/** The drawer side it serves (Gravity.LEFT 3 or RIGHT 5), its drag helper and its layout. */
	public int v;
	public ViewDragHelper w;
	public DrawerLayout y;
}
