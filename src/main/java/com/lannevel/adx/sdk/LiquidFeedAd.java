/*
 * Holds a feed ad's title, description, image URL, type and optional logo for the host to draw in
 * its own card, and reports show and clicks through registerInteraction. One map, holding only the
 * title, travels with every show and click callback of a single registration.
 */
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
    private String title;
    private String description;
    private String imageUrl;
    private int type;
    /** The ad mark, null without one. */
    public Bitmap logo;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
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
        // One map per registration, shared by the show and all clicks, so a listener that changes
        // it changes what later callbacks of that registration see.
        final Map<String, String> data = new HashMap<>();
        data.put("title", title);
        clickView.setOnClickListener(v -> listener.onAdClicked(container, v, data));
        // post queues the show until the container is attached to a window, so the show counts
        // from attachment. Calling registerInteraction again replaces the click listener and
        // reports a second show.
        container.post(() -> listener.onAdShow(container, clickView, data));
    }

    /** Not kept: this ad reports no download. */
    public void setDownloadListener(DownloadListener listener) {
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
