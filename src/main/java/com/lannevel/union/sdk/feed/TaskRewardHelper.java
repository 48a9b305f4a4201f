/*
 * Tracks the task of one task-mode feed card and reports its outcome to TaskRewardListener. The
 * constructor picks the task kind and its label, then starts a main-thread tick that re-posts
 * itself every second until it sees the goal met. Outside code flips foreground and settles the
 * pending flags, and failTask restarts the tick.
 */
package com.lannevel.union.sdk.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd.TaskRewardListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * The task of one gdt task-mode feed card: install the app ("1"; "2" is also install-type) or stay
 * away browsing it for minDuration ms ("3"). While the card is in the background (pause() clears
 * foreground) a one-second timer records leaveTime and sets rewardPending or the install flags;
 * FeedAdWrapper.resume() settles them through completeTask/failTask.
 */
final class TaskRewardHelper {
    final UnionAdSlot slot;
    final NativeUnifiedADData nativeAdData;
    private final TaskRewardListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    boolean needsTaskAction;
    String taskActionName;
    String actionType;
    TextView rewardTextView;
    boolean completed;
    boolean foreground = true;
    long leaveTime;
    long accumulatedTime;
    long minDuration;
    boolean installCompleted;
    boolean installPending;
    boolean rewardPending;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (completed) {
                return;
            }
            if (!foreground && leaveTime == 0L) {
                leaveTime = SystemClock.elapsedRealtime();
            }
            if (leaveTime > 0L) {
                if (isBrowseAction()) {
                    // Browse time is the earlier accumulated time plus the time since leaving.
                    // With minDuration 15000, accumulatedTime 0 and leaveTime 10000, a tick at
                    // 25000 sets rewardPending and returns without re-posting, which ends the
                    // timer.
                    if (accumulatedTime + SystemClock.elapsedRealtime() - leaveTime >= minDuration) {
                        rewardPending = true;
                        return;
                    }
                } else {
                    // gdt app status: 1 installed, 8 downloaded and waiting for the install
                    int status = nativeAdData.getAppStatus();
                    if (status == 1) {
                        installCompleted = true;
                        return;
                    }
                    if (status == 8) {
                        installPending = true;
                    }
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    TaskRewardHelper(NativeUnifiedADData nativeAd, UnionAdSlot slot, TaskRewardListener listener, AdRecord adInfo) {
        this.nativeAdData = nativeAd;
        this.slot = slot;
        this.listener = listener;
        int ms = slot != null ? slot.getTaskMinRewardViewDurationMs() : 0;
        // A missing slot or a non-positive setting falls back to 15000 ms, so
        // getRewardDurationSeconds returns 15.
        minDuration = ms > 0 ? ms : 15000;
        // Without ad data no task is set up: needsTaskAction stays false and no tick is posted.
        if (nativeAd == null) {
            return;
        }
        needsTaskAction = true;
        if (nativeAd.isAppAd()) {
            actionType = "1";
            taskActionName = "下载安装";
        } else {
            actionType = "3";
            String text = nativeAd.getTitle() + nativeAd.getDesc();
            // Keywords are tested in order, so text containing both 游戏 and 短剧 gets the game label,
            // and text with no match gets the generic browse label.
            taskActionName = text.contains("游戏") ? "试玩小游戏" : text.contains("短剧") ? "观看短剧"
                    : text.contains("直播") ? "观看直播" : "浏览";
        }
        handler.postDelayed(tick, 1000);
    }

    boolean isBrowseAction() {
        return "3".equals(actionType);
    }

    long getRewardDurationSeconds() {
        // Integer division drops the remainder, so 15500 ms gives 15.
        return minDuration / 1000;
    }

    void updateRewardText() {
        if (rewardTextView != null) {
            rewardTextView.setText(completed ? "任务已完成" : "去" + taskActionName + (isBrowseAction()
                    ? Math.max(0L, (minDuration - accumulatedTime) / 1000) + "秒" : "") + "领奖励");
        }
    }

    void stopTimer() {
        handler.removeCallbacks(tick);
    }

    void completeTask() {
        // Set first so updateRewardText shows the finished wording and any later tick returns
        // without re-posting.
        completed = true;
        stopTimer();
        updateRewardText();
        if (listener != null) {
            listener.onTaskCompleted();
        }
    }

    /** The task stays open: the timer watches for the next try. */
    void failTask(String reason) {
        if (listener != null) {
            listener.onTaskFailed(reason);
        }
        // Removing first keeps a single pending tick even if failTask is called while one is
        // already queued.
        stopTimer();
        handler.postDelayed(tick, 1000);
    }
}
