package unnamed;

/** Stand-in for the PickiT file-path library's callbacks, which its caller hands in: only what TaskRunner case 12 uses. */
public interface PickiListener
{
	void PickiTonStartListener();
}
