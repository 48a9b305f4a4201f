/*
 * Loads a video ad for one waterfall entry by copying the entry's unit id and valid time onto the
 * slot and a new AdTypeInfo, then picking the VideoAdLoads call from the entry's vat code. load is
 * static and uses none of the singleton's fields; the single instance only carries the timer,
 * finished count and reward ad list as public state for other code.
 */
package com.lannevel.union.sdk.cache;

import android.os.CountDownTimer;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.feed.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * AdLoader: loads a video ad according to the configured ad type (vat)
 */
public final class AdLoader {

    private static final AdLoader INSTANCE = new AdLoader();

    private AdLoader() {
    }

    public static AdLoader getInstance() {
        return INSTANCE;
    }


    public interface SlotCallback {
        void onDone();
    }


    /**
     * Incremented by BiddingTimer when a countdown finishes.
     */
    public int finishedCount = 0;
    /**
     * timer and rewardAds, like finishedCount, are public instance state; nothing in this class
     * reads or writes them.
     */
    public CountDownTimer timer;
    public List<UnionRewardVideoAd> rewardAds = new ArrayList<>();


    public static void load(final UnionAdSlot slot,
                            AdSetting.Data.As.Wf.Bso as,
                            UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener,
                            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener) {
        // 读取设置
        String si = as.getSi();
        // The slot is tagged with wf_switch "2" and given the entry's valid time and unit id
        // before any loader sees it.
        slot.setWf_switch("2");
        slot.setValid_time(as.getVt());
        slot.setUnitId(si);

        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setSt(slot.getSlotType());
        adTypeInfo.setUnitId(si);
        adTypeInfo.setValid_time(as.getVt());
        adTypeInfo.setSource(as.getId());

        // is_fs is "1" for the five video codes fs, drw, frw, nfrw and srw in any case, and "0"
        // for everything else, including a null vat.
        slot.setIs_fs(!"fs".equalsIgnoreCase(as.getVat())&&!"drw".equalsIgnoreCase(as.getVat())&&!"frw".equalsIgnoreCase(as.getVat())&&!"nfrw".equalsIgnoreCase(as.getVat())&&!"srw".equalsIgnoreCase(as.getVat())?"0":"1");
        // One request carries both listeners, so the same object serves whichever load path is
        // picked below.
        final AdRequest adRequest = AdRequest.create(true, rewardVideoAdListener, fullScreenVideoAdListener, null, null);
        //整屏
        if ("fs".equalsIgnoreCase(as.getVat())) {
            VideoAdLoads.loadFullScreen(slot, adRequest, adTypeInfo);
        } else if ("drw".equalsIgnoreCase(as.getVat())) {
            // "drw" 不在此处加载
        } else if ("frw".equalsIgnoreCase(as.getVat())) {
             VideoAdLoads.loadFeedRewardVideo(slot, adRequest, adTypeInfo);
        } else if ("nfrw".equalsIgnoreCase(as.getVat())) {
            VideoAdLoads.loadNativeRewardVideo(slot, adRequest, adTypeInfo);
        } else if ("srw".equalsIgnoreCase(as.getVat())) {
            VideoAdLoads.loadSplashRewardVideo(slot, adRequest, adTypeInfo);
        } else {
            // Any other vat, including null or an unknown code, falls through to the plain reward
            // video load.
            VideoAdLoads.loadRewardVideo(slot, adRequest, adTypeInfo);
        }
    }
}
