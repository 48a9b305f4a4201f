/*
 * Detects the soft keyboard by watching global layouts of the current Activity's decor view and
 * comparing its height with the visible window frame. startCheckKeyboardStatus attaches the single
 * listener and resets the per-check counters, and stopCheckKeyboardStatus detaches it. Counts rise
 * only on a change from hidden to shown, so repeated layouts while the keyboard stays up count
 * once.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Counts how often the soft keyboard appears on the current Activity while an ad shows. */
public final class SoftKeyboardUtil {
    private static final SoftKeyboardUtil INSTANCE = new SoftKeyboardUtil();
    /** Appearances during the current (or last) check. */
    private int showKeyboardNum;
    /** Appearances during all checks of the process. */
    private int totalShowKeyboardNum;
    /** Height in px of the window part the keyboard covered, during the current (or last) check. */
    private int showKeyboardHeight;
    private boolean shown;
    private View root;
    /**
     * One listener instance is kept so that remove finds the same object that add registered.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = root;
            // There is nothing to measure while no check holds a root.
            if (view == null) {
                return;
            }
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            // The keyboard is taken as shown while it covers more than a quarter of the window.
            int covered = view.getHeight() - visible.height();
            // Example: a 2400 px decor with a 1500 px visible frame leaves 900 px covered, more
            // than 600, so the keyboard counts as shown.
            boolean now = covered > view.getHeight() / 4;
            if (now && !shown) {
                showKeyboardNum++;
                totalShowKeyboardNum++;
            }
            if (now) {
                // The height keeps its last value after the keyboard hides.
                showKeyboardHeight = covered;
            }
            shown = now;
        }
    };

    private SoftKeyboardUtil() {
    }

    public static SoftKeyboardUtil getInstance() {
        return INSTANCE;
    }

    public int getShowKeyboardNum() {
        return showKeyboardNum;
    }

    public int getTotalShowKeyboardNum() {
        return totalShowKeyboardNum;
    }

    public int getShowKeyboardHeight() {
        return showKeyboardHeight;
    }

    public synchronized void startCheckKeyboardStatus() {
        // Stopping first keeps the listener from being registered twice and drops any earlier
        // root.
        stopCheckKeyboardStatus();
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        // Without an Activity the counters are not reset and keep the last check's values.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        showKeyboardNum = 0;
        showKeyboardHeight = 0;
        shown = false;
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public synchronized void stopCheckKeyboardStatus() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            root = null;
        }
    }
}
