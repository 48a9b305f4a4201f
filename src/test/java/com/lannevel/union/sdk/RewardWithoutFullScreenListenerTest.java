package com.lannevel.union.sdk;

import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;

/** A reward call whose cached full-screen bid outbids the reward winner, from a host with no full-screen listener. */
public class RewardWithoutFullScreenListenerTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"full_bidding_slot_id\":521,\"fbsid_xs\":1.5,\"wf\":["
                + "{\"id\":501,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"r-501\",\"vt\":600000}]},"
                + "{\"id\":521,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"n-521\",\"vt\":600000,\"vat\":\"nfrw\"}]}]}}}";
    }

    private final String[] answer = new String[1];

    private void load(UnionAdSlot slot) {
        answer[0] = null;
        AdCacheStore.getInstance().loadRewardVideo(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            public void onLoad(UnionRewardVideoAd ad) { answer[0] = "ad"; }
            public void onError(int code, String message) { answer[0] = message; }
        }, null);
        waitFor(() -> answer[0] != null);
    }

    private static boolean cached(Map<Long, ? extends List<?>> map, long slotId) {
        return map.get(slotId) != null && !map.get(slotId).isEmpty();
    }

    @Test
    public void theCallEndsInAnErrorAndTheHostSlotKeepsItsId() {
        StandInSettings.set("r-501", true, 300);
        StandInSettings.set("n-521", true, 600);
        // Each slot's first call finds nothing cached and fills the cache from its bidding source.
        load(new UnionAdSlot.Builder().setSlotId(521).build());
        load(new UnionAdSlot.Builder().setSlotId(501).build());
        waitFor(() -> cached(AdCacheStore.fullScreenAds, 521) && cached(AdCacheStore.rewardAds, 501));
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(501).build();
        load(slot);
        assertEquals("no ad", answer[0]);
        assertEquals(501, slot.getSlotId());
    }
}
