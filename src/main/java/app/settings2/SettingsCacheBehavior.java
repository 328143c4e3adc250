/*
 * Two choices for whether a settings load may look in a cache first.
 */
package app.settings2;

public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP
}
