/*
 * Shows a reward ad by laying a black full-screen page, holding the title and a close mark, over
 * the Activity's content view. onAdShow fires at once, and the reward fires after durationMs
 * unless the page is closed first. Clicks are counted across every show of this object.
 */
package com.lannevel.adx.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ADX's own reward video: a plain full-screen view over the host Activity. The reward comes after durationMs;
 * the close mark ends it.
 */
public class LiquidRewardVideoAd {
    private String id;
    private String title;
    private long durationMs;
    private InteractionListener listener;
    private int clicks;

    public String getId() {
        return id;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, final boolean isVideo) {
        // Captured once, so all callbacks of this show go to the listener current now, even if
        // another is set mid-show. It must be non-null.
        final InteractionListener l = listener;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // clicks is a field and is never reset per show, so the third click spread over two shows
        // reports 3.
        text.setOnClickListener(v -> l.onAdClick(++clicks));
        page.addView(text, new FrameLayout.LayoutParams(-1, -1));
        // Runs once, durationMs after the show. For a video it reports completion before the
        // reward; otherwise it reports only the reward.
        final Runnable reward = () -> {
            if (isVideo) {
                l.onVideoComplete();
            }
            l.onRewardVerify();
        };
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(v -> {
            // Removing the pending reward first means that closing before durationMs, e.g. at 5 s
            // of a 30 s ad, gives no reward. Closing after the reward has fired only removes the
            // page.
            page.removeCallbacks(reward);
            root.removeView(page);
            l.onAdClose();
        });
        page.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(page, new FrameLayout.LayoutParams(-1, -1));
        l.onAdShow();
        // Posted after the page is added, so the delay counts from now. A durationMs of 0 rewards
        // on the next turn of the message loop.
        page.postDelayed(reward, durationMs);
    }

    public interface InteractionListener {
        void onAdClick(int count);

        void onAdClose();

        void onAdShow();

        void onRewardVerify();

        void onVideoComplete();
    }
}
