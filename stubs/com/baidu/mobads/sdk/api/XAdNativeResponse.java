// Stand-in for the Baidu ad SDK (not the real SDK): the native ad object every native load hands out.
package com.baidu.mobads.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;
import standin.StandInSettings;

public class XAdNativeResponse implements NativeResponse {
    public final StandInAd standIn;
    AdInteractionListener listener;

    public interface NativeAdListener {
        void onAdLoaded(List<NativeResponse> ads);

        void onAdFailed(String reason);
    }

    /** Answers on the main thread: count ads, or the error when the unit does not fill. */
    public static void load(String unitId, int count, NativeAdListener listener) {
        StandInSettings.answer(unitId, () -> {
            List<NativeResponse> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new XAdNativeResponse(unitId));
            listener.onAdLoaded(ads);
        }, listener::onAdFailed);
    }

    public XAdNativeResponse(String unitId) {
        standIn = new StandInAd(unitId);
    }

    public int getPrice() {
        return (int) standIn.price;
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice, BiddingListener listener) {
        standIn.notice("win " + secondPrice);
        listener.onBiddingResult(true, "", null);
    }

    /**
     * The dislike listener and dislikeClick are ignored here, so no dislike callback ever fires.
     */
    public void setAdDislikeListener(AdDislikeListener listener) {
    }

    @Override
    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    /**
     * Image, icon, logo, button, package and video fields give null here, where the SDK fills them
     * from the loaded ad.
     */
    @Override
    public List<String> getMultiPicUrls() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getBaiduLogoUrl() {
        return null;
    }

    @Override
    public String getActButtonString() {
        return null;
    }

    @Override
    public String getBrandName() {
        return standIn.unitId;
    }

    @Override
    public String getDesc() {
        return standIn.unitId;
    }

    @Override
    public String getTitle() {
        return "Ad " + standIn.requestId;
    }

    @Override
    public int getAdActionType() {
        return 1;
    }

    @Override
    public String getAppPackage() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public List<DislikeEvent> getDislikeList() {
        return null;
    }

    @Override
    public void dislikeClick(DislikeEvent event) {
    }

    /** Exposure is answered on the main thread; a tap on any of the views is a click. */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.listener = listener;
        View.OnClickListener click = v -> listener.onAdClick();
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        StandInSettings.post(listener::onADExposed);
    }
}
