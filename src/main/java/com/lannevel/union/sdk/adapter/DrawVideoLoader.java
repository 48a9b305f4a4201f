/*
 * Loads a draw video ad through one of three networks and moves on to another network each time a
 * load fails. onLoadFailed picks the next network from the failed one's name and calls loadAd.
 * loadAd fills the slot's unit id, and for gdt its app id, then hands the slot, this loader and
 * the listener to that network's handler. The failure count and the finished flag are the only
 * state kept between failures. Of the other callbacks, onError returns false and the rest do
 * nothing.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;

import java.util.List;

public final class DrawVideoLoader implements AdFallbackHandler {
    /**
     * Read only by isFinished. Setting it does not stop onLoadFailed from starting another load.
     */
    private boolean finished;
    private UnionAdSlot slot;
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;
    /**
     * Never reset, so the count keeps growing for the whole life of the loader.
     */
    private int attempts;

    public DrawVideoLoader(UnionAdSlot adSlot, UnionDrawVideoAd.UnionDrawVideoAdListener adListener) {
        this.slot = adSlot;
        this.listener = adListener;
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    /**
     * Falls back tt -> gdt -> ks -> tt; finished after the second fallback.
     */
    @Override
    public void onLoadFailed(String source) {
        // Every failure is counted, and finished turns true on the second. Example: tt fails (1) and
        // gdt is loaded; gdt fails (2, finished) and ks is still loaded, so three networks are
        // tried in all.
        attempts++;
        if (attempts >= 2) {
            finished = true;
        }

        // Matching ignores case. A null or unknown source starts over at tt rather than stopping.
        String preFix;
        if ("tt".equalsIgnoreCase(source)) {
            preFix = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(source)) {
            preFix = "__sdk__ks";
        } else if ("ks".equalsIgnoreCase(source)) {
            preFix = "__sdk__tt";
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
        // With no slot or listener nothing loads and no callback fires, so a failure reported in
        // that state ends the chain quietly.
        if (slot == null || listener == null) return;

        // Only the gdt branch sets an app id; ks and tt keep whatever app id the slot already
        // holds. Each branch looks up the unit id from the slot's id and the network name. Each
        // passes false as the last argument, while both waterfall classes pass their cache flag
        // there.
        if ("__sdk__gdt".equals(preFix)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "gdt"));
            GdtAdHandler.load(slot, this, listener, origin, false);
            return;
        }
        if ("__sdk__ks".equals(preFix)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                    "ks"));
            KsAdHandler.load(slot, this, listener, origin, false);
            return;
        }
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(),
                "tt"));
        TtAdHandler.load(slot, this, listener, origin, false);
    }    
}
