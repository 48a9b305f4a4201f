/*
 * Wraps a third-party rewarded feed ad SDK in a static facade. initSdk sets the shared sIsInit
 * flag, which both loadRewardFeedAd and MicroAdHolder.show require. loadRewardFeedAd builds an
 * AdRecord, wraps it in a MicroAdHolder, attaches the SDK ad once it is cached, and hands the
 * holder to the caller from the eCPM callback after updating the record's price. show then
 * installs a listener that reports each show, click, close, completion, error and reward event
 * through AdEventReporter before forwarding it to the caller's InteractionCallback.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.wbl.ad.yzz.config.AdInitConfig;
import com.wbl.ad.yzz.config.micro.AdSlot;
import com.wbl.ad.yzz.config.micro.MicroAdNative;
import com.wbl.ad.yzz.config.micro.MicroAdsdk;
import com.wbl.ad.yzz.config.micro.MicroRewardFeedAd;

/**
 * 激励信息流广告工具类。 基于 MicroAdsdk + MicroAdNative，提供初始化、加载、展示回调与收益事件。
 */

public class MicroRewardFeedAdUtils {

    /**
     * Set only after MicroAdsdk.init returns without throwing. It is volatile so the value written
     * during init is seen by the thread that later loads or shows an ad.
     */
    private static volatile boolean sIsInit = false;

    /**
     * 加载激励信息流广告结果回调。
     */
    public interface LoadCallback {

        void onError(final int errCode, final String message);

        void onLoad(final MicroAdHolder ad);
    }

    /**
     * 激励信息流交互/收益回调。
     */
    public interface InteractionCallback {

        /**
         * 广告点击
         */
        void onAdClick();

        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 视频播放完成
         */
        void onFeedComplete();

        /**
         * 视频播放出错
         */
        void onFeedError();

        /**
         * 激励达成
         *
         * @param isVideo        是否发生视频激励
         * @param videoDuration  视频播放时长
         * @param supplementEcpm 补充 eCPM，取自 data 中的 supplementEcpm
         * @param count          取自 data 中的 count
         * @param taskId         取自 data 中的 taskId
         * @param data           额外数据，包含 count、taskId、supplementEcpm
         */
        void onRewardArrived(
                boolean isVideo,
                int videoDuration,
                long supplementEcpm,
                long count,
                String taskId,
                Bundle data);
    }

    /**
     * 加载成功后的信息流广告封装，用于展示和交互。
     */
    public static class MicroAdHolder {

        private InteractionCallback interactionCallback;
        /**
         * Set when the SDK reports the ad shown. On close it is used to report how long the ad
         * stayed visible.
         */
        private long exposureTime;
        /**
         * Shared record whose ecpm and cpm are rewritten by the load-time eCPM callback, and again
         * by a positive supplementEcpm on reward, so later reports carry the latest price.
         */
        final AdRecord adInfo;
        /**
         * Filled by onRewardFeedCached during loading. It stays null until then, which keeps
         * isReady false.
         */
        MicroRewardFeedAd ad;

        MicroAdHolder(AdRecord adInfo) {
            this.adInfo = adInfo;
        }

        /**
         * 获取当前广告信息。
         */
        public AdRecord getAdInfo() {
            return adInfo;
        }

        /**
         * 获取 cpm，无广告信息时返回 "0"。
         */
        public String getCpm() {
            return adInfo != null ? adInfo.cpm : "0";
        }

        /**
         * 广告是否准备好。
         */
        public boolean isReady() {
            return ad != null && ad.isReady();
        }

        /**
         * 设置交互回调。
         */
        public void setInteractionListener(final InteractionCallback listener) {
            this.interactionCallback = listener;
        }

