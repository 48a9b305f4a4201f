/*
 * Adapts the splash ad library's listener to a UnionFullScreenVideoAd listener. Each event is
 * reported through AdEventReporter using the wrapper's adInfo, then forwarded to the full-screen
 * listener. A close is also sent to the feed-dialog render listener and to VideoAdLoads. Both
 * listeners are optional and null-checked, and the wrapper's adInfo is read when each callback
 * fires, not at construction.
 */
package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * Splash ad listener. Each event is reported to the tracker before the caller's listener is
 * notified.
 */
public final class TtSplashAdapter implements com.bytedance.sdk.openadsdk.CSJSplashAd.SplashAdListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener;
    final FeedDialogUtils.AdRenderListener renderListener;

    public TtSplashAdapter(MultiSourceAdWrapper wrapper, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener, FeedDialogUtils.AdRenderListener renderListener) {
        this.wrapper = wrapper;
        this.listener = listener;
        this.renderListener = renderListener;
    }

    @Override
    public final void onSplashAdClick(CSJSplashAd ad) {
        // The report comes before the listener, so a listener that throws cannot suppress the
        // report.
        AdEventReporter.reportClick(wrapper.adInfo);
        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = listener;
        if (l != null) {
            // A splash click maps to the full-screen listener's bar-click callback.
            l.onAdVideoBarClick();
        }
    }

    @Override
    public final void onSplashAdClose(CSJSplashAd ad, int closeType) {
        // The close report goes out first, before the listener, the render listener and the
        // video-load cache are told.
        AdEventReporter.reportClose(wrapper.adInfo);
        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = listener;
        if (l != null) {
            l.onAdClose();
            // A closed splash is passed on as a verified reward with amount 0.
            l.onRewardVerify(true, 0, "");
        }
        FeedDialogUtils.AdRenderListener rl = renderListener;
        if (rl != null) {
            // The render listener receives the close as a render failure with this fixed message.
            rl.onRenderFail("tt onSplashAdClose");
        }
        Long.valueOf(wrapper.adInfo.slotId);
        // The load cache is told last, after both listeners have run.
        VideoAdLoads.reportClosed(wrapper.adInfo);
    }

    @Override
    public final void onSplashAdShow(CSJSplashAd ad) {
        // The order is fixed: impression report, then the host's onAdShow, then the request id is
        // recorded.
        AdEventReporter.reportImpress(wrapper.adInfo);
        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = listener;
        if (l != null) {
            l.onAdShow();
        }
        if (wrapper.adInfo != null) {
            // The request id is recorded on show, and only when adInfo is present.
            AdCacheHelper.recordRecentRequestId(wrapper.adInfo.requestId);
        }
    }
}
