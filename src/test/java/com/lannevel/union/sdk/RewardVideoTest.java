/*
 * Runs reward-video ads end to end through the cache store. Each test loads a slot, attaches a
 * listener that logs every host callback as a word, shows the ad, and compares the words in order
 * once close arrives. The slots cover a gdt waterfall, a mep waterfall, a slot with only a bidding
 * source, and a bidding source competing with the full-screen bidding slot 221. One test wraps a
 * ks ad directly so it can drive the ks callbacks by hand. Fill and prices for the bidding units
 * come from StandInSettings; the event reports come from the backend's eventLogs.
 */
package com.lannevel.union.sdk;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;

public class RewardVideoTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"full_bidding_slot_id\":221,\"wf\":[{\"id\":201,\"st\":1,\"avg_cpm\":1.0,"
                + "\"so\":[{\"id\":\"gdt\",\"si\":\"r-gdt\",\"pos\":1,\"vt\":600000,\"cpm\":\"5.0\"}]},"
                + "{\"id\":202,\"st\":1,\"avg_cpm\":1.0,"
                + "\"so\":[{\"id\":\"mep\",\"si\":\"r-mep\",\"pos\":1,\"vt\":600000,\"cpm\":\"5.0\"}]},"
                + "{\"id\":203,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"r-bid\",\"vt\":600000}]},"
                + "{\"id\":204,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"r-204\",\"vt\":600000}]},"
                + "{\"id\":221,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"n-221\",\"vt\":600000,\"vat\":\"nfrw\"}]}]}}}";
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        // For gdt, complete comes before the reward.
        assertEquals("[show, complete, reward true, close]", loadAndShow(201));
    }

    /** The mep branch hands its SDK's show, reward and close on to the host, and reports them. */
    @Test
    public void mepRewardVideoTellsTheHost() {
        // mep gives the reward before complete, the reverse of gdt's order at 201.
        assertEquals("[show, reward true, complete, close]", loadAndShow(202));
        // The reports reach the backend over HTTP, so this waits rather than asserting at once.
        // Each log names its source in params, and all four event names must appear among mep's
        // logs.
        waitFor(() -> backend.eventLogs.stream().filter(e -> e.optJSONObject("params").optString("source").equals("mep"))
                .map(e -> e.optString("event")).collect(Collectors.toSet())
                .containsAll(Arrays.asList("ad_impress", "ad_reward", "ad_complete", "ad_close")));
    }

    /** No waterfall ad (here no waterfall) while the bidding source is out: the first call gets the bid. */
    @Test
    public void theFirstCallWaitsForTheBiddingSource() {
        // Slot 203 has only a bso, yet the callback order matches the gdt waterfall ad at 201.
        assertEquals("[show, complete, reward true, close]", loadAndShow(203));
    }

    /** The reward call loads the full-screen bidding slot too, whose 6.00 outbids the reward bid's 3.00. */
    @Test
    public void theFullScreenBiddingSlotOutbidsOnTheFirstCall() {
        StandInSettings.set("r-204", true, 300);
        StandInSettings.set("n-221", true, 600);
        final Object[] answer = new Object[1];
        // The slot is built with only its id. Both listeners write the same answer, so the type of
        // the answer shows which kind of ad won.
        AdCacheStore.getInstance().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(204).build(),
                new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    public void onLoad(UnionRewardVideoAd ad) { answer[0] = ad; }
                    public void onError(int code, String message) { answer[0] = message; }
                }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                    public void onLoad(UnionFullScreenVideoAd ad) { answer[0] = ad; }
                    public void onError(int code, String message) { answer[0] = message; }
                });
        waitFor(() -> answer[0] != null);
        // At 6.00 against 3.00 the full-screen listener answers. An error message, or a reward ad,
        // fails this comparison.
        assertEquals("6.00", answer[0] instanceof UnionFullScreenVideoAd
                ? ((UnionFullScreenVideoAd) answer[0]).getCpm() : answer[0]);
    }

    /** A ks ad wrapped without a record hands its click and play error on to the host. */
    @Test
    public void aKsAdWithoutRecordTellsTheHostOfClickAndError() {
        final List<String> events = new ArrayList<>();
        // Keeps the listener that the wrapper hands to the ks ad at show time, so the test can
        // call it as the ks SDK would.
        final KsRewardVideoAd.RewardAdInteractionListener[] ks = new KsRewardVideoAd.RewardAdInteractionListener[1];
        // This ks ad only stores the listener it is given and plays nothing; the wrapper gets no
        // record.
        UnionRewardVideoAd ad = new RewardVideoAdImpl(new KsRewardVideoAd("r-ks") {
            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                ks[0] = listener;
            }
        }, (AdRecord) null);
        listen(ad, events);
        ad.showRewardVideoAd(activity);
        // Waits until the show has handed the listener over.
        waitFor(() -> ks[0] != null);
        ks[0].onAdClicked();
        ks[0].onVideoPlayError(1, 2);
        // The two hand-made calls reach the host even though the wrapper has no record.
        assertEquals("[click, error]", events.toString());
    }

    /**
     * Loads the slot with no full-screen listener and stops at an error answer. Otherwise it shows
     * the ad, waits for close, and returns the host callbacks in order, e.g. [show, complete,
     * reward true, close].
     */
    private String loadAndShow(long slotId) {
        final List<String> events = new ArrayList<>();
        final UnionRewardVideoAd[] ad = new UnionRewardVideoAd[1];
        AdCacheStore.getInstance().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(1)
                .setAdCount(1).build(), new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd a) {
                ad[0] = a;
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + message);
            }
        }, null);
        // The loop stops on either answer. The assert after it turns an error into a failure that
        // shows its message.
        waitFor(() -> ad[0] != null || !events.isEmpty());
        assertEquals("[]", events.toString());
        listen(ad[0], events);
        ad[0].showRewardVideoAd(activity);
        waitFor(() -> events.contains("close"));
        return events.toString();
    }

    /**
     * Maps each host callback to a short word. The reward adds its verify flag, so a failed verify
     * appears as reward false.
     */
    private static void listen(UnionRewardVideoAd ad, final List<String> events) {
        ad.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdVideoBarClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError() { events.add("error"); }
            public void onSkippedVideo() { events.add("skip"); }
            public void onRewardVerify(boolean verify, int index, int amount, String name) {
                events.add("reward " + verify);
            }
        });
    }
}
