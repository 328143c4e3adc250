/*
 * Builds one shared settings controller and hands the settings it loads to any thread waiting for
 * them. initialize wires the controller from the kit, app identity and build values.
 * loadCachedSettings runs one load and publishes its result through an atomic reference and a
 * one-shot latch. awaitSettings blocks on that latch and then reads the reference. initialize has
 * to run before loadCachedSettings, because the load reads the controller field that initialize
 * fills in.
 */
package app.settings2;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import reporting.sdk.android.core.SdkKit;
import reporting.sdk.android.core.services.common.AppIdentity;
import reporting.sdk.android.core.services.common.AppInstallIdProvider;
import reporting.sdk.android.core.services.common.CommonUtils;
import reporting.sdk.android.core.services.common.DataCollectionArbiter;
import reporting.sdk.android.core.services.common.InstanceType;
import reporting.sdk.android.core.services.common.SettingsCallback;
import reporting.sdk.android.core.services.network.HttpRequestFactory;

/**
 * A settings loader that attempts to load the Crashlytics settings data.
 */
public class SettingsLoader {

    /**
     * Stays null until initialize builds it; a controller assigned here beforehand is kept, since
     * initialize only builds one while this is null.
     */
    public SettingsController settingsRequest;

    /**
     * Holds the last published settings, which may be null when a load found nothing;
     * awaitSettings reads it only after the latch opens.
     */
    public final AtomicReference<SettingsData> settingsResult;

    /**
     * Has a count of one, so the first loadCachedSettings call releases every waiter for good;
     * later loads replace the reference but cannot block or release anyone again.
     */
    public final CountDownLatch settingsLatch;

    /**
     * Guards initialize; once true, later calls return at once and ignore all their arguments.
     */
    public boolean initialized;



    /**
     * The nested class is initialized on the first access to INSTANCE, so the shared loader is
     * created lazily and only once, with class initialization providing the thread safety.
     */
    public static class InstanceHolder {
        public static final SettingsLoader INSTANCE = new SettingsLoader();
    }



    public SettingsLoader() {
        settingsResult = new AtomicReference<SettingsData>();
        settingsLatch = new CountDownLatch(1);
        initialized = false;

    }

    /**
     * Blocks until settings have been published; returns null if the wait is interrupted.
     */
    public SettingsData awaitSettings() {
        try {
            // Waits with no timeout, so callers stay blocked until some load counts the latch
            // down.
            settingsLatch.await();
            return settingsResult.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see the interruption, then
            // falls through to return null.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    /**
     * Loads settings while skipping the cache lookup, publishes the result to waiting callers
     * and reports whether any settings were loaded.
     */
    public boolean loadCachedSettings() {
        // Uses the same monitor as the synchronized initialize, so a load cannot run while the
        // controller is still being built.
        synchronized (this) {
            final SettingsController settingsRequest = this.settingsRequest;
            final SettingsData cachedSettings = ((DefaultSettingsController) settingsRequest)
                    .loadSettings(SettingsCacheBehavior.SKIP_CACHE_LOOKUP);

            settingsResult.set(cachedSettings);
            // The value is set before the count-down, so a waiter released by the latch sees this
            // load's result and not an empty reference.
            settingsLatch.countDown();

            // A null result still opens the latch; waiters then receive null, and this method
            // returns false.
            return cachedSettings != null;
        }
    }

    /**
     * Builds the settings controller once; later calls return this instance unchanged.
     */

    public synchronized SettingsLoader initialize(final SdkKit kit, final AppIdentity appData,
                                                  final HttpRequestFactory httpRequestFactory, String versionCode, String versionName,
                                                  String instanceIdentifier, SettingsCallback settingsCallback) {
        if (initialized) {
            return this;
        }

        if (settingsRequest == null) {
            final Context context = kit.context;
            final String appIdentifier = appData.appIdentifier;
            final String appInstallIdentifier = new AppInstallIdProvider().getInstallId(context);
            final String anInstanceId = appData.getInstanceId();
            final DataCollectionArbiter dataCollectionArbiter = new DataCollectionArbiter();
            final CurrentTimeProvider currentTimeProvider = new CurrentTimeProvider();
            final SettingsJsonTransform settingsJsonTransform = new SettingsJsonTransform(kit);
            final String instanceId = CommonUtils.getInstanceId(context);

            // Inserts the app identifier into the endpoint path; Locale.US keeps the formatting
            // independent of the device locale.
            final String settingsUrl = String.format(Locale.US,
                    "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appIdentifier);


            final SettingsHttpCall httpSettingsCall =
                    new SettingsHttpCall(kit, instanceIdentifier, settingsUrl, httpRequestFactory);
            // Gathers the install id, OS and model details, a hash of the build id, the version
            // strings and the instance type into the request data the controller is given.
            final AppRequestData appRequestData =
                    new AppRequestData(
                            appInstallIdentifier,
                            appData.getOsDisplayVersion(),
                            appData.sanitize(Build.VERSION.INCREMENTAL),
                            appData.sanitize(Build.VERSION.RELEASE),
                            appData.getModelName(),
                            CommonUtils.createIdHash(new String[]{CommonUtils.resolveBuildId(context)}),
                            versionName,
                            versionCode,
                            InstanceType.fromId(anInstanceId).id,
                            instanceId);

            settingsRequest =
                    new DefaultSettingsController(
                            kit,
                            appRequestData,
                            dataCollectionArbiter,
                            currentTimeProvider,
                            settingsJsonTransform,
                            httpSettingsCall,
                            settingsCallback);
        }

        // Set even when a controller was already present, so the guard above covers both cases.
        initialized = true;
        return this;
    }
}
