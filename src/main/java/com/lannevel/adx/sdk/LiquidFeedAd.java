package com.lannevel.adx.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * The ADX's own feed ad: its texts and image for the host's card, show and click reported from the card.
 */
public class LiquidFeedAd {
    private final String title;
    private final String description;
    private final String imageUrl;
    private final int type;
    /** The ad mark, null without one. */
    public Bitmap logo;
    private DownloadListener downloadListener;

    /** type 5 is an app download ad. */
    public LiquidFeedAd(String title, String description, String imageUrl, int type) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescreption() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public Bitmap getLogo() {
        return logo;
    }

    /** onAdShow once the container is on screen, onAdClicked on each click of clickView. */
    public void registerInteraction(final ViewGroup container, final View clickView,
                                    final InteractionListener listener) {
        final Map<String, String> data = new HashMap<>();
        data.put("title", title);
        clickView.setOnClickListener(v -> listener.onAdClicked(container, v, data));
        container.post(() -> listener.onAdShow(container, clickView, data));
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public interface InteractionListener {
        void onAdClicked(ViewGroup viewGroup, View view, Map<String, String> data);

        void onAdShow(ViewGroup viewGroup, View view, Map<String, String> data);
    }

    public interface DownloadListener {
        void downloadStart(String message, String type, String source, long totalBytes, long currentBytes);

        void downloadUpdate(String message, String type, String source, long totalBytes, long currentBytes);

        void downloadPause(String message, String type, String source, long totalBytes, long currentBytes);

        void downloadFinish(String message, String type, String source);

        void install(String message, String type, String source);
    }
}
