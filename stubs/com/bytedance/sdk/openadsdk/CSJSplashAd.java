// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

// Once its view is on screen the ad fires show, then close; a click on the view fires click.
public class CSJSplashAd extends StandInAd {
    private final Context context;
    private final MediationBaseManager manager = new MediationBaseManager(this);
    private SplashAdListener listener;
    private View view;

    public CSJSplashAd(Context context, String unitId) {
        super(unitId);
        this.context = context;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view == null) {
            view = StandInSettings.view(context, "ad " + requestId, v -> {
                if (listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
            // Unlike the SDK, where the splash closes after its countdown or a skip, show and
            // close fire together once the view is attached.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StandInSettings.post(() -> {
                        if (listener != null) {
                            listener.onSplashAdShow(CSJSplashAd.this);
                            listener.onSplashAdClose(CSJSplashAd.this, 1);
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public int getInteractionType() {
        return 3;
    }

    /**
     * The download listener is ignored here, so no download callback ever fires.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return TTAdNative.extra(this);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
