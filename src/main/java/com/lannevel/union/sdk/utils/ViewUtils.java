/*
 * Adds and removes tagged TextView tips on the decor view of whichever Activity is current when
 * the posted work runs, with one view per tag. Every view change and the single countdown field
 * are touched only inside runnables posted to the main Handler, which runs them one at a time. A
 * new countdown cancels the old one, and its finish removes its own tip.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.feed.AdRecord;

/**
 * Tip overlays on the current Activity while a reward video shows: the reward tip, the click tip
 * of an app ad and the countdown to the reward. Any thread may call; the views change on the main
 * thread.
 */
public final class ViewUtils {
    private static final String REWARD_TIPS = "union_reward_tips";
    private static final String CLICK_TIPS = "union_click_tips";
    private static final String COUNTDOWN_TIPS = "union_countdown_tips";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * This field is read and written only on the main thread.
     */
    private static CountDownTimer countdown;

    public static void addRewardViewTips() {
        MAIN.post(() -> add(REWARD_TIPS, "看完视频即可获得奖励", Gravity.TOP | Gravity.START));
    }

    /** Only for an app ad. */
    public static void addClickViewTips(AdRecord feed) {
        if (feed != null && feed.isApp) {
            // A non-app ad or a null record shows no click tip.
            MAIN.post(() -> add(CLICK_TIPS, "点击下载应用可获得更多奖励", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    public static void removeClickViewTips() {
        MAIN.post(() -> remove(CLICK_TIPS));
    }

    /** Counts down the video duration of the ad (ms), when it has one. */
    public static void addFullCountdownViewTips(AdRecord feed) {
        // The duration is read on the calling thread, and a missing record or a duration of zero
        // or less shows no countdown.
        final long ms = feed == null ? 0 : (long) feed.videoDuration;
        if (ms <= 0) {
            return;
        }
        MAIN.post(() -> {
            final TextView view = add(COUNTDOWN_TIPS, "", Gravity.TOP | Gravity.END);
            // With no current Activity there is no tip and no timer.
            if (view == null) {
                return;
            }
            // Cancelling first stops the earlier timer, whose view add has just removed, from
            // ticking on.
            cancelCountdown();
            // The timer is created on the main thread, so its ticks, every 1000 ms, run there too.
            countdown = new CountDownTimer(ms, 1000) {
                @Override
                public void onTick(long left) {
                    // The seconds round up: 4200 ms left shows 5, and 300 ms left shows 1 rather
                    // than 0.
                    view.setText((left + 999) / 1000 + "秒后可获得奖励");
                }

                @Override
                public void onFinish() {
                    remove(COUNTDOWN_TIPS);
                }
            }.start();
        });
    }

    public static void removeFullCountdownViewTips() {
        MAIN.post(() -> {
            cancelCountdown();
            remove(COUNTDOWN_TIPS);
        });
    }

    private static void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    private static TextView add(String tag, String text, int gravity) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Removing any view with the same tag makes a repeat call replace the tip instead of
        // stacking a second one.
        View old = root.findViewWithTag(tag);
        if (old != null) {
            root.removeView(old);
        }
        TextView view = new TextView(activity);
        view.setTag(tag);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // This ARGB value is black at about 60% opacity behind the white text.
        view.setBackgroundColor(0x99000000);
        int pad = UIUtils.dp2px(activity, 8);
        // The padding is 8 dp on the sides and half that above and below, so at density 3 it is 24
        // px and 12 px.
        view.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * Only the Activity current now is searched, so a tip left on an earlier Activity is not
     * found.
     */
    private static void remove(String tag) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        View view = root.findViewWithTag(tag);
        if (view != null) {
            root.removeView(view);
        }
    }
}
