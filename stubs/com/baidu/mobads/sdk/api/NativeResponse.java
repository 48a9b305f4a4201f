// Stand-in for the Baidu ad SDK (not the real SDK): a self-rendered native ad, as the project reads it.
package com.baidu.mobads.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeResponse {
    enum MaterialType { NORMAL, VIDEO }

    interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdUnionClick();

        default void adActReward(int i) {
        }

        default void adActRewardSuccess() {
        }
    }

    interface AdDislikeListener {
        void onDislikeClick();
    }

    MaterialType getMaterialType();

    List<String> getMultiPicUrls();

    String getImageUrl();

    String getIconUrl();

    String getBaiduLogoUrl();

    String getActButtonString();

    String getBrandName();

    String getDesc();

    String getTitle();

    int getAdActionType();

    String getAppPackage();

    String getVideoUrl();

    int getDuration();

    List<DislikeEvent> getDislikeList();

    void dislikeClick(DislikeEvent event);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);
}
