/*
 * Bridges Kuaishou full-screen video callbacks to event reports and to the optional full-screen
 * listener. Playback start records the wrapper's showTime. Page dismiss later subtracts showTime
 * from the current time to get the exposure time and to decide the reward. Start turns on
 * keyboard-status checking and dismiss turns it off, so the two are expected to come in pairs.
 * With vivo mode on, a skip finishes the current activity, and completion does so only when the
 * ADX manager's isClose is true.
 */
package com.lannevel.union.sdk.feed;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.hz.AdVideoStarter;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * 快手 KsFullScreenVideoAd 的全量生命周期回调。
 *
 * 上报展示、点击、跳过、完成、关闭、错误与奖励校验，并转发给 fullScreenListener；
 * 下载类广告首次点击时上报下载开始并交给 KsAdHandler；
 * vivo 开启时在跳过或完成后结束当前 Activity。
 */
final class KsFullScreenAdapter implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener;
    private boolean clickReported;
    private boolean skipped;

    KsFullScreenAdapter(MultiSourceAdWrapper wrapper,
                        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener) {
        this.wrapper = wrapper;
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * This requires a non-null wrapper.adInfo, because isApp is read without a check. The
     * click is reported and forwarded before the download handling, which runs once per adapter.
     */
    @Override
    public final void onAdClicked() {
        AdEventReporter.reportClick(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
        }
        // 下载类广告只在首次点击时上报下载开始
        if (wrapper.adInfo.isApp && !clickReported) {
            AdEventReporter.reportDownloadStart(wrapper.adInfo);
            KsAdHandler.handleAppClick(wrapper.adInfo.packageName, wrapper.adInfo);
            clickReported = true;
        }
    }

    @Override
    public final void onPageDismiss() {
        // Any exception in this sequence is caught and dropped. A failure therefore stops the
        // remaining steps, including the listener close and the keyboard-check stop.
        try {
            // This relies on onVideoPlayStart having set showTime earlier. For example, a start at
            // 10,000 ms and a dismiss at 25,000 ms give an exposure of 15,000 ms.
            long exposureTime = System.currentTimeMillis() - wrapper.showTime;
            AdEventReporter.reportExposureTime(wrapper.adInfo, exposureTime);
            AdEventReporter.reportClose(wrapper.adInfo);

            // AdCacheHelper decides the reward from the ad info and the measured time. Whether the
            // video was completed or skipped is not consulted here.
            boolean isValid = AdCacheHelper.isRewardTimeReached(wrapper.adInfo, exposureTime);
            if (isValid) {
                AdEventReporter.reportRewardVerify(wrapper.adInfo, true);
            }

            if (fullScreenListener != null) {
                // The listener learns the outcome in both cases, with fixed extra arguments. The
                // reward-verify report above is sent only when the outcome is valid.
                fullScreenListener.onRewardVerify(isValid, 0, "");
                fullScreenListener.onAdClose();
            }

            VideoAdLoads.reportClosed(wrapper.adInfo);
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        } catch (Exception e) {}
    }

    @Override
    public final void onSkippedVideo() {
        AdEventReporter.reportSkip(wrapper.adInfo);

        skipped = true;
        if (fullScreenListener != null) {
            fullScreenListener.onSkippedVideo();
        }
        // The activity finished is whatever UnionActivityUtils reports as current at the moment of
        // the skip.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }
    }

    @Override
    public final void onVideoPlayEnd() {
        AdEventReporter.reportComplete(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onVideoComplete();
        }
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            // Completion finishes the activity only when isClose is also true, whereas a skip
            // needs only vivo mode.
            if (AdTool.getAdTool().getAdxManager().isClose()) {
                UnionActivityUtils.getInstance().getCurrentActivity().finish();
            }
        }
    }

    @Override
    public final void onVideoPlayError(int what, int extra) {
        // The error is reported with source "ks", the fixed code 60009 and the detail
        // "what:extra". For example, what 1 and extra 2 give "1:2".
        AdEventReporter.reportError(wrapper.adInfo.slotId, "ks", 60009, what + ":" + extra);
        if (fullScreenListener != null) {
            fullScreenListener.onVideoError();
        }
    }

    @Override
    public final void onVideoPlayStart() {
        AdEventReporter.reportImpress(wrapper.adInfo);
        // showTime is set after the impression report and becomes the start point for the exposure
        // measured in onPageDismiss.
        wrapper.showTime = System.currentTimeMillis();
        if (fullScreenListener != null) {
            fullScreenListener.onAdShow();
        }
        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();

        // Only the starter call is guarded. The impression report above receives adInfo whether or
        // not it is null.
        if (wrapper.adInfo != null) {
            AdVideoStarter.start(wrapper.adInfo.packageName);
        }
    }
}
