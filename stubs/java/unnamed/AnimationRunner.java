package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

/** Stand-in for the default item animator's batch runner (library code merged into the app): runs one batch of moves (kind 0), changes (1) or additions (2). */
public class AnimationRunner implements Runnable
{
	private final StandardItemAnimator itemAnimator;
	private final ArrayList batch;
	private final int kind;

	public AnimationRunner(StandardItemAnimator itemAnimator, ArrayList batch, int kind)
	{
		this.itemAnimator = itemAnimator;
		this.batch = batch;
		this.kind = kind;
	}

	/** Starts each item's animation, then drops the batch from the animator's list and empties it. */
	@Override
	public void run()
	{
		for( Object item : batch )
		{
			if( kind == 0 )	// a move: from its offset back to its place
				((MoveRecord) item).holder.a.animate().translationX(0).translationY(0).setDuration(itemAnimator.moveDuration).start();
			else if( kind == 1 )	// a change: the old view fades out, the new one in
			{
				ChangeRecord change = (ChangeRecord) item;
				change.oldHolder.a.animate().alpha(0).setDuration(itemAnimator.changeDuration).start();
				if( change.newHolder != null ) change.newHolder.a.animate().alpha(1).setDuration(itemAnimator.changeDuration).start();
			}
			else	// an addition fades in
				((ViewHolder) item).a.animate().alpha(1).setDuration(itemAnimator.addDuration).start();
		}
		(kind == 0 ? itemAnimator.movesList : kind == 1 ? itemAnimator.changesList : itemAnimator.additionsList).remove(batch);
		batch.clear();
	}
}
