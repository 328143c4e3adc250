/*
 * Wraps the settings reply text unchanged in one final field.
 */
package app.settings2;

/**
 * Crash-reporting settings as received.
 */
public class SettingsData {
    public final String json;

    public SettingsData(String json) {
        this.json = json;
    }
}
