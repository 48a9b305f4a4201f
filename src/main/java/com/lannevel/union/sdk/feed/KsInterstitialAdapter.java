/*
 * Bridges Kuaishou interstitial ad callbacks to event reports and to the optional full-screen
 * listener. Here onAdShow, not onVideoPlayStart, reports the impression, records showTime and the
 * request id, and starts keyboard checking. Both onAdClosed and onPageDismiss route to
 * reportClose, which the closed flag limits to one run. That run measures exposure from showTime
 * and decides the reward. With vivo mode on, a skip finishes the current activity, and completion
 * does so only when isClose is true.
 */
package com.lannevel.union.sdk.feed;

import com.kwad.sdk.api.KsInterstitialAd;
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
 * 快手 KsInterstitialAd 交互监听。
 *
 * 上报展示、点击、跳过、完成、关闭、错误与奖励校验，并转发给 fullScreenListener；
 * 下载类广告首次点击时上报下载开始并交给 KsAdHandler；
 * vivo 开启时在跳过或完成后结束当前 Activity。
 */
final class KsInterstitialAdapter implements KsInterstitialAd.AdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener;
    private boolean clickReported;
    /**
     * The flag is set before the close work begins, so even if that work throws, a second close
     * callback will not repeat it.
     */
    private boolean closed;

    KsInterstitialAdapter(MultiSourceAdWrapper wrapper,
                          UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener) {
        this.wrapper = wrapper;
        this.fullScreenListener = fullScreenListener;
    }

    @Override
    public final void onAdClicked() {
        AdEventReporter.reportClick(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
        }
        // 下载类广告只在首次点击时上报下载开始
        if (wrapper.adInfo != null && wrapper.adInfo.isApp && !clickReported) {
            AdEventReporter.reportDownloadStart(wrapper.adInfo);
            KsAdHandler.handleAppClick(wrapper.adInfo.packageName, wrapper.adInfo);
            clickReported = true;
        }
    }

    // onAdClosed 与 onPageDismiss 都会调用，只处理第一次
    private void reportClose() {
        if (closed) {
            return;
        }
        closed = true;
        // Any exception in the close sequence is caught and dropped, which skips the steps after
        // the failing one.
        try {
            // For example, a showTime of 2,000 ms and a close at 9,000 ms give an exposure of
            // 7,000 ms, and that value feeds both the report and the reward check.
            long exposureTime = System.currentTimeMillis() - wrapper.showTime;
            AdEventReporter.reportExposureTime(wrapper.adInfo, exposureTime);
            AdEventReporter.reportClose(wrapper.adInfo);

            boolean isValid = AdCacheHelper.isRewardTimeReached(wrapper.adInfo, exposureTime);
            if (isValid) {
                AdEventReporter.reportRewardVerify(wrapper.adInfo, true);
            }

            if (fullScreenListener != null) {
                // The listener receives the reward outcome whether it is valid or not. The
                // reward-verify report is sent only when it is valid.
                fullScreenListener.onRewardVerify(isValid, 0, "");
                fullScreenListener.onAdClose();
            }

            VideoAdLoads.reportClosed(wrapper.adInfo);
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        } catch (Exception e) {}
    }

    @Override
    public final void onAdClosed() {
        reportClose();
    }

    @Override
    public final void onAdShow() {
        AdEventReporter.reportImpress(wrapper.adInfo);
        wrapper.showTime = System.currentTimeMillis();
        if (fullScreenListener != null) {
            fullScreenListener.onAdShow();
        }
        if (wrapper.adInfo != null) {
            // The request id is recorded at show time, and only when adInfo exists.
            AdCacheHelper.recordRecentRequestId(wrapper.adInfo.requestId);
            AdVideoStarter.start(wrapper.adInfo.packageName);
        }

        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
    }

    @Override
    public final void onPageDismiss() {
        reportClose();
    }

    @Override
    public final void onSkippedAd() {
        AdEventReporter.reportSkip(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onSkippedVideo();
        }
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
            if (AdTool.getAdTool().getAdxManager().isClose()) {
                UnionActivityUtils.getInstance().getCurrentActivity().finish();
            }
        }
    }

    @Override
    public final void onVideoPlayError(int what, int extra) {
        // A null adInfo falls back to slot id 0, so the error is still reported.
        AdEventReporter.reportError(
                wrapper.adInfo == null ? 0L : wrapper.adInfo.slotId,
                "ks",
                60009,
                what + ":" + extra
        );
        if (fullScreenListener != null) {
            fullScreenListener.onVideoError();
        }
    }

    @Override
    public final void onVideoPlayStart() {
        // 曝光上报放在 onAdShow 中
    }
}
