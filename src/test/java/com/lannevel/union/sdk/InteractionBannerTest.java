/*
 * Checks interstitial and banner loading: gdt, ssp and ks interstitials shown and closed with
 * their event order, a waterfall moving to a second entry of the same network when the first has
 * no ad, and banners placed in a host layout, served from a pricier bidding source or past an
 * empty first unit. showInterstitial shows the ad from inside onLoad, returns the events once
 * close arrives, and keeps the ad in shown for unit checks. loadBanner returns the first banner
 * loaded.
 */
package com.lannevel.union.sdk;

import android.widget.FrameLayout;

import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Interstitial and banner: the host's load, then the host shows the interstitial or adds the banner's view. */
public class InteractionBannerTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":["
                + "{\"id\":401,\"so\":[{\"id\":\"gdt\",\"si\":\"i401\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":402,\"so\":[{\"id\":\"gdt\",\"si\":\"n402\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":403,\"so\":[{\"id\":\"ssp\",\"si\":\"i403\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":404,\"so\":[{\"id\":\"gdt\",\"si\":\"b404\",\"pos\":1,\"cpm\":\"3.0\"}],"
                + "\"bso\":[{\"id\":\"gdt\",\"si\":\"b404-bid\",\"vt\":600000}]},"
                + "{\"id\":405,\"so\":[{\"id\":\"gdt\",\"si\":\"i405a\",\"pos\":1,\"cpm\":\"3.0\"},"
                + "{\"id\":\"gdt\",\"si\":\"i405b\",\"pos\":2,\"cpm\":\"2.0\"}]},"
                + "{\"id\":406,\"so\":[{\"id\":\"ks\",\"si\":\"i406\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":407,\"so\":[{\"id\":\"gdt\",\"si\":\"b407a\",\"pos\":1,\"cpm\":\"3.0\"},"
                + "{\"id\":\"gdt\",\"si\":\"b407b\",\"pos\":2,\"cpm\":\"2.0\"}]}]}}}";
    }

    @Test
    public void anInterstitialShowsFullScreenAndCloses() {
        assertEquals("[show, complete, reward false, close]", showInterstitial(401));
    }

    /** A Baidu interstitial's close decides the reward too. */
    @Test
    public void aBaiduInterstitialClosesWithItsReward() {
        assertEquals("[show, reward false, close]", showInterstitial(403));
    }

    @Test
    public void aKuaishouInterstitialShowsFullScreenAndCloses() {
        assertEquals("[show, complete, reward false, close]", showInterstitial(406));
        assertEquals("ks i406", shown.getAdInfo().adSource + " " + shown.getAdInfo().unitId);
    }

    /** The first gdt entry is empty: the second loads its own unit. */
    @Test
    public void aSecondEntryOfTheSameNetworkLoadsItsOwnUnit() {
        // i405a is set to give no ad, so the slot's waterfall moves on to the entry at pos 2,
        // i405b.
        standin.StandInSettings.set("i405a", false, 0);
        showInterstitial(405);
        assertEquals("i405b", shown.getAdInfo().unitId);
    }

    /**
     * Set in showInterstitial's onLoad; tests read it after that call returns.
     */
    private UnionInteractionAd shown;

    /**
     * The listener is set and the ad shown inside onLoad. The wait ends only on close, and a load
     * error adds only "error", so an error never ends the wait.
     */
    private String showInterstitial(long slotId) {
        List<String> events = new ArrayList<>();
        AdCacheStore.getInstance().loadInteraction(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                new UnionInteractionAd.UnionInteractionAdListener() {
                    public void onLoad(List<UnionInteractionAd> ads) {
                        shown = ads.get(0);
                        ads.get(0).setFullScreenVideoAdInteractionListener(new FullScreenEvents(events));
                        ads.get(0).showFullScreenVideoAd(activity);
                    }

                    public void onError(int code, String message) { events.add("error"); }
                });
        waitFor(() -> events.contains("close"));
        return events.toString();
    }

    @Test
    public void aBannerViewGoesIntoTheHostLayout() {
        FrameLayout container = new FrameLayout(activity);
        AdCacheStore.getInstance().loadBanner(new UnionAdSlot.Builder().setSlotId(402).build(),
                new UnionBannerAd.UnionBannerAdListener() {
                    public void onLoad(UnionBannerAd ad) { container.addView(ad.getBannerView()); }

                    public void onError(int code, String message) { }
                });
        waitFor(() -> container.getChildCount() > 0);
        // The added view must itself be a FrameLayout holding the ad's content, not an empty
        // container.
        assertTrue(((FrameLayout) container.getChildAt(0)).getChildCount() > 0);
    }

    /** The slot's bidding source loads beside the waterfall, and its pricier banner is served. */
    @Test
    public void aPricierBiddingBannerIsServed() {
        // b404-bid fills at 900, above the waterfall unit's 3.0, so the bid's banner is the one
        // served.
        standin.StandInSettings.set("b404-bid", true, 900);
        assertEquals("b404-bid", loadBanner(404).getAdInfo().unitId);
    }

    @Test
    public void theBannerWaterfallGoesPastAnEmptyFirstUnit() {
        // b407a gives no ad, so the waterfall's pos 2 entry, b407b, supplies the banner.
        standin.StandInSettings.set("b407a", false, 0);
        assertEquals("b407b", loadBanner(407).getAdInfo().unitId);
    }

    /**
     * onError is empty, so a failed load leaves the list empty and shows up only as a wait that
     * never ends.
     */
    private UnionBannerAd loadBanner(long slotId) {
        List<UnionBannerAd> loaded = new ArrayList<>();
        AdCacheStore.getInstance().loadBanner(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                new UnionBannerAd.UnionBannerAdListener() {
                    public void onLoad(UnionBannerAd ad) { loaded.add(ad); }

                    public void onError(int code, String message) { }
                });
        waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** Notes the show events of a full-screen ad. */
    static final class FullScreenEvents implements UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener {
        final List<String> events;

        FullScreenEvents(List<String> events) { this.events = events; }
        public void onAdShow() { events.add("show"); }
        public void onAdVideoBarClick() { events.add("click"); }
        public void onAdClose() { events.add("close"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onVideoError() { events.add("error"); }
        public void onSkippedVideo() { events.add("skip"); }
        public void onRewardVerify(boolean verify, int amount, String name) { events.add("reward " + verify); }
        /**
         * Watch-again is not recorded, so it never appears in the compared sequences.
         */
        public void onWatchAgain() { }
    }
}
