// Stand-in for the crash-reporting SDK's HTTP request factory (vendor library, not available here).
package reporting.sdk.android.core.services.network;

public class HttpRequestFactory {
}
