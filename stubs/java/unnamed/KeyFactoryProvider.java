package unnamed;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;

/** Stand-in for spongycastle's JCA helper's key factory lookup. */
public interface KeyFactoryProvider
{
	KeyFactory createKeyFactory( String algorithm ) throws NoSuchAlgorithmException;
}
