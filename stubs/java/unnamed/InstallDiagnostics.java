package unnamed;

/** Stand-in for androidx.profileinstaller's diagnostics callback of a profile install. */
public interface InstallDiagnostics
{
	void onDiagnosticCompressed();

	/** resultCode is one of the installer's RESULT_ codes; data a Throwable for codes 6 to 8. */
	void onInstallResult( int resultCode, Object data );
}
