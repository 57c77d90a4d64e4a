package com.android.vending.licensing;

/**
 * Stand-in for the licence server: Google Play's licensing service, reached through the Play Store
 * app, which is not to be had here. It always refuses: every check is answered NOT_LICENSED.
 */
public class LicensingService
{
	/** Hears the answer to one check (the caller hands it in). */
	public interface ILicenseResultListener
	{
		void verifyLicense(int responseCode, String signedData, String signature);
	}

	public static final int NOT_LICENSED = 1;

	public static void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
	{
		listener.verifyLicense(NOT_LICENSED, null, null);
	}
}
