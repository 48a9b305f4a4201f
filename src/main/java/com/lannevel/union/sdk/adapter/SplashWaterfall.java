/*
 * Works through a list of AdSetting waterfall entries for a splash ad, using one entry for each
 * failed load. onLoadFailed takes the head entry off the list and puts its position, valid time
 * and cpm on the shared slot with an ad count of one. It then posts a task to the main thread that
 * sets the unit and app ids and calls the handler named by the entry's id, passing this object
 * next to the listener. An entry with an unknown id is skipped to the next one. isFinished is true
 * once the list is empty or the slot or listener is missing. loadAd loads gdt, ks or tt directly
 * without this object.
 */
package com.lannevel.union.sdk.adapter;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.NoahAdHandler;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;

import java.util.List;

public final class SplashWaterfall implements AdFallbackHandler {
    /**
     * Held by reference, so entries removed here disappear from the caller's list too.
     */
    private List<AdSetting.Data.As.Wf.So> waterfall;
    private Handler handler;
    /**
     * Forwarded as the cache flag by both onLoadFailed and loadAd. The constructor sets it true.
     */
    boolean cacheEnabled;
    /**
     * Passed to every handler except KsAdHandler, whose calls here take no timeout.
     */
    long timeout;
    UnionAdSlot slot;
    UnionSplashAd.UnionSplashAdListener listener;

    public SplashWaterfall(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> wf,
                           UnionSplashAd.UnionSplashAdListener adListener, long timeout) {
        this.slot = adSlot;
        this.listener = adListener;
        this.waterfall = wf;
        cacheEnabled = true;
        this.timeout = timeout;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdShow(String msg) {

    }

    /**
     * Takes the next waterfall entry and loads it on the main thread.
     */
    @Override
    public void onLoadFailed(String source) {
        if (slot == null || listener == null) return;

        // With nothing left this returns without telling the listener. Only the unknown-id path
        // inside the posted task reports an error itself.
        if (waterfall == null || waterfall.size() == 0) return;

        final String id = waterfall.get(0).getId();
        final String unitId = waterfall.get(0).getSi();
        slot.setAdCount(1);
        slot.setWf_sort("" + waterfall.get(0).getPos());
        slot.setWf_switch("1");
        slot.setValid_time(waterfall.get(0).getVt());
        slot.setCpm(waterfall.get(0).getCpm());
        // The head is removed before the post, so the isFinished check inside the task already
        // sees the shortened list.
        waterfall.remove(0);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The unit and app ids are set inside this task, after the fields above, which were set on
        // the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                // Each known id sets its own app id and returns right after the hand-off, so each
                // task starts at most one load. The argument order here is slot, listener, this,
                // the reverse of the draw video waterfall's.
                if ("gdt".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdHandler.load(slot, listener, SplashWaterfall.this,
                            source, timeout, cacheEnabled);
                    return;
                }
                if ("tt".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    TtAdHandler.load(slot, listener, SplashWaterfall.this,
                            source, timeout, cacheEnabled);
                    return;

                }

                if ("ks".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdHandler.load(slot, listener, SplashWaterfall.this, source,
                            cacheEnabled);
                    return;
                }

                if ("noah".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    NoahAdHandler.load(slot, listener, SplashWaterfall.this,
                            source, timeout, cacheEnabled);
                    return;
                }

                if ("ssp".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    SspAdHandler.load(slot, listener, SplashWaterfall.this, source,
                            timeout, cacheEnabled);
                    return;
                }

                if ("smb".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                    SmbAdHandler.loadSplashAd(slot, listener, SplashWaterfall.this, source,
                            timeout, cacheEnabled);
                    return;
                }

                if ("gm".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gm"));
                    GromoreAdHelper.loadSplashAd(slot, listener, SplashWaterfall.this, source,
                            timeout, cacheEnabled);
                    return;
                }

                if ("mep".equals(id)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("mep"));
                    MepAdManager.loadSplashAd(slot, listener, SplashWaterfall.this, source,
                            timeout, cacheEnabled);
                    return;
                }

                // An id outside these eight fails as a load would: the next entry, or the
                // listener's error.
                if (isFinished()) {
                    listener.onError(-1, id);
                } else {
                    onLoadFailed(source);
                }
            }
        });
    }

    @Override
    public boolean onError(int code, String message) {
        return false;
    }

    @Override
    public void loadAd(String preFix, String origin) {
        if (slot == null || listener == null) return;

        // Direct loads pass null instead of this object and use the cacheEnabled field. Only gdt
        // sets the app id, and any prefix other than gdt or ks loads tt.
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "gdt"));
            GdtAdHandler.load(slot, listener, null, origin,
                    timeout, cacheEnabled);
            return;
        }
        if ("__sdk__ks".equals(preFix)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "ks"));
            KsAdHandler.load(slot, listener, null, origin, cacheEnabled);
            return;
        }
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                "tt"));
        TtAdHandler.load(slot, listener, null, origin,
                timeout, cacheEnabled);
    }

    @Override
    public void onRewardVideoAdLoaded(List<String> download, UnionRewardVideoAd ad) {

    }

    @Override
    public boolean isFinished() {
        if (slot == null || listener == null) return true;

        if (waterfall == null || waterfall.size() == 0) return true;
        return false;
    }
}