        /**
         * 展示广告。
         */
        public void show() {
            // ad_touch is sent on every call, before the init, readiness and activity checks, so
            // it also counts attempts that show nothing. Those early returns give the caller no
            // callback.
            ReportHandler.onEvent("ad_touch", AdEventReporter.buildAdParams(adInfo));
            if (!sIsInit) {
                return;
            }
            if (!isReady()) {
                return;
            }
            // Looks up the current foreground activity that is not an ad screen again at show
            // time, rather than reusing the one from loading.
            final Activity activity = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            if (activity == null) {
                return;
            }

            AdEventReporter.reportShow(adInfo);
            // Each show installs a new listener. It reads interactionCallback only when an event
            // fires, so a listener set after show still receives events.
            ad.setRewardAdInteractionListener(new MicroRewardFeedAd.RewardAdInteractionListener() {
                @Override
                public void onRewardArrived(
                        boolean isVideo,
                        int videoDuration,
                        Bundle data) {
                    long supplementEcpm = 0L;
                    long count = 0L;
                    String taskId = null;
                    if (data != null) {
                        supplementEcpm = data.getLong("supplementEcpm", 0L);
                        count = data.getLong("count", 0L);
                        taskId = data.getString("taskId");
                    }
                    // A positive supplementEcpm replaces the price: for example, 1234 gives ecpm
                    // 1234 and cpm "12.34". The comma replacement keeps a dot in locales whose
                    // decimal separator is a comma.
                    if (supplementEcpm > 0) {
                        adInfo.ecpm = (int) supplementEcpm;
                        adInfo.cpm = String
                                .format("%.2f", supplementEcpm / 100f)
                                .replace(",", ".");
                    }
                    // The reward report is sent after the price update, so it carries the
                    // supplemented value.
                    AdEventReporter.reportReward(adInfo);
                    if (interactionCallback != null) {
                        interactionCallback.onRewardArrived(
                                isVideo,
                                videoDuration,
                                supplementEcpm,
                                count,
                                taskId,
                                data);
                    }
                }

                @Override
                public void onFeedComplete() {
                    AdEventReporter.reportComplete(adInfo);
                    if (interactionCallback != null) {
                        interactionCallback.onFeedComplete();
                    }
                }

                @Override
                public void openFeedError() {
                    // Reported with error code 60009 against the record's slot.
                    AdEventReporter.reportError(
                            adInfo.slotId,
                            "wbl",
                            60009,
                            "openFeedError");
                    if (interactionCallback != null) {
                        interactionCallback.onFeedError();
                    }
                }

                @Override
                public void onAdShow() {
                    AdEventReporter.reportImpress(adInfo);
                    exposureTime = System.currentTimeMillis();
                    if (interactionCallback != null) {
                        interactionCallback.onAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    AdEventReporter.reportClick(adInfo);
                    if (interactionCallback != null) {
                        interactionCallback.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    // The visible duration is close time minus exposureTime, and it is reported
                    // before the close event itself.
                    AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - exposureTime);
                    AdEventReporter.reportClose(adInfo);
                    if (interactionCallback != null) {
                        interactionCallback.onAdClose();
                    }
                }
            });
            ad.showRewardFeedAd(activity);
        }
    }

