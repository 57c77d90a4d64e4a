/*
 * Exception whose message is built either from a Status or from a reporting flavor.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public StatusException(Status status) {
        // The message is status.c, a colon, then status.d, with an empty tail when d is null.
        super(status.c + ": " + (status.d == null ? "" : status.d));
    }
    public StatusException(ReportingFlavor reportingFlavor) {
        super("flavor = " + reportingFlavor);
    }
}
