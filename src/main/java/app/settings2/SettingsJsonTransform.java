/*
 * Turns reply text into SettingsData and keeps the kit it is given.
 */
package app.settings2;

import reporting.sdk.android.core.SdkKit;

/**
 * Turns the settings reply into SettingsData.
 */
public class SettingsJsonTransform {
    public final SdkKit kit;

    public SettingsJsonTransform(SdkKit kit) {
        this.kit = kit;
    }

    public SettingsData toSettingsData(String json) {
        // Null in gives null out. Any other text is wrapped as it is, without parsing.
        return json == null ? null : new SettingsData(json);
    }
}
