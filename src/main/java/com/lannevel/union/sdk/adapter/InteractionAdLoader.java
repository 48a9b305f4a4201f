/*
 * Loads an interaction ad through one network and, after a failure, once more through another.
 * onLoadFailed sets finished on the first failure, maps tt to gdt and anything else to tt, then
 * calls loadAd. loadAd requests a single ad, fills the slot's ids for the chosen network and hands
 * the slot and listener to that network's handler. The loader itself is not given to the handlers;
 * null goes in that place.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;

import java.util.List;

public final class InteractionAdLoader implements AdFallbackHandler {
    private boolean finished;
    private UnionAdSlot slot;
    private UnionInteractionAd.UnionInteractionAdListener listener;

    public InteractionAdLoader(UnionAdSlot adSlot,
                               UnionInteractionAd.UnionInteractionAdListener adListener) {
        this.slot = adSlot;
        this.listener = adListener;
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    /**
     * Falls back once to the other network.
     */
    @Override
    public void onLoadFailed(String source) {
        // Set before the reload, so isFinished is already true while the one fallback load runs. A
        // second failure reported here would still start another load.
        finished = true;
        String preFix;
        // source names the network that failed. tt moves to gdt, and anything else, null included,
        // moves to tt. The failed network's name is also passed on as the origin.
        if ("tt".equalsIgnoreCase(source)) {
            preFix = "__sdk__gdt";
        } else {
            preFix = "__sdk__tt";
        }
        loadAd(preFix, source);
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdShow(String msg) {
    }

    @Override
    public boolean onError(int code, String message) {
        return false;
    }

    @Override
    public void onRewardVideoAdLoaded(List<String> download, UnionRewardVideoAd ad) {

    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void loadAd(String preFix, String origin) {
        if (slot == null || listener == null) return;

        // The ad count is forced to 1 on every path, whatever the slot held before.
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "gdt"));
            GdtAdHandler.load(slot, listener, null, origin,
                    false);
            return;
        }
        // onLoadFailed only ever asks for gdt or tt, so this branch and the final default one run
        // only when loadAd is called directly with other prefixes.
        if ("__sdk__ssp".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "ssp"));
            SspAdHandler.load(slot, listener, null, origin,
                    false);
            return;
        }
        if ("__sdk__tt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "tt"));
            TtAdHandler.load(slot, listener, null, origin,
                    false);
            return;
        }
        // An unrecognized prefix loads tt like the __sdk__tt branch, but also sets the slot type
        // from the ADX manager and keeps the slot's current app id.
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
        slot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(slot.getSlotId(), "tt"));
        TtAdHandler.load(slot, listener, null, origin,
                false);
    }    
}
