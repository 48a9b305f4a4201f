/*
 * Turns sigmob native ad events into calls on the feed activity's render callback: a click becomes
 * onAdClick, exposure becomes onAdShow and an error becomes onRenderFail with a text message.
 * Detail-page show and dismiss events end here.
 */
package com.lannevel.union.sdk.feed;

import com.lannevel.union.sdk.ui.NativeFeedAdActivity;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADEventListener;

/**
 * Native ad event listener. Click, exposure and error are passed to callback, which is used
 * without a null check.
 */
final class SigmobNativeEventAdapter implements NativeADEventListener {
    final MultiSourceAdWrapper wrapper;
    final NativeFeedAdActivity.AdRenderCallback callback;

    SigmobNativeEventAdapter(MultiSourceAdWrapper wrapper, NativeFeedAdActivity.AdRenderCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    @Override
    public final void onAdClicked() {
        // Forwarded with no extra state, so each click the SDK reports reaches the activity,
        // repeats included.
        callback.onAdClick();
    }

    @Override
    public final void onAdDetailDismiss() {
    }

    @Override
    public final void onAdDetailShow() {
    }

    @Override
    public final void onAdError(WindAdError error) {
        // A fixed message is used when the SDK passes no error object, so onRenderFail still gets
        // a description.
        String message = error != null ? error.toString() : "sigmob native ad error";
        callback.onRenderFail(message);
    }

    @Override
    public final void onAdExposed() {
        // Exposure is the only path in this class to onAdShow, so the activity's impression timing
        // follows the SDK's exposure callback.
        callback.onAdShow();
    }
}
