// Stand-in for the crash-reporting SDK's install-id provider (vendor library, not available here).
package reporting.sdk.android.core.services.common;

import android.content.Context;

import java.util.UUID;

public class AppInstallIdProvider {
    public String getInstallId(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
    }
}
