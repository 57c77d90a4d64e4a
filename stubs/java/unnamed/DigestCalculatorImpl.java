package unnamed;

import java.io.OutputStream;
import java.security.MessageDigest;

import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.DigestCalculator;

/** Stand-in for spongycastle's JCA digest calculator: a MessageDigest as a DigestCalculator. */
public final class DigestCalculatorImpl implements DigestCalculator
{
	final AlgorithmIdentifier algorithm;
	final DigestHolder stream;

	public DigestCalculatorImpl( AlgorithmIdentifier algorithm, DigestHolder stream, int mode )
	{
		this.algorithm = algorithm;
		this.stream = stream;
	}

	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return algorithm;
	}

	@Override
	public OutputStream getOutputStream()
	{
		return stream;
	}

	/** The digest of all that was written; the digest then starts over. */
	@Override
	public byte[] getDigest()
	{
		return ((MessageDigest) stream.digest).digest();
	}
}
