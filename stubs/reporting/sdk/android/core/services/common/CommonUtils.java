// Stand-in for the crash-reporting SDK's helpers (vendor library, not available here).
package reporting.sdk.android.core.services.common;

import android.content.Context;

public class CommonUtils {
    public static String getInstanceId(Context context) {
        return context.getPackageName();
    }

    public static String createIdHash(String[] parts) {
        return String.valueOf(java.util.Arrays.hashCode(parts));
    }

    public static String resolveBuildId(Context context) {
        return "";
    }
}
