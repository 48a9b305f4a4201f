/*
 * Tries the entries of an AdSetting waterfall list for a draw video ad, one at a time, starting at
 * the front. Each onLoadFailed call removes the head entry and copies its position, valid time and
 * cpm onto the shared slot. It then posts a load on the main thread to the network named by the
 * entry's id, passing this object along with the listener. isFinished turns true once the list is
 * empty or the slot or listener is missing. loadAd is a separate direct path that picks a network
 * by prefix and passes null instead of this object.
 */
package com.lannevel.union.sdk.adapter;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;

import java.util.List;

public final class DrawVideoWaterfall implements AdFallbackHandler {
    /**
     * Passed as the cache flag by every load that onLoadFailed starts. It is set true in the
     * constructor and not changed in this class.
     */
    boolean cacheEnabled;
    /**
     * Held by reference, not copied, so removing entries here also shrinks the caller's list.
     */
    private List<AdSetting.Data.As.Wf.So> waterfall;
    private Handler handler;
    UnionAdSlot slot;
    UnionDrawVideoAd.UnionDrawVideoAdListener listener;

    public DrawVideoWaterfall(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> wf,
                              UnionDrawVideoAd.UnionDrawVideoAdListener adListener) {
        this.slot = adSlot;
        this.listener = adListener;
        this.waterfall = wf;
        cacheEnabled = true;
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

        // An empty list returns without telling the listener anything, so isFinished is the only
        // sign that the chain is over.
        if (waterfall == null || waterfall.size() == 0) return;

        // Example: with entries gdt at pos 1 and tt at pos 2, the first failure sets wf_sort to
        // "1", removes gdt and posts a gdt load. tt still remains, so isFinished stays false until
        // the second failure consumes it.
        final String id = waterfall.get(0).getId();
        final String unitId = waterfall.get(0).getSi();
        slot.setWf_sort("" + waterfall.get(0).getPos());
        slot.setWf_switch("1");
        slot.setValid_time(waterfall.get(0).getVt());
        slot.setCpm(waterfall.get(0).getCpm());
        // The entry is removed before the post, so isFinished reflects the remaining entries as
        // soon as this method returns, before the load has run.
        waterfall.remove(0);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The unit id is set inside the posted task, while the other slot fields were set
                // on the calling thread.
                slot.setUnitId(unitId);
                if ("gdt".equals(id)) {
                    GdtAdHandler.load(slot, DrawVideoWaterfall.this,
                            listener, source, cacheEnabled);
                    return;
                }

                if ("tt".equals(id)) {
                    TtAdHandler.load(slot, DrawVideoWaterfall.this,
                            listener, source, cacheEnabled);
                    return;
                }

                // ks gets an empty string instead of the failed network's name. Any id other than gdt,
                // tt or ks uses up the entry without starting a load.
                if ("ks".equals(id)) {
                    KsAdHandler.load(slot, DrawVideoWaterfall.this,
                            listener, "", cacheEnabled);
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

        if ("__sdk__gdt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Direct loads pass null where onLoadFailed passes this object, and pass a literal
            // true as the cache flag. gdt and ks get an empty origin, while tt gets the given
            // origin.
            GdtAdHandler.load(slot, null, listener, "", true);
            return;
        }
        if ("__sdk__ks".equals(preFix)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdHandler.load(slot, null, listener, "", true);
            return;
        }
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
        TtAdHandler.load(slot, null, listener, origin, true);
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
