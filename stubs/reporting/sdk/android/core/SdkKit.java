// Stand-in for a kit (plug-in module) of the crash-reporting SDK (vendor library, not available here).
package reporting.sdk.android.core;

import android.content.Context;

public class SdkKit {
    public Context context;
}
