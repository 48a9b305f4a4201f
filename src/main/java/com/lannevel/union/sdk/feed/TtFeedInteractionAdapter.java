/*
 * Turns the native ad library's interaction events into calls on NativeFeedAdActivity's
 * AdRenderCallback. The view and ad arguments are dropped, so the callback learns only that a
 * click or show occurred; nothing is reported here.
 */
package com.lannevel.union.sdk.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lannevel.union.sdk.ui.NativeFeedAdActivity;

/**
 * Native ad listener. A plain click and a creative click both map to onAdClick. callback must not
 * be null, because it is called without a check.
 */
final class TtFeedInteractionAdapter implements TTNativeAd.AdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final NativeFeedAdActivity.AdRenderCallback callback;

    TtFeedInteractionAdapter(MultiSourceAdWrapper wrapper, NativeFeedAdActivity.AdRenderCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd ad) {
        callback.onAdClick();
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd ad) {
        callback.onAdClick();
    }

    @Override
    public final void onAdShow(TTNativeAd ad) {
        // Called once for each show event the library delivers, with no deduplication here.
        callback.onAdShow();
    }
}
