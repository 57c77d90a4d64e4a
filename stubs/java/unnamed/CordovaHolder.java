package unnamed;

/** Stand-in for a Cordova plugin (Cordova code merged into the app): only what TaskRunner case 7 uses. */
public class CordovaHolder
{
	/** The Cordova context the plugin runs in (a CordovaContext). */
	public Object cordova;
}
