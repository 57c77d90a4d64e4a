package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.EditText;

/** A script's text field; TaskRunner type 17 hides its soft keyboard. */
public class EditTextIF extends EditText
{
	public final Context context;

	public EditTextIF(Context ctx)
	{
		super(ctx);
		context = ctx;
	}
}
