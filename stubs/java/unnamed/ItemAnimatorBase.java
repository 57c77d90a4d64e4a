package unnamed;

/** Stand-in for RecyclerView's item animator base (library code merged into the app): the durations TaskRunner case 26 uses. */
public abstract class ItemAnimatorBase
{
	/** Durations in ms of the add, remove, move and change animations. */
	public long addDuration = 120, removeDuration = 120, moveDuration = 250, changeDuration = 250;
}
