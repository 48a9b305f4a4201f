/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.core.response.model.AdInfo;

import standin.StandInSettings;

public class KsFeedAd extends KsStandInAd {
    final AdInfo mAdInfo = new AdInfo(title(), StandInSettings.app(unitId));
    private AdInteractionListener listener;
    private View view;

    public KsFeedAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, int count, KsLoadListener<KsFeedAd> listener) {
        load(unitId, count, KsFeedAd::new, listener);
    }

    public View getFeedView(Activity activity) {
        if (view == null) {
            view = StandInSettings.view(activity, title(), v -> {
                if (listener != null) listener.onAdClicked();
                clicked(mAdInfo);
            });
        }
        return view;
    }

    // The view is handed out before the listener is set, so the show is reported once it is set.
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (listener != null) post(listener::onAdShow);
    }

    // Renders the view handed out by getFeedView.
    public void render(AdRenderListener listener) {
        post(() -> listener.onAdRenderSuccess(view));
    }

    /**
     * Fixed at 1 here; the real SDK reports each ad's own material type.
     */
    public int getMaterialType() {
        return 1;
    }

    /**
     * Ignored here; the real SDK mutes or unmutes the ad's video.
     */
    public void setVideoSoundEnable(boolean enable) {
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public interface AdRenderListener {
        void onAdRenderSuccess(View view);

        void onAdRenderFailed(int code, String msg);
    }
}
