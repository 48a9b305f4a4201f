// Stand-in for the Baidu ad SDK (not the real SDK): a template (express) feed ad with a plain view.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;
import standin.StandInSettings;

public class ExpressResponse {
    public final StandInAd standIn;
    private final Context context;
    private View view;
    private ExpressInteractionListener interactionListener;

    public interface ExpressCloseListener {
        void onAdClose(ExpressResponse response);
    }

    public interface ExpressAdDownloadWindowListener {
        void onADPrivacyClick();

        void onADPermissionShow();

        void onADPermissionClose();

        void adDownloadWindowShow();

        void adDownloadWindowClose();

        void onADFunctionClick();
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();
    }

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String reason, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }

    public interface ExpressAdListener {
        void onAdLoaded(List<ExpressResponse> ads);

        void onAdFailed(String reason);
    }

    /** Answers on the main thread: count ads, or the error when the unit does not fill. */
    public static void load(Context context, String unitId, int count, ExpressAdListener listener) {
        StandInSettings.answer(unitId, () -> {
            List<ExpressResponse> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new ExpressResponse(context, unitId));
            listener.onAdLoaded(ads);
        }, listener::onAdFailed);
    }

    public ExpressResponse(Context context, String unitId) {
        this.context = context;
        standIn = new StandInAd(unitId);
    }

    public View getExpressAdView() {
        if (view == null) {
            view = StandInSettings.view(context, "Ad " + standIn.requestId, v -> {
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            });
        }
        return view;
    }

    /** Answers on the main thread: rendered, then exposed. */
    public void render() {
        StandInSettings.post(() -> {
            View v = getExpressAdView();
            interactionListener.onAdRenderSuccess(v, v.getWidth(), v.getHeight());
            interactionListener.onAdExposed();
        });
    }

    /**
     * The close, privacy and dislike listeners are dropped here, so those callbacks never fire,
     * unlike the SDK, which calls them on those user actions.
     */
    public void setAdCloseListener(ExpressCloseListener listener) {
    }

    public void setAdPrivacyListener(ExpressAdDownloadWindowListener listener) {
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Always true here; the SDK answers whether this ad can still be shown.
     */
    public boolean isAdAvailable() {
        return true;
    }

    public int getPrice() {
        return (int) standIn.price;
    }

    public NativeResponse getAdData() {
        return null;
    }
}
