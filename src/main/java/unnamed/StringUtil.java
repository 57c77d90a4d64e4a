package unnamed;

/** String helpers. */
public final class StringUtil
{
	/** Joins the parts into one string. */
	public static String concat(String... parts)
	{
		StringBuilder sb = new StringBuilder();
		for( String s : parts ) sb.append(s);
		return sb.toString();
	}
}
