/*
 * Forwards Kuaishou feed template render results to the optional FeedDialogUtils render listener.
 * A failure's code and message become one "code:msg" string, and the rendered view is not passed
 * on.
 */
package com.lannevel.union.sdk.feed;

import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * Feed 模板广告渲染结果回调。
 */
public final class KsFeedRenderAdapter implements KsFeedAd.AdRenderListener {
    final MultiSourceAdWrapper wrapper;
    final FeedDialogUtils.AdRenderListener renderListener;

    public KsFeedRenderAdapter(MultiSourceAdWrapper wrapper, FeedDialogUtils.AdRenderListener listener) {
        this.wrapper = wrapper;
        this.renderListener = listener;
    }

    @Override
    public final void onAdRenderFailed(int code, String msg) {
        if (renderListener != null) {
            // For example, code 7 with msg "y" reaches the listener as "7:y".
            renderListener.onRenderFail(code + ":" + msg);
        }
    }

    @Override
    public final void onAdRenderSuccess(View view) {
        if (renderListener != null) {
            renderListener.onRenderSuccess();
        }
    }
}
