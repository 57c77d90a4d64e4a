package unnamed;

/** Stand-in for a fragment library's transition-end callback (library code merged into the app): only what TaskRunner case 10 uses. */
public interface TransitionEndListener
{
	void onTransitionEnd();
}
