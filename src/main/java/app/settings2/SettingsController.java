package app.settings2;

/**
 * Source of the crash-reporting settings.
 */
public interface SettingsController {
}
