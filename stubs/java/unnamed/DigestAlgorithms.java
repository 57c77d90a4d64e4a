package unnamed;

import java.util.HashMap;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.jcajce.util.MessageDigestUtils;

/** Stand-in for spongycastle's digest names: the JCA name of a digest algorithm identifier. */
public final class DigestAlgorithms
{
	/** Standard JCA names, tried when a provider knows a digest only under those. */
	public static final HashMap<ASN1ObjectIdentifier, String> digestNames = new HashMap<ASN1ObjectIdentifier, String>();
	static
	{
		digestNames.put( PKCSObjectIdentifiers.md5, "MD5" );
		digestNames.put( OIWObjectIdentifiers.idSHA1, "SHA-1" );
		digestNames.put( NISTObjectIdentifiers.id_sha224, "SHA-224" );
		digestNames.put( NISTObjectIdentifiers.id_sha256, "SHA-256" );
		digestNames.put( NISTObjectIdentifiers.id_sha384, "SHA-384" );
		digestNames.put( NISTObjectIdentifiers.id_sha512, "SHA-512" );
	}

	/** spongycastle's name, e.g. SHA256; the identifier itself when it has none. */
	public static String getDigestName( ASN1ObjectIdentifier oid )
	{
		return MessageDigestUtils.getDigestName( oid );
	}
}
