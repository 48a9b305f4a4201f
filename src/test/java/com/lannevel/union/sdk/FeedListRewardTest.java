/*
 * Runs the feed-list reward flow: two feed slots are preloaded, and a reward load for slot 401
 * answers with a FeedListRewardAd holding their cards. Showing it starts FeedListAdActivity, which
 * Robolectric builds from the started intent. The tests then click the page's close button and
 * cards and check the order of the show, reward and close callbacks, once on a first show and once
 * after a stored show count.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.FeedListPolicy;
import com.lannevel.union.sdk.feed.FeedListRewardAd;
import com.lannevel.union.sdk.ui.FeedListAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cached feed cards outbid the reward slot's ad: the reward is the feed-list page. */
public class FeedListRewardTest extends SdkTestBase {
    private final List<String> events = new ArrayList<>();
    private FeedListRewardAd ad;

    @Override
    protected String config() {
        // Reward slot 401 bids 3.0, below feed slots 402 and 403 at 5.0 and 4.0; the feed-list
        // settings give a cold max of 1 and a browse time of 1 s.
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":["
                + "{\"id\":401,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"rw-1\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":402,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"fl-1\",\"pos\":1,\"cpm\":\"5.0\"}]},"
                + "{\"id\":403,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"fl-2\",\"pos\":1,\"cpm\":\"4.0\"}]}],"
                + "\"feed_list_slot_ids\":[402,403],\"feed_list_cold_max\":1,\"feed_list_browse_sec\":1}}}";
    }

    /** Fills the feed-list caches, loads the reward slot and shows what it gives: the page. */
    private ActivityController<FeedListAdActivity> openPage() {
        List<Object> got = new ArrayList<>();
        AdCacheStore.getInstance().preloadFeedListWf(0);
        // Waits until both feed slots have non-empty fallback lists in the shared cache.
        waitFor(() -> AdCacheStore.feedFallbackAds.values().stream().filter(l -> !l.isEmpty()).count() == 2);
        // The reward load comes only after the caches are full, so the feed cards are there to
        // compare.
        AdCacheStore.getInstance().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(401).setAdCount(1).build(),
                new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    public void onLoad(UnionRewardVideoAd a) { got.add(a); }
                    public void onError(int code, String message) { got.add(message); }
                }, null);
        waitFor(() -> !got.isEmpty());
        ad = (FeedListRewardAd) got.get(0);
        assertEquals(2, ad.feedAds.size());
        ad.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdVideoBarClick() { }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { }
            public void onVideoError() { }
            public void onSkippedVideo() { }
            public void onRewardVerify(boolean verify, int i, int amount, String name) { events.add("reward " + verify); }
        });
        ad.showRewardVideoAd(activity);
        // Robolectric does not launch started activities, so the intent the show fired is taken
        // and the page is built from it and brought to resumed.
        return Robolectric.buildActivity(FeedListAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void firstPageCountsDownThenRewardsOnClose() {
        Activity page = openPage().get();
        TextView close = page.findViewById(R.id.feed_list_close_btn);
        // The close button first shows the seconds left, here 1, the browse time.
        assertEquals("1", close.getText().toString());
        close.performClick();
        // A click during the countdown leaves the page open.
        assertFalse(page.isFinishing());
        waitFor(close::isEnabled);
        // The countdown and the browse task both end at 1 s of wall time; the next tick sees the task done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        close.performClick();
        // The reward comes before the close, and the page then finishes.
        assertEquals("[show, reward true, close]", events.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void laterPageIsMatureAndRewardsACardVisit() throws Exception {
        // The second page is past the cold band (and the habit band, which is no wider).
        FeedListPolicy.getPreferences().edit().putInt("feed_list_show_count", 1).apply();
        ActivityController<FeedListAdActivity> page = openPage();
        // The stored count of 1 places this show in the MATURE stage.
        assertEquals(FeedListPolicy.FeedStage.MATURE, FeedListPolicy.stage);
        TextView close = page.get().findViewById(R.id.feed_list_close_btn);
        waitFor(close::isEnabled);
        // No task done yet: close keeps the page, offering to stay.
        close.performClick();
        // The retention view is looked up through the window's decor view, and its go button keeps
        // the page open.
        page.get().getWindow().getDecorView().findViewById(R.id.btn_retention_go).performClick();
        assertFalse(page.get().isFinishing());
        // A card visit of at least the browse time completes the task.
        ad.feedAds.get(0).getFeedAdView().performClick();
        page.pause();
        Thread.sleep(1000); // the page reads wall time
        page.resume();
        // With the task done, the main call to action ends the page with the reward.
        page.get().findViewById(R.id.feed_list_main_cta).performClick();
        assertEquals("[show, reward true, close]", events.toString());
    }
}
