/*
 * Tests draw video ads through AdCacheStore and directly. One test loads slot 301 through a
 * waterfall whose first source fails, then checks that render, show and click arrive in order and
 * that the show preloads the next ad. Others check the callbacks of an adx draw ad, including its
 * reported click, and that a load leaves the host's slot untouched.
 */
package com.lannevel.union.sdk;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;

public class DrawVideoTest extends SdkTestBase {
    @Override
    protected String config() {
        // Slot 301's waterfall lists tt at cpm 5.0 in position 1, then gdt at cpm 4.0 in position
        // 2.
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":[{\"id\":301,\"st\":1,"
                + "\"so\":[{\"id\":\"tt\",\"si\":\"draw-1\",\"pos\":1,\"cpm\":\"5.0\"},"
                + "{\"id\":\"gdt\",\"si\":\"draw-2\",\"pos\":2,\"cpm\":\"4.0\"}]}]}}}";
    }

    @Test
    public void drawVideoRendersShowsClicksAndPreloadsTheNext() {
        StandInSettings.set("draw-1", false, 0); // the waterfall goes on to gdt
        List<UnionDrawVideoAd> loaded = new ArrayList<>();
        List<String> events = new ArrayList<>();
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(301).setAdCount(1).build();
        UnionDrawVideoAd.UnionDrawVideoAdListener listener = new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            public void onLoad(List<UnionDrawVideoAd> ads) { loaded.addAll(ads); }
            public void onError(int code, String message) { events.add("error " + message); }
        };
        AdCacheStore.getInstance().loadDrawVideo(slot, listener);
        // An error also ends the wait, so a failed load fails at get(0) instead of waiting
        // further.
        waitFor(() -> !loaded.isEmpty() || !events.isEmpty());
        UnionDrawVideoAd ad = loaded.get(0);
        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onRenderSuccess(View view, float w, float h) { events.add("render"); }
            public void onRenderFail(View view, String msg, int code) { events.add("renderFail"); }
            public void onAdClick(View view, int type) { events.add("click"); }
            public void onAdShow(View view, int type) { events.add("show"); }
        });
        ad.render();
        View view = ad.getDrawView();
        // The view goes into a host set as the activity's content before the show is awaited.
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        host.addView(view);
        waitFor(() -> events.contains("show"));
        // The click comes through the action button inside the draw view.
        view.findViewById(R.id.tv_video_ad_action).performClick();
        assertEquals("[render, show, click]", events.toString());
        // The show preloaded the slot's next draw video: the next load answers at once.
        loaded.clear();
        AdCacheStore.getInstance().loadDrawVideo(slot, listener);
        // There is no wait here, so the answer has to arrive during the load call itself.
        assertEquals(1, loaded.size());
    }

    /** An adx draw ad passes on its rendered size, its show and its click, and reports the click. */
    @Test
    public void adxDrawAdPassesOnItsSizeShowAndClick() {
        List<String> events = new ArrayList<>();
        // The ad is built by hand around an adx ad, with the record's unit id that the click
        // report is later matched on.
        UnionDrawVideoAd ad = new DrawVideoAdImpl(new LiquidDrawVideoAd(), new AdRecord(301, "draw-adx"),
                new UnionAdSlot.Builder().setSlotId(301).build());
        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onRenderSuccess(View view, float w, float h) { events.add(w + "x" + h); }
            public void onRenderFail(View view, String msg, int code) { events.add("renderFail"); }
            public void onAdClick(View view, int type) { events.add("click"); }
            public void onAdShow(View view, int type) { events.add("show"); }
        });
        ad.render();
        waitFor(() -> events.contains("show"));
        ad.getDrawView().performClick();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // The rendered size equals the screen size in px as floats, e.g. "1080.0x1920.0".
        assertEquals("[" + (float) m.widthPixels + "x" + (float) m.heightPixels + ", show, click]", events.toString());
        waitFor(() -> backend.eventLogs.stream().anyMatch(e -> e.optString("event").equals("ad_click")
                && e.optJSONObject("params").optString("unitId").equals("draw-adx")));
    }

    /** The waterfall's entries go to a copy of the host's slot. */
    @Test
    public void theHostSlotIsNotRewritten() {
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(301).build();
        AdCacheStore.getInstance().loadDrawVideo(slot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            public void onLoad(List<UnionDrawVideoAd> ads) { }
            public void onError(int code, String message) { }
        });
        // The check runs straight after the load call: cpm 0, wf_sort -1 and unitId null are the
        // slot's values as built.
        assertEquals("0 -1 null", slot.getCpm() + " " + slot.getWf_sort() + " " + slot.getUnitId());
    }
}
