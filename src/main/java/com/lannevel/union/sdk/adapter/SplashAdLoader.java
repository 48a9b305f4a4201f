/*
 * Loads a splash ad through gdt or tt, with one retry on the other network. onLoadFailed marks the
 * loader finished on the first failure, picks gdt when tt failed and tt otherwise, and calls
 * loadAd. loadAd requests one ad, sets the slot's unit id and hands the slot, the listener and the
 * stored timeout to that network's handler.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;

import java.util.List;

public final class SplashAdLoader implements AdFallbackHandler {
    private boolean finished;
    private UnionAdSlot slot;
    private UnionSplashAd.UnionSplashAdListener listener;
    /**
     * Forwarded unchanged to both the gdt and the tt load.
     */
    private long timeout;

    public SplashAdLoader(UnionAdSlot adSlot,
                          UnionSplashAd.UnionSplashAdListener adListener,
                          long timeout) {
        this.slot = adSlot;
        this.listener = adListener;
        this.timeout = timeout;
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    /**
     * Falls back once to the other network.
     */
    @Override
    public void onLoadFailed(String source) {
        finished = true;
        String preFix;
        // Example: source "TT" leads to gdt, while "gdt", null or "" all lead to tt.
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

        slot.setAdCount(1);
        // Any prefix other than __sdk__gdt loads tt, and only gdt sets the app id. Both pass null
        // in place of a fallback handler and false as the cache flag.
        if ("__sdk__gdt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "gdt"));
            GdtAdHandler.load(slot, listener, null, origin,
                    timeout, false);
            return;
        }
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
        TtAdHandler.load(slot, listener, null, origin,
                timeout, false);
    }    
}
