// Stand-in for the Sigmob ad SDK (not the real SDK): one native ad, a single-image ad with no image; bound views report clicks.
package com.sigmob.windad.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.sdk.base.models.SigImage;
import com.sigmob.windad.WindAdError;

import java.util.List;

import standin.StandInAd;
import standin.StandInSettings;

public class WindNativeAdData {
    public final StandInAd standIn;
    private DislikeInteractionCallback dislikeCallback;
    private NativeADMediaListener mediaListener;

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoError(WindAdError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    public WindNativeAdData(StandInAd standIn) {
        this.standIn = standIn;
    }

    public String getEcpm() {
        return String.valueOf(Math.round(standIn.price));
    }

    public String getTitle() {
        return "Ad " + standIn.requestId;
    }

    public String getDesc() {
        return standIn.unitId;
    }

    public String getCTAText() {
        return "Open";
    }

    public String getIconUrl() {
        return null;
    }

    public int getInteractionType() {
        return 0;
    }

    public AdAppInfo getAdAppInfo() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public int getAdPatternType() {
        return 2;
    }

    public List<SigImage> getImageList() {
        return null;
    }

    public String getVideoCoverImageUrl() {
        return null;
    }

    public View getAdView() {
        return null;
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void bindMediaView(ViewGroup container, NativeADMediaListener listener) {
        mediaListener = listener;
        StandInSettings.post(listener::onVideoLoad);
    }

    /**
     * Does nothing here; the real SDK loads the ad's images into these views.
     */
    public void bindImageViews(List<ImageView> imageViews, int index) {
    }

    /** Exposure is answered on the main thread; taps on the views are clicks, a tap on dislikeView a dislike. */
    public void bindViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                       View dislikeView, NativeADEventListener listener) {
        View.OnClickListener click = v -> listener.onAdClicked();
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(v -> {
                dislikeCallback.onShow();
                dislikeCallback.onSelected(0, "dislike", false);
            });
        }
        // Exposure is posted right after binding whether or not the view is on screen; the real
        // SDK reports it once the ad is visible.
        StandInSettings.post(listener::onAdExposed);
    }

    public void startVideo() {
        if (mediaListener != null) {
            StandInSettings.post(mediaListener::onVideoStart);
        }
    }

    /**
     * Pause, resume and mute do nothing here, while the real SDK controls the playing video.
     */
    public void resumeVideo() {
    }

    public void pauseVideo() {
    }

    public void setVideoMute(boolean mute) {
    }

    public void destroy() {
    }
}
