package unnamed;

/** Stand-in for ExoPlayer's GL error: a shader or program that failed to build. */
public final class ProgramException extends Exception
{
	public ProgramException( String message )
	{
		super( message );
	}
}