    /**
     * 初始化 SDK，已初始化时不再重复初始化。
     *
     * @param context   Application 级 Context
     * @param appKey    为空时不初始化
     */
    public static void initSdk(
            final Context context,
            final String appKey) {
        // appKey is only checked for emptiness here. A null or empty key skips init entirely, and
        // so does an earlier successful init.
        if (sIsInit || TextUtils.isEmpty(appKey)) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(appKey)) {
                BDAdConfig.Builder baiduBuilder = new BDAdConfig.Builder();
                AdInitConfig config = new AdInitConfig.Builder()
                        .setBaiduConfigBuilder(baiduBuilder)
                        .build();
                MicroAdsdk.init(context, config);
                // The flag is set only on success. A Throwable leaves it false so a later call can
                // try again, and the failure is reported with status 0 and the throwable's
                // message, or an empty one.
                sIsInit = true;
                AdEventReporter.reportInit("wbl", 1, "");
            }
        } catch (Throwable t) {
            AdEventReporter.reportInit(
                    "wbl",
                    0,
                    t.getMessage() != null ? t.getMessage() : "");
        }
    }

    /**
     * 加载激励信息流广告。
     *
     * @param slotId     广告位 ID
     * @param unitId     代码位 ID
     * @param coin       奖励金币数
     * @param coinLimit  金币上限，不大于 0 时不设置
     * @param costEcpm   成本 eCPM，为空时不设置
     * @param callback   加载回调
     */
    public static void loadRewardFeedAd(
            final long slotId,
            final String unitId,
            final int coin,
            final int coinLimit,
            final String costEcpm,
            final LoadCallback callback) {
        // Without init, the caller gets -1 and error 60006 is reported. The activity check below,
        // by contrast, returns -2 without any report.
        if (!sIsInit) {
            if (callback != null) {
                callback.onError(-1, "SDK未初始化，请先调用 MicroRewardFeedAdUtils.initSdk()");
            }
            AdEventReporter.reportError(slotId, "wbl", 60006, "");
            return;
        }

        final Activity activity = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
        if (activity == null) {
            if (callback != null) {
                callback.onError(-2, "获取当前 Activity 失败");
            }
            return;
        }
        final UnionAdSlot unionAdSlot = new UnionAdSlot.Builder()
                .setSlotId(slotId)
                .build();

        // The real slot request is reported before the SDK load starts, whatever its outcome.
        AdEventReporter.reportRealSlot(unionAdSlot, "wbl");

        MicroAdNative adNative = MicroAdsdk.getAdManager().createAdNative(activity);

        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(unitId).setCoin(coin);
        // A coinLimit of zero or less, or an empty costEcpm, is simply not set on the builder.
        if (coinLimit > 0) {
            builder.setCoinLimit(coinLimit);
        }
        if (!TextUtils.isEmpty(costEcpm)) {
            builder.setCostEcpm(costEcpm);
        }
        AdSlot adSlot = builder.build();

        // The holder is created before loading, so each listener below updates the same object the
        // caller receives.
        final MicroAdHolder adHolder = new MicroAdHolder(buildAdInfo(slotId, unitId));

        adNative.loadRewardFeedAd(
                adSlot,
                new MicroAdNative.RewardFeedAdListener() {
                    @Override
                    public void onError(int ret, String msg) {
                        // Load failures are reported as 60007, with the SDK's code and message
                        // joined by a colon, and then passed to the callback unchanged.
                        AdEventReporter.reportSlotError(
                                unionAdSlot,
                                "wbl",
                                60007,
                                ret + ":" + msg);
                        if (callback != null) {
                            callback.onError(ret, msg);
                        }
                    }

                    // The loaded ad is not kept here. Only the cached one is stored, so isReady
                    // depends on onRewardFeedCached.
                    @Override
                    public void onRewardFeedAdLoad(MicroRewardFeedAd ad) {
                    }

                    @Override
                    public void onRewardFeedCached(MicroRewardFeedAd ad) {
                        adHolder.ad = ad;
                    }
                },
                ecpm -> {
                    // The caller's onLoad fires from this eCPM callback, not from the load
                    // listener. Example: "250.9" gives ecpm 250 (truncated) and cpm "2.51". An
                    // empty or unparsable value leaves the record's price untouched but still
                    // reports fill and calls onLoad.
                    if (!TextUtils.isEmpty(ecpm)) {
                        try {
                            float ecpmValue = Float.parseFloat(ecpm);
                            int ecpmInt = (int) ecpmValue;
                            adHolder.adInfo.ecpm = ecpmInt;
                            adHolder.adInfo.cpm =
                                    String.format("%.2f", ecpmValue / 100f)
                                            .replace(",", ".");
                        } catch (NumberFormatException ignored) {
                            // 无法解析的 eCPM 不更新广告信息
                        }
                    }
                    AdEventReporter.reportFill(adHolder.adInfo);
                    if (callback != null) {
                        callback.onLoad(adHolder);
                    }
                });
    }

    private static AdRecord buildAdInfo(long slotId, String unitId) {
        // A null or empty unitId becomes "", so the record's unitId is never null.
        if (TextUtils.isEmpty(unitId)) {
            unitId = "";
        }
        AdRecord adInfo = new AdRecord(slotId, unitId);
        // Every record built here is tagged with source "wbl", the same source string this class
        // passes with its reports.
        adInfo.adSource = "wbl";
        adInfo.unitId = unitId;
        return adInfo;
    }
}
