/*
 * Wraps one loaded rewarded-video ad from one of several ad networks behind the UnionRewardVideoAd
 * interface, using the adSource string to pick which network object and code path apply. The
 * constructors set adxAd, ttAd or ksAd, or only the AdRecord. The other public ad fields are set
 * by no constructor here, so they must be assigned directly before their branches can run. Getters
 * read from the AdRecord adInfo, and isValid combines an age limit measured from createTime with
 * the network's own readiness check. showRewardVideoAd posts to the main thread, attaches
 * per-network callbacks that report events and forward them to the caller's interaction listener,
 * and then shows the ad. showStartTime is shared state, written by impression callbacks and read
 * by close and reward callbacks to compute exposure time.
 */
package com.lannevel.union.sdk.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionRetryTaskInfo;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.OpAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.AdContextHolder;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.hz.AdVideoStarter;
import com.lannevel.union.sdk.kuaishou.ext.KsRewardVideoExt;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.task.RetryTaskInfoListener;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.JsonUtils;
import com.lannevel.union.sdk.utils.PkgInstallUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.lannevel.union.sdk.utils.UnionRewardAdCountUtils;
import com.lannevel.union.sdk.utils.ViewUtils;
import com.noah.api.RewardedVideoAd;
import com.ptg.adsdk.lib.interf.PtgAppDownloadListener;
import com.ptg.adsdk.lib.interf.PtgRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RewardVideoAdImpl implements UnionRewardVideoAd {
    /**
     * Wall-clock milliseconds at the last impression callback (tt, ks, gm, mep). Close and reward
     * callbacks subtract it from the current time to get exposure time.
     */
    long showStartTime = 0;
    /**
     * Metadata record for this ad. Most getters return a fixed default when it is null, and the
     * show callbacks read this field at callback time rather than a copy.
     */
    AdRecord adInfo;
    /**
     * Per-network ad handles. Only the one whose branch matches adSource is consulted by isValid
     * and showRewardVideoAd.
     */
    public RewardedVideoAd noahAd;
    public TTRewardVideoAd ttAd;
    public KsRewardVideoAd ksAd;
    public WindRewardVideoAd smbAd;
    public TTRewardVideoAd gmAd;
    public PtgRewardVideoAd mepAd;
    public RewardVideoAD gdtAd;
    public com.baidu.mobads.sdk.api.RewardVideoAd sspAd;
    public RewardVideoAd opAd;
    public ATRewardVideoAd tpoAd;
    /**
     * Set once in every constructor. It is the reference point for the age limit in isValid and
     * for getCacheTime.
     */
    private long createTime = 0;
    /**
     * Selects the network branch. isValid compares it case-sensitively, while getId and
     * showRewardVideoAd use equalsIgnoreCase, so "TT" passes the show branch but not any isValid
     * branch.
     */
    private String adSource;
    private LiquidRewardVideoAd adxAd;
    private UnionRewardVideoAd.UnionRewardAdInteractionListener interactionListener;
    /**
     * Bound to the main looper so showRewardVideoAd can be called from any thread while the actual
     * show runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Fixes adSource to "adx", so getId reads the id from adxAd. The "ctest" show branch also uses
     * adxAd, but it can only be reached through the generic constructor with adxAd set some other
     * way.
     */
    public RewardVideoAdImpl(LiquidRewardVideoAd adxAd, AdRecord adRecord) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "adx";
        this.adxAd = adxAd;
        this.adInfo = adRecord;
    }

    /**
     * Generic constructor that stores no ad object. If the matching public field is never
     * assigned, isValid falls through to true (age permitting) and showRewardVideoAd ends in the
     * no-show report.
     */
    public RewardVideoAdImpl(AdRecord adRecord, String adSource) {
        this.createTime = System.currentTimeMillis();
        this.adSource = adSource;
        this.adInfo = adRecord;
    }


    /**
     * Fixes adSource to "tt" and stores the ad in ttAd. The show path clears ttAd afterwards, so
     * this object can be shown only once.
     */
    public RewardVideoAdImpl(TTRewardVideoAd ttRewardVideoAd, AdRecord adRecord) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "tt";
        this.ttAd = ttRewardVideoAd;
        this.adInfo = adRecord;
    }

    /**
     * Fixes adSource to "ks". ksAd is also the field isValid checks through isAdEnable.
     */
    public RewardVideoAdImpl(KsRewardVideoAd ksRewardVideoAd, AdRecord adRecord) {
        this.createTime = System.currentTimeMillis();
        this.adSource = "ks";
        this.ksAd = ksRewardVideoAd;
        this.adInfo = adRecord;
    }


    /**
     * Returns adInfo.cpm, or "0" when there is no record. Records whose own adSource is "adx" or
     * "ctest" return bidPrice instead. This tests adInfo.adSource, not the adSource field.
     */
    @Override
    public String getCpm() {
        String cpm = "0";
        if (adInfo != null) {
            cpm = adInfo.cpm;
        }


        if (adInfo != null && ("adx".equals(adInfo.adSource) || "ctest".equals(adInfo.adSource))) {
            return adInfo.bidPrice;
        }
        return cpm;
    }

    /**
     * Returns -1 when no record is attached.
     */
    @Override
    public int getProType() {
        if (adInfo != null) {
            return adInfo.proType;
        }
        return -1;
    }


    @Override
    public String getAct() {
        if (adInfo != null) {
            return adInfo.actUrl;
        }
        return null;
    }

    /**
     * Defaults to true when no record is attached, unlike the other boolean getter, which defaults
     * to false.
     */
    @Override
    public boolean isApp() {
        if (adInfo != null) {
            return adInfo.isApp;
        }
        return true;
    }

    @Override
    public String source() {
        if (adInfo != null) {
            return adInfo.adSource;
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when no record is attached.
     */
    @Override
    public String getWfSort() {
        if (adInfo == null) {
            return "";
        } else {
            return adInfo.wfSort;
        }
    }

    /**
     * True only when adInfo.sortWeight is exactly the string "1". A null record, a null sortWeight
     * or any other value gives false.
     */
    @Override
    public boolean isClose() {
        if (adInfo != null) {
            return  "1".equals(adInfo.sortWeight);
        }

        return false;
    }

    /**
     * Exposes the package name only when PkgInstallUtils.isMatchPkgName accepts it for the
     * record's source, and otherwise returns null.
     */
    @Override
    public String getPkgName() {
        if (adInfo != null && PkgInstallUtils.isMatchPkgName(adInfo.packageName, adInfo.adSource)) {
            return adInfo.packageName;
        }

        return null;
    }

    /**
     * Uses the same package-name gate as getPkgName but returns the record's appName.
     */
    @Override
    public String getAppName() {
        if (adInfo != null && PkgInstallUtils.isMatchPkgName(adInfo.packageName, adInfo.adSource)) {
            return adInfo.appName;
        }

        return null;
    }

    /**
     * For an "adx" source (any case) with adxAd present, the id comes from the ad object.
     * Otherwise it is the record's unitId, and it is an empty string when neither exists.
     */
    @Override
    public String getId() {
        String id = "";
        if ("adx".equalsIgnoreCase(adSource) && adxAd != null) {
            id = adxAd.getId();
            return id;
        }

        if (adInfo != null) {
            id = adInfo.unitId;
            return id;
        }
        return id;
    }

    /**
     * Returns 2 in alternate mode and 1 otherwise. The same expression is passed as the second
     * argument of every onRewardVerify call in the show callbacks.
     */
    @Override
    public int getAdIndex() {
        return AdCacheStore.isAltMode ? 2 : 1;
    }

    /**
     * Whole seconds since construction as a string; integer division truncates, so 125,900 ms
     * gives "125".
     */
    @Override
    public String getCacheTime() {
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public boolean isValid() {
        // The age limit is adInfo.validTime when it is positive, else 600,000 ms. For example,
        // validTime 0 with an age of 601,000 ms returns false before any network check.
        if (System.currentTimeMillis() - createTime >= (adInfo != null && adInfo.validTime > 0 ? adInfo.validTime : 10 * 60 * 1000)) {
            // 超出设置的缓存时间
            return false;
        } else if ("op".equals(adSource) && opAd != null) {
            return opAd.isReady();
        } else if ("gdt".equals(adSource) && gdtAd != null) {
            return gdtAd.isValid();
        } else if ("noah".equals(adSource) && noahAd != null) {
            return noahAd.isValid();
        } else if ("smb".equals(adSource) && smbAd != null) {
            return smbAd.isReady();
        } else if ("ks".equals(adSource) && ksAd != null) {
            return ksAd.isAdEnable();
        } else if ("ssp".equals(adSource) && sspAd != null) {
            return sspAd.isReady();
        } else if ("tpo".equals(adSource) && tpoAd != null) {
            return tpoAd.isAdReady();
        } else if ("gm".equals(adSource) && gmAd != null && gmAd.getMediationManager() != null) {
            return gmAd.getMediationManager().isReady();
        } else if ("mep".equals(adSource) && mepAd != null) {
            return mepAd.isReady();
        }
        // Reached for adx, ctest, tt, gdt and unknown sources, and whenever the matching ad field
        // is null, so only the age limit applies then.
        return true;
    }

    /**
     * The stored listener is read when the posted show runnable runs. A listener set after that is
     * not seen by that show's callbacks.
     */
    @Override
    public void setUnionRewardAdInteractionListener(UnionRewardVideoAd.UnionRewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Entry point for display. Recording the activity happens synchronously on the caller's
     * thread; everything else runs later on the main thread.
     */
    @Override
    public void showRewardVideoAd(Activity activity) {
        UnionActivityUtils.getInstance().setCurrentNotAdActivity(activity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // isForce is passed on only to the adx show call; no other branch uses it.
                boolean isVideoADx = false;
                if (adInfo != null ) {
                    // Stamps the record with its age in seconds at show time before any event is
                    // reported, so reports built from the record carry it.
                    adInfo.cacheTime = getCacheTime();
                    isVideoADx = adInfo.isForce;
                    PkgInstallUtils.cacheAdInfoList(adInfo.packageName,adInfo);
                }

                // Counted on every show attempt, including attempts that end in a no-show report.
                UnionRewardAdCountUtils.addRewardAdCount();

                // The adx and ctest path only forwards events to the listener and notifies
                // FeedDialogUtils and VideoAdLoads on close. It makes no AdEventReporter calls
                // here.
                if (("adx".equalsIgnoreCase(adSource) || "ctest".equalsIgnoreCase(adSource)) && adxAd != null) {
                    // Snapshot of the listener in a final local so the anonymous callbacks can use
                    // it. Later calls to setUnionRewardAdInteractionListener do not change it.
                    final UnionRewardAdInteractionListener adListener = interactionListener;
                    adxAd.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
                        @Override
                        public void onAdClick(int count) {
                            if (adListener != null) {
                                adListener.onAdVideoBarClick();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            FeedDialogUtils.notifyRewardAdClose(adListener, adInfo);
                            VideoAdLoads.reportClosed(adInfo);
                        }

                        @Override
                        public void onAdShow() {
                            if (adListener != null) {
                                adListener.onAdShow();
                            }
                        }

                        @Override
                        public void onRewardVerify() {
                            if (adListener != null) {
                                adListener.onRewardVerify(true, AdCacheStore.isAltMode ? 2 : 1, 0, "");
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            if (adListener != null) {
                                adListener.onVideoComplete();
                            }
                        }
                    });
                    // The listener is attached before showing so that the first show event already
                    // reaches it.
                    adxAd.showRewardVideoAd(activity, isVideoADx);
                } else if ("tt".equalsIgnoreCase(adSource) && ttAd != null) {

                    final UnionRewardAdInteractionListener adListener = interactionListener;
                    TTRewardVideoAd ad = ttAd;
                    if (ad != null) {
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {

                                // Impression handling: report it, stamp showStartTime for the
                                // later exposure and reward timings, then notify the caller.
                                AdEventReporter.reportImpress(adInfo);
                                showStartTime = System.currentTimeMillis();

                                if (adListener != null) {
                                    adListener.onAdShow();
                                }

                                // Starts the keyboard status check, which onAdClose stops. A show
                                // that never closes leaves it running.
                                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                                if (adInfo != null) {
                                    AdVideoStarter.start(adInfo.packageName);
                                    // Records the request id of a shown ad; the gm branch does the
                                    // same, but ks and mep do not.
                                    AdCacheHelper.recordRecentRequestId(adInfo.requestId);
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                AdEventReporter.reportClick(adInfo);

                                if (adListener != null) {
                                    adListener.onAdVideoBarClick();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                AdEventReporter.reportClose(adInfo);
                                // Exposure time is now minus the impression stamp. For example,
                                // shown at 1,000,000 and closed at 1,031,500 gives 31,500 ms.
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                AdEventReporter.reportExposureTime(adInfo, showTime);
                                FeedDialogUtils.notifyRewardAdClose(adListener, adInfo);
                                VideoAdLoads.reportClosed(adInfo);
                                SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                            }

                            @Override
                            public void onVideoComplete() {
                                AdEventReporter.reportComplete(adInfo);
                                if (adListener != null) {
                                    adListener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onVideoError() {

                                if (adListener != null) {
                                    adListener.onVideoError();
                                }
                            }

                            // Only reports an "ad_old_reward" event. It neither notifies the
                            // listener nor sets AdCacheStore.rewarded; the listener's reward
                            // notification comes from onRewardArrived.
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                Map<String, String> params = AdEventReporter.buildAdParams(adInfo);
                                params.put("exposureTime", String.valueOf(showTime));
                                params.put("rewardAmount", String.valueOf(rewardAmount));
                                params.put("rewardVerify", String.valueOf(rewardVerify));
                                // String.valueOf turns a null rewardName into the text "null",
                                // whereas errorMsg is put as given and may be null.
                                params.put("rewardName", String.valueOf(rewardName));
                                params.put("errorCode", String.valueOf(errorCode));
                                params.put("errorMsg", errorMsg);
                                ReportHandler.onEvent("ad_old_reward", params);
                            }

                            @Override
                            public void onSkippedVideo() {
                                AdEventReporter.reportSkip(adInfo);
                                if (adListener != null) {
                                    adListener.onSkippedVideo();

                                }
                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                if (rewardType == 0) {
                                    AdCacheStore.rewarded = true;
                                    Map<String, String> params = AdEventReporter.buildAdParams(adInfo);
                                    params.put("exposureTime", String.valueOf(showTime));
                                    params.put("rewardType", String.valueOf(rewardType));
                                    params.put("rewardVerify", String.valueOf(isRewardValid));
                                    // The whole extra bundle is serialized through JsonUtils so
                                    // every key it carries ends up in the event.
                                    params.put("extraInfo", JsonUtils.getJson(extraInfo));
                                    ReportHandler.onEvent("ad_reward", params);
                                    if (adInfo != null && adInfo.adType == 3) {
                                        ViewUtils.removeClickViewTips();
                                    }
                                    if (adListener != null) {
                                        adListener.onRewardVerify(isRewardValid, AdCacheStore.isAltMode ? 2 : 1, 3000, "");
                                    }
                                } else {
                                    Map<String, String> params = AdEventReporter.buildAdParams(adInfo);
                                    params.put("exposureTime", String.valueOf(showTime));
                                    params.put("rewardType", String.valueOf(rewardType));
                                    params.put("rewardVerify", String.valueOf(isRewardValid));
                                    params.put("extraInfo", JsonUtils.getJson(extraInfo));
                                    ReportHandler.onEvent("ad_reward_advanced", params);
                                }
                            }
                        });
                        // The download listener is attached only when the ad's interaction type is
                        // 4; other tt ads produce no download events here.
                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(new TTAppDownloadListener() {

                                @Override
                                public void onIdle() {
                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    // Reported on every onDownloadActive call. Unlike the ks click
                                    // path, there is no once-only flag here.
                                    AdEventReporter.reportDownloadStart(adInfo);
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    // A finished download reports install start, marks the package
                                    // as downloaded in PkgInstallUtils and notifies TtAdHandler.
                                    // The mep listener repeats these steps.
                                    AdEventReporter.reportInstallStart(adInfo);
                                    if (adInfo != null) {
                                        String pkgName = adInfo.packageName;
                                        PkgInstallUtils.cacheDownloadInfo(pkgName, true);
                                        TtAdHandler.reportDownloadFinished(pkgName, adInfo);

                                    }
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }


                            });
                        }
                    }
                    ttAd.showRewardVideoAd(activity);
                    // Cleared after showing, so a second call with this source finds ttAd null,
                    // falls to the final else and reports a no-show.
                    ttAd = null;
                } else if ("gdt".equalsIgnoreCase(adSource) && gdtAd != null) {
                    // All display and event handling for gdt is delegated to GdtAdHandler; no
                    // interaction listener is attached in this class.
                    GdtAdHandler.showGdtRewardVideo(gdtAd, adInfo);
                } else if ("ssp".equalsIgnoreCase(adSource)) {
                    // Unlike the other branches, this one does not check sspAd for null before
                    // delegating to SspAdHandler.
                    SspAdHandler.showSspRewardVideo(sspAd, adInfo);
                } else if ("ks".equalsIgnoreCase(adSource) && ksAd != null) {

                    final UnionRewardAdInteractionListener adListener = interactionListener;
                    KsRewardVideoAd ad = ksAd;
                    // Callbacks are attached only when the ad reports itself enabled. The show
                    // call below runs either way.
                    if (ad != null && ad.isAdEnable()) {

                        // 设置任务信息监听
                        Context cx = AdContextHolder.getInstance(AdUnionTool.getAdTool().getContext()).context;
                        // Each retry-task notification is turned into JSON and sent as an
                        // "ad_task_info" event with a fixed source value. Conversion failures
                        // yield an empty taskInfo string rather than skipping the event.
                        RetryTaskInfoListener taskListener = new RetryTaskInfoListener() {
                            @Override
                            public void onTaskInfo(UnionRetryTaskInfo taskInfo) {
                                // 将任务信息转换为字符串
                                String taskInfoStr = taskInfoToJson(taskInfo);

                                Map<String, String> eventParams = new HashMap<>();
                                eventParams.put("source", "kuaishou");
                                eventParams.put("taskInfo", taskInfoStr);
                                ReportHandler.onEvent("ad_task_info", eventParams);
                            }
                        };
                        if (ad == null) {
                            Log.e("uad_task_info", "参数无效");
                        } else if (ad instanceof KsRewardVideoAd) {
                            if (ad != null && cx != null) {
                                // A failure to install the retry callback is caught and logged, so
                                // the ad is still shown.
                                try {
                                    ad.setRewardAdRetryTaskCallback(new KsRewardVideoExt.RetryTaskCallback(cx, taskListener));
                                } catch (Exception e) {
                                    Log.e("KsRewardVideoExt", "设置二次激励任务监听器失败: " + e.getMessage());
                                }
                            }
                        } else {
                            Log.e("uad_task_info", "无效的广告对象类型");
                        }


                        ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                            // Per-show flag: clicks are reported every time, but download start
                            // and KsAdHandler.handleAppClick run at most once for an app ad.
                            private boolean appClickReported = false;
                            @Override
                            public void onAdClicked() {
                                AdEventReporter.reportClick(adInfo);
                                if (adListener != null) {
                                    adListener.onAdVideoBarClick();
                                }
                                if (adInfo != null && adInfo.isApp && !appClickReported) {
                                    AdEventReporter.reportDownloadStart(adInfo);
                                    KsAdHandler.handleAppClick(adInfo.packageName,adInfo);
                                    appClickReported = true;
                                }
                            }

                            @Override
                            public void onPageDismiss() {
                                // For ks, the page dismissal is the close event. It does the same
                                // reporting, exposure timing and keyboard-check stop as the tt
                                // close.
                                AdEventReporter.reportClose(adInfo);
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                AdEventReporter.reportExposureTime(adInfo, showTime);
                                FeedDialogUtils.notifyRewardAdClose(adListener, adInfo);
                                VideoAdLoads.reportClosed(adInfo);
                                SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                AdEventReporter.reportComplete(adInfo);
                                if (adListener != null) {
                                    adListener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onVideoPlayError(int what, int extra) {
                                // Reports error code 60009 with the slot id (0 without a record)
                                // and "what:extra". For example, what 1 and extra -1004 give
                                // "1:-1004".
                                AdEventReporter.reportError(adInfo != null ? adInfo.slotId : 0, "ks", 60009, what + ":" + extra);
                                if (adListener != null) {
                                    adListener.onVideoError();
                                }
                            }

                            @Override
                            public void onVideoPlayStart() {
                                // For ks, playback start serves as the impression and stamps
                                // showStartTime.
                                AdEventReporter.reportImpress(adInfo);
                                showStartTime = System.currentTimeMillis();

                                if (adListener != null) {
                                    adListener.onAdShow();
                                }

                                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                                if (adInfo != null) {
                                    AdVideoStarter.start(adInfo.packageName);

                                }
                            }

                            @Override
                            public void onVideoSkipToEnd(long playDuration) {
                            }

                            @Override
                            public void onRewardVerify() {
                                // Reports the reward and notifies the listener with 0 as the third
                                // argument. Unlike the tt and gm paths, it does not set
                                // AdCacheStore.rewarded.
                                AdEventReporter.reportReward(adInfo);
                                if (adListener != null) {
                                    adListener.onRewardVerify(true, AdCacheStore.isAltMode ? 2 : 1, 0, "");
                                }
                            }

                            @Override
                            public void onExtraRewardVerify(int type) {

                            }

                            @Override
                            public void onRewardVerify(Map<String, Object> map) {}

                            @Override
                            public void onRewardStepVerify(int taskType, int step) {}
                        });
                    }
                    // Shown even when isAdEnable was false above, in which case this show has no
                    // callbacks attached. A null config is passed.
                    ksAd.showRewardVideoAd(activity, null);
                } else if ("op".equalsIgnoreCase(adSource) && opAd != null) {
                    OpAdHandler.showOpRewardVideo(opAd);
                } else if ("noah".equalsIgnoreCase(adSource) && noahAd != null) {
                    RewardedVideoAd ad = noahAd;
                    // Re-checks validity at show time and reports a no-show with a null record
                    // instead of adInfo when the check fails.
                    if (ad != null && ad.isValid()) {
                        ad.show();
                    } else {
                        AdEventReporter.reportNoShow((AdRecord) null, "noah");
                    }
                } else if ("smb".equalsIgnoreCase(adSource) && adInfo != null && smbAd != null) {
                    WindRewardVideoAd ad = smbAd;
                    // Exceptions from the readiness check or from show are turned into the same
                    // no-show report as an unready ad.
                    try {
                        if (ad != null && ad.isReady()) {
                            HashMap<String, String> option = new HashMap<>();
                            option.put("scene_id", String.valueOf(adInfo.slotId));
                            option.put("scene_desc", "看视频奖励");
                            ad.show(option);
                        } else {
                            AdEventReporter.reportNoShow(adInfo, "smb");
                        }
                    } catch (Exception e) {
                        AdEventReporter.reportNoShow(adInfo, "smb");
                        e.printStackTrace();
                    }
                } else if ("tpo".equalsIgnoreCase(adSource) && adInfo != null && tpoAd != null) {
                    ATRewardVideoAd ad = tpoAd;
                    // Follows the same pattern as smb: show only when ready, and report a no-show
                    // on not-ready or on any exception.
                    try {
                        if (ad != null && ad.isAdReady()) {
                            ad.show(activity);
                        } else {
                            AdEventReporter.reportNoShow(adInfo, "tpo");
                        }
                    } catch (Exception e) {
                        AdEventReporter.reportNoShow(adInfo, "tpo");
                        e.printStackTrace();
                    }
                } else if ("gm".equalsIgnoreCase(adSource) && gmAd != null) {
                    // The best eCPM and a show event are reported before the callbacks are
                    // attached. The impression is reported separately when onAdShow fires.
                    GromoreAdHelper.reportBestEcpm(gmAd.getMediationManager(), adInfo);
                    AdEventReporter.reportShow(adInfo);
                    final UnionRewardAdInteractionListener adListener = interactionListener;
                    final TTRewardVideoAd ad = gmAd;
                    if (ad != null) {
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {

                                // Reads the eCPM of the ad actually shown from the mediation
                                // manager at impression time.
                                GromoreAdHelper.reportShowEcpm(ad.getMediationManager(), adInfo);

                                AdEventReporter.reportImpress(adInfo);
                                showStartTime = System.currentTimeMillis();

                                if (adListener != null) {
                                    adListener.onAdShow();
                                }

                                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                                if (adInfo != null) {
                                    AdVideoStarter.start(adInfo.packageName);
                                    AdCacheHelper.recordRecentRequestId(adInfo.requestId);
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                AdEventReporter.reportClick(adInfo);

                                if (adListener != null) {
                                    adListener.onAdVideoBarClick();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                AdEventReporter.reportClose(adInfo);
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                AdEventReporter.reportExposureTime(adInfo, showTime);
                                FeedDialogUtils.notifyRewardAdClose(adListener, adInfo);
                                VideoAdLoads.reportClosed(adInfo);
                                SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
                            }

                            @Override
                            public void onVideoComplete() {
                                AdEventReporter.reportComplete(adInfo);
                                if (adListener != null) {
                                    adListener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onVideoError() {

                                if (adListener != null) {
                                    adListener.onVideoError();
                                }
                            }

                            // Left empty because the gm reward is handled entirely in
                            // onRewardArrived.
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSkippedVideo() {
                                AdEventReporter.reportSkip(adInfo);
                                if (adListener != null) {
                                    adListener.onSkippedVideo();

                                }
                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) {
                                String transId = "";
                                if (bundle != null) {
                                    Object transIdObj = bundle.get("transId");

                                    if (transIdObj != null) {
                                        transId = String.valueOf(transIdObj);
                                    }
                                }
                                // The transaction id is written back to the record only when
                                // non-empty, so an earlier value survives a reward without one.
                                if (!TextUtils.isEmpty(transId)) {
                                    adInfo.transId = transId;
                                }
                                String errorCode = "";
                                if (bundle != null) {
                                    Object errorCodeObj = bundle.get("errorCode");
                                    if (errorCodeObj != null) {
                                        errorCode = String.valueOf(errorCodeObj);
                                    }
                                }
                                String errorMsg = "";
                                if (bundle != null) {
                                    Object errorMsgObj = bundle.get("errorMsg");
                                    if (errorMsgObj != null) {
                                        errorMsg = String.valueOf(errorMsgObj);
                                    }
                                }
                                final long showTime = System.currentTimeMillis() - showStartTime;
                                // Unlike tt, every rewardType here sets the rewarded flag, reports
                                // "ad_reward" and notifies the listener with 3000.
                                AdCacheStore.rewarded = true;
                                Map<String, String> params = AdEventReporter.buildAdParams(adInfo);
                                params.put("exposureTime", String.valueOf(showTime));
                                params.put("rewardType", String.valueOf(rewardType));
                                params.put("rewardVerify", String.valueOf(isRewardValid));
                                params.put("extraInfo", JsonUtils.getJson(bundle));
                                params.put("errorCode",errorCode);
                                params.put("error_message", errorMsg);
                                params.put("trans_id", transId);
                                ReportHandler.onEvent("ad_reward", params);
                                if (adInfo != null && adInfo.adType == 3) {
                                    ViewUtils.removeClickViewTips();
                                }
                                if (adListener != null) {
                                    adListener.onRewardVerify(isRewardValid, AdCacheStore.isAltMode ? 2 : 1, 3000, "");
                                }

                            }
                        });
                    }
                    // gmAd is not cleared after showing, unlike ttAd, so the field still holds the
                    // object for isValid and later calls.
                    gmAd.showRewardVideoAd(activity);
                } else if ("mep".equalsIgnoreCase(adSource) && mepAd != null) {
                    // The mep path attaches callbacks and a download listener, then hands the show
                    // to MepAdManager. It has no keyboard check, and its skip callback sends no
                    // skip report.
                    final UnionRewardAdInteractionListener adListener = interactionListener;
                    PtgRewardVideoAd ad = mepAd;
                    if (ad != null) {
                        ad.setRewardAdInteractionListener(new PtgRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                AdEventReporter.reportImpress(adInfo);
                                showStartTime = System.currentTimeMillis();
                                if (adListener != null) {
                                    adListener.onAdShow();
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                AdEventReporter.reportClick(adInfo);
                                if (adListener != null) {
                                    adListener.onAdVideoBarClick();
                                }
                            }

                            @Override
                            public void onAdClose() {
                                AdEventReporter.reportClose(adInfo);
                                // Exposure time is computed inline from showStartTime, as in the
                                // other close handlers.
                                AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - showStartTime);
                                FeedDialogUtils.notifyRewardAdClose(adListener, adInfo);
                                VideoAdLoads.reportClosed(adInfo);
                            }

                            @Override
                            public void onVideoComplete() {
                                AdEventReporter.reportComplete(adInfo);
                                if (adListener != null) {
                                    adListener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onVideoError() {
                                if (adListener != null) {
                                    adListener.onVideoError();
                                }
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onSkippedVideo() {
                                if (adListener != null) {
                                    adListener.onSkippedVideo();
                                }
                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                                // Reports the reward and notifies the listener with 0 as the third
                                // argument for any rewardType, without setting the rewarded flag.
                                AdEventReporter.reportReward(adInfo);
                                if (adListener != null) {
                                    adListener.onRewardVerify(isRewardValid, AdCacheStore.isAltMode ? 2 : 1, 0, "");
                                }
                            }
                        });
                        // Attached unconditionally, unlike the tt download listener, which depends
                        // on the interaction type.
                        ad.setDownloadListener(new PtgAppDownloadListener() {

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                AdEventReporter.reportDownloadStart(adInfo);
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                AdEventReporter.reportInstallStart(adInfo);
                                if (adInfo != null) {
                                    String pkgName = adInfo.packageName;
                                    PkgInstallUtils.cacheDownloadInfo(pkgName, true);
                                    TtAdHandler.reportDownloadFinished(pkgName, adInfo);
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                    MepAdManager.showRewardVideoAd(mepAd, adInfo);
                } else {
                    // Reached for an unknown source, or when the matching ad object (or adInfo,
                    // for smb and tpo) is missing, and reports a no-show with the adSource field.
                    AdEventReporter.reportNoShow(adInfo, adSource);
                }

            }
        });
    }


    /**
     * Serializes retry-task info for the ks event. It returns an empty string for null input or on
     * any exception, which is logged. JSONObject.put with a null value removes the key, so getters
     * that return null objects leave their keys out.
     */
    private static String taskInfoToJson(UnionRetryTaskInfo taskInfo) {
        if (taskInfo == null) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("llsid", taskInfo.getLlsid());
            jsonObject.put("adDescription", taskInfo.getAdDescription());
            jsonObject.put("productName", taskInfo.getProductName());
            jsonObject.put("adSource", taskInfo.getAdSource());

            // 处理数组类型
            if (taskInfo.getImageUrlArray() != null && !taskInfo.getImageUrlArray().isEmpty()) {
                JSONArray urlArray = new JSONArray();
                for (String url : taskInfo.getImageUrlArray()) {
                    urlArray.put(url);
                }
                jsonObject.put("imageUrlArray", urlArray);
            }

            // 其他字段
            jsonObject.put("videoUrl", taskInfo.getVideoUrl());
            jsonObject.put("videoCoverImageUrl", taskInfo.getVideoCoverImageUrl());
            jsonObject.put("materialType", taskInfo.getMaterialType());
            jsonObject.put("appIconUrl", taskInfo.getAppIconUrl());
            jsonObject.put("appName", taskInfo.getAppName());
            jsonObject.put("interactionType", taskInfo.getInteractionType());
            jsonObject.put("creativeId", taskInfo.getCreativeId());
            jsonObject.put("convertType", taskInfo.getConvertType());
            jsonObject.put("platform", taskInfo.getPlatform());

            return jsonObject.toString();
        } catch (Exception e) {
            Log.e("UnionRewardAdImpl", "转换任务信息到JSON失败: " + e.getMessage());
            return "";
        }
    }


    /**
     * Returns the live record, which showRewardVideoAd mutates (cacheTime, and transId on gm
     * rewards).
     */
    @Override
    public AdRecord getAdInfo() {
        return adInfo;
    }

    /**
     * Replaces the record. Callbacks from an earlier show read this field when they fire, so later
     * events for that show report against the new record.
     */
    @Override
    public void setAdInfo(AdRecord adRecord) {
        this.adInfo = adRecord;
    }

    /**
     * Returns the currently set listener, which may differ from the one captured by callbacks of
     * an earlier show.
     */
    @Override
    public UnionRewardAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }
}
