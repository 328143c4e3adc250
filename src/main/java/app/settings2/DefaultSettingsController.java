/*
 * Holds the kit, request data, arbiter, clock, JSON transform, HTTP call and callback given at
 * construction. loadSettings sends the stored request data through SettingsHttpCall.invoke and
 * hands the reply text to SettingsJsonTransform.toSettingsData.
 */
package app.settings2;

import reporting.sdk.android.core.SdkKit;
import reporting.sdk.android.core.services.common.DataCollectionArbiter;
import reporting.sdk.android.core.services.common.SettingsCallback;

/**
 * Loads the settings through the HTTP call; there is no settings cache.
 */
public class DefaultSettingsController implements SettingsController {
    public final SdkKit kit;
    public final AppRequestData requestData;
    public final DataCollectionArbiter dataCollectionArbiter;
    public final CurrentTimeProvider currentTimeProvider;
    public final SettingsJsonTransform settingsJsonTransform;
    public final SettingsHttpCall settingsHttpCall;
    public final SettingsCallback settingsCallback;

    public DefaultSettingsController(SdkKit kit, AppRequestData requestData, DataCollectionArbiter dataCollectionArbiter,
                                     CurrentTimeProvider currentTimeProvider, SettingsJsonTransform settingsJsonTransform,
                                     SettingsHttpCall settingsHttpCall, SettingsCallback settingsCallback) {
        this.kit = kit;
        this.requestData = requestData;
        this.dataCollectionArbiter = dataCollectionArbiter;
        this.currentTimeProvider = currentTimeProvider;
        this.settingsJsonTransform = settingsJsonTransform;
        this.settingsHttpCall = settingsHttpCall;
        this.settingsCallback = settingsCallback;
    }

    /**
     * Every call goes to the HTTP call, whichever behaviour is passed. The shown invoke returns
     * null, which toSettingsData passes on, so the result is null.
     */
    public SettingsData loadSettings(SettingsCacheBehavior cacheBehavior) {
        return settingsJsonTransform.toSettingsData(settingsHttpCall.invoke(requestData));
    }
}
