package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.licensing.LicensingService;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's licence check: asks the licence server whether this app is licensed. A check the
 * server has not answered within TIMEOUT ms times out (TaskRunner type 22). The app holds no key to
 * verify a licensed answer with, so no check passes.
 */
public class LicenseChecker
{
	public static final SecureRandom random = new SecureRandom();
	static final int TIMEOUT = 10000;

	final Handler m_handler = new Handler(Looper.getMainLooper());
	final String m_pkg;
	/** The checks waiting for the server. */
	public final Set<LicenseResult> m_checks = Collections.synchronizedSet(new HashSet<LicenseResult>());

	public LicenseChecker(Context ctx)
	{
		m_pkg = ctx.getPackageName();
	}

	/** Starts a check; the result tells its outcome once it is finished. */
	public LicenseResult Check()
	{
		LicenseResult result = new LicenseResult(random.nextLong());
		LicenseCallbackHolder holder = new LicenseCallbackHolder(this, result);
		m_checks.add(result);
		m_handler.postDelayed(holder.timeout, TIMEOUT);
		LicensingService.checkLicense(result.m_nonce, m_pkg, holder);
		return result;
	}

	/** Ends result's check: it no longer waits for the server. False when it had ended already. */
	public boolean finishCheck(LicenseResult result)
	{
		return m_checks.remove(result);
	}

	/** Reports that result's check timed out. */
	public static void notifyTimeout(LicenseChecker checker, LicenseResult result)
	{
		result.m_outcome = "timeout";
	}
}
