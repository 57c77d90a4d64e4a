package unnamed;

import android.view.View;

/** Stand-in for material's insets listener that is given the view's padding from before any insets. */
public interface PaddingInsetsListener
{
	WindowInsetsCompat onApplyPadding( View view, WindowInsetsCompat insets, RelativePadding padding );
}
