/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSettings;

public class KsNativeAd extends KsStandInAd {
    private AdInteractionListener listener;
    private VideoPlayListener videoListener;
    private View videoView;

    public KsNativeAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, int count, KsLoadListener<KsNativeAd> listener) {
        load(unitId, count, KsNativeAd::new, listener);
    }

    public int getMaterialType() {
        return 1;
    }

    /**
     * autoPlay is ignored here, so play events come only from startVideo, unlike the real SDK.
     */
    public View getVideoView(Context context, boolean autoPlay) {
        if (videoView == null) videoView = StandInSettings.view(context, title(), this::click);
        return videoView;
    }

    private void click(View view) {
        if (listener != null) listener.onAdClicked(view, this);
    }

    public List<KsImage> getImageList() {
        return new ArrayList<>();
    }

    public KsImage getVideoCoverImage() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public String getProductName() {
        return title();
    }

    public String getAdSource() {
        return null;
    }

    public String getAdDescription() {
        return title();
    }

    public String getActionDescription() {
        return null;
    }

    public String getAppIconUrl() {
        return null;
    }

    public String getAppPackageName() {
        return null;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        this.listener = listener;
        for (View view : clickViews) {
            view.setOnClickListener(this::click);
        }
        post(() -> listener.onAdShow(this));
    }

    // This stand-in's ads are no app ads, so no download starts.
    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        videoListener = listener;
        post(listener::onVideoPlayReady);
    }

    public void startVideo() {
        if (videoListener != null) post(videoListener::onVideoPlayStart, videoListener::onVideoPlayComplete);
    }

    public void pauseVideo() {
        if (videoListener != null) videoListener.onVideoPlayPause();
    }

    /**
     * Reports nothing here; the real SDK records the playback event.
     */
    public void reportAdVideoPlayStart() {
    }

    public void reportAdVideoPlayEnd() {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public interface VideoPlayListener {
        void onVideoPlayReady();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }
}
