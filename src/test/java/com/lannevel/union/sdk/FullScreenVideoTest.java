/*
 * Takes full-screen video ads of each kind in the config through load, show and close: native ads
 * on NativeFeedAdActivity, a tt express ad in a dialog, an smb ad reported with is_fs 1, slot 405
 * served from bidding slot 406, and the host's slot object left unchanged. Every slot is st 2 with
 * bidding sources only, so load makes a first call that fills AdCacheStore.fullScreenAds and a
 * second call that is handed the cached ad. The shared events list collects load errors and every
 * interaction callback in order, and each test compares it with the sequence its show should
 * produce.
 */
package com.lannevel.union.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.ui.NativeFeedAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullScreenVideoTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"bidding_slot_id\":406,\"wf\":["
                + "{\"id\":401,\"st\":2,\"bso\":[{\"id\":\"gdt\",\"si\":\"fs-native\",\"vt\":600000,\"vat\":\"nfrw\"}]},"
                + "{\"id\":402,\"st\":2,\"bso\":[{\"id\":\"tt\",\"si\":\"fs-express\",\"vt\":600000,\"vat\":\"frw\"}]},"
                + "{\"id\":403,\"st\":2,\"bso\":[{\"id\":\"smb\",\"si\":\"fs-smb\",\"vt\":600000,\"vat\":\"fs\"}]},"
                + "{\"id\":404,\"st\":2,\"bso\":[{\"id\":\"tt\",\"si\":\"fs-404\",\"vt\":600000,\"vat\":\"frw\"}]},"
                + "{\"id\":405,\"st\":2,\"is_bd\":true},"
                + "{\"id\":406,\"st\":2,\"bso\":[{\"id\":\"tt\",\"si\":\"fs-406\",\"vt\":600000,\"vat\":\"frw\"}]},"
                + "{\"id\":407,\"st\":2,\"bso\":[{\"id\":\"tt\",\"si\":\"fs-tt-native\",\"vt\":600000,\"vat\":\"nfrw\"}]}]}}}";
    }

    /**
     * Shared by the load listener and the interaction listener. It is cleared after the first
     * load, so an error from filling the cache does not count.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept as a field so theHostSlotIsNotRewritten can read cpm and wf_sort back from the very
     * object given to loadFullScreenVideo.
     */
    private final UnionAdSlot hostSlot = new UnionAdSlot.Builder().setSlotId(404).build();

    /** The slot's first call fills its cache from the bidding sources; the second gets the cached ad. */
    private UnionFullScreenVideoAd load(long slotId) {
        final UnionFullScreenVideoAd[] ad = new UnionFullScreenVideoAd[1];
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener =
                new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onLoad(UnionFullScreenVideoAd a) {
                ad[0] = a;
            }

            @Override
            public void onError(int code, String message) {
                events.add("error");
            }
        };
        // The first call's answer is not used. The wait is on the slot's cache list becoming
        // non-empty, because the second call serves from that list.
        AdCacheStore.getInstance().loadFullScreenVideo(new UnionAdSlot.Builder().setSlotId(slotId).build(), listener);
        waitFor(() -> AdCacheStore.fullScreenAds.get(slotId) != null && !AdCacheStore.fullScreenAds.get(slotId).isEmpty());
        events.clear();
        // Slot 404 gets hostSlot so that the same object can be inspected afterwards; every other
        // slot gets a new one.
        AdCacheStore.getInstance().loadFullScreenVideo(slotId == 404 ? hostSlot
                : new UnionAdSlot.Builder().setSlotId(slotId).build(), listener);
        waitFor(() -> ad[0] != null || !events.isEmpty());
        assertEquals("[]", events.toString());
        // The interaction listener is set after the load returns and before any show, so every
        // callback of the show lands in events.
        ad[0].setFullScreenVideoAdInteractionListener(new UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdVideoBarClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError() { events.add("video error"); }
            public void onSkippedVideo() { events.add("skip"); }
            public void onRewardVerify(boolean verify, int amount, String name) { events.add("reward " + verify); }
            public void onWatchAgain() { events.add("again"); }
        });
        return ad[0];
    }

    @Test
    public void nativeAdShowsOnNativeFeedAdActivity() {
        load(401).showFullScreenVideoAd(activity);
        // The native ad opens NativeFeedAdActivity through an intent. Robolectric records the
        // intent without starting the activity, so the test builds the page itself from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeFeedAdActivity.class.getName(), intent.getComponent().getClassName());
        NativeFeedAdActivity page = Robolectric.buildActivity(NativeFeedAdActivity.class, intent).setup().get();
        assertTrue(((android.view.ViewGroup) page.findViewById(R.id.native_ad_container)).getChildCount() > 0);
        // Tapping skip brings up a view holding tv_retention_exit. The button is looked up in the
        // window's decor rather than in the page's content, and tapping it closes the ad and
        // finishes the page.
        page.findViewById(R.id.tv_countdown_skip).performClick();
        page.getWindow().getDecorView().findViewById(R.id.tv_retention_exit).performClick();
        waitFor(() -> events.contains("close"));
        assertEquals("[show, skip, close]", events.toString());
        assertTrue(page.isFinishing());
    }

    /**
     * On a tt native ad's page, whose sound is the system volume, the user mutes, and comes back from the landing
     * page too soon, focus coming back at once: the task failed, no reward. The volume comes back with the close.
     */
    @Test
    public void aBrowseCutShortGrantsNoRewardAndTheMutedVolumeComesBack() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 7 first, so the last check can tell whether the mute's change to
        // the system volume was undone when the ad closed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        load(407).showFullScreenVideoAd(activity);
        ActivityController<NativeFeedAdActivity> page =
                Robolectric.buildActivity(NativeFeedAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        page.get().findViewById(R.id.iv_sound_btn).performClick();
        Thread.sleep(2000); // the guide waits 2 s of wall time
        // After the wall-clock sleep, idleFor runs the main-looper tasks due in the next 3 s of
        // Robolectric time, so both clocks have passed the guide's 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View decor = page.get().getWindow().getDecorView();
        decor.findViewById(R.id.btn_prompt_action).performClick();
        // Pausing and resuming with focus back straight away is a return well before 5 s. Idling
        // 10 s lets the page settle its prompt on the failed-task title checked below.
        page.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("任务失败 未完整浏览5秒", ((TextView) decor.findViewById(R.id.tv_prompt_title)).getText().toString());
        decor.findViewById(R.id.tv_prompt_skip).performClick();
        decor.findViewById(R.id.tv_retention_exit).performClick();
        page.pause().stop().destroy();
        // No reward entry appears in the expected events, which matches the failed task.
        assertEquals("[show, click, click, skip, close]", events.toString());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void expressAdShowsInTheFeedDialog() {
        load(402).showFullScreenVideoAd(activity);
        // The express ad shows in a dialog. Dismissing it at once closes the ad, and the reward
        // callback arrives with false before close.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        waitFor(() -> events.contains("close"));
        // Closed at once: too short for the reward.
        assertEquals("[show, reward false, close]", events.toString());
    }

    /** A Sigmob interstitial is a full-screen ad: its events go out with is_fs "1". */
    @Test
    public void aSigmobInterstitialIsReportedAsFullScreen() {
        // The load only fills the cache and fetches the ad. The test then waits for the backend to
        // log an ad_fill whose params carry is_fs "1".
        load(403);
        waitFor(() -> backend.eventLogs.stream().anyMatch(e -> e.optString("event").equals("ad_fill")
                && e.optJSONObject("params").optString("is_fs").equals("1")));
    }

    /** A bidding slot with nothing cached of its own is served the bidding slot's ad. */
    @Test
    public void anEmptySlotGetsTheBiddingSlotsAd() {
        Object[] got = new Object[1];
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener =
                new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            public void onLoad(UnionFullScreenVideoAd a) { got[0] = a.getAdInfo().unitId; }
            public void onError(int code, String message) { got[0] = message; }
        };
        // Slot 406's cache is filled first. The wait needs both an answer and a non-empty list,
        // and got is reset so the next wait sees only slot 405's answer.
        AdCacheStore.getInstance().loadFullScreenVideo(new UnionAdSlot.Builder().setSlotId(406).build(), listener);
        waitFor(() -> got[0] != null && AdCacheStore.fullScreenAds.get(406L) != null
                && !AdCacheStore.fullScreenAds.get(406L).isEmpty());
        got[0] = null;
        // 405 is is_bd with no sources of its own, and bidding_slot_id names 406, so the unit
        // served is fs-406. An error would put its message in got and fail the compare.
        AdCacheStore.getInstance().loadFullScreenVideo(new UnionAdSlot.Builder().setSlotId(405).build(), listener);
        waitFor(() -> got[0] != null);
        assertEquals("fs-406", got[0]);
    }

    /** The served ad's price and position go to a copy of the host's slot. */
    @Test
    public void theHostSlotIsNotRewritten() {
        load(404);
        // The host's object still holds cpm 0 and wf_sort -1 after the ad was served, so the
        // served price and position went elsewhere.
        assertEquals("0 -1", hostSlot.getCpm() + " " + hostSlot.getWf_sort());
    }
}
