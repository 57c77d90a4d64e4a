package unnamed;

import android.animation.ValueAnimator;

/** Stand-in for a list's fast scroller whose bars fade (library code merged into the app): only what TaskRunner case 18 uses. */
public class AnimatorHolder
{
	/** The animator of the bars' alpha, and its state: 0 hidden, 1 fading in, 2 shown, 3 fading out. */
	public ValueAnimator animator;
	public int animationState;
}
