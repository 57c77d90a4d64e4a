package com.lanrino.ioioscript;

import com.android.vending.licensing.LicensingService;

import unnamed.TaskRunner;

/** A check's link to the licence server: hears its answer and holds its timeout (TaskRunner type 22). */
public class LicenseCallbackHolder implements LicensingService.ILicenseResultListener
{
	public final LicenseChecker checker;
	public final LicenseResult result;
	public final Runnable timeout = new TaskRunner(this, 22);

	public LicenseCallbackHolder(LicenseChecker checker, LicenseResult result)
	{
		this.checker = checker;
		this.result = result;
	}

	/** The server's answer ends the check unless it timed out. With no key to verify it, any answer is a refusal. */
	@Override public void verifyLicense(final int responseCode, String signedData, String signature)
	{
		checker.m_handler.post(() -> {
			checker.m_handler.removeCallbacks(timeout);
			if( checker.finishCheck(result) ) result.m_outcome = "refused " + responseCode;
		});
	}
}
