package unnamed;

/** Stand-in for Cordova's interface to its host (Cordova code merged into the app): only what TaskRunner case 7 uses. */
public class CordovaContext
{
	/** The activity that hosts Cordova. */
	public Object activity;
}
