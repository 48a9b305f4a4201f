/*
 * Bridges Kuaishou splash ad callbacks to event reports and to the listener held on the wrapper
 * itself, rather than one passed in. Show start records a local start time, and show end uses it
 * to compute exposure. Show end and skip both tell the listener the reward is verified and report
 * the close to VideoAdLoads. Both also signal through the render listener's failure path with a
 * fixed message, as does the dismissal of the download tips dialog.
 */
package com.lannevel.union.sdk.feed;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * 快手 SplashScreenAd 交互监听。
 *
 * 上报展示、点击、跳过、结束与错误事件，并转发给 wrapper.adInteractionListener；
 * 展示结束、跳过或下载提示框消失时，通过 renderListener.onRenderFail 通知外部。
 */
public final class KsSplashInteractionAdapter implements KsSplashScreenAd.SplashScreenAdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final FeedDialogUtils.AdRenderListener renderListener;
    /**
     * This stays 0 until onAdShowStart sets it, and onAdShowEnd measures exposure against this
     * value.
     */
    private long showStartTime;

    public KsSplashInteractionAdapter(MultiSourceAdWrapper wrapper, FeedDialogUtils.AdRenderListener renderListener) {
        this.wrapper = wrapper;
        this.renderListener = renderListener;
        this.showStartTime = 0L;
    }

    @Override
    public final void onAdClicked() {
        AdEventReporter.reportClick(wrapper.adInfo);
        if (wrapper.adInteractionListener != null) {
            wrapper.adInteractionListener.onAdVideoBarClick();
        }
    }

    @Override
    public final void onAdShowEnd() {
        AdEventReporter.reportClose(wrapper.adInfo);
        // For example, a start at 5,000 ms and an end at 8,000 ms give an exposure of 3,000 ms.
        AdEventReporter.reportExposureTime(wrapper.adInfo, System.currentTimeMillis() - showStartTime);
        if (wrapper.adInteractionListener != null) {
            wrapper.adInteractionListener.onAdClose();
            // The reward is passed as true with no exposure-time check, unlike in the full-screen
            // adapters.
            wrapper.adInteractionListener.onRewardVerify(true, 0, "");
        }
        Long.valueOf(wrapper.adInfo.slotId);
        VideoAdLoads.reportClosed(wrapper.adInfo);
        // onRenderFail is the only end signal this adapter sends to the render listener, so a
        // normal end also arrives as a failure with a fixed message.
        if (renderListener != null) renderListener.onRenderFail("ks onAdShowEnd");
    }

    @Override
    public final void onAdShowError(int code, String msg) {
        AdEventReporter.reportError(wrapper.adInfo.slotId, "ks", code, msg);
        if (wrapper.adInteractionListener != null) {
            wrapper.adInteractionListener.onVideoError();
        }
    }

    @Override
    public final void onAdShowStart() {
        // The impression is reported before showStartTime is set, so exposure is timed from just
        // after this report.
        AdEventReporter.reportImpress(wrapper.adInfo);
        showStartTime = System.currentTimeMillis();
        if (wrapper.adInteractionListener != null) {
            wrapper.adInteractionListener.onAdShow();
        }
    }

    @Override
    public final void onDownloadTipsDialogCancel() {}

    @Override
    public final void onDownloadTipsDialogDismiss() {
        if (renderListener != null) renderListener.onRenderFail("ks onDownloadTipsDialogDismiss");
    }

    @Override
    public final void onDownloadTipsDialogShow() {}

    @Override
    public final void onSkippedAd() {
        AdEventReporter.reportSkip(wrapper.adInfo);
        if (wrapper.adInteractionListener != null) {
            wrapper.adInteractionListener.onSkippedVideo();
            // A skip also counts as a verified reward, with the same fixed arguments as a normal
            // show end.
            wrapper.adInteractionListener.onRewardVerify(true, 0, "");
        }
        Long.valueOf(wrapper.adInfo.slotId);
        VideoAdLoads.reportClosed(wrapper.adInfo);
        if (renderListener != null) renderListener.onRenderFail("ks onSkippedAd");
    }
}
