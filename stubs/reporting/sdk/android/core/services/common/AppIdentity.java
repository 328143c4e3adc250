// Stand-in for the crash-reporting SDK's app identity (vendor library, not available here).
package reporting.sdk.android.core.services.common;

import android.os.Build;

public class AppIdentity {
    public String appIdentifier;
    public String instanceId;

    public String getInstanceId() { return instanceId; }

    public String getOsDisplayVersion() { return sanitize(Build.VERSION.RELEASE); }

    public String sanitize(String value) { return value == null ? "" : value.replaceAll("/", ""); }

    public String getModelName() { return sanitize(Build.MANUFACTURER) + "/" + sanitize(Build.MODEL); }
}
