/*
 * Sets up process-wide state when the application starts. It stores the application context in the
 * static fields of the app config and the lifecycle tracker and creates their shared instances. It
 * starts the reporting SDK with the crash-report kit and registers a network tracker. The other
 * overrides only defer to the framework.
 */
package com.evdetor.sb.farego;

import android.app.Application;
import android.content.res.Configuration;

import app.travel.util.AppConfig;

import shared.crash.kit.CrashReportKit;
import shared.app.core.main.util.LifecycleTracker;
import shared.app.core.main.util.NetworkTracker;

import reporting.sdk.android.core.ReportingSdk;

public class FareGoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so this context and the instance created
        // next are in place before any screen uses them.
        AppConfig.appContext = getApplicationContext();
        AppConfig.instance = new AppConfig();
        ReportingSdk.start(this, new CrashReportKit());

        LifecycleTracker.appContext = getApplicationContext();
        LifecycleTracker.instance = new LifecycleTracker();
        NetworkTracker networkTracker = new NetworkTracker();
        // One tracker object receives both activity lifecycle events and component callbacks such
        // as configuration and memory changes.
        registerActivityLifecycleCallbacks(networkTracker);
        registerComponentCallbacks(networkTracker);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
