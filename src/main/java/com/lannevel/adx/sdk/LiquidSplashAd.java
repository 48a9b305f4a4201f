/*
 * Builds a splash page once: the title fills it and a skip mark sits at the top right. Once the
 * page is attached it reports the show and starts a durationMs timer that ends in onAdTimeOver.
 * Skipping before then cancels the timer, so a timely skip reports onAdSkip but never
 * onAdTimeOver.
 */
package com.lannevel.adx.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ADX's own splash: a plain view with a skip mark; onAdShow when it is on screen, onAdTimeOver after durationMs.
 */
public class LiquidSplashAd {
    private String title;
    private long durationMs;
    private InteractionListener listener;
    private View view;

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public View getView() {
        if (view == null) {
            // Needs AdTool initialised for its context. A listener must be set before the page is
            // attached, since the posted show reads the field only then.
            Context context = AdTool.getAdTool().getContext();
            final FrameLayout page = new FrameLayout(context);
            TextView text = new TextView(context);
            text.setText(title);
            text.setGravity(Gravity.CENTER);
            text.setOnClickListener(v -> listener.onAdClick(page));
            page.addView(text, new FrameLayout.LayoutParams(-1, -1));
            final Runnable timeOver = () -> listener.onAdTimeOver();
            TextView skip = new TextView(context);
            skip.setText(">>");
            skip.setOnClickListener(v -> {
                page.removeCallbacks(timeOver);
                listener.onAdSkip();
            });
            page.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            // Posting waits for the page to be attached, so the timer counts from the show, not
            // from the getView call. For example, 5000 ms means time over five seconds after the
            // page appears.
            page.post(() -> {
                listener.onAdShow(page);
                page.postDelayed(timeOver, durationMs);
            });
            view = page;
        }
        return view;
    }

    public interface InteractionListener {
        void onAdShow(View view);

        void onAdSkip();

        void onAdClick(View view);

        void onAdTimeOver();
    }
}
