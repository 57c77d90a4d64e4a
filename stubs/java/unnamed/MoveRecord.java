package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/** Stand-in for the default item animator's move record (library code merged into the app): only what TaskRunner case 26 uses. */
public class MoveRecord
{
	/** The holder whose view is drawn offset (its translation) from its new place until the move runs. */
	public final ViewHolder holder;

	public MoveRecord(ViewHolder holder)
	{
		this.holder = holder;
	}
}
