package unnamed;

/** Stand-in for Google Play Billing's shared lists. */
public final class ItemLists
{
	public static final ItemList EMPTY = new ItemList();
}
