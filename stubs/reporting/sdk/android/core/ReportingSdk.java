// Stand-in for the crash-reporting SDK's entry point (vendor library, not available here).
// Starting it records the kits; nothing is reported anywhere.
package reporting.sdk.android.core;

import android.content.Context;

public class ReportingSdk {
    public static SdkKit[] kits = new SdkKit[0];

    public static void start(Context context, SdkKit... kits) {
        for (SdkKit kit : kits) {
            kit.context = context;
        }
        ReportingSdk.kits = kits;
    }
}
