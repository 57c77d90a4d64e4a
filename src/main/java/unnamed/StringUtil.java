package unnamed;

/** String helpers. */
public final class StringUtil
{
	/** Joins the parts into one string. */
	public static String concat(String... parts)
	{
		return String.join("", parts);
	}
}
