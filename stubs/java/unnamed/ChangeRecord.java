package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/** Stand-in for the default item animator's change record (library code merged into the app): only what TaskRunner case 26 uses. */
public class ChangeRecord
{
	/** The holder shown before the change, and the one after it (null when none). */
	public final ViewHolder oldHolder, newHolder;

	public ChangeRecord(ViewHolder oldHolder, ViewHolder newHolder)
	{
		this.oldHolder = oldHolder;
		this.newHolder = newHolder;
	}
}
