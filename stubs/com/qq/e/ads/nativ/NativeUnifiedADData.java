/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

// A video ad (pattern type 2), of no app unless StandInSettings.app names one: an app ad carries its package where the
// project reads it (a.d.M, the ad's JSON), and a click on it downloads the app. Exposure is posted, as the project may
// bind before it sets the listener.
public class NativeUnifiedADData extends StandInAd {
    private final String app = StandInSettings.app(unitId);
    private final Data a = app == null ? null : new Data(new Data(null, json(getTitle(), app)), null);
    private NativeADEventListener listener;
    private NativeADMediaListener mediaListener;

    public NativeUnifiedADData(String unitId) {
        super(unitId);
    }

    public int getAdPatternType() {
        return 2;
    }

    public String getTitle() {
        return "gdt ad " + requestId;
    }

    public String getDesc() {
        return getTitle();
    }

    public String getIconUrl() {
        return null;
    }

    public String getImgUrl() {
        return null;
    }

    public List<String> getImgList() {
        return new ArrayList<>();
    }

    public String getCTAText() {
        return null;
    }

    public AppMiitInfo getAppMiitInfo() {
        return null;
    }

    public boolean isAppAd() {
        return app != null;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams params, List<View> clickViews) {
        bindAdToView(context, container, params, clickViews, null);
    }

    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> creativeViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) listener.onADClicked();
                if (app != null) StandInSettings.download(app);
            });
        }
        // Exposure is posted right after binding whether or not the view is on screen; the real
        // SDK reports it only once the ad becomes visible.
        StandInSettings.post(() -> {
            if (listener != null) listener.onADExposed();
        });
    }

    public void bindMediaView(ViewGroup container, VideoOption option, NativeADMediaListener listener) {
        mediaListener = listener;
        container.addView(StandInSettings.view(container.getContext(), getTitle(), null));
        StandInSettings.post(listener::onVideoReady);
    }

    public void startVideo() {
        if (mediaListener != null) {
            // Completion is posted right after the start, with nothing played, where the real SDK
            // reports it when the video ends.
            StandInSettings.post(mediaListener::onVideoStart);
            StandInSettings.post(mediaListener::onVideoCompleted);
        }
    }

    public void resumeVideo() {
        if (mediaListener != null) mediaListener.onVideoResume();
    }

    public void pauseVideo() {
        if (mediaListener != null) mediaListener.onVideoPause();
    }

    /**
     * Does nothing here; the real SDK mutes or unmutes the video.
     */
    public void setVideoMute(boolean mute) {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /**
     * Always true here; the real SDK reports false once the ad has expired.
     */
    public boolean isValid() {
        return true;
    }

    public int getECPM() {
        return (int) price;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }

    private static JSONObject json(String title, String app) {
        try {
            return new JSONObject().put("desc", title).put("ext", new JSONObject().put("pkg_name", app).put("appname", app));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The ad's data under the field names the project reads.
    static final class Data {
        final Data d;
        final JSONObject M;

        Data(Data d, JSONObject m) {
            this.d = d;
            M = m;
        }
    }

    // Compliance details of an app ad; this stand-in gives none.
    public interface AppMiitInfo {
        String getAppName();

        String getAuthorName();

        String getVersionName();

        String getPermissionsUrl();

        String getPrivacyAgreement();
    }
}
