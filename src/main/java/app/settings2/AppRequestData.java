/*
 * Immutable holder of ten install, OS, model and build values. DefaultSettingsController passes it
 * to SettingsHttpCall.invoke.
 */
package app.settings2;

/**
 * The app and device facts sent with the settings request.
 */
public class AppRequestData {
    public final String installId;
    public final String osDisplayVersion;
    public final String osBuildVersion;
    public final String osVersion;
    public final String modelName;
    public final String buildIdHash;
    public final String versionName;
    /**
     * Only instanceType is numeric; every other value, including versionCode, is kept as text
     * exactly as passed.
     */
    public final String versionCode;
    public final int instanceType;
    public final String instanceId;

    public AppRequestData(String installId, String osDisplayVersion, String osBuildVersion, String osVersion,
                          String modelName, String buildIdHash, String versionName, String versionCode,
                          int instanceType, String instanceId) {
        // Every field is final and assigned once here, so an instance never changes after
        // construction.
        this.installId = installId;
        this.osDisplayVersion = osDisplayVersion;
        this.osBuildVersion = osBuildVersion;
        this.osVersion = osVersion;
        this.modelName = modelName;
        this.buildIdHash = buildIdHash;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.instanceType = instanceType;
        this.instanceId = instanceId;
    }
}
