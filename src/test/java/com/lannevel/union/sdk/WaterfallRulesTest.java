/*
 * Loads interstitial slots through the cache store and collects every answered ad in loaded. Slot
 * 501 has two waterfall sources in pos order: gdt at 3.0, then tt at 2.0. Slot 502 pairs a gdt
 * bidding source with a tt waterfall at 2.0. The store's interactionAds and interactionFallbackAds
 * maps show where each of 502's ads ended up.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Interstitial: the waterfall walk past a network without fill, and the winner between bidding cache and fallback. */
public class WaterfallRulesTest extends SdkTestBase {
    final List<UnionInteractionAd> loaded = new ArrayList<>();

    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":["
                + "{\"id\":501,\"so\":[{\"id\":\"gdt\",\"si\":\"i501\",\"pos\":1,\"cpm\":\"3.0\"},"
                + "{\"id\":\"tt\",\"si\":\"j501\",\"pos\":2,\"cpm\":\"2.0\"}]},"
                + "{\"id\":502,\"bso\":[{\"id\":\"gdt\",\"si\":\"b502\"}],"
                + "\"so\":[{\"id\":\"tt\",\"si\":\"w502\",\"pos\":1,\"cpm\":\"2.0\"}]}]}}}";
    }

    /**
     * Waits until the list grows beyond its size before the call, so each load needs a new ad; an
     * error leaves the wait to time out.
     */
    void load(long slotId) {
        int n = loaded.size();
        AdCacheStore.getInstance().loadInteraction(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                new UnionInteractionAd.UnionInteractionAdListener() {
                    public void onLoad(List<UnionInteractionAd> ads) { loaded.addAll(ads); }

                    public void onError(int code, String message) { }
                });
        waitFor(() -> loaded.size() > n);
    }

    @Test
    public void anInterstitialWaterfallWalksPastANetworkWithoutFill() {
        StandInSettings.set("i501", false, 0);
        load(501);
        // gdt at pos 1 has no fill, so the answer comes from tt's unit j501.
        assertEquals("j501", loaded.get(0).getAdInfo().unitId);
    }

    @Test
    public void aPricierBiddingInterstitialInTheCacheWinsOverTheWaterfallAndIsTaken() {
        StandInSettings.set("b502", true, 900);
        load(502); // the bidding source loads on the miss, beside the waterfall
        UnionInteractionAd cached = loaded.get(0);
        // The 9.00 bid beats the 2.0 waterfall, so the bid is served.
        assertEquals("b502 9.00", cached.getAdInfo().unitId + " " + cached.getCpm());
        // The waterfall ad is kept in the fallback map, while the served bid has left the bidding
        // cache.
        assertEquals("w502", AdCacheStore.interactionFallbackAds.get(502L).get(0).getAdInfo().unitId);
        assertFalse(AdCacheStore.interactionAds.get(502L).contains(cached));
    }
}
