/*
 * Base for the SDK tests under Robolectric. Before each test it starts a new BackendServer serving
 * that test's config(), inits the SDK with an app id for every listed network, and opens a running
 * host Activity; after the test it stops the backend. StandInSettings is cleared first, so no
 * unit's fill or price carries over from an earlier test. waitFor drives the main looper in small
 * steps, because the SDK's callbacks run on that looper and only move when the test idles it.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import standin.StandInSettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in with a slot config, inits the SDK against it as a host app does, and opens a host
 * Activity. Tests name their slots' networks, unit ids and prices in config(), and fill and price in StandInSettings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected BackendServer backend;
    protected Activity activity;
    /** The host's install listener that init gets (a subclass sets it in a field initializer). */
    protected InstallCallbackListener installListener;

    /** The slot config the backend serves. */
    protected abstract String config();

    @Before
    public void startSdk() throws Exception {
        StandInSettings.clear();
        backend = new BackendServer(config());
        // Records the config load time from before init; setup ends only once this value has
        // changed, so each test starts with its own config loaded.
        long loaded = AdTool.getLastLoadAdSlotConfigTime();
        Map<String, String> appIds = new HashMap<>();
        for (String source : new String[]{"adx", "tt", "gm", "smb", "mep", "wbl", "tpo"}) {
            // mep's value joins two parts with &; every other network gets app- followed by its
            // name.
            appIds.put(source, source.equals("mep") ? "app&secret" : "app-" + source);
        }
        AdUnionTool.init(RuntimeEnvironment.getApplication(), backend.getBaseUrl(), appIds, null, installListener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(() -> AdTool.getLastLoadAdSlotConfigTime() != loaded);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper by 50 ms of its clock and sleeps 5 ms of real time, so
        // queued main-thread work and the backend's HTTP threads can both move. After 10 s of real
        // time the final assert fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
