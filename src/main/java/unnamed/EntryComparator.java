package unnamed;

import java.io.File;
import java.util.Comparator;

/** Orders folder entries by name: SafDocuments in mode 2, Files in mode 3. */
public final class EntryComparator implements Comparator<Object>
{
	public final int mode;

	public EntryComparator(int mode)
	{
		this.mode = mode;
	}

	@Override
	public int compare(Object a, Object b)
	{
		if( mode == 2 ) return ((SafDocument) a).getName().compareToIgnoreCase(((SafDocument) b).getName());
		return ((File) a).getName().compareToIgnoreCase(((File) b).getName());
	}
}
