/*
 * Starts the application declared in the manifest under Robolectric and checks what its startup
 * leaves behind. LifecycleTracker must hold that same Application, and AppConfig.instance must
 * carry this build's server base, help mail address, cents per currency unit and NFC flag.
 */
package com.evdetor.sb.farego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.travel.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.app.core.main.util.LifecycleTracker;

@RunWith(RobolectricTestRunner.class)
public class FareGoAppTest {

    @Test
    public void applicationFromManifestCreatesTheConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FareGoApp);
        // assertSame, not assertEquals: the tracker must hold the very instance Robolectric
        // created, not an equal one.
        assertSame(app, LifecycleTracker.appContext);

        assertEquals("http://127.0.0.1:8089/", AppConfig.instance.fareServerBaseUrl);
        assertEquals("support@fares.example", AppConfig.instance.helpEmailAddress);
        assertEquals(100, AppConfig.instance.currencyCentsPerCurrency);
        assertTrue(AppConfig.instance.showNfcTap);
    }
}
