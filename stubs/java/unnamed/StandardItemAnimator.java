package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

/** Stand-in for RecyclerView's default item animator (library code merged into the app): only what TaskRunner case 26 uses. */
public class StandardItemAnimator extends ItemAnimatorBase
{
	/** Animations waiting for the next run: view holders to remove or add, moves, changes. */
	public final ArrayList<ViewHolder> pendingRemovals = new ArrayList<>(), pendingAdditions = new ArrayList<>();
	public final ArrayList<MoveRecord> pendingMoves = new ArrayList<>();
	public final ArrayList<ChangeRecord> pendingChanges = new ArrayList<>();
	/** Batches handed to an AnimationRunner that has not run yet. */
	public final ArrayList<ArrayList> movesList = new ArrayList<>(), changesList = new ArrayList<>(), additionsList = new ArrayList<>();
	/** Holders whose removal is animating. */
	public final ArrayList<ViewHolder> removeAnimations = new ArrayList<>();
}
