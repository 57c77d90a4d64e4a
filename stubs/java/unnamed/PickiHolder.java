package unnamed;

/** Stand-in for the PickiT file-path library's picker (merged into the app): only what TaskRunner case 12 uses. */
public class PickiHolder
{
	/** Told when a copy starts; notifyOnce: tell it only once, startNotified: it was told. */
	public PickiListener listener;
	public boolean notifyOnce, startNotified;
}
