// Stand-in for the crash-reporting SDK's data-collection switch (vendor library, not available here).
package reporting.sdk.android.core.services.common;

public class DataCollectionArbiter {
}
