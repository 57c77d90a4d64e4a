package unnamed;

/** String helpers. */
public final class ny
{
	/** Joins the parts into one string. */
	public static String i(String... parts)
	{
		StringBuilder sb = new StringBuilder();
		for( String s : parts ) sb.append(s);
		return sb.toString();
	}
}
