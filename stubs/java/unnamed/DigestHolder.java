package unnamed;

import java.io.OutputStream;
import java.security.MessageDigest;

/** Stand-in for spongycastle's digest output stream: what is written goes into a MessageDigest. */
public final class DigestHolder extends OutputStream
{
	public final int mode;
	/** The MessageDigest. */
	public Object digest;

	public DigestHolder( int mode )
	{
		this.mode = mode;
	}

	@Override
	public void write( int b )
	{
		((MessageDigest) digest).update( (byte) b );
	}

	@Override
	public void write( byte[] b, int off, int len )
	{
		((MessageDigest) digest).update( b, off, len );
	}
}
