/*
 * Declares the feed ad the host places in its layout and the callbacks around it: dislike choices,
 * show and click events, and the outcome of task cards. Each network's raw ad object is reachable
 * through its own getter, and for some networks there is also a setter. MaterialType classifies
 * the creative.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsNativeAd;
import com.lannevel.union.sdk.feed.AdRecord;
import com.noah.api.NativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/** A loaded feed ad: getFeedAdView() gives its card, render() binds it. */
public interface UnionFeedAd {
    /**
     * Gives access to the record of the load: its price, waterfall and network fields.
     */
    AdRecord getAdInfo();
    void setAdInfo(AdRecord info);
    String getCacheTime();
    String getCpm();
    String getWfSort();
    String getTitle();
    int getType();
    /** The network of the wrapped ad object ("tt", "gdt", "ks", ...). */
    String getSource();
    /** The record's network. */
    String source();
    MaterialType getMaterialType();
    boolean isValid();
    View getFeedAdView();
    void render();
    /** As render(), with the task overrides of a task card: minimum view time (ms) and reward text. */
    void render(int duration, String value);
    void pause();
    void resume();
    void release();
    /**
     * Gets and sets the callback for the dislike panel; the same get/set pattern is used for the
     * interaction and task listeners below.
     */
    DislikeCallback getDislikeCallback();
    void setDislikeCallback(DislikeCallback callback);
    InteractionListener getInteractionListener();
    void setInteractionListener(InteractionListener listener);
    TaskRewardListener getTaskRewardListener();
    void setTaskRewardListener(TaskRewardListener listener);
    void setClickViews(List<View> views);
    /**
     * From here on, each getter returns the wrapped object of one network, and each setter puts
     * one in place.
     */
    NativeExpressADView getGdtExpressFeedAd();
    void setGdtExpressFeedAd(NativeExpressADView ad);
    NativeUnifiedADData getGdtFeedAd();
    KsFeedAd getKsFeedAd();
    void setKsFeedAd(KsFeedAd ad);
    KsNativeAd getKsNativeAd();
    void setKsNativeAd(KsNativeAd ad);
    NativeAd getNoahFeedAd();
    ExpressResponse getSspExpressFeedAd();
    NativeResponse getSspFeedAd();
    void setSspFeedAd(NativeResponse ad);
    TTFeedAd getTTFeedAd();
    TTNativeExpressAd getTtNativeExpressAd();
    void setTtNativeExpressAd(TTNativeExpressAd ad);

    /**
     * Used to classify the creative: a video, a group of images or a single image; UNKNOWN is used
     * when the kind is not known.
     */
    enum MaterialType { VIDEO, GROUP_IMAGE, SINGLE_IMAGE, UNKNOWN }

    interface DislikeCallback {
        void onShow();
        /**
         * The position of the choice in the panel, its text, and the enforce flag.
         */
        void onSelected(int position, String value, boolean enforce);
        void onCancel();
    }

    /**
     * Shows and clicks of a card. The wrapper calls the two-view forms, (card, null) for cards it
     * builds and (null, sdkView) for the networks' template views; by default they reach the
     * one-view forms, which a host implements.
     */
    interface InteractionListener {
        void onAdShow(View view);
        void onAdClick(View view);
        void onWatchVideoClick(View view);

        /**
         * Prefers the wrapper's container. For example, (card, null) reaches onAdShow(card), while
         * (null, sdkView) reaches onAdShow(sdkView). When both are given, the container wins.
         */
        default void onAdShow(View container, View view) {
            onAdShow(container != null ? container : view);
        }

        /**
         * This default has a different name from the method it calls: onAdClicked forwards to
         * onAdClick, using the same rule as onAdShow of container first, then view.
         */
        default void onAdClicked(View container, View view) {
            onAdClick(container != null ? container : view);
        }
    }

    /** Outcome of a task card (a feed card whose reward needs an action, see render(int, String)). */
    interface TaskRewardListener {
        void onTaskCompleted();
        /** reason: "INSTALL_CANCELLED" or "RETURN_BEFORE_MIN_DURATION". */
        void onTaskFailed(String reason);
    }

    /**
     * onLoad receives a list because one load may return several ads; GdtAdHandler wraps each
     * native ad in its own FeedAdWrapper.
     */
    interface UnionFeedAdListener {
        void onLoad(List<UnionFeedAd> ads);
        void onError(int code, String message);
    }
}
