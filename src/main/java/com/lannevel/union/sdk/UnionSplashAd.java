/*
 * Declares one splash wrapper for every network: each network's raw splash object has its own
 * getter, and most also have a setter. render(container) puts the loaded ad on screen. The
 * listeners report show, skip, click and time-over events, and also the load outcome, timeout and
 * zoom-out.
 */
package com.lannevel.union.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.feed.AdRecord;
import com.qq.e.ads.splash.SplashAD;

/** A loaded splash ad; render(container) shows it. */
public interface UnionSplashAd {
    String getCpm();
    AdRecord getAdInfo();
    void setAdInfo(AdRecord adInfo);
    String getPkgName();
    CSJSplashAd getTTSplashAd();
    void setBdSplashAd(SplashAd bdSplashAd);
    SplashAd getBdSplashAd();
    void setSplashAd(SplashAD splashAD);
    SplashAD getSplashAD();
    String getId();
    KsSplashScreenAd getKsSplashAd();
    void setNoahSplashAd(com.noah.api.SplashAd splashAd);
    com.noah.api.SplashAd getNoahSplashAd();
    void setGromoreSplashAd(CSJSplashAd splashAd);
    CSJSplashAd getGromoreSplashAd();
    void setInteractionListener(InteractionListener listener);
    InteractionListener getInteractionListener();
    void setVivoSplashAdView(View splashAdView);
    View getVivoSplashView();
    /**
     * Returns a boolean result of the render attempt.
     */
    boolean render(ViewGroup container);
    String source();
    String getWfSort();
    String getCacheTime();
    boolean isValid();

    /** The views may be null (ks, smb). */
    interface InteractionListener {
        void onAdShow(View view);
        void onAdSkip();
        void onAdClick(View view);
        void onAdTimeOver();
    }

    interface UnionSplashAdListener {
        void onLoad(UnionSplashAd ad);
        void onError(int code, String message);
        void onTimeout();
        void onZoomOut();
        /**
         * Lets the host say whether it accepts the onZoomOut path.
         */
        boolean isSupportZoomOut();
    }
}
