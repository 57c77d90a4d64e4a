package unnamed;

import java.util.AbstractList;

/** Stand-in for Google Play Billing's unmodifiable list. */
public final class ItemList<E> extends AbstractList<E>
{
	private final Object[] items;

	public ItemList( Object... items )
	{
		this.items = items.clone();
	}

	@Override
	public E get( int i )
	{
		return (E) items[i];
	}

	@Override
	public int size()
	{
		return items.length;
	}
}
