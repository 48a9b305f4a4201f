/*
 * Wraps a draw video ad as a centered text view built lazily from the title. render and startVideo
 * forward to the InteractionListener, which must be set beforehand. getView must run before
 * startVideo, or the show is not reported. destroy drops the view, so the next getView builds a
 * fresh one.
 */
package com.lannevel.adx.sdk;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The ADX's own draw video: a plain view; render reports it, startVideo reports the show.
 */
public class LiquidDrawVideoAd {
    private String id;
    private String title;
    private double duration;
    private InteractionListener listener;
    private TextView view;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public View getView() {
        if (view == null) {
            // Built once, with the context from AdTool, which must already be initialised. The
            // click lambda reads the listener field at click time, so a listener set later still
            // gets the click, but one must be set before the first click.
            view = new TextView(AdTool.getAdTool().getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> listener.onAdClicked(v, 0));
        }
        return view;
    }

    public void render() {
        // Calling getView first lets render work even before any getView. The size reported is the
        // whole display's in pixels, e.g. 1080 by 2340, not the view's own size.
        DisplayMetrics metrics = getView().getResources().getDisplayMetrics();
        listener.onRenderSuccess(view, metrics.widthPixels, metrics.heightPixels);
    }

    public void startVideo() {
        // Before getView, or after destroy, no show is reported.
        if (view != null) {
            listener.onAdShow(view, 0);
        }
    }

    public void destroy() {
        view = null;
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
