package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Stand-in for androidx.core's WindowInsetsCompat over the platform's WindowInsets. */
public final class WindowInsetsCompat
{
	public final Impl impl;

	public WindowInsetsCompat( WindowInsets insets )
	{
		impl = new Impl( insets );
	}

	public int getSystemWindowInsetLeft() { return impl.getSystemWindowInsets().left; }

	public int getSystemWindowInsetTop() { return impl.getSystemWindowInsets().top; }

	public int getSystemWindowInsetRight() { return impl.getSystemWindowInsets().right; }

	public int getSystemWindowInsetBottom() { return impl.getSystemWindowInsets().bottom; }

	public static final class Impl
	{
		final WindowInsets insets;

		Impl( WindowInsets insets )
		{
			this.insets = insets;
		}

		/**
		 * Returns the platform Insets, which WindowInsets offers only from API 29, whereas
		 * androidx.core returns its own Insets type on older levels too.
		 */
		public Insets getSystemWindowInsets()
		{
			return insets.getSystemWindowInsets();
		}

		public WindowInsetsCompat consumeSystemWindowInsets()
		{
			return new WindowInsetsCompat( insets.consumeSystemWindowInsets() );
		}

		/** typeMask is of WindowInsets.Type, e.g. 7 for the status, navigation and caption bars. */
		public Insets getInsets( int typeMask )
		{
			return insets.getInsets( typeMask );
		}
	}
}
