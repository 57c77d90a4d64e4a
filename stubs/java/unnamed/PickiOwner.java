package unnamed;

/** Stand-in for the PickiT file-path library's task (merged into the app): only what TaskRunner case 12 uses. */
public class PickiOwner
{
	public PickiHolder holder;
}
