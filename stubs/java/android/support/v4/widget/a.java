package android.support.v4.widget;

/** Stand-in for the support library DrawerLayout's drag callback (obfuscated `a`; not served as a jar): only what TaskRunner case 15 uses. */
public class a
{
	/** The drawer side it serves (Gravity.LEFT 3 or RIGHT 5), its drag helper and its layout. */
	public int w;
	public ViewDragHelper x;
	public DrawerLayout z;
}
