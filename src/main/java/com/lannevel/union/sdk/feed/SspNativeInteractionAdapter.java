/*
 * Adapts Baidu native response interaction events for the feed activity. Only two of its seven
 * callbacks reach the activity's render callback, and the rest end here.
 */
package com.lannevel.union.sdk.feed;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.lannevel.union.sdk.ui.NativeFeedAdActivity;

/**
 * Native response listener. Exposure maps to onAdShow and click to onAdClick, while exposure
 * failure, status and reward callbacks are ignored. callback is used without a null check.
 */
final class SspNativeInteractionAdapter implements NativeResponse.AdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final NativeFeedAdActivity.AdRenderCallback callback;

    SspNativeInteractionAdapter(MultiSourceAdWrapper wrapper, NativeFeedAdActivity.AdRenderCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public final void onADExposed() {
        // Each exposure callback calls onAdShow again, and no flag here limits it to one call per
        // response.
        callback.onAdShow();
    }

    @Override
    public final void onADExposureFailed(int reason) {
    }

    @Override
    public final void onADStatusChanged() {
    }

    @Override
    public final void onAdClick() {
        // Only the plain click is forwarded; onAdUnionClick below does not reach onAdClick.
        callback.onAdClick();
    }

    @Override
    public final void adActReward(int i) {
    }

    @Override
    public final void adActRewardSuccess() {
    }

    @Override
    public final void onAdUnionClick() {
    }
}
