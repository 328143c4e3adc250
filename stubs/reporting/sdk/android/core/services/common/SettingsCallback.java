// Stand-in for the crash-reporting SDK's settings callback (vendor library, not available here).
package reporting.sdk.android.core.services.common;

public interface SettingsCallback {
}
