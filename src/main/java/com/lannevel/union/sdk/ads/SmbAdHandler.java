/*
 * Bridges Sigmob's SDK to the union ad layer. Each load method turns a UnionAdSlot into a Sigmob
 * request. On success it builds an AdRecord from the slot and the returned price, then hands a
 * wrapper to the caller's listener or to an AdFallbackHandler. The static initialized flag, set by
 * SmbInitListener, must be true before the feed, reward, interstitial and native loads; the two
 * splash loads check only the slot. Sigmob callbacks are mirrored into AdEventReporter events and
 * the wrapper's interaction listener. The two bidding methods cast those wrappers back to reach
 * the Sigmob objects they hold and send them win and loss prices.
 */
package com.lannevel.union.sdk.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.BiddingReportBuilder;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.cache.WaterfallHelper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.AdAppInfo;
import com.sigmob.windad.natives.WindNativeAdData;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAd;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAdListener;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;
import com.sigmob.windad.rewardVideo.WindRewardVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. The wrappers created by the load methods keep the Sigmob ad objects, and
 * reportBiddingWin and reportBiddingLoss later cast back to those wrapper classes to notify them.
 */
public final class SmbAdHandler {

    /**
     * SmbInitListener sets this to true when Sigmob reports init success, and no code here sets it
     * back. While it is false, the feed, reward, interstitial and native loads fail at once with
     * 60006.
     */
    public static boolean initialized;

    /**
     * Requests Sigmob native feed ads and delivers every returned item together through
     * adListener.onLoad, each as its own FeedAdWrapper. Failures go to fallbackHandler when it can
     * still take over, and otherwise to adListener. silent is passed to the slot cache report and
     * to each wrapper, and it suppresses the slot error report on an SDK load error.
     */
    public static void loadFeedAd(final com.lannevel.union.sdk.UnionAdSlot slot,
                                  final com.lannevel.union.sdk.UnionFeedAd.UnionFeedAdListener adListener,
                                  final com.lannevel.union.sdk.adapter.AdFallbackHandler fallbackHandler,
                                  final String origin, final boolean silent) {
        // The listener gets 60006 in both cases, but the report tells them apart. When not
        // initialized it reports 60006. When the slot is null and the SDK is ready it reports
        // 60001 with slot id 0. This report runs even for silent loads.
        if (slot == null || !initialized) {
            if (adListener != null) {
                adListener.onError(60006, "请求Sigmob信息流广告错误");
            }
            AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb",
                    (!initialized ? 60006 : 60001), "");
            return;
        }

        AdEventReporter.cacheSlotForUnion(slot, "smb", silent);

