/*
 * Loads splash and reward video ads through TTAdSdk's mediation layer and turns its ecpm data into
 * AdRecord objects for reporting. Both loaders do nothing until the static initialized flag is
 * true, which GromoreInitCallback.success sets. Each loader then builds an AdSlot, asks a
 * TTAdNative bound to the current activity, and routes each outcome to the caller's listener or to
 * an AdFallbackHandler. On success, every cached mediation entry is reported as a fill, and the
 * best entry becomes the ad's AdRecord through buildEcpmInfo. reportShowEcpm and reportBestEcpm
 * later overwrite such a record, and share mapSdkName, toBiddingTypeCode and setEcpmValue with
 * buildEcpmInfo.
 */
package com.lannevel.union.sdk.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.List;
import java.util.Locale;

public final class GromoreAdHelper {

    /**
     * Gate read by both loaders. While it is false, every load fails at once: splash may hand off
     * to the fallback handler, reward video never does.
     */
    public static boolean initialized = false;
    /**
     * Base data that ExtraParamsUtils.getExtraParams merges with the slot for each reward video
     * request.
     */
    public static String customData;
    public static TTAdConfig adConfig;

    /**
     * Loads a splash ad from a clone of the slot. A failed clone is handled like an uninitialized
     * SDK. tolerateMs is cast to int and passed as the load timeout. The result goes to
     * listener.onLoad, to listener.onError, or to fallbackHandler.onLoadFailed. skipReport silences
     * error reports but not reportRealSlot.
     */
    public static void loadSplashAd(UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler fallbackHandler, String origin, final long tolerateMs, final boolean skipReport) {
        UnionAdSlot realAdSlot = null;
        try {
            // A throwing clone is swallowed and realAdSlot stays null. On an initialized SDK this
            // reports 60001 and never tries the fallback handler; only an uninitialized SDK tries
            // fallback.
            realAdSlot = slot.clone();
        } catch (Exception e) {
        }
        if (realAdSlot != null && initialized) {
            AdEventReporter.reportRealSlot(realAdSlot, "gm");
            // Width is the full screen width, in dp for the express view and in px for the image.
            // Height defaults to the full screen height, converted from px to dp.
            float expressViewWidth = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
            int imgAcceptedWidth = UIUtils.getScreenWidthInPx(AdUnionTool.getAdTool().getContext());
            int imgAcceptedHeight = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
            float expressViewHeight = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), imgAcceptedHeight);
            // A positive slot height replaces the default, and the image height is converted back
            // to px from that dp value, so both sizes describe the same area.
            if (realAdSlot.getExpressViewHeight() > 0) {
                expressViewHeight = realAdSlot.getExpressViewHeight();
                imgAcceptedHeight = UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), expressViewHeight);
            }

            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(realAdSlot.getUnitId())
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setImageAcceptedSize(imgAcceptedWidth, imgAcceptedHeight)
                    .setMediationAdSlot(new MediationAdSlot
                            .Builder()
                            .setBidNotify(true)
                            .build())
                    .build();

            // Effectively final copy of the cloned slot, so the anonymous listener can use it.
            final UnionAdSlot requestSlot = realAdSlot;
            Activity currentActivity = UnionActivityUtils.getInstance().getCurrentActivity();
            TTAdSdk.getAdManager().createAdNative(currentActivity).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                // Nothing is delivered here; the listener gets the ad only after render success.
                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                }

                @Override
                public void onSplashLoadFail(CSJAdError adError) {
                    // skipReport silences only the error reports; reportRealSlot above has already
                    // run.
                    if (!skipReport) {
                        AdEventReporter.reportSlotError(requestSlot, "gm", 60007, adError.getCode() + ":" + adError.getMsg());
                    }
                    // Fallback runs only when the handler reports isFinished false. Otherwise, or
                    // with no handler, the listener gets the SDK error.
                    if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                        fallbackHandler.onLoadFailed("gm");
                        return;
                    }
                    if (listener != null) {
                        listener.onError(adError.getCode(), adError.getMsg());
                    }
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd ad) {
                    // A rendered ad counts only when it carries a mediation manager; otherwise it
                    // takes the no-data path below.
                    if (ad != null && ad.getMediationManager() != null) {
                        try {
                            SplashAdWrapper splashAd = new SplashAdWrapper("gm");
                            splashAd.setGromoreSplashAd(ad);
                            MediationBaseManager manager = ad.getMediationManager();
                            List<MediationAdEcpmInfo> cacheList = manager.getCacheList();
                            // Each non-null cache entry is reported as a splash fill (isSplash
                            // true, so adType 2).
                            if (cacheList != null && !cacheList.isEmpty()) {
                                for (MediationAdEcpmInfo item : cacheList) {
                                    if (item == null) {
                                        continue;
                                    }
                                    AdEventReporter.reportFill(buildEcpmInfo(item, requestSlot, origin, true));
                                    logEcpmInfo("Gromore聚合开屏 cacheList", item);
                                }
                            }
                            MediationAdEcpmInfo bestEcpmInfo = manager.getBestEcpm();
                            // getBestEcpm may return null; buildEcpmInfo then returns a record
                            // filled from the slot alone.
                            splashAd.setAdInfo(buildEcpmInfo(bestEcpmInfo, requestSlot, origin, true));
                            if (bestEcpmInfo != null) {
                                logEcpmInfo("Gromore聚合开屏 bestEcpmInfo", bestEcpmInfo);
                            }
                            if (listener != null) {
                                listener.onLoad(splashAd);
                            }
                        } catch (Exception e) {
                        }
                        // If anything in the block above threw, the exception was dropped and the
                        // caller gets no callback.
                        return;
                    }

                    // No-data case: fallback runs if the handler is unfinished, otherwise the
                    // listener gets -1. The 60008 report below runs in both cases unless
                    // skipReport is set.
                    if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                        fallbackHandler.onLoadFailed("gm");
                    } else if (listener != null) {
                        listener.onError(-1, "请求Gromore聚合开屏广告无返回数据");
                    }
                    if (!skipReport) {
                        AdEventReporter.reportError(requestSlot.getSlotId(), "gm", 60008, "");
                    }
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError adError) {
                    // Same routing as onSplashLoadFail: report 60007 with "code:msg", then
                    // fallback or the listener.
                    if (!skipReport) {
                        AdEventReporter.reportSlotError(requestSlot, "gm", 60007, adError.getCode() + ":" + adError.getMsg());
                    }
                    if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                        fallbackHandler.onLoadFailed("gm");
                        return;
                    }
                    if (listener != null) {
                        listener.onError(adError.getCode(), adError.getMsg());
                    }
                }
            }, (int) tolerateMs);
            // From here on, results arrive only through the callbacks above.
            return;
        }

        // This failure branch acts only when a listener is given. With a null listener, nothing is
        // reported and the fallback is not tried.
        if (listener != null) {
            // Reported code: 60001 when the clone failed on an initialized SDK, 60006 when the SDK
            // is uninitialized. The listener receives 60006 in both cases.
            int error = 60001;
            if (!initialized) {
                if (fallbackHandler != null && !fallbackHandler.isFinished()) {
                    fallbackHandler.onLoadFailed("gm");
                    return;
                }
                error = 60006;
            }
            listener.onError(60006, "请求Gromore聚合开屏广告错误");
            if (!skipReport) {
                // A failed clone leaves no slot, so slot id 0 is reported.
                AdEventReporter.reportError(realAdSlot == null ? 0L : realAdSlot.getSlotId(), "gm", error, "");
            }
        }
    }


    /**
     * Loads one reward video ad for the slot and delivers it through the request's rewardListener
     * or fallbackHandler. A null request returns with no callback and no report.
     */
    public static void loadRewardVideoAd(final UnionAdSlot slot, final AdRequest request) {
        if (request == null) {
            return;
        }

        // Code chosen: 60006 when uninitialized, otherwise 60001 for a null slot. The listener
        // always gets 60006, a null slot reports id 0, and the fallback handler is not consulted
        // here.
        if (slot == null || !initialized) {
            if (request.rewardListener != null) {
                request.rewardListener.onError(60006, "请求Gromore聚合激励视频广告错误");
            }
            if (!request.silent) {
                AdEventReporter.reportError(slot == null ? 0L : slot.getSlotId(), "gm", !initialized ? 60006 : 60001, "");
            }
            return;
        } else {
            // Changes the caller's own slot, not a copy; createAdSlot reads the count back through
            // getAdCount.
            slot.setAdCount(1);
            // When silent is set and the unit already has a cache, no new load is made.
            // onError returning true ends the call, otherwise fallback runs. With no handler,
            // the call returns with no callback.
            if (request.silent && AdCacheChecker.hasCache(slot.getUnitId())) {
                if (request.fallbackHandler == null || request.fallbackHandler.onError(60007, slot.getUnitId() + "广告位已经存在缓存")) {
                    return;
                }
                request.fallbackHandler.onLoadFailed("gm");
                return;
            }
        }

        // Reported before the request. Unlike the error reports, silent does not suppress it.
        AdEventReporter.reportRealSlot(slot, "gm");

        // Created before loading so the load callback can fill gmAd and the AdRecord.
        final RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl(null, "gm");

        // customStr becomes the extra object under the pangle, gdt and ks keys in createAdSlot.
        String customStr = ExtraParamsUtils.getExtraParams(customData, slot, true);

        final AdSlot adSlot = createAdSlot(slot, slot.getUnitId(), customStr);
        Activity currentActivity = UnionActivityUtils.getInstance().getCurrentActivity();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(currentActivity);
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                // silent suppresses error reports here, as skipReport does for splash.
                if (!request.silent) {
                    AdEventReporter.reportSlotError(slot, "gm", 60007, errorCode + ":" + msg);
                }
                // With a handler, an SDK error never reaches the listener: onError consumes
                // it, or fallback runs.
                if (request.fallbackHandler != null) {
                    if (request.fallbackHandler.onError(errorCode, msg)) {
                        return;
                    }
                    request.fallbackHandler.onLoadFailed("gm");
                    return;
                }
                if (request.rewardListener != null) {
                    request.rewardListener.onError(errorCode, msg);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // As with splash, a loaded ad counts only when it carries a mediation manager.
                if (ad != null && ad.getMediationManager() != null) {
                    try {
                        rewardVideoAd.gmAd = ad;
                        MediationBaseManager manager = ad.getMediationManager();
                        List<MediationAdEcpmInfo> cacheList = manager.getCacheList();
                        if (cacheList != null && !cacheList.isEmpty()) {
                            for (MediationAdEcpmInfo item : cacheList) {
                                if (item == null) {
                                    continue;
                                }
                                // Cache entries are reported as fills with adType 3.
                                AdEventReporter.reportFill(buildEcpmInfo(item, slot, request.origin, false));
                                logEcpmInfo("Gromore聚合 cacheList", item);
                            }
                        }

                        MediationAdEcpmInfo bestEcpmInfo = manager.getBestEcpm();
                        if (bestEcpmInfo != null) {
                            logEcpmInfo("Gromore聚合 bestEcpmInfo", bestEcpmInfo);
                        }
                        // A null best entry still yields a record built from the slot alone.
                        AdRecord bestRecord = buildEcpmInfo(bestEcpmInfo, slot, request.origin, false);
                        rewardVideoAd.setAdInfo(bestRecord);

                        // The loaded ad goes to the handler instead of the listener only when a
                        // handler exists and silent is set.
                        if (request.fallbackHandler != null && request.silent) {
                            request.fallbackHandler.onAdLoaded(rewardVideoAd);
                            return;
                        }
                        if (request.rewardListener != null) {
                            request.rewardListener.onLoad(rewardVideoAd);
                        }
                    } catch (Exception e) {
                    }
                    // An exception thrown above ends here with no callback to either receiver.
                    return;
                }

                // Unlike onError, this path checks isFinished and never calls
                // fallbackHandler.onError.
                if (request.fallbackHandler != null && !request.fallbackHandler.isFinished()) {
                    request.fallbackHandler.onLoadFailed("gm");
                } else if (request.rewardListener != null) {
                    request.rewardListener.onError(-1, "请求Gromore聚合激励视频广告无返回数据");
                }
                // The 60008 report follows whichever routing happened, unless silent is set.
                if (!request.silent) {
                    AdEventReporter.reportError(slot.getSlotId(), "gm", 60008, "");
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {

            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    /**
     * Overwrites the record with the shown ad's mediation data. A blank slot id, source or request
     * id keeps the existing value, but wfSwitch is always replaced. A null manager, record or show
     * ecpm leaves the record unchanged.
     */
    public static void reportShowEcpm(MediationBaseManager manager, AdRecord adRecord) {
        if (manager == null || adRecord == null) {
            return;
        }
        try {
            MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
            if (showEcpm == null) {
                return;
            }
            if (!TextUtils.isEmpty(showEcpm.getSlotId())) {
                adRecord.unitId = showEcpm.getSlotId();
            }
            // mapSdkName passes unknown names through, so only a null or empty name keeps the old
            // source.
            String adSource = mapSdkName(showEcpm.getSdkName());
            if (!TextUtils.isEmpty(adSource)) {
                adRecord.adSource = adSource;
            }
            if (!TextUtils.isEmpty(showEcpm.getRequestId())) {
                adRecord.requestId = showEcpm.getRequestId();
            }
            // wfSwitch is replaced even when other fields were kept, for example "2" for bidding
            // type 1.
            adRecord.wfSwitch = toBiddingTypeCode(showEcpm.getReqBiddingType());
            // An empty ecpm string leaves the previous ecpm, cpm and ecpmLevel in place.
            setEcpmValue(adRecord, showEcpm.getEcpm());
            logEcpmInfo("Gromore showEcpm", showEcpm);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the TTAdSdk slot for unitId. The ad count comes from the slot, the image size is
     * fixed at 1080x1920, the user id is the device id, and ext is "unitId=" plus the id (unit u1
     * gives "unitId=u1"). customStr is attached under the pangle, gdt and ks keys.
     */
    public static AdSlot createAdSlot(UnionAdSlot slot, String unitId, String customStr) {
        StringBuilder ext = new StringBuilder();
        ext.append("unitId=").append(unitId);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(unitId)
                .setAdCount(slot.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setUserID(AdTool.getAdTool().getDeviceId())
                .setExt(ext.toString())
                .setMediationAdSlot(new MediationAdSlot
                        .Builder()
                        .setBidNotify(true)
                        .setExtraObject("pangle", customStr)
                        .setExtraObject("gdt", customStr)
                        .setExtraObject("ks", customStr)
                        .build());
        // slot orientation 0 requests SDK orientation 2, any other value requests 1
        builder.setOrientation(slot.getOrientation() == 0 ? 2 : 1);

        return builder.build();
    }

    /**
     * Returns null only for a null slot. adType is 2 for splash and 3 otherwise. wfSwitch starts as
     * the slot's wf_switch and is replaced by the bidding code when ecpmInfo is present.
     */
    public static AdRecord buildEcpmInfo(MediationAdEcpmInfo ecpmInfo, UnionAdSlot slot, String origin, boolean isSplash) {
        if (slot == null) {
            return null;
        }
        AdRecord adRecord = new AdRecord(slot.getSlotId(), slot.getUnitId());
        int type = isSplash ? 2 : 3;
        try {
            // 优先取 mediation ecpm 信息
            adRecord.adType = type;
            adRecord.origin = origin;
            adRecord.isGm = true;
            adRecord.appInfo = slot.getAppInfo();
            adRecord.webInfo = slot.getWebInfo();
            adRecord.wfSort = slot.getWf_sort();
            adRecord.wfSwitch = slot.getWf_switch();
            adRecord.validTime = slot.getValid_time();
            // startTime is reset to 0 on every record built here.
            adRecord.startTime = 0L;
            adRecord.reqCount = slot.getReq_count();
            adRecord.retryCount = slot.getRty_cn();
            adRecord.isForce = slot.isIs_force();
            adRecord.extraInfo = slot.getAd_online_staus();
            // Unlike reportShowEcpm, these fields are copied even when blank, so an empty slot id
            // from ecpmInfo replaces the slot's unit id.
            if (ecpmInfo != null) {
                adRecord.unitId = ecpmInfo.getSlotId();
                adRecord.adSource = mapSdkName(ecpmInfo.getSdkName());
                adRecord.requestId = ecpmInfo.getRequestId();
                adRecord.wfSwitch = toBiddingTypeCode(ecpmInfo.getReqBiddingType());
                setEcpmValue(adRecord, ecpmInfo.getEcpm());
            }
        } catch (Exception e) {
        }

        // If a getter threw, the record is returned with only the fields set before the throw.
        return adRecord;
    }

    /**
     * Case-insensitive mapping to adSource codes: "Pangle" gives "tt", "baidu" gives "ssp",
     * "sigmob" gives "smb". Any other name, including null, is returned unchanged.
     */
    private static String mapSdkName(String sdkName) {
        if ("pangle".equalsIgnoreCase(sdkName)) {
            return "tt";
        } else if ("baidu".equalsIgnoreCase(sdkName)) {
            return "ssp";
        } else if ("sigmob".equalsIgnoreCase(sdkName)) {
            return "smb";
        }
        return sdkName;
    }

    /**
     * Bidding types 1 and 2 map to "2"; every other value, such as 0, maps to "1".
     */
    private static String toBiddingTypeCode(int biddingType) {
        return biddingType == 1 || biddingType == 2 ? "2" : "1";
    }

    /**
     * Stores the raw string in ecpmLevel, its rounded value in ecpm, and value/100 with two
     * decimals in cpm: "1250.7" gives ecpm 1251 and cpm "12.51". A non-numeric string sets only
     * ecpmLevel; null or empty changes nothing.
     */
    private static void setEcpmValue(AdRecord adRecord, String ecpmStr) {
        if (TextUtils.isEmpty(ecpmStr)) {
            return;
        }
        adRecord.ecpmLevel = ecpmStr;
        try {
            double ecpmValue = Double.parseDouble(ecpmStr);
            adRecord.ecpm = (int) Math.round(ecpmValue);
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            adRecord.cpm = String.format(Locale.US, "%.2f", ecpmValue / 100.0);
        } catch (Exception e) {
        }
    }

    public static void logEcpmInfo(String category, MediationAdEcpmInfo ecpmInfo) {
        if (ecpmInfo == null) {
            return;
        }
        // reads every field of the ecpm info; the values are not kept
        ecpmInfo.getRequestId();
        ecpmInfo.getSdkName();
        ecpmInfo.getCustomSdkName();
        ecpmInfo.getSlotId();
        ecpmInfo.getLevelTag();
        ecpmInfo.getEcpm();
        ecpmInfo.getReqBiddingType();
        ecpmInfo.getErrorMsg();
        ecpmInfo.getRitType();
        ecpmInfo.getSegmentId();
        ecpmInfo.getChannel();
        ecpmInfo.getSubChannel();
        ecpmInfo.getAbTestId();
        ecpmInfo.getScenarioId();
        ecpmInfo.getCustomData();
    }

    /**
     * Same overwrite rules as reportShowEcpm, but reads the manager's best ecpm instead of the
     * shown one; a null best ecpm leaves the record untouched.
     */
    public static void reportBestEcpm(MediationBaseManager manager, AdRecord adRecord) {
        if (manager == null || adRecord == null) {
            return;
        }
        try {
            MediationAdEcpmInfo bestEcpm = manager.getBestEcpm();
            if (bestEcpm == null) {
                return;
            }
            if (!TextUtils.isEmpty(bestEcpm.getSlotId())) {
                adRecord.unitId = bestEcpm.getSlotId();
            }
            String adSource = mapSdkName(bestEcpm.getSdkName());
            if (!TextUtils.isEmpty(adSource)) {
                adRecord.adSource = adSource;
            }
            if (!TextUtils.isEmpty(bestEcpm.getRequestId())) {
                adRecord.requestId = bestEcpm.getRequestId();
            }
            adRecord.wfSwitch = toBiddingTypeCode(bestEcpm.getReqBiddingType());
            setEcpmValue(adRecord, bestEcpm.getEcpm());
            logEcpmInfo("Gromore bestEcpm(show)", bestEcpm);
        } catch (Exception e) {
        }
    }

}
