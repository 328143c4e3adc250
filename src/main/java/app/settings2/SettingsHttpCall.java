/*
 * Holds the kit, an instance identifier, the settings URL and a request factory, all final and set
 * at construction. invoke receives the app and device facts and is expected to return the reply
 * text, which DefaultSettingsController passes to SettingsJsonTransform.
 */
package app.settings2;

import reporting.sdk.android.core.SdkKit;
import reporting.sdk.android.core.services.network.HttpRequestFactory;

/**
 * The settings request. No crash-reporting service is reachable from this build, so it fetches
 * nothing and answers null.
 */
public class SettingsHttpCall {
    public final SdkKit kit;
    public final String instanceIdentifier;
    public final String url;
    public final HttpRequestFactory requestFactory;

    public SettingsHttpCall(SdkKit kit, String instanceIdentifier, String url, HttpRequestFactory requestFactory) {
        this.kit = kit;
        this.instanceIdentifier = instanceIdentifier;
        this.url = url;
        this.requestFactory = requestFactory;
    }

    public String invoke(AppRequestData requestData) {
        return null;
    }
}
