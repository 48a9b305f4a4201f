/*
 * Each test loads a splash slot through the cache store with a timeout. Ads that arrive go into
 * loaded; errors, timeouts and interaction words go into events. Each slot built by slot() has one
 * bidding source, priced in StandInSettings, and one waterfall source, priced in config(). The
 * tests check which splash wins, the win or loss notices that the networks' objects received, and
 * how the wait's timeout ends a call. Slot 203 has two bidding sources, to show that every loser
 * is told.
 */
package com.lannevel.union.sdk;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.SplashAdWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInAd;
import standin.StandInSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash: the parallel load of a slot's bidding and waterfall sources, the pick, the wait's timeout, the show. */
public class SplashTest extends SdkTestBase {
    /**
     * Gathers both load outcomes (error, timeout) and interaction words, so the order asserts see
     * both kinds together.
     */
    final List<String> events = new ArrayList<>();
    final List<UnionSplashAd> loaded = new ArrayList<>();

    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":["
                + slot(201, "gdt", "b201", "tt", "w201", "3.0") + ","
                + slot(202, "gdt", "b202", "tt", "w202", "3.0") + ","
                + "{\"id\":203,\"bso\":[{\"id\":\"gdt\",\"si\":\"b203\"},{\"id\":\"tt\",\"si\":\"c203\"}],"
                + "\"so\":[{\"id\":\"ks\",\"si\":\"w203\",\"pos\":1,\"cpm\":\"5.0\"}]},"
                + slot(204, "gdt", "b204", "ks", "w204", "3.0") + ","
                + slot(205, "gdt", "b205", "tt", "w205", "3.0") + ","
                + slot(206, "gdt", "b206", "tt", "w206", "3.0") + "]}}}";
    }

    /**
     * Builds one slot's JSON: a single bidding source, and a single waterfall source at pos 1 with
     * the given cpm string.
     */
    static String slot(int id, String bid, String bidUnit, String wf, String wfUnit, String cpm) {
        return "{\"id\":" + id + ",\"bso\":[{\"id\":\"" + bid + "\",\"si\":\"" + bidUnit + "\"}],\"so\":[{\"id\":\""
                + wf + "\",\"si\":\"" + wfUnit + "\",\"pos\":1,\"cpm\":\"" + cpm + "\"}]}";
    }

    /**
     * Starts the splash call and returns at once; tests then wait on loaded or events. A timeout
     * of 0 ends the wait before any network can answer.
     */
    void load(long slotId, long timeout) {
        AdCacheStore.getInstance().loadSplash(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                new UnionSplashAd.UnionSplashAdListener() {
                    public void onLoad(UnionSplashAd ad) { loaded.add(ad); }
                    public void onError(int code, String message) { events.add("error"); }
                    public void onTimeout() { events.add("timeout"); }
                    public void onZoomOut() { }
                    public boolean isSupportZoomOut() { return false; }
                }, timeout);
    }

    @Test
    public void theBestSplashShowsInTheHostContainer() {
        StandInSettings.set("b201", true, 500);
        load(201, 3000);
        waitFor(() -> !loaded.isEmpty());
        UnionSplashAd ad = loaded.get(0);
        assertEquals("gdt", ad.source());
        // gdt's 5.00 beats tt's 3.0, so gdt wins, and its win notice carries 300, the runner-up's
        // cpm in cents.
        assertEquals(Arrays.asList("win 300"), ((StandInAd) ad.getSplashAD()).notices);
        ad.setInteractionListener(new UnionSplashAd.InteractionListener() {
            public void onAdShow(View view) { events.add("show"); }
            public void onAdSkip() { events.add("skip"); }
            public void onAdClick(View view) { events.add("click"); }
            public void onAdTimeOver() { events.add("over"); }
        });
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        assertTrue(ad.render(container));
        // Clicking the rendered view gives click first; show and the time-over follow as the
        // looper runs.
        container.getChildAt(0).performClick();
        waitFor(() -> events.contains("over"));
        assertEquals(Arrays.asList("click", "show", "over"), events);
    }

    /** An adx splash renders its view into the host's container. */
    @Test
    public void anAdxSplashShowsInTheHostContainer() {
        FrameLayout container = new FrameLayout(activity);
        // The adx splash is wrapped directly, with null as the second argument, and renders
        // without any load.
        assertTrue(new SplashAdWrapper(new LiquidSplashAd(), null).render(container));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aNetworkSlowerThanTheWaitEndsItInATimeoutAndThenLoses() {
        StandInSettings.set("b202", true, 500);
        // w202 has no fill and the timeout is 0, so the wait ends before gdt's bid answers; the
        // host hears timeout and gets no ad.
        StandInSettings.set("w202", false, 0);
        load(202, 0);
        // The late bid still lands in splashAds for 202, and its network object later receives a
        // loss notice whose exact text is asserted below.
        waitFor(() -> AdCacheStore.splashAds.containsKey(202L));
        List<String> notices = ((StandInAd) AdCacheStore.splashAds.get(202L).get(0).getSplashAD()).notices;
        waitFor(() -> !notices.isEmpty());
        assertEquals(Arrays.asList("timeout"), events);
        assertEquals(0, loaded.size());
        assertEquals(Arrays.asList("loss 650 gdt"), notices);
    }

    @Test
    public void aPricierWaterfallSplashWinsAndEveryBiddingSplashGetsALossNotice() {
        StandInSettings.set("b203", true, 200);
        StandInSettings.set("c203", true, 100);
        load(203, 3000);
        // One main-looper task at a time, to see the bidding splashes before the pick clears them.
        List<UnionSplashAd> bids = new ArrayList<>();
        // The cap of 1000 tasks keeps the loop finite if no ad ever loads.
        for (int i = 0; i < 1000 && loaded.isEmpty(); i++) {
            for (UnionSplashAd ad : AdCacheStore.splashAds.getOrDefault(203L, Collections.emptyList())) {
                if (!bids.contains(ad)) bids.add(ad);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // ks at 5.0 beats gdt's 2.00 and tt's 1.00.
        assertEquals("ks", loaded.get(0).source());
        assertEquals(2, bids.size());
        for (UnionSplashAd ad : bids) {
            // A gdt splash holds its object in getSplashAD and a tt splash in getTTSplashAd; the
            // other getter returns null.
            StandInAd sdkAd = ad.getSplashAD() != null ? ad.getSplashAD() : ad.getTTSplashAd();
            // Both losers receive the ks price of 500 in cents. One network's notice may print it
            // as 500.0, which the pattern allows.
            assertTrue(ad.source() + sdkAd.notices, sdkAd.notices.toString().matches("\\[loss 500(\\.0)? ks]"));
        }
    }

    @Test
    public void aWaterfallSplashServedAloneIsNotServedAgain() {
        // With b204 unfilled, the ks waterfall splash wins alone.
        StandInSettings.set("b204", false, 0);
        load(204, 3000);
        waitFor(() -> !loaded.isEmpty());
        assertEquals("ks", loaded.get(0).source());
        // Now ks has no fill either. The second call must not hand back the splash it served
        // before, so it ends in timeout after 100 and loaded keeps its single ad.
        StandInSettings.set("w204", false, 0);
        load(204, 100);
        waitFor(() -> events.contains("timeout"));
        assertEquals(1, loaded.size());
    }

    @Test
    public void aWaitEndedByItsTimeoutLeavesTheNextWaitItsAnswer() {
        // This call with timeout 0 runs task by task until its timeout fires, while its networks
        // are still out.
        load(205, 0);
        while (!events.contains("timeout")) shadowOf(Looper.getMainLooper()).runOneTask();
        load(206, 3000); // the first wait's networks answer during this one
        waitFor(() -> !loaded.isEmpty());
        assertEquals(Arrays.asList("timeout"), events);
        // The first ad loaded belongs to 206, and events still holds only the first call's
        // timeout.
        assertEquals(206, loaded.get(0).getAdInfo().slotId);
    }
}