        // A throw while building the request, attaching the listener or starting the load lands in
        // the catch at the end of the method, not in onAdError.
        try {
            WindNativeAdRequest request = new WindNativeAdRequest(slot.getUnitId(), null, null);
            // Final so that both listener callbacks can destroy this same loader on the empty and
            // error paths.
            final WindNativeUnifiedAd nativeAd = new WindNativeUnifiedAd(request);
            nativeAd.setNativeAdLoadListener(new WindNativeUnifiedAd.WindNativeAdLoadListener() {
                @Override
                public void onAdLoad(List<WindNativeAdData> adList, String userId) {
                    // On the success path, every item in the list becomes a separate wrapper, and
                    // the whole list reaches the listener in one onLoad call after the loop.
                    if (adList != null && adList.size() > 0) {
                        List<UnionFeedAd> feedAds = new ArrayList<>();
                        for (int i = 0; i < adList.size(); i++) {
                            WindNativeAdData windNativeAdData = adList.get(i);

                            // Each item gets a fresh record. Per-item price and creative fields
                            // therefore never carry over to the next item, while the slot-level
                            // fields are copied into each one.
                            AdRecord adInfo = new AdRecord(slot.getSlotId(), slot.getUnitId());
                            adInfo.adSource = "smb";
                            adInfo.origin = origin;
                            adInfo.appInfo = slot.getAppInfo();
                            adInfo.webInfo = slot.getWebInfo();
                            adInfo.template = slot.getTemplate();
                            adInfo.expressViewWidth = slot.getExpressViewWidth();
                            adInfo.expressViewHeight = slot.getExpressViewHeight();
                            try {
                                // Under wf_switch "2", the item's own bid price is used: "1234"
                                // gives ecpm 1234 and cpm "12.34". The replace turns a comma,
                                // which String.format can emit as the decimal separator under some
                                // default locales, into a dot. An empty price, another switch
                                // value or a parse failure leaves cpm at the slot's configured
                                // value. With "12.5", Integer.parseInt throws before ecpm is
                                // assigned, so ecpm is not set.
                                if ("2".equals(slot.getWf_switch())) {
                                    String ecpm = windNativeAdData.getEcpm();
                                    if (!TextUtils.isEmpty(ecpm)) {
                                        adInfo.ecpm = Integer.parseInt(ecpm);
                                        adInfo.cpm = String.format("%.2f", Float.parseFloat(ecpm) / 100.0F).replace(",", ".");
                                    } else {
                                        adInfo.cpm = slot.getCpm();
                                    }
                                } else {
                                    adInfo.cpm = slot.getCpm();
                                }
                            } catch (Exception e) {
                                adInfo.cpm = slot.getCpm();
                            }
                            adInfo.wfSwitch = slot.getWf_switch();
                            adInfo.wfSort = slot.getWf_sort();
                            adInfo.validTime = slot.getValid_time();
                            adInfo.retryCount = slot.getRty_cn();
                            // Creative fields are copied from the SDK only where the record is
                            // still empty or zero, so a value already present is kept. A throw
                            // here is swallowed and skips the remaining fields, but the ad is
                            // still wrapped and delivered.
                            try {
                                if (TextUtils.isEmpty(adInfo.title)) adInfo.title = windNativeAdData.getTitle();
                                if (TextUtils.isEmpty(adInfo.buttonText)) adInfo.buttonText = windNativeAdData.getCTAText();
                                if (TextUtils.isEmpty(adInfo.iconUrl)) adInfo.iconUrl = windNativeAdData.getIconUrl();
                                // interactionType 1 marks the ad as an app. This code only ever
                                // raises isApp, never clears it.
                                if (adInfo.interactionType == 0) {
                                    adInfo.interactionType = windNativeAdData.getInteractionType();
                                    if (!adInfo.isApp) {
                                        adInfo.isApp = adInfo.interactionType == 1;
                                    }
                                }
                                AdAppInfo adAppInfo = windNativeAdData.getAdAppInfo();
                                if (adAppInfo != null) {
                                    if (TextUtils.isEmpty(adInfo.appName)) adInfo.appName = adAppInfo.getAppName();
                                    if (TextUtils.isEmpty(adInfo.appVersion)) adInfo.appVersion = adAppInfo.getVersionName();
                                    if (TextUtils.isEmpty(adInfo.developerName)) adInfo.developerName = adAppInfo.getAuthorName();
                                }
                            } catch (Throwable e) {
                            }
                            feedAds.add(new FeedAdWrapper(windNativeAdData, adInfo, silent, slot));

                            // One fill event is reported per item, so a list of three items gives
                            // three fill reports before onLoad runs.
                            AdEventReporter.reportFill(adInfo);
                        }

                        if (adListener != null) {
                            adListener.onLoad(feedAds);
                        }
                        return;
                    }

                    // On a null or empty list, a fallback handler whose isFinished() is false
                    // takes over. Otherwise the listener gets code -1. 60008 is reported in both
                    // cases.
                    if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                        fallbackHandler.onLoadFailed("smb");
                    } else if (adListener != null) {
                        adListener.onError(-1, "请求Sigmob信息流广告无返回数据");
                    }

                    AdEventReporter.reportError(slot.getSlotId(), "smb", 60008, "");

                    // The loader is destroyed only on the empty and error paths. On success it is
                    // left alive while the wrappers hold its items.
                    if (nativeAd != null) {
                        try {
                            nativeAd.destroy();
                        } catch (Throwable e) {
                        }
                    }
                }

                @Override
                public void onAdError(WindAdError error, String userId) {
                    // A null error maps to code -1 and message "unknown", so the load error report, the
                    // routing and the slot error report below still get values.
                    int errorCode = error == null ? -1 : error.getErrorCode();
                    String msg = (error == null ? "unknown" : error.getMessage());

                    // This waterfall report runs before the routing below and does not depend on
                    // silent, so every SDK load error reaches it.
                    WaterfallHelper.reportLoadError(slot, errorCode, msg, "smb");

                    // If onError returns false, the fallback handler takes over. Otherwise the
                    // listener gets the raw SDK error.
                    if (fallbackHandler != null && !fallbackHandler.onError(errorCode, msg)) {
                        fallbackHandler.onLoadFailed("smb");
                    } else {
                        if (adListener != null) {
                            adListener.onError(errorCode, msg);
                        }
                    }

                    if (!silent) {
                        // Slot errors are reported only for non-silent loads. The load error report and the
                        // routing above run either way.
                        AdEventReporter.reportSlotError(slot, "smb", 60007, errorCode + ":" + msg);
                    }

                    if (nativeAd != null) {
                        try {
                            nativeAd.destroy();
                        } catch (Throwable e) {
                        }
                    }
                }
            });
            // Results arrive later through the listener above. Only a throw from loadAd itself
            // reaches the catch below.
            nativeAd.loadAd();
        } catch (Exception e) {
            // Unlike the SDK error path, this checks only isFinished() and never calls
            // fallbackHandler.onError. No error event is reported here.
            if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                fallbackHandler.onLoadFailed("smb");
            } else {
                if (adListener != null) {
                    adListener.onError(60001, e.getMessage());
                }
            }
        }
    }

    /**
     * Loads a Sigmob splash ad into a SplashAdWrapper and passes it to splashAdListener.onLoad;
     * showSplash does the showing. This path does not check initialized. timeout is narrowed with
     * an int cast for the fetch delay, so a long beyond Integer.MAX_VALUE would not survive the
     * cast intact.
     */
    public static void loadSplashAd(final com.lannevel.union.sdk.UnionAdSlot slot,
                                    final com.lannevel.union.sdk.UnionSplashAd.UnionSplashAdListener splashAdListener,
                                    final com.lannevel.union.sdk.adapter.AdFallbackHandler fallbackHandler,
                                    final String origin, final long timeout, final boolean silent) {
        // Only a null slot is rejected here. The report is skipped for silent requests and always
        // carries slot id 0.
        if (slot == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(60001, "请求Sigmob开屏广告错误");
            }
            if (!silent) {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb", 60001, "");
            }
            return;
        }

        // This path registers the slot with reportRealSlot, not with the cacheSlotForUnion call
        // that the other loads use.
        AdEventReporter.reportRealSlot(slot, "smb");

        WindSplashAdRequest request = new WindSplashAdRequest(slot.getUnitId(), null, null);
        request.setDisableAutoHideAd(true);
        request.setFetchDelay((int)timeout);
        // The wrapper is created first and its windSplashAd field is assigned before loadAd. This
        // order matters because the success callback reads the price through
        // splashAdWrapper.windSplashAd.
        final SplashAdWrapper splashAdWrapper = new SplashAdWrapper("smb");

        splashAdWrapper.windSplashAd = new WindSplashAD(request, new WindSplashADListener() {
            // Per-ad flag, so the download-start report and the install watch run only on the
            // first click of an app ad.
            private boolean clicked = false;

            @Override
            public void onSplashAdLoadSuccess(final String userId) {
                // A fresh record is built on each success and stored in the wrapper. The show,
                // click, close and skip callbacks read it back from the wrapper.
                AdRecord adInfo = AdRecord.ofSmb(slot.getSlotId(), slot.getUnitId());
                adInfo.origin = origin;
                try{
                    // Same pricing as the feed path, e.g. "850" gives ecpm 850 and cpm "8.50".
                    // A parse failure falls back to the slot's cpm, as there.
                    if("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = Integer.parseInt(splashAdWrapper.windSplashAd.getEcpm());
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(splashAdWrapper.windSplashAd.getEcpm()) / 100.0F).replace(",",".");
                    }else{
                        adInfo.cpm = slot.getCpm();
                    }
                }catch (Exception e){
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.wfSort = slot.getWf_sort();
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                adInfo.unitId = slot.getUnitId();
                adInfo.validTime = slot.getValid_time();
                // Fill latency: a fetch that started at 1000 ms and succeeded at 1350 ms gives
                // 350. It is set only for the fill report and zeroed right after, so the stored
                // record keeps 0.
                adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
                splashAdWrapper.setAdInfo(adInfo);

                AdEventReporter.reportFill(adInfo);
                adInfo.startTime = 0;

                if (splashAdListener != null) {
                    splashAdListener.onLoad(splashAdWrapper);
                }
            }

            @Override
            public void onSplashAdLoadFail(WindAdError error, String userId) {
                // The slot error report is skipped for silent loads, but the routing below runs
                // either way.
                if (!silent) {
                    AdEventReporter.reportSlotError(slot, "smb", 60007, error.getErrorCode() + ":" + error.getMessage());
                }

                // A fallback handler whose isFinished() is false takes over the failure, and the
                // listener is not called.
                if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                    fallbackHandler.onLoadFailed("smb");
                    return;
                }

                // Reached only when there is no fallback or it has finished. The SDK error code is
                // passed through, with a prefix added to the message.
                if (splashAdListener != null) {
                    splashAdListener.onError(error.getErrorCode(), "请求Sigmob开屏广告失败 " + error.getMessage());
                }
            }

            @Override
            public void onSplashAdShow(String userId) {
                AdEventReporter.reportImpress(splashAdWrapper.getAdInfo());

                if (splashAdWrapper.getInteractionListener() != null) {
                    // Each interaction callback checks for null, since a wrapper may have no
                    // interaction listener attached. The argument passed here is null.
                    splashAdWrapper.getInteractionListener().onAdShow(null);
                }
            }

            @Override
            public void onSplashAdShowError(WindAdError error, String userId) {
                // A show failure goes to the load listener's onError, not to the interaction
                // listener. It is reported as 60009 for non-silent requests only.
                if (!silent) {
                    AdEventReporter.reportSlotError(slot, "smb", 60009, error.getErrorCode() + ":" + error.getMessage());
                }

                if (splashAdListener != null) {
                    splashAdListener.onError(error.getErrorCode(), "Sigmob开屏广告展示失败 " + error.getMessage());
                }
            }

            @Override
            public void onSplashAdClick(String userId) {
                AdEventReporter.reportClick(splashAdWrapper.getAdInfo());

                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdClick(null);
                }

                // A download start is counted only when the stored record marks an app. The
                // record's packageName is then handed to AppInstallMonitor together with the
                // record.
                if (splashAdWrapper.getAdInfo() != null && splashAdWrapper.getAdInfo().isApp
                        && !clicked) {
                    AdEventReporter.reportDownloadStart(splashAdWrapper.getAdInfo());
                    AppInstallMonitor.watch(splashAdWrapper.getAdInfo().packageName, splashAdWrapper.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onSplashAdClose(String userId) {
                // A close is reported as time over and forwarded as onAdTimeOver. A skip has its
                // own report and onAdSkip callback.
                AdEventReporter.reportTimeOver(splashAdWrapper.getAdInfo());

                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdTimeOver();
                }
            }

            @Override
            public void onSplashAdSkip(String userId) {
                AdEventReporter.reportSkip(splashAdWrapper.getAdInfo());

                if (splashAdWrapper.getInteractionListener() != null) {
                    splashAdWrapper.getInteractionListener().onAdSkip();
                }
            }
        });
        splashAdWrapper.windSplashAd.loadAd();
    }

    /**
     * Shows the ad in viewGroup only when it is non-null and the SDK reports it ready. Otherwise a
     * no-show event is reported with no record.
     */
    public static void showSplash(WindSplashAD ad, ViewGroup viewGroup) {
        if (ad != null && ad.isReady()) {
            ad.show(viewGroup);
        } else {
            AdEventReporter.reportNoShow(null, "smb");
        }
    }

    /**
     * Loads a reward video. Silent loads are cache pre-loads: they are skipped when the unit
     * already has a cached ad, and on success they go to the fallback's onAdLoaded instead of the
     * reward listener.
     */
    public static void loadRewardVideo(final com.lannevel.union.sdk.UnionAdSlot slot,
                                       final com.lannevel.union.sdk.feed.AdRequest adRequest) {
        // A null request is dropped without any callback or report, because every listener and
        // flag used below lives on it.
        if (adRequest == null) {
            return;
        }

        // The listener always gets 60006. The report, skipped for silent loads, gives 60006 when
        // the SDK is not initialized and 60001 for a null slot once it is.
        if (slot == null || !initialized) {
            if (adRequest.rewardListener != null) {
                adRequest.rewardListener.onError(60006, "请求Sigmob激励视频广告错误");
            }
            if (!adRequest.silent) {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb",
                        (!initialized ? 60006 : 60001), "");
            }
            return;
        }

        slot.setAdCount(1);

        if (adRequest.silent) {
            if (AdCacheChecker.hasCache(slot.getUnitId())) {
                // With a cached ad present, the fallback gets 60007 and a message naming the unit,
                // and falls back if onError returns false. No Sigmob request is made in either
                // case.
                if (adRequest.fallbackHandler != null && !adRequest.fallbackHandler.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                    adRequest.fallbackHandler.onLoadFailed("smb");
                }
                return;
            }
        }

        AdEventReporter.cacheSlotForUnion(slot, "smb", adRequest.silent);

        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "smb");

        WindRewardAdRequest request = new WindRewardAdRequest(slot.getUnitId(), null, null);
        final WindRewardVideoAd rewardVideoAd = new WindRewardVideoAd(request);

        rewardVideoAd.setWindRewardVideoAdListener(new WindRewardVideoAdListener() {
            // Per-ad state. rewardClicked limits the download-start report to the first app click.
            // playStart holds the play-start time that the close callback subtracts to get the
            // exposure duration.
            public boolean rewardClicked = false;
            private long playStart = 0;
            @Override
            public void onRewardAdLoadSuccess(String userId) {
                // requestId is the ad id from the SDK's metadata, or null when no metadata is
                // available.
                String requestId = rewardVideoAd.getWindAdMetaData() == null ? null : rewardVideoAd.getWindAdMetaData().getAdId();
                AdRecord adInfo = new AdRecord(slot.getSlotId(), slot.getUnitId());
                adInfo.adSource = "smb";
                adInfo.adType = 3;
                adInfo.origin = adRequest.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();

                try{
                    if("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = Integer.parseInt(videoAd.smbAd.getEcpm());
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(videoAd.smbAd.getEcpm()) / 100.0F).replace(",",".");
                    }else{
                        adInfo.cpm = slot.getCpm();
                    }
                }catch (Exception e){
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.requestId = requestId;
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.validTime = slot.getValid_time();
                // Same latency-then-zero step as the splash load: the value exists only for the
                // fill report below.
                adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.reqCount = slot.getReq_count();
                adInfo.retryCount = slot.getRty_cn();
                adInfo.isForce = slot.isIs_force();
                videoAd.setAdInfo(adInfo);

                AdEventReporter.reportFill(adInfo);
                adInfo.startTime = 0;

                // For non-silent loads, reportShow runs at load time, not when the video plays.
                // Playback is reported separately as an impression in onRewardAdPlayStart.
                if (!adRequest.silent) {
                    AdEventReporter.reportShow(adInfo);
                }

                // A silent load with a fallback goes only to the fallback's onAdLoaded and never
                // reaches the reward listener. A silent load without a fallback still reaches
                // rewardListener.onLoad, and so does any non-silent load, even when a fallback is
                // present.
                if (adRequest.fallbackHandler != null && adRequest.silent) {
                    adRequest.fallbackHandler.onAdLoaded(videoAd);
                    return;
                }

                if (adRequest.rewardListener != null) {
                    adRequest.rewardListener.onLoad(videoAd);
                }
            }

            // Preload outcomes are ignored. Only load success and load error decide what the
            // caller receives.
            @Override
            public void onRewardAdPreLoadSuccess(String userId) {
            }

            @Override
            public void onRewardAdPreLoadFail(String userId) {
            }

            @Override
            public void onRewardAdLoadError(WindAdError error, String userId) {
                // The whole callback is wrapped, so a throw, for example from a null error, is
                // swallowed and neither the fallback nor the listener is called.
                try{
                    if (!adRequest.silent) {
                        AdEventReporter.reportSlotError(slot, "smb", 60007, error.getErrorCode() + ":" + error.getMessage());
                    }

                    // When a fallback handler is present, the reward listener never hears of the
                    // error, whatever onError returns.
                    if (adRequest.fallbackHandler != null) {
                        if (!adRequest.fallbackHandler.onError(error.getErrorCode(), error.getMessage())) {
                            adRequest.fallbackHandler.onLoadFailed("smb");
                        }
                    } else {
                        if (adRequest.rewardListener != null) {
                            adRequest.rewardListener.onError(error.getErrorCode(), error.getMessage());
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void onRewardAdPlayStart(String userId) {
                AdEventReporter.reportImpress(videoAd.getAdInfo());

                // Kept for the close callback. A play starting at 10000 ms and closing at 40000 ms
                // gives an exposure of 30000.
                playStart = System.currentTimeMillis();

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onRewardAdPlayEnd(String userId) {
                AdEventReporter.reportComplete(videoAd.getAdInfo());
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onRewardAdPlayError(WindAdError error, String userId) {
                try {
                    // Play errors are reported as 60009 through reportError even for silent loads,
                    // unlike load errors, which go through reportSlotError only when the load is
                    // not silent.
                    AdEventReporter.reportError(slot.getSlotId(), "smb", 60009, error.getErrorCode() + ":" + error.getMessage());

                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onVideoError();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardAdClicked(String userId) {
                AdEventReporter.reportClick(videoAd.getAdInfo());

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdVideoBarClick();
                }

                if (videoAd.getAdInfo() != null && videoAd.getAdInfo().isApp
                        && !rewardClicked) {
                    AdEventReporter.reportDownloadStart(videoAd.getAdInfo());
                    AppInstallMonitor.watch(videoAd.getAdInfo().packageName, videoAd.getAdInfo());
                    rewardClicked = true;
                }
            }

            @Override
            public void onRewardAdRewarded(WindRewardInfo windRewardInfo, String userId) {
                try{
                    // Sigmob's isReward value goes both to the report and to the listener. The
                    // second listener argument is 2 when AdCacheStore.serverRewardEnabled is set,
                    // and 1 otherwise.
                    AdEventReporter.reportRewardVerify(videoAd.getAdInfo(), windRewardInfo.isReward());

                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onRewardVerify(windRewardInfo.isReward(),
                                AdCacheStore.serverRewardEnabled ? 2 : 1, 0, "");
                    }
                }catch (Exception e){}
            }

            @Override
            public void onRewardAdClosed(String userId) {
                try{
                    // Close steps run in a fixed order: close report, exposure time, the dialog
                    // helper's close notice, VideoAdLoads.reportClosed, and finally stopping the
                    // keyboard check. A throw at any step skips the steps after it.
                    AdEventReporter.reportClose(videoAd.getAdInfo());

                    // 广告播放时长
                    long duration = System.currentTimeMillis() - playStart;
                    AdEventReporter.reportExposureTime(videoAd.getAdInfo(), duration);

                    FeedDialogUtils.notifyRewardAdClose(videoAd.getAdInteractionListener(), videoAd.getAdInfo());

                    VideoAdLoads.reportClosed(videoAd.getAdInfo());

                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                }catch (Exception e){}
            }
        });

        // Must be assigned before loadAd, because the success callback reads the price through
        // videoAd.smbAd. The bidding methods also find the Sigmob ad through this field.
        videoAd.smbAd = rewardVideoAd;
        rewardVideoAd.loadAd();
    }

    /**
     * Loads a Sigmob splash as a full-screen ad in a MultiSourceAdWrapper and delivers it through
     * fullScreenListener. Only the slot is checked, not initialized. The fetch delay comes from
     * the ADX manager's splash timeout, not from a parameter.
     */
    public static void loadFullScreenSplash(final com.lannevel.union.sdk.UnionAdSlot slot,
                                            final com.lannevel.union.sdk.feed.AdRequest adRequest) {
        if (adRequest == null) {
            return;
        }

        // A null slot sends 60001 to the listener. The report is skipped for silent loads and
        // carries slot id 0.
        if (slot == null) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60001, "请求Sigmob全屏开屏广告错误");
            }
            if (!adRequest.silent) {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb", 60001, "");
            }
            return;
        }

        AdEventReporter.cacheSlotForUnion(slot, "smb", adRequest.silent);

        WindSplashAdRequest request = new WindSplashAdRequest(slot.getUnitId(), null, null);
        request.setDisableAutoHideAd(true);
        request.setFetchDelay((int)AdTool.getAdTool().getAdxManager().getSplashTimeout());
        // sigmobSplashAd is set on this wrapper before loadAd, so the success callback can read
        // the price. The bidding methods also look for the splash here when choosing which Sigmob
        // object to notify.
        final MultiSourceAdWrapper videoAd = new MultiSourceAdWrapper(null, "smb");

        videoAd.sigmobSplashAd = new WindSplashAD(request, new WindSplashADListener() {
            private boolean clicked = false;
            // showTime is set in onSplashAdShow and subtracted on close to give the exposure time.
            private long showTime = 0;
            @Override
            public void onSplashAdLoadSuccess(final String userId) {
                AdRecord adInfo = AdRecord.ofSmb(slot.getSlotId(), slot.getUnitId());
                adInfo.origin = adRequest.origin;
                try{
                    if("2".equals(slot.getWf_switch())) {
                        adInfo.ecpm = Integer.parseInt(videoAd.sigmobSplashAd.getEcpm());
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(videoAd.sigmobSplashAd.getEcpm()) / 100.0F).replace(",",".");
                    }else{
                        adInfo.cpm = slot.getCpm();
                    }
                }catch (Exception e){
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.wfSort = slot.getWf_sort();
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.appInfo = slot.getAppInfo();
                // The full-screen flag is set for this ad type, as for interstitial and native.
                adInfo.isReady = true;
                adInfo.webInfo = slot.getWebInfo();
                adInfo.unitId = slot.getUnitId();
                adInfo.validTime = slot.getValid_time();
                adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
                videoAd.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.startTime = 0;

                if (!adRequest.silent) {
                    AdEventReporter.reportShow(adInfo);
                }

                // Same silent routing as the reward load: a silent request with a fallback reaches
                // only onAdLoaded.
                if (adRequest.fallbackHandler != null && adRequest.silent) {
                    adRequest.fallbackHandler.onAdLoaded(videoAd);
                    return;
                }

                if (adRequest.fullScreenListener != null) {
                    adRequest.fullScreenListener.onLoad(videoAd);
                }
            }

            @Override
            public void onSplashAdLoadFail(WindAdError error, String userId) {
                if (!adRequest.silent) {
                    AdEventReporter.reportSlotError(slot, "smb", 60007, error.getErrorCode() + ":" + error.getMessage());
                }

                // A still-active fallback takes over the failure, and the full-screen listener is
                // then not called.
                if (adRequest.fallbackHandler != null && !adRequest.fallbackHandler.isFinished()) {
                    adRequest.fallbackHandler.onLoadFailed("smb");
                    return;
                }

                if (adRequest.fullScreenListener != null) {
                    adRequest.fullScreenListener.onError(error.getErrorCode(), "请求Sigmob全屏开屏广告失败 " + error.getMessage());
                }
            }

            @Override
            public void onSplashAdShow(String userId) {
                showTime = System.currentTimeMillis();
                AdEventReporter.reportImpress(videoAd.getAdInfo());

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onSplashAdShowError(WindAdError error, String userId) {
                if (!adRequest.silent) {
                    AdEventReporter.reportSlotError(slot, "smb", 60009, error.getErrorCode() + ":" + error.getMessage());
                }

                // Here a show error reaches the interaction listener's onVideoError rather than
                // the load listener, unlike the plain splash load.
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onVideoError();
                }
            }

            @Override
            public void onSplashAdClick(String userId) {
                AdEventReporter.reportClick(videoAd.getAdInfo());

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdVideoBarClick();
                }

                if (videoAd.getAdInfo() != null && videoAd.getAdInfo().isApp
                        && !clicked) {
                    AdEventReporter.reportDownloadStart(videoAd.getAdInfo());
                    AppInstallMonitor.watch(videoAd.getAdInfo().packageName, videoAd.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onSplashAdSkip(String userId) {
                AdEventReporter.reportSkip(videoAd.getAdInfo());

                // A skip also ends the ad. It calls onSkippedVideo, grants the reward with
                // onRewardVerify(true, ...), reports a render failure to renderListener and
                // reports the close to VideoAdLoads. These are the same last three steps as
                // onSplashAdClose.
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onSkippedVideo();
                    videoAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                }

                if (videoAd.renderListener != null) {
                    videoAd.renderListener.onRenderFail("smb onSplashAdSkip");
                }

                VideoAdLoads.reportClosed(videoAd.getAdInfo());
            }

            @Override
            public void onSplashAdClose(String userId) {
                AdEventReporter.reportClose(videoAd.getAdInfo());

                // Exposure time is the close time minus the showTime stored in onSplashAdShow.
                long duration = System.currentTimeMillis() - showTime;
                AdEventReporter.reportExposureTime(videoAd.getAdInfo(), duration);

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdClose();
                    videoAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                }

                if (videoAd.renderListener != null) {
                    videoAd.renderListener.onRenderFail("smb onSplashAdSkip");
                }

                VideoAdLoads.reportClosed(videoAd.getAdInfo());
            }
        });
        videoAd.sigmobSplashAd.loadAd();
    }

    /**
     * Loads a Sigmob new-interstitial ad into a MultiSourceAdWrapper and delivers it through
     * fullScreenListener. On close, the viewing time decides whether a reward is granted.
     */
    public static void loadInterstitial(final com.lannevel.union.sdk.UnionAdSlot slot,
                                        final com.lannevel.union.sdk.feed.AdRequest adRequest) {
        if (adRequest == null) {
            return;
        }

        // Same gate and codes as the reward load, except that the error goes to
        // fullScreenListener.
        if (slot == null || !initialized) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60006, "请求Sigmob全屏新插屏视频广告错误");
            }
            if (!adRequest.silent) {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb",
                        (!initialized ? 60006 : 60001), "");
            }
            return;
        }

        slot.setAdCount(1);

        AdEventReporter.cacheSlotForUnion(slot, "smb", adRequest.silent);

        final MultiSourceAdWrapper videoAd = new MultiSourceAdWrapper(null, "smb");

        WindNewInterstitialAdRequest  adRequestData =  new WindNewInterstitialAdRequest(slot.getUnitId(), null, null);
        final WindNewInterstitialAd sigmobInterstitialAd = new WindNewInterstitialAd(adRequestData);

        // Per-ad state: showTime feeds the close duration, and clicked limits the download-start
        // report to the first app click.
        sigmobInterstitialAd.setWindNewInterstitialAdListener(new WindNewInterstitialAdListener() {
            private long showTime = 0;
            private boolean clicked = false;

            @Override
            public void onInterstitialAdPreLoadSuccess(String userId) {
            }

            @Override
            public void onInterstitialAdPreLoadFail(String userId) {
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError error, String userId) {
                try{
                    if (!adRequest.silent) {
                        AdEventReporter.reportSlotError(slot, "smb", 60007, error.getErrorCode() + ":" + error.getMessage());
                    }

                    // When a fallback is present, fullScreenListener never hears of a load error.
                    // The fallback either absorbs it (onError returns true) or takes over through
                    // onLoadFailed.
                    if (adRequest.fallbackHandler != null) {
                        if (!adRequest.fallbackHandler.onError(error.getErrorCode(), error.getMessage())) {
                            adRequest.fallbackHandler.onLoadFailed("smb");
                        }
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onError(error.getErrorCode(), error.getMessage());
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void onInterstitialAdLoadSuccess(final String userId) {
                String requestId = sigmobInterstitialAd.getWindAdMetaData() == null ? null : sigmobInterstitialAd.getWindAdMetaData().getAdId();
                AdRecord adInfo = new AdRecord(slot.getSlotId(), slot.getUnitId());
                adInfo.adSource = "smb";
                adInfo.adType = 3;
                adInfo.origin = adRequest.origin;
                adInfo.appInfo = slot.getAppInfo();
                adInfo.webInfo = slot.getWebInfo();
                try{
                    if("2".equals(slot.getWf_switch())) {
                        // Same wf_switch "2" pricing as the other loads, read through the
                        // sigmobInterstitialAd field assigned before loadAd.
                        adInfo.ecpm = Integer.parseInt(videoAd.sigmobInterstitialAd.getEcpm());
                        adInfo.cpm = String.format("%.2f", Float.parseFloat(videoAd.sigmobInterstitialAd.getEcpm()) / 100.0F).replace(",",".");
                    }else{
                        adInfo.cpm = slot.getCpm();
                    }
                }catch (Exception e){
                    adInfo.cpm = slot.getCpm();
                }
                adInfo.requestId = requestId;
                adInfo.validTime = slot.getValid_time();
                adInfo.wfSwitch = slot.getWf_switch();
                adInfo.wfSort = slot.getWf_sort();
                adInfo.isReady = true;
                // Unlike the reward load, this record also carries the slot's ad_online_staus
                // value in extraInfo.
                adInfo.extraInfo = slot.getAd_online_staus();
                adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
                adInfo.reqCount = slot.getReq_count();
                adInfo.retryCount = slot.getRty_cn();
                adInfo.isForce = slot.isIs_force();
                videoAd.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.startTime = 0;

                if (!adRequest.silent) {
                    AdEventReporter.reportShow(adInfo);
                }

                if (adRequest.fallbackHandler != null && adRequest.silent) {
                    adRequest.fallbackHandler.onAdLoaded(videoAd);
                    return;
                }

                if (adRequest.fullScreenListener != null) {
                    adRequest.fullScreenListener.onLoad(videoAd);
                }
            }

            @Override
            public void onInterstitialAdShow(String userId) {
                showTime = System.currentTimeMillis();

                AdEventReporter.reportImpress(videoAd.getAdInfo());

                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdShow();
                }
            }

            @Override
            public void onInterstitialAdShowError(WindAdError error, String userId) {
                try {
                    AdEventReporter.reportError(slot.getSlotId(), "smb", 60009, error.getErrorCode() + ":" + error.getMessage());

                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onVideoError();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdClicked(String userId) {
                try {
                    AdEventReporter.reportClick(videoAd.getAdInfo());

                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onAdVideoBarClick();
                    }

                    // The app check here uses the wrapper's isApp(), not the record's isApp field
                    // that the splash and reward clicks read.
                    if (videoAd.getAdInfo() != null && videoAd.isApp()
                            && !clicked) {
                        AdEventReporter.reportDownloadStart(videoAd.getAdInfo());
                        AppInstallMonitor.watch(videoAd.getAdInfo().packageName, videoAd.getAdInfo());
                        clicked = true;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialAdClosed(String userId) {
                try {
                    // Duration is taken before any reporting. A show at 5000 ms and a close at
                    // 20000 ms gives 15000.
                    long duration = System.currentTimeMillis() - showTime;

                    AdEventReporter.reportClose(videoAd.getAdInfo());

                    AdEventReporter.reportExposureTime(videoAd.getAdInfo(), duration);

                    // Completion is reported on every close, however short the viewing was.
                    AdEventReporter.reportComplete(videoAd.getAdInfo());

                    // AdCacheHelper decides from the record and the duration whether the reward
                    // threshold was met. A true result adds a reward report and is passed on to
                    // onRewardVerify.
                    boolean isReward = AdCacheHelper.isRewardTimeReached(videoAd.getAdInfo(), duration);

                    if (isReward) {
                        AdEventReporter.reportReward(videoAd.getAdInfo());
                    }

                    // Listener calls follow a fixed order: complete, then reward verify, then
                    // close.
                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onVideoComplete();
                        videoAd.getAdInteractionListener().onRewardVerify(isReward, 0, "");
                        videoAd.getAdInteractionListener().onAdClose();
                    }

                    VideoAdLoads.reportClosed(videoAd.getAdInfo());

                    SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                } catch (Exception e) {
                }
            }
        });

        // Assigned before loadAd, because the success callback reads the price through
        // videoAd.sigmobInterstitialAd.
        videoAd.sigmobInterstitialAd = sigmobInterstitialAd;
        sigmobInterstitialAd.loadAd();
    }

    /**
     * Tells Sigmob that its ad won. AUCTION_PRICE is the own ad's ecpm, and HIGHEST_LOSS_PRICE is
     * the runner-up price as cpm × 100. The branch is chosen by ownAd's interface, and any other
     * type does nothing. Any exception, including a failed cast, ends in a third_bidding_win error
     * report.
     */
    public static void reportBiddingWin(long slotId, Object ownAd, Object competitorAd) {
         try {
            if (ownAd instanceof UnionRewardVideoAd) {
             if (ownAd == null || ((UnionRewardVideoAd) ownAd).getAdInfo() == null) {
                 return;
             }

             double sendLossCpm;
             if (competitorAd != null && competitorAd instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) competitorAd).getAdInfo() != null) {
                 // A competitor cpm of "1" is replaced by the lowest cpm for the competitor's
                 // slot. Otherwise its cpm string is parsed, so "4.25" gives 425.0.
                 sendLossCpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) competitorAd).getAdInfo().cpm) ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) competitorAd).getAdInfo().slotId)) : ((UnionRewardVideoAd) competitorAd).getAdInfo().cpm) * 100.0D;
                 BiddingReportData biddingReportData = BiddingReportBuilder.buildWinReport("smb", (UnionRewardVideoAd)ownAd, (UnionRewardVideoAd)competitorAd);
                 // When the report builder names a source, its report cpm replaces the price. For
                 // example, 3.8 gives 380.0 and is written back onto the competitor's record as
                 // floorPrice "3.8", with the source in costPrice.
                 if (!TextUtils.isEmpty(biddingReportData.getSource())) {
                     sendLossCpm = biddingReportData.getReportCpm() * 100.0D;
                     ((UnionRewardVideoAd) competitorAd).getAdInfo().floorPrice = sendLossCpm / 100.0D + "";
                     ((UnionRewardVideoAd) competitorAd).getAdInfo().costPrice = biddingReportData.getSource();
                 }
             } else {
                 // With no competitor reward ad carrying a record, the slot's average cpm × 100 is
                 // sent instead.
                 sendLossCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0D;
             }

             Map<String, Object> param = new HashMap<>();
             param.put("AUCTION_PRICE", ((UnionRewardVideoAd) ownAd).getAdInfo().ecpm);
             param.put("HIGHEST_LOSS_PRICE", sendLossCpm);
             // This cast needs ownAd to be a RewardVideoAdImpl. Another UnionRewardVideoAd
             // implementation throws and ends in the error report.
             if (((RewardVideoAdImpl) ownAd).smbAd != null) {
                 ((RewardVideoAdImpl) ownAd).smbAd.sendWinNotificationWithInfo(param);
             }
             AdEventReporter.reportThirdBidding("smb", slotId, ((UnionRewardVideoAd) ownAd).getAdInfo(), competitorAd, "third_bidding_win");
             return;
         }else if(ownAd instanceof UnionFullScreenVideoAd){
                if (ownAd == null || ((UnionFullScreenVideoAd) ownAd).getAdInfo() == null) {
                    return;
                }
                // Starts from the base cpm × 100. A competitor with a record overrides it even
                // when lower, and a result of 0 or less falls back to the slot average. With base
                // 2.0 and competitor "1.5", 150.0 is sent.
                double sendLossCpm = AdCacheChecker.getBaseCpm() * 100;
                if (competitorAd != null && competitorAd instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) competitorAd).getAdInfo() != null) {
                    sendLossCpm = Double.parseDouble(((UnionFullScreenVideoAd) competitorAd).getAdInfo().cpm) * 100;
                }
                if (sendLossCpm <= 0) {
                    sendLossCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                }

               Map<String, Object> param = new HashMap();
                param.put("AUCTION_PRICE", ((UnionFullScreenVideoAd) ownAd).getAdInfo().ecpm);
                param.put("HIGHEST_LOSS_PRICE", sendLossCpm);
                // Only the first non-null Sigmob object is notified, checked in the order
                // interstitial, splash, native.
                if (((MultiSourceAdWrapper) ownAd).sigmobInterstitialAd != null) {
                    ((MultiSourceAdWrapper) ownAd).sigmobInterstitialAd.sendWinNotificationWithInfo(param);
                } else if (((MultiSourceAdWrapper) ownAd).sigmobSplashAd != null) {
                    ((MultiSourceAdWrapper) ownAd).sigmobSplashAd.sendWinNotificationWithInfo(param);
                } else if (((MultiSourceAdWrapper) ownAd).sigmobNativeAd != null) {
                    ((MultiSourceAdWrapper) ownAd).sigmobNativeAd.sendWinNotificationWithInfo(param);

                }
                AdEventReporter.reportThirdBidding("smb", slotId, ((UnionFullScreenVideoAd) ownAd).getAdInfo(), competitorAd, "third_bidding_win");
                return;
            }else if(ownAd instanceof UnionSplashAd){
                if (ownAd == null || ((UnionSplashAd) ownAd).getAdInfo() == null) {
                    return;
                }

                // Same pricing as the full-screen branch. The notice goes to the SplashAdWrapper's
                // windSplashAd.
                double sendLossCpm = AdCacheChecker.getBaseCpm() * 100;
                if (competitorAd != null && competitorAd instanceof UnionSplashAd && ((UnionSplashAd) competitorAd).getAdInfo() != null) {
                    sendLossCpm = Double.parseDouble(((UnionSplashAd) competitorAd).getAdInfo().cpm) * 100;
                }
                if (sendLossCpm <= 0) {
                    sendLossCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                }

                Map<String, Object> param = new HashMap();
                param.put("AUCTION_PRICE", ((UnionSplashAd) ownAd).getAdInfo().ecpm);
                param.put("HIGHEST_LOSS_PRICE", sendLossCpm);
                if (((SplashAdWrapper) ownAd).windSplashAd != null) {
                    ((SplashAdWrapper) ownAd).windSplashAd.sendWinNotificationWithInfo(param);
                }
                AdEventReporter.reportThirdBidding("smb", slotId, ((UnionSplashAd) ownAd).getAdInfo(), competitorAd, "third_bidding_win");
                return;
            }
        } catch (Exception e) {
            // Every failure in the three branches ends here, tagged as third_bidding_win.
            AdEventReporter.reportThirdBiddingError("smb", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
        return;
    }

    /**
     * Sends a loss notice to the Sigmob ad in loserAd, saying which network won (ADN_ID) and
     * at what price. A branch is taken when either argument has its type.
     */
    public static void reportBiddingLoss(long slotId, Object winnerAd, Object loserAd) {
        try {
            // Branch order matters: a pair in which either argument is a reward ad takes this
            // branch before the full-screen and splash checks.
            if( winnerAd instanceof UnionRewardVideoAd || loserAd instanceof UnionRewardVideoAd) {
                // A non-null winner without a record sends nothing and returns. Only a null winner
                // with a non-null loser sends the average-price notice below.
                if (winnerAd == null || ((UnionRewardVideoAd) winnerAd).getAdInfo() == null) {
                    // no winner to compare: report the slot's average cpm
                    if (winnerAd == null && loserAd != null) {
                        double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                        Map<String, Object> param = new HashMap();
                        param.put("AUCTION_PRICE", avgCpm * 100);
                        // With no winner, the loss reason is low price and ADN_ID is "10001".
                        param.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                        param.put("ADN_ID", "10001");
                        if (((RewardVideoAdImpl) loserAd).smbAd != null) {
                            ((RewardVideoAdImpl) loserAd).smbAd.sendLossNotificationWithInfo(param);
                        }
                        AdEventReporter.reportThirdBidding("smb", slotId, null, loserAd, "third_bidding_loss");
                    }
                    return;
                }
                int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winnerAd).getAdInfo().slotId);

                double sendLossCpm;
                // A winner cpm of "1" is replaced by the lowest cpm for the winner's slot, as in
                // the win report. A winner at "2.6" sends 260.0 unless the report builder supplies
                // a price.
                sendLossCpm = Double.parseDouble("1".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().cpm) ? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) winnerAd).getAdInfo().cpm);

                sendLossCpm = sendLossCpm * 100;
                BiddingReportData biddingReportData = BiddingReportBuilder.buildLossReport("smb", (UnionRewardVideoAd)winnerAd, (UnionRewardVideoAd)loserAd);
                if (!TextUtils.isEmpty(biddingReportData.getSource())) {
                    sendLossCpm = biddingReportData.getReportCpm() * 100.0D;
                    ((UnionRewardVideoAd)loserAd).getAdInfo().floorPrice = sendLossCpm / 100.0D + "";
                    ((UnionRewardVideoAd)loserAd).getAdInfo().costPrice = biddingReportData.getSource();
                }

                Map<String, Object> param = new HashMap();
                param.put("AUCTION_PRICE", sendLossCpm);
                param.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());

                // ADN_ID names the winning source: smb gives 1, tt 2, ks 4, ssp 5, and any other
                // source keeps 10001.
                String adnId = "10001";
                if ("smb".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adSource)) {
                    adnId = "1";
                } else if ("tt".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adSource)) {
                    adnId = "2";
                } else if ("ks".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adSource)) {
                    adnId = "4";
                }else if ("ssp".equals(((UnionRewardVideoAd) winnerAd).getAdInfo().adSource)) {
                    adnId = "5";
                }
                param.put("ADN_ID", adnId);
                if (((RewardVideoAdImpl) loserAd).smbAd != null) {
                    ((RewardVideoAdImpl) loserAd).smbAd.sendLossNotificationWithInfo(param);
                }
                AdEventReporter.reportThirdBidding("smb", slotId, ((UnionRewardVideoAd) winnerAd).getAdInfo(), loserAd, "third_bidding_loss");
                return;
            }else if( winnerAd instanceof UnionFullScreenVideoAd || loserAd instanceof UnionFullScreenVideoAd) {
                    // adInfo stays null when there is no winner record. adnId then becomes an
                    // empty string rather than "10001".
                    AdRecord adInfo = null;
                    String adnId = "10001";

                    double sendLossCpm;
                    sendLossCpm = AdCacheChecker.getBaseCpm() * 100;

                    if (winnerAd != null && ((UnionFullScreenVideoAd) winnerAd).getAdInfo() != null) {
                        adInfo = ((UnionFullScreenVideoAd) winnerAd).getAdInfo();
                        // The price sent is the higher of the base cpm and the winner's cpm, both
                        // × 100. Base 2.0 with winner "3.5" gives 350.0, and base 2.0 with winner
                        // "1.0" keeps 200.0.
                        if (sendLossCpm < Double.parseDouble(adInfo.cpm) * 100) {
                            sendLossCpm = Double.parseDouble(adInfo.cpm) * 100;
                        }
                        if ("smb".equals(((UnionFullScreenVideoAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "1";
                        } else if ("tt".equals(((UnionFullScreenVideoAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "2";
                        } else if ("ks".equals(((UnionFullScreenVideoAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "4";
                        }else if ("ssp".equals(((UnionFullScreenVideoAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "5";
                        }
                    } else {
                        adnId = "";
                    }

                    // A result of 0 or less, such as a zero base with no winner, falls back to the
                    // slot average × 100.
                    if (sendLossCpm <= 0) {
                        sendLossCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    }

                    Map<String, Object> param = new HashMap();
                    param.put("AUCTION_PRICE", sendLossCpm);
                    param.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                    param.put("ADN_ID", adnId);
                    // Same first-non-null order as the win report: interstitial, then splash, then
                    // native.
                    if (((MultiSourceAdWrapper) loserAd).sigmobInterstitialAd != null) {
                        ((MultiSourceAdWrapper) loserAd).sigmobInterstitialAd.sendLossNotificationWithInfo(param);
                    } else if (((MultiSourceAdWrapper) loserAd).sigmobSplashAd != null) {
                        ((MultiSourceAdWrapper) loserAd).sigmobSplashAd.sendLossNotificationWithInfo(param);
                    } else if (((MultiSourceAdWrapper) loserAd).sigmobNativeAd != null) {
                        ((MultiSourceAdWrapper) loserAd).sigmobNativeAd.sendLossNotificationWithInfo(param);
                    }
                    // With no winner record, a bare AdRecord carries the sent price back in cpm
                    // units for the bidding report, so 200.0 becomes "2.0".
                    if (adInfo == null) {
                        adInfo = new AdRecord();
                        adInfo.cpm = "" + sendLossCpm / 100.0D;
                    }
                    AdEventReporter.reportThirdBidding("smb", slotId, adInfo, loserAd, "third_bidding_loss");
                    return;
                }else if( winnerAd instanceof UnionSplashAd || loserAd instanceof UnionSplashAd) {
                    AdRecord adInfo = null;
                    String adnId = "10001";

                    double sendLossCpm;
                    // Same pricing, ADN_ID and fallback rules as the full-screen branch. Only the
                    // wrapper class of the loser differs.
                    sendLossCpm = AdCacheChecker.getBaseCpm() * 100;

                    if (winnerAd != null && ((UnionSplashAd) winnerAd).getAdInfo() != null) {
                        adInfo = ((UnionSplashAd) winnerAd).getAdInfo();
                        if (sendLossCpm < Double.parseDouble(adInfo.cpm) * 100) {
                            sendLossCpm = Double.parseDouble(adInfo.cpm) * 100;
                        }
                        if ("smb".equals(((UnionSplashAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "1";
                        } else if ("tt".equals(((UnionSplashAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "2";
                        } else if ("ks".equals(((UnionSplashAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "4";
                        }else if ("ssp".equals(((UnionSplashAd) winnerAd).getAdInfo().adSource)) {
                            adnId = "5";
                        }
                    } else {
                        adnId = "";
                    }

                    if (sendLossCpm <= 0) {
                        sendLossCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
                    }

                    Map<String, Object> param = new HashMap();
                    param.put("AUCTION_PRICE", sendLossCpm);
                    param.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                    param.put("ADN_ID", adnId);
                    // The loser must be a SplashAdWrapper here. Any other class throws and
                    // goes to the error report.
                    if (((SplashAdWrapper) loserAd).windSplashAd != null) {
                        ((SplashAdWrapper) loserAd).windSplashAd.sendLossNotificationWithInfo(param);
                    }
                    if (adInfo == null) {
                        adInfo = new AdRecord();
                        adInfo.cpm = "" + sendLossCpm / 100.0D;
                    }
                    AdEventReporter.reportThirdBidding("smb", slotId, adInfo, loserAd, "third_bidding_loss");
                    return;
                }
        }catch(Exception e) {
            // Every failure in the loss branches, including failed casts and unparsable cpm
            // strings, ends here tagged as third_bidding_loss.
            AdEventReporter.reportThirdBiddingError("smb", slotId, "third_bidding_loss", e.getLocalizedMessage());

        }

    }

    /**
     * Loads one Sigmob self-render native ad into a MultiSourceAdWrapper for fullScreenListener.
     * When Sigmob returns several items, only the first is used.
     */
    public static  void  loadNativeAd(final com.lannevel.union.sdk.UnionAdSlot slot,
                                      final com.lannevel.union.sdk.feed.AdRequest adRequest){
        if (adRequest == null) {
            return;
        }

        // Same gate and codes as the interstitial load, with the error going to
        // fullScreenListener.
        if (slot == null || !initialized) {
            if (adRequest.fullScreenListener != null) {
                adRequest.fullScreenListener.onError(60006, "请求Sigmob自渲染信息流广告错误");
            }
            if (!adRequest.silent) {
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "smb",
                        (!initialized ? 60006 : 60001), "");
            }
            return;
        }

        AdEventReporter.cacheSlotForUnion(slot, "smb", adRequest.silent);

        try {
            final MultiSourceAdWrapper videoAd = new MultiSourceAdWrapper(null, "smb");

            WindNativeAdRequest request = new WindNativeAdRequest(slot.getUnitId(), null, null);
            final WindNativeUnifiedAd nativeAd = new WindNativeUnifiedAd(request);
            nativeAd.setNativeAdLoadListener(new WindNativeUnifiedAd.WindNativeAdLoadListener() {
                @Override
                public void onAdLoad(List<WindNativeAdData> adList, String userId) {
                    if (adList != null && !adList.isEmpty()) {
                        // Any items after the first are not wrapped, reported or delivered.
                        WindNativeAdData nativeAdData = adList.get(0);
                        AdRecord adInfo = new AdRecord(slot.getSlotId(), slot.getUnitId());
                        adInfo.adSource = "smb";
                        adInfo.origin = adRequest.origin;
                        adInfo.appInfo = slot.getAppInfo();
                        adInfo.webInfo = slot.getWebInfo();

                        try{
                            if("2".equals(slot.getWf_switch())) {
                                String ecpm = nativeAdData.getEcpm();
                                if (!TextUtils.isEmpty(ecpm)){
                                    adInfo.ecpm = Integer.parseInt(ecpm);
                                    adInfo.cpm = String.format("%.2f", Float.parseFloat(ecpm) / 100.0F).replace(",",".");
                                }else {
                                    adInfo.cpm = slot.getCpm();
                                }

                            }else{
                                adInfo.cpm = slot.getCpm();
                            }
                        }catch (Exception e){
                            adInfo.cpm = slot.getCpm();
                        }
                        adInfo.wfSwitch = slot.getWf_switch();
                        adInfo.wfSort = slot.getWf_sort();
                        adInfo.validTime = slot.getValid_time();
                        adInfo.retryCount = slot.getRty_cn();
                        adInfo.isReady = true;
                        adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
                        adInfo.reqCount = slot.getReq_count();
                        adInfo.isForce = slot.isIs_force();
                        adInfo.extraInfo = slot.getAd_online_staus();

                        // Each creative field has its own try, so one failing getter does not stop
                        // the rest. In the feed path, by contrast, one throw skips all the
                        // remaining fields.
                        try { if(TextUtils.isEmpty(adInfo.title)) adInfo.title = nativeAdData.getTitle(); } catch (Exception e) { }
                        try { if(TextUtils.isEmpty(adInfo.buttonText)) adInfo.buttonText = nativeAdData.getCTAText(); } catch (Exception e) { }
                        try { if(TextUtils.isEmpty(adInfo.iconUrl)) adInfo.iconUrl = nativeAdData.getIconUrl(); } catch (Exception e) { }
                        try {
                            if(adInfo.interactionType == 0) {
                                adInfo.interactionType = nativeAdData.getInteractionType();
                                if(!adInfo.isApp) {
                                    adInfo.isApp = adInfo.interactionType == 1;
                                }
                            }
                        } catch (Exception e) { }
                        try {
                            AdAppInfo adAppInfo = nativeAdData.getAdAppInfo();
                            if(adAppInfo != null) {
                                if(TextUtils.isEmpty(adInfo.appName)) adInfo.appName = adAppInfo.getAppName();
                                if(TextUtils.isEmpty(adInfo.appVersion)) adInfo.appVersion = adAppInfo.getVersionName();
                                if(TextUtils.isEmpty(adInfo.developerName)) adInfo.developerName = adAppInfo.getAuthorName();
                            }
                        } catch (Exception e) { }

                        videoAd.setAdInfo(adInfo);
                        // The wrapper keeps the item itself here. The render state and dummy click
                        // view are reset so that nothing from an earlier item remains.
                        videoAd.smbNativeAd = nativeAdData;
                        videoAd.sigmobRendered = false;
                        videoAd.dummyClickView = null;

                        AdEventReporter.reportFill(adInfo);
                        adInfo.startTime = 0;

                        if (!adRequest.silent) {
                            AdEventReporter.reportShow(adInfo);
                        }

                        // Same silent routing as the other full-screen loads: a silent request
                        // with a fallback reaches only onAdLoaded.
                        if ( adRequest.fallbackHandler != null && adRequest.silent) {
                            adRequest.fallbackHandler.onAdLoaded(videoAd);
                            return;
                        }

                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onLoad(videoAd);
                        }
                        return;
                    }

                    // Empty result: a still-active fallback takes over, otherwise the listener
                    // gets -1. 60008 is reported either way, and the loader is destroyed.
                    if (adRequest.fallbackHandler != null && !adRequest.fallbackHandler.isFinished()) {
                        adRequest.fallbackHandler.onLoadFailed("smb");
                    } else if (adRequest.fullScreenListener != null) {
                        adRequest.fullScreenListener.onError(-1, "Sigmob自渲染信息流无返回数据");
                    }

                    AdEventReporter.reportError(slot.getSlotId(), "smb", 60008, "");

                    if (nativeAd != null) {
                        try {
                            nativeAd.destroy();
                        } catch (Throwable e) {
                        }
                    }
                }

                @Override
                public void onAdError(WindAdError error, String userId) {
                    if (!adRequest.silent) {
                        AdEventReporter.reportSlotError(slot, "smb", 60007, error.getErrorCode() + ":" + error.getMessage());
                    }

                    // Unlike the interstitial and reward loads, a fallback whose onError returns
                    // true lets the error through to fullScreenListener, as in the feed load.
                    if (adRequest.fallbackHandler != null && !adRequest.fallbackHandler.onError(error.getErrorCode(), error.getMessage())) {
                        adRequest.fallbackHandler.onLoadFailed("smb");
                    } else {
                        if (adRequest.fullScreenListener != null) {
                            adRequest.fullScreenListener.onError(error.getErrorCode(), error.getMessage());
                        }
                    }

                    if (nativeAd != null) {
                        try {
                            nativeAd.destroy();
                        } catch (Throwable e) {
                        }
                    }
                }
            });

            // The loader is stored on the wrapper before loadAd, so the success callback's wrapper
            // also carries it, and the bidding methods can notify it.
            videoAd.sigmobNativeAd = nativeAd;
            nativeAd.loadAd();
        } catch (Exception e) {
            // A throw while setting up or starting the load skips fallbackHandler.onError and
            // reports no event. The listener gets 60001 with the exception message.
            if (adRequest.fallbackHandler != null && !adRequest.fallbackHandler.isFinished()) {
                adRequest.fallbackHandler.onLoadFailed("smb");
            } else {
                if (adRequest.fullScreenListener != null) {
                    adRequest.fullScreenListener.onError(60001, e.getMessage());
                }
            }
        }
    }
}
