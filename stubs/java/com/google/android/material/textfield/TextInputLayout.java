package com.google.android.material.textfield;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** Stand-in for material TextInputLayout (not served as a jar; obfuscated names): only what TaskRunner's default case uses. */
public class TextInputLayout extends LinearLayout
{
	/** The part at the field's end. */
	public final EndLayout h;

	public TextInputLayout(Context context)
	{
		super(context);
		addView(h = new EndLayout(context));
	}

	public static class EndLayout extends LinearLayout
	{
		/** The end icon (a password toggle, a clear button, ...) the user clicks. */
		public final ImageButton l;

		public EndLayout(Context context)
		{
			super(context);
			addView(l = new ImageButton(context));
		}
	}
}
