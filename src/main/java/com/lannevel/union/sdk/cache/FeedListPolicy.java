/*
 * Chooses a stage for a feed list from a stored show count and limits read from the ad manager,
 * then builds the settings that go with that stage. stageFor can return MATURE straight away on
 * low fill; otherwise resolveStage compares the upcoming show number against the cold and habit
 * limits. configFor turns a stage into a StageConfig whose time values come from getBrowseSeconds.
 * Every preference and manager lookup swallows failures, so callers get zero counts or default
 * values instead of exceptions.
 */
package com.lannevel.union.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.adx.sdk.AdTool;

public final class FeedListPolicy {
    public static volatile FeedStage stage;

    public enum FeedStage {
        COLD,
        HABIT,
        MATURE
    }

    /**
     * Immutable bundle of per-stage values whose constructor is private, so only configFor and
     * defaultConfig create instances.
     */
    public static final class StageConfig {
        public final String actionText;
        public final boolean autoNext;
        public final int progressLevel;
        public final int rewardStep;
        public final boolean showTip;
        public final int stayDuration;
        public final int taskCount;
        public final int totalSeconds;
        public final String primaryText;
        public final String hintText;

        private StageConfig(int taskCount, int rewardStep, int stayDuration, int progressLevel, int totalSeconds, boolean autoNext, boolean showTip, String primaryText, String hintText, String actionText) {
            this.taskCount = taskCount;
            this.rewardStep = rewardStep;
            this.stayDuration = stayDuration;
            this.progressLevel = progressLevel;
            this.totalSeconds = totalSeconds;
            this.autoNext = autoNext;
            this.showTip = showTip;
            this.primaryText = primaryText;
            this.hintText = hintText;
            this.actionText = actionText;
        }
    }

    /**
     * Returns 0 when no preferences are reachable or the key has never been written.
     */
    public static int getShowCount() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt("feed_list_show_count", 0);
    }

    /**
     * At most minFillCount filled ads give MATURE. When minFillCount is not positive, the fillCount
     * argument is ignored and the stored show count decides.
     */
    public static FeedStage stageFor(int fillCount, int minFillCount) {
        if (minFillCount > 0 && fillCount <= minFillCount) {
            return FeedStage.MATURE;
        }
        return resolveStage();
    }

    public static StageConfig configFor(FeedStage feedStage) {
        if (feedStage == null) {
            return defaultConfig();
        }
        switch (feedStage) {
            case HABIT:
                int habitSeconds = getBrowseSeconds();
                // In HABIT and MATURE the browse time fills stayDuration and totalSeconds, while
                // defaultConfig puts it into taskCount instead.
                return new StageConfig(0, 2, habitSeconds, 0, habitSeconds, true, true, "\u7ee7\u7eed\u6d4f\u89c8", "", "\u5b8c\u6210\u4efb\u52a1");
            case MATURE:
                int matureSeconds = getBrowseSeconds();
                return new StageConfig(0, 0, matureSeconds, 1, matureSeconds, true, true, "\u5b8c\u6210\u4efb\u4e00\u4efb\u52a1", "\u9a6c\u4e0a\u5c31\u597d\u5566", "\u5b8c\u6210\u4efb\u52a1");
            default:
                return defaultConfig();
        }
    }

    /**
     * Used for COLD and for a null stage, with stayDuration 0 and autoNext and showTip off.
     */
    private static StageConfig defaultConfig() {
        int seconds = getBrowseSeconds();
        return new StageConfig(seconds, 0, 0, 0, seconds, false, false, "\u7ee7\u7eed\u6d4f\u89c8", "\u9a6c\u4e0a\u5c31\u597d\u5566", "\u5b8c\u6210\u4efb\u52a1");
    }

    private static FeedStage resolveStage() {
        // Adding one tests the show about to happen: with coldMax 3 and two stored shows,
        // showCount is 3 and the stage is still COLD.
        int showCount = getShowCount() + 1;
        int coldMax = 0;
        int habitMax = 0;
        // A failed lookup leaves its limit at 0, and when both limits are 0 every show count
        // yields MATURE.
        try {
            coldMax = AdTool.getAdTool().getAdxManager().getFeedListColdMax();
            habitMax = AdTool.getAdTool().getAdxManager().getFeedListHabitMax();
        } catch (Throwable th) {
        }
        // Raising habitMax keeps the ranges ordered: coldMax 5 and habitMax 2 give COLD for shows
        // 1 to 5, then MATURE from show 6, with no HABIT range.
        if (habitMax < coldMax) {
            habitMax = coldMax;
        }
        if (coldMax > 0 && showCount <= coldMax) {
            return FeedStage.COLD;
        }
        if (habitMax > 0 && showCount <= habitMax) {
            return FeedStage.HABIT;
        }
        return FeedStage.MATURE;
    }

    private static int getBrowseSeconds() {
        int seconds = 0;
        try {
            seconds = AdTool.getAdTool().getAdxManager().getFeedListBrowseSec();
        } catch (Throwable th) {
        }
        // A non-positive or failed value falls back to 15 seconds.
        return seconds > 0 ? seconds : 15;
    }

    public static SharedPreferences getPreferences() {
        try {
            Context context = AdTool.getAdTool().getContext();
            if (context == null) {
                return null;
            }
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences("union_feed_list_stage", 0);
        } catch (Throwable th) {
            return null;
        }
    }
}
