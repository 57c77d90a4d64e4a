package com.lanrino.ioioscript;

/** One licence check: the nonce the server's answer carries, and its outcome, null while it waits. No outcome is a pass. */
public class LicenseResult
{
	public final long m_nonce;
	public volatile String m_outcome;

	public LicenseResult(long nonce)
	{
		m_nonce = nonce;
	}
}
