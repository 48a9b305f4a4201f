/*
 * Translates Baidu express ad interaction callbacks into the union SDK's listeners and event
 * reports. Clicks and exposures go first to the optional full-screen listener and then to
 * AdEventReporter with the wrapper's ad info. Render success and failure go to the optional render
 * listener. Either listener may be null, and each call checks for that.
 */
package com.lannevel.union.sdk.feed;

import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * 百度 ExpressResponse 的交互回调。
 *
 * 点击、曝光转发给 fullScreenListener 并上报；渲染结果转发给 renderListener。
 */
public final class ExpressInteractionAdapter implements ExpressResponse.ExpressInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener;
    final FeedDialogUtils.AdRenderListener renderListener;

    public ExpressInteractionAdapter(MultiSourceAdWrapper wrapper,
                                     UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener,
                                     FeedDialogUtils.AdRenderListener renderListener) {
        this.wrapper = wrapper;
        this.fullScreenListener = fullScreenListener;
        this.renderListener = renderListener;
    }

    @Override
    public final void onAdClick() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
        }
        // The click is reported whether or not a full-screen listener is attached.
        AdEventReporter.reportClick(wrapper.adInfo);
    }

    @Override
    public final void onAdExposed() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdShow();
        }
        if (wrapper.adInfo != null) {
            // The ad info is tagged with source "ssp" before the impression report, so the report
            // carries that source. A null adInfo skips the tagging but is still passed to
            // reportImpress.
            wrapper.adInfo.adSource = "ssp";
        }
        AdEventReporter.reportImpress(wrapper.adInfo);
    }

    @Override
    public final void onAdUnionClick() {}

    @Override
    public final void onAdRenderFail(View view, String reason, int code) {
        if (renderListener != null) {
            // The failure detail is flattened into "code:reason". For example, code 5 with reason
            // "x" gives "5:x".
            renderListener.onRenderFail(code + ":" + reason);
        }
    }

    @Override
    public final void onAdRenderSuccess(View view, float width, float height) {
        if (renderListener != null) {
            renderListener.onRenderSuccess();
        }
    }
}
