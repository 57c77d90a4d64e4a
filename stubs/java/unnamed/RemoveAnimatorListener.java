package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/** Stand-in for the default item animator's removal listener (library code merged into the app): ends a removal once its fade is over. */
public class RemoveAnimatorListener extends AnimatorListenerAdapter
{
	private final StandardItemAnimator itemAnimator;
	private final ViewHolder holder;
	private final ViewPropertyAnimator animation;
	private final View view;

	public RemoveAnimatorListener(StandardItemAnimator itemAnimator, ViewHolder holder, ViewPropertyAnimator animation, View view)
	{
		this.itemAnimator = itemAnimator;
		this.holder = holder;
		this.animation = animation;
		this.view = view;
	}

	/** Ends the removal: the view leaves its list with its alpha restored for reuse, and the holder is no longer tracked. */
	@Override
	public void onAnimationEnd(Animator animator)
	{
		animation.setListener(null);
		view.setAlpha(1);
		if( view.getParent() instanceof ViewGroup ) ((ViewGroup) view.getParent()).removeView(view);
		itemAnimator.removeAnimations.remove(holder);
	}
}
