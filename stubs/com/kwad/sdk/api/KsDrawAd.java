/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import standin.StandInSettings;

public class KsDrawAd extends KsStandInAd {
    final AdTemplate mAdTemplate = new AdTemplate(new AdInfo(title(), StandInSettings.app(unitId)));
    private AdInteractionListener listener;
    private View view;

    public KsDrawAd(String unitId) {
        super(unitId);
    }

    public static void load(String unitId, int count, KsLoadListener<KsDrawAd> listener) {
        load(unitId, count, KsDrawAd::new, listener);
    }

    public View getDrawView(Activity activity) {
        if (view == null) {
            view = StandInSettings.view(activity, title(), v -> {
                if (listener != null) listener.onAdClicked();
                clicked(mAdTemplate.adInfoList.get(0));
            });
        }
        return view;
    }

    // The view is handed out before the listener is set, so show and play are reported once it is set.
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (listener != null) post(listener::onAdShow, listener::onVideoPlayStart, listener::onVideoPlayEnd);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayError();

        void onVideoPlayEnd();
    }
}
