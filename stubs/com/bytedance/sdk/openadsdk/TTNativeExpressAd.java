// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

// render() fires render success, show, and then the video events when a video listener is set.
public class TTNativeExpressAd extends StandInAd {
    private final Context context;
    private ExpressAdInteractionListener listener;
    private ExpressVideoAdListener videoListener;
    private View view;

    public TTNativeExpressAd(Context context, String unitId) {
        super(unitId);
        this.context = context;
    }

    public View getExpressAdView() {
        if (view == null) {
            view = StandInSettings.view(context, "ad " + requestId, v -> {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            });
        }
        return view;
    }

    /**
     * The callback is ignored here; the real SDK reports the ad's dislike choices to it.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public int getInteractionType() {
        return 3;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        StandInSettings.post(() -> {
            View v = getExpressAdView();
            if (listener != null) {
                listener.onRenderSuccess(v, v.getWidth(), v.getHeight());
                listener.onAdShow(v, getInteractionType());
            }
            if (videoListener != null) {
                videoListener.onVideoLoad();
                videoListener.onVideoAdStartPlay();
                videoListener.onVideoAdComplete();
            }
        });
    }

    /**
     * Releases nothing here, unlike the real SDK's destroy.
     */
    public void destroy() {
    }

    public Map<String, Object> getMediaExtraInfo() {
        return TTAdNative.extra(this);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
