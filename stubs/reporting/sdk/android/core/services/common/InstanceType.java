// Stand-in for the crash-reporting SDK's install source type (vendor library, not available here).
package reporting.sdk.android.core.services.common;

public class InstanceType {
    public final int id;

    public InstanceType(int id) {
        this.id = id;
    }

    public static InstanceType fromId(String instanceId) {
        return new InstanceType(instanceId == null ? 1 : 4);
    }
}
