// Stand-in for the crash-reporting kit of the vendor SDK (not available here): a kit that does nothing.
package shared.crash.kit;

import reporting.sdk.android.core.SdkKit;

public class CrashReportKit extends SdkKit {
}
