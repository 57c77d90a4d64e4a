package unnamed;

import android.view.View;

/** Stand-in for androidx.core's OnApplyWindowInsetsListener. */
public interface InsetsListener
{
	/** The insets left after view took its part. */
	WindowInsetsCompat onApplyInsets( View view, WindowInsetsCompat insets );
}
