/*
 * Keeps a single open feed dialog in a static field, so opening or dismissing replaces or clears
 * that one reference. Each dialog's dismiss listener clears the field only when the field still
 * refers to that dialog. As a result, a late dismiss of an old dialog cannot clear a newer one.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.feed.AdRecord;

/** The feed dialog in which MultiSourceAdWrapper shows express and template ads, and the close of reward ads. */
public final class FeedDialogUtils {
    /**
     * Static, so there is one per process; it is read and written without locks, so all calls
     * belong on the main thread.
     */
    private static Dialog feedDialog;

    /** The render result of the ad in the feed dialog; the adapters also send the ad's end as a failure. */
    public interface AdRenderListener {
        void onRenderSuccess();

        void onRenderFail(String msg);
    }

    /** Called when a reward ad closes: the host hears onAdClose() here, as the reward paths never call it. */
    public static void notifyRewardAdClose(UnionRewardVideoAd.UnionRewardAdInteractionListener listener, AdRecord adInfo) {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    /**
     * Opens the full-screen feed dialog over the activity (closing any earlier one) with adView in it,
     * or empty for a caller that fills the returned container. onClose (may be null) runs when it closes:
     * by back, or by dismissFeedDialog().
     */
    public static FrameLayout showFeedDialog(Activity activity, View adView, Runnable onClose) {
        // This runs before feedDialog is reassigned, so the earlier dialog's onClose runs here,
        // before the new dialog exists.
        dismissFeedDialog();
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        if (adView != null) {
            // A view can have only one parent; addView throws IllegalStateException if adView is
            // still attached elsewhere.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height, centred on
            // black.
            container.addView(adView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(container);
        dialog.setOnDismissListener(d -> {
            if (feedDialog == dialog) {
                feedDialog = null;
            }
            if (onClose != null) {
                onClose.run();
            }
        });
        feedDialog = dialog;
        dialog.show();
        return container;
    }

    public static void dismissFeedDialog() {
        Dialog dialog = feedDialog;
        // Cleared before dismiss, so the dismiss listener finds the field already null and only
        // runs onClose.
        feedDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                // Any exception from dismiss is ignored; the reference is already cleared, so a
                // later show still proceeds.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
