// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInSettings;

// A plain image ad (mode 3) whose title carries its request id; registering views fires show, and then the
// video events when a video listener is set; a registered or ad view fires the click callbacks.
// An app ad (StandInSettings.app) is of interaction type 4 and carries its package where the project reads it (a.jp.p);
// a click on it runs its download: the download listener's start and finish, and event 101 of the SDK.
public class TTFeedAd extends TTNativeAd {
    private final Context context;
    private final String app = StandInSettings.app(unitId);
    private final Node a = app == null ? null : Node.appData(app);
    private AdInteractionListener listener;
    private VideoAdListener videoListener;
    private TTAppDownloadListener downloadListener;
    private View view;

    public TTFeedAd(Context context, String unitId) {
        super(unitId);
        this.context = context;
    }

    /**
     * Always 3 here, whatever the ad; the real SDK reports each ad's own image mode.
     */
    public int getImageMode() {
        return 3;
    }

    /**
     * Always empty here; the real SDK lists the ad's images.
     */
    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public TTImage getIcon() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public ComplianceInfo getComplianceInfo() {
        return null;
    }

    public String getTitle() {
        return "ad " + requestId;
    }

    public String getDescription() {
        return "";
    }

    public String getButtonText() {
        return "Open";
    }

    public int getInteractionType() {
        return app == null ? 3 : 4;
    }

    public View getAdView() {
        if (view == null) {
            view = StandInSettings.view(context, getTitle(), this::click);
        }
        return view;
    }

    private void click(View v) {
        if (listener != null) {
            listener.onAdClicked(v, this);
        }
        download();
    }

    private void download() {
        if (app != null) {
            StandInSettings.download(app, () -> {
                TTAdSdk.startDownload(app);
                if (downloadListener != null) downloadListener.onDownloadActive(100, 0, app + ".apk", app);
            }, () -> {
                if (downloadListener != null) downloadListener.onDownloadFinished(100, app + ".apk", app);
            });
        }
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        this.listener = listener;
        for (View v : clickViews) {
            v.setOnClickListener(this::click);
        }
        for (View v : creativeViews) {
            v.setOnClickListener(c -> {
                if (this.listener != null) {
                    this.listener.onAdCreativeClick(c, this);
                }
                download();
            });
        }
        StandInSettings.post(() -> {
            if (this.listener != null) {
                this.listener.onAdShow(this);
            }
            if (videoListener != null) {
                videoListener.onVideoLoad(this);
                videoListener.onVideoAdStartPlay(this);
                videoListener.onVideoAdComplete(this);
            }
        });
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Null here; the real SDK gives the ad's dislike dialog for the activity.
     */
    public TTAdDislike getDislikeDialog(Activity activity) {
        return null;
    }

    public TTImage getVideoCoverImage() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return TTAdNative.extra(this);
    }

    /**
     * Always 0 here; the real SDK gives the video's length.
     */
    public double getVideoDuration() {
        return 0;
    }

    public CustomizeVideo getCustomVideo() {
        return null;
    }

    public String getSource() {
        return "";
    }

    // The ad's data under the field names the project reads: a.jp.p holds the app's package (n), name (fg), link (a).
    static final class Node {
        Object jp, p;
        String n, fg, a;

        static Node appData(String pkg) {
            Node app = new Node();
            app.n = app.fg = pkg;
            Node info = new Node();
            info.p = app;
            Node data = new Node();
            data.jp = info;
            return data;
        }
    }

    public interface CustomizeVideo {
        String getVideoUrl();
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
