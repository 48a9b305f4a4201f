/*
 * Relays Bytedance express feed ad events to two optional listeners and to the event reporter. A
 * show stamps the wrapper's showTime, tags adInfo as tt, records its request id and reports an
 * impression, while a click reports a click. listener gets show and click, and renderListener gets
 * only render success and failure.
 */
package com.lannevel.union.sdk.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * Express feed ad listener. Both listeners may be null, and every callback checks them before use.
 */
public final class TtExpressInteractionAdapter implements TTNativeExpressAd.ExpressAdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener;
    final FeedDialogUtils.AdRenderListener renderListener;

    public TtExpressInteractionAdapter(MultiSourceAdWrapper wrapper, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener, FeedDialogUtils.AdRenderListener renderListener) {
        this.wrapper = wrapper;
        this.listener = listener;
        this.renderListener = renderListener;
    }

    @Override
    public final void onAdClicked(View view, int type) {
        // The click is reported to the tracker after the caller's listener runs, whether or not a
        // listener was given.
        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = listener;
        if (l != null) {
            // Clicks map to onAdVideoBarClick, the only click method this adapter calls on the
            // full-screen listener.
            l.onAdVideoBarClick();
        }

        // adInfo is passed to reportClick without the null check onAdShow applies before tagging
        // it.
        AdEventReporter.reportClick(wrapper.adInfo);
    }

    @Override
    public final void onAdShow(View view, int type) {
        // showTime is stamped before any listener runs, so a listener reading it sees this
        // impression's time.
        wrapper.showTime = System.currentTimeMillis();
        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = listener;
        if (l != null) {
            l.onAdShow();
        }

        if (wrapper.adInfo != null) {
            // Source tag and request id are set only when adInfo exists. The impression report
            // below runs either way.
            wrapper.adInfo.adSource = "tt";
            // The tag is written into the wrapper's shared adInfo object, so every holder of that
            // record sees tt from this show on.
            AdCacheHelper.recordRecentRequestId(wrapper.adInfo.requestId);
        }

        AdEventReporter.reportImpress(wrapper.adInfo);
    }

    @Override
    public final void onRenderFail(View view, String msg, int code) {
        FeedDialogUtils.AdRenderListener listener = renderListener;
        if (listener != null) {
            // Failure text is the code, a colon, then the message. For example, code 102 with
            // "timeout" gives "102:timeout".
            listener.onRenderFail(code + ":" + msg);
        }
    }

    @Override
    public final void onRenderSuccess(View view, float w, float h) {

        FeedDialogUtils.AdRenderListener rl = renderListener;
        if (rl != null) {
            // Called with no size: the width and height the SDK passes are not forwarded.
            rl.onRenderSuccess();
        }
    }
}
