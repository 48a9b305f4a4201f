/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdInfo;

import java.util.Map;

public class KsRewardVideoAd extends KsStandInAd {
    final AdInfo mAdInfo = new AdInfo(title());
    private RewardAdInteractionListener listener;
    private RetryTaskCallback retryTaskCallback;

    public KsRewardVideoAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, KsLoadListener<KsRewardVideoAd> listener) {
        load(unitId, 1, KsRewardVideoAd::new, listener);
    }

    /**
     * Always true here; the real SDK answers false for an ad that can no longer be shown.
     */
    public boolean isAdEnable() {
        return true;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setRewardAdRetryTaskCallback(RetryTaskCallback callback) {
        retryTaskCallback = callback;
    }

    // Plays through: start, end, reward, the retry task (when a callback is set), then the page closes.
    public void showRewardVideoAd(Activity activity, Object config) {
        // No player opens here and the activity and config go unused, where the real SDK plays a
        // full-screen video in the activity.
        RetryTaskCallback retry = retryTaskCallback;
        if (listener != null) post(listener::onVideoPlayStart, listener::onVideoPlayEnd, listener::onRewardVerify);
        if (retry != null) post(() -> retry.onRetryTask(KsRetryTask.offer(requestId, title())));
        if (listener != null) post(listener::onPageDismiss);
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify();

        void onRewardVerify(Map<String, Object> extra);

        void onExtraRewardVerify(int type);

        void onRewardStepVerify(int taskType, int step);
    }

    // Receives the retry (second reward) task that a show offers.
    public interface RetryTaskCallback {
        void onRetryTask(KsRetryTask task);
    }
}
