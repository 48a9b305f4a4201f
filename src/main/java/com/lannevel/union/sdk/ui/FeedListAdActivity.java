/*
 * Shows a full-screen scrolling list of feed ad cards as a rewarded task and decides when the
 * reward can be claimed. start hands the wrapper over through a static field, and onCreate takes
 * it, picks a stage from the fill counts, renders one list item per card and starts a
 * once-per-second tick on the main handler. The tick recomputes progress, the close countdown and,
 * when any card is video, which video plays with sound. Progress comes from scrolled screens and
 * foreground time in HABIT, from a completed click task in MATURE, and from foreground time alone
 * in other stages. Static reporter listeners forward real impression, click and install events to
 * the live instance, and each aggregated report is sent at most once across the grant, cancel and
 * destroy paths.
 */
package com.lannevel.union.sdk.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.cache.FeedListPolicy;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.FeedListRewardAd;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Feed 流 Activity
 * <p>
 * 展示广告列表，支持：
 * - 阶段（HABIT/MATURE/COLD）差异化展示
 * - 关闭按钮倒计时
 * - 任务进度展示
 */
public class FeedListAdActivity extends Activity {

    /**
     * Pending task kind for a clicked card that opens content to browse; it is completed on return
     * only if the page was away long enough (see maybeFinalizeMatureClickTask).
     */
    private static final String PENDING_KIND_BROWSE = "browse";

    /**
     * Pending task kind for a clicked app card whose package is not yet present; it is completed
     * only by an install event for the same package, never by time spent away.
     */
    private static final String PENDING_KIND_DOWNLOAD_INSTALL = "download_install";

    /**
     * Minimum gap between two video policy passes: a call within 250 ms of the last pass returns
     * at once, so bursts of scroll events do not repeat the work. forceBaselineMuteAllVideos
     * resets the stamp to bypass it.
     */
    private static final long EVALUATE_THROTTLE_MS = 250L;

    /**
     * A touch-down less than 200 ms after the previous touch-up marks the gesture as a fast flick,
     * and scroll gained during that gesture is not counted as progress.
     */
    private static final long FAST_FLICK_GAP_MS = 200L;

    /**
     * Away time a MATURE click needs when the MATURE config has no positive stayDuration.
     */
    private static final long MATURE_AWAY_DEFAULT_MS = 15 * 1000L;

    /**
     * onPause records a leave time only if it comes within 30 s of the last card click; later
     * pauses never start the away timer.
     */
    private static final long MATURE_CLICK_TO_PAUSE_WINDOW_MS = 30 * 1000L;

    /**
     * Progress bands: A_IDLE below 50%, B_NEAR from 50 to 99%, C_READY at 100%. Each change of
     * band repaints the bottom button.
     */
    enum TaskState {A_IDLE, B_NEAR, C_READY}

    private static final int GOLD_COLOR = 0xFFF5C518;

    private TextView mRewardText;
    private TextView mCloseBtn;
    private View mProgressFill;
    private TextView mHintLeft;
    private TextView mHintRight;
    private ScrollView mScrollView;
    private LinearLayout mFeedContainer;
    private ProgressRingView mProgressRing;
    private TextView mProgressRingText;
    private TextView mMainCta;
    /**
     * Decor view that the retention overlay was added to; it is kept so dismiss removes the
     * overlay from that same parent.
     */
    private ViewGroup mRetentionDecor;

    /**
     * Wrapper taken from sPendingWrapperAd in onCreate; it supplies the slot, the cards, the fill
     * counts, the prices and the listener told of reward and close.
     */
    private FeedListRewardAd mWrapperAd;
    private UnionAdSlot mAdSlot;
    private List<UnionFeedAd> mAds;

    /**
     * Decided once in onCreate from mFillCount and mMinFillCount; it selects the progress formula,
     * the texts and which views are visible.
     */
    private FeedListPolicy.FeedStage mStage;
    private FeedListPolicy.StageConfig mRule;
    private int mFillCount;
    private int mMinFillCount;
    /**
     * Set only after rendering. It stays 0 when onCreate returns early, and onDestroy uses that to
     * skip the fallback reports.
     */
    private long mEnterTimeMs;

    /**
     * Non-null while the retention overlay is attached; showRetentionDialog returns early on it,
     * so at most one overlay is shown.
     */
    private View mRetentionView;

    private ObjectAnimator mPulseAnimX;
    private ObjectAnimator mPulseAnimY;

    /**
     * Last band passed to updateBottomCta; each evaluation compares against it so the button style
     * changes only on a transition.
     */
    private TaskState mTaskState = TaskState.A_IDLE;
    /**
     * Set once by onTaskReady. After that evaluateTaskProgress returns at once, so the progress UI
     * stays frozen at its final state.
     */
    private boolean mTaskCompleted = false;

    /**
     * Deepest scroll offset counted toward progress. It only grows, and only from downward scrolls
     * outside a fast flick.
     */
    private int mMaxScrollY = 0;

    /**
     * Screens scrolled so far, kept no higher than the required count by recomputeScrolledScreens.
     */
    private int mScrollScreenCount = 0;

    /**
     * Offset seen on the previous scroll event, used to get the signed delta of each event.
     */
    private int mLastScrollY = 0;

    /**
     * Required screen count, computed once from the measured layout; meaningful only when
     * mRequiredScreensReady is true.
     */
    private int mRequiredScreensCache = 0;

    /**
     * Once true, the cache is final; before that getRequiredScrollScreens returns a fallback
     * value.
     */
    private boolean mRequiredScreensReady = false;

    /**
     * Time of the last touch-up or cancel; it is 0 before the first touch, so the first touch-down
     * is never a fast flick.
     */
    private long mLastTouchUpMs = 0L;

    private boolean mFastFlickGesture = false;

    /**
     * Total pixels of downward scroll dropped during fast flick gestures; it is only added to in
     * this class.
     */
    private int mAntiCheatBlockedCount = 0;

    /**
     * Foreground time from intervals already closed by onPause; currentExposureMs adds the
     * interval still open.
     */
    private long mAccumulatedExposureMs = 0L;

    /**
     * Start of the current foreground interval; 0 means no interval is open.
     */
    private long mResumeAtMs = 0L;

    /**
     * Number of MATURE click tasks completed; any positive value counts as 100% progress.
     */
    private int mAdTaskCompleteCount = 0;

    /**
     * Time of the last card click; 0 means no click is pending.
     */
    private long mPendingClickAtMs = 0L;

    /**
     * Pause time recorded only when the pause came within the click window; it is the start of the
     * away span checked on resume, and 0 otherwise.
     */
    private long mLeaveAtMs = 0L;

    private String mPendingTaskKind = null;

    /**
     * Package of the clicked card, matched against the package in install events.
     */
    private String mPendingClickPkgName = null;

    /**
     * Which MATURE task finished last; it is reported as task_kind with the reward.
     */
    private String mLastMatureTaskKind = null;

    /**
     * Per-position video command states; they let the play and pause helpers skip a command that
     * was already sent.
     */
    private static final int VIDEO_STATE_UNKNOWN = 0;

    private static final int VIDEO_STATE_RESUMED = 1;

    private static final int VIDEO_STATE_PAUSED = 2;

    /**
     * Index of the card whose video currently has sound, or -1 when none does.
     */
    private int mPrimaryVideoPos = -1;

    private long mPrimaryVideoSinceMs = 0L;

    /**
     * Last play or pause command per card position, tracked for the first five positions; the Once
     * helpers send no command for positions outside the array.
     */
    private final int[] mVideoLastState = new int[5];

    /**
     * Time of the last video policy pass; setting it to 0 makes the next call run regardless of
     * the throttle.
     */
    private long mLastEvaluateMs = 0L;

    /**
     * True only when at least one card is video material; it gates every video policy step.
     */
    private boolean mEnableVideoPlaybackPolicy = false;

    /**
     * True once the close button may act: set when the countdown ends, when totalSeconds is not
     * positive, or when the task is ready.
     */
    private boolean mCloseEnabled = false;

    /**
     * True between onResume and onPause; currentExposureMs adds the open interval only while this
     * is true.
     */
    private boolean mIsForeground = false;

    /**
     * Hand-off slot from start to onCreate. onCreate clears it, so each wrapper is taken by one
     * activity only.
     */
    private static volatile FeedListRewardAd sPendingWrapperAd;

    /**
     * Instance that the static reporter listeners forward to. onDestroy clears it only when it
     * still points at the destroyed page, so a newer page keeps its listeners when an older page
     * is destroyed.
     */
    private static volatile FeedListAdActivity sActiveInstance;

    /**
     * Random page id, a UUID with the dashes removed; it is written into each card's record and
     * passed with every report.
     */
    private String mPageUuid = "";

    /**
     * Page slot id from the ADX manager when that value is positive, otherwise the slot's own id.
     */
    private long mPageSlotId = 0;

    /**
     * Real-impression flag per card index, kept for the first eight cards; it is set by the
     * reporter callback.
     */
    private final boolean[] mCardRealImpressed = new boolean[8];

    /**
     * Real-click flag per card index, kept for the first eight cards, in the same way as the
     * impression flags.
     */
    private final boolean[] mCardRealClicked = new boolean[8];

    /**
     * Each aggregated flag makes its event go out at most once, whichever of grant, cancel or
     * destroy runs first.
     */
    private boolean mAggregatedShowReported = false;

    private boolean mAggregatedRewardReported = false;

    private boolean mAggregatedCloseReported = false;

    private boolean mAggregatedImpressReported = false;

    private boolean mAggregatedExposureReported = false;

    private boolean mAggregatedClickReported = false;

    /**
     * Guards grant and cancel so only the first of them reports and finishes.
     */
    private boolean mFinishCalled = false;

    /**
     * Main-looper handler for the tick, the delayed video passes and reposted install events;
     * onDestroy removes everything queued on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Self-rescheduling one-second tick, started by setupScrollObserver and stopped once the
     * activity is finishing.
     */
    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            evaluateTaskProgress();
            updateCloseCountdownUi();
            if (mEnableVideoPlaybackPolicy) {
                evaluateVideoPlaybackPolicy();
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * 启动 FeedListAdActivity
     *
     * @param activity 当前 Activity
     * @param wrapper  Wrapper 广告（包含 feedAds 列表）
     */
    public static void start(Activity activity, FeedListRewardAd wrapper) {
        // Refuses a null activity, a null wrapper or an empty card list without starting anything,
        // so onCreate never sees such a wrapper through this path.
        if (activity == null || wrapper == null || wrapper.feedAds == null || wrapper.feedAds.isEmpty()) {
            return;
        }
        // The wrapper goes through a static field rather than intent extras, so only the next
        // onCreate to run can pick it up.
        sPendingWrapperAd = wrapper;
        Intent intent = new Intent(activity, FeedListAdActivity.class);
        activity.startActivity(intent);
        UnionActivityUtils.getInstance().setCurrentActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.union_activity_feed_list);

        // Takes and clears the hand-off slot. An activity created without a pending wrapper, such
        // as one recreated by the system, finishes at once.
        mWrapperAd = sPendingWrapperAd;
        sPendingWrapperAd = null;

        if (mWrapperAd == null) {
            finish();
            return;
        }
        mAdSlot = mWrapperAd.slot;
        mAds = mWrapperAd.feedAds;
        mFillCount = mWrapperAd.adCount;
        mMinFillCount = mWrapperAd.minFillCount;
        // An empty card list also finishes before any report is sent or any listener is installed.
        if (mAds == null || mAds.isEmpty()) {
            finish();
            return;
        }

        mPageUuid = UUID.randomUUID().toString().replaceAll("-", "");
        long slotId = mAdSlot != null ? mAdSlot.getSlotId() : 0;
        // Reading the server page id may throw; any failure falls back to the slot id, and so does
        // a value that is not positive.
        try {
            long serverPageId = AdTool.getAdTool().getAdxManager().getFeedListPageSlotId();
            mPageSlotId = serverPageId > 0 ? serverPageId : slotId;
        } catch (Throwable ignored) {
            mPageSlotId = slotId;
        }
        // Writes the page uuid into every card record before the listeners below start receiving
        // events.
        markFeedPageCards();
        // The listeners read sActiveInstance each time they run instead of capturing this, so
        // events always go to whichever page is live.
        sActiveInstance = this;
        AdEventReporter.cardImpressListener = card -> {
            FeedListAdActivity inst = sActiveInstance;
            if (inst != null) inst.onCardRealImpressed(card);
        };
        AdEventReporter.cardClickListener = card -> {
            FeedListAdActivity inst = sActiveInstance;
            if (inst != null) inst.onCardRealClicked(card);
        };
        // Install events may arrive off the main thread; onAdAppInstalled reposts itself to the
        // handler when that happens.
        AdEventReporter.appInstallListener = (adInfo, pkg, source) -> {
            FeedListAdActivity inst = sActiveInstance;
            if (inst != null) inst.onAdAppInstalled(pkg, source);
        };

        mStage = FeedListPolicy.stageFor(mFillCount, mMinFillCount);
        mRule = FeedListPolicy.configFor(mStage);

        // Adds one to a persistent show counter; this is skipped when preferences are not
        // available.
        SharedPreferences sp = FeedListPolicy.getPreferences();
        if (sp != null) {
            int cnt = sp.getInt("feed_list_show_count", 0);
            sp.edit().putInt("feed_list_show_count", cnt + 1).apply();
        }

        // Publishes the stage globally; onDestroy clears it only for the active instance.
        FeedListPolicy.stage = mStage;

        // The order matters: views are bound before the stage texts use them, and cards are
        // rendered before the scroll observer measures content height. The close delay is applied
        // last.
        bindViews();
        applyStageRule();
        renderFeedAds();
        setupScrollObserver();
        setupCloseDelay();

        // Wall-clock enter time, used for the dwell durations in reports. It also counts time in
        // the background, unlike currentExposureMs.
        mEnterTimeMs = System.currentTimeMillis();

        double floorPrice = mWrapperAd.floorPrice;
        double ecpm = mWrapperAd.ecpm;
        boolean withinLimit = mWrapperAd.isWithinLimit();
        // ad_show lists every card's record, not only those with a real impression, and reports a
        // dwell of 0.
        ReportHandler.onEvent("ad_show",
                AdEventReporter.buildUnionParams(mPageSlotId, mPageUuid, mStage.name(), withinLimit, floorPrice, ecpm,
                        collectAllCardAdInfos(), 0L));
        mAggregatedShowReported = true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Fallback reporting when the page goes away without grant or cancel. It is skipped
            // when onCreate returned early, because mEnterTimeMs is still 0 then, and each event
            // is checked by its own flag.
            if (mEnterTimeMs > 0 && (!mAggregatedCloseReported || !mAggregatedImpressReported
                    || !mAggregatedExposureReported || !mAggregatedClickReported)) {
                try {
                    long closeDurationMs = System.currentTimeMillis() - mEnterTimeMs;
                    String stageName = mStage == null ? "" : mStage.name();
                    boolean withinLimit = mWrapperAd != null && mWrapperAd.isWithinLimit();
                    double floorPrice = mWrapperAd != null ? mWrapperAd.floorPrice : 0;
                    double ecpm = mWrapperAd != null ? mWrapperAd.ecpm : 0;
                    // Only cards flagged with a real impression are listed in the close,
                    // impression and exposure reports.
                    List<AdRecord> imp = collectImpressedCardAdInfos();
                    if (!mAggregatedCloseReported) {
                        AdEventReporter.reportCloseWithProgress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm,
                                closeDurationMs, computeProgressPercent(), mTaskCompleted, "destroy_fallback", imp);
                        mAggregatedCloseReported = true;
                    }
                    if (!mAggregatedImpressReported) {
                        AdEventReporter.reportUnionImpress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, closeDurationMs, imp);
                        mAggregatedImpressReported = true;
                    }
                    if (!mAggregatedExposureReported) {
                        AdEventReporter.reportExposure(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, closeDurationMs, imp);
                        mAggregatedExposureReported = true;
                    }
                    if (!mAggregatedClickReported) {
                        List<AdRecord> clk = collectClickedCardAdInfos();
                        // The click report is sent only when at least one card was clicked, yet
                        // the flag is set either way.
                        if (!clk.isEmpty()) {
                            AdEventReporter.reportUnionClick(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, closeDurationMs, clk);
                        }
                        mAggregatedClickReported = true;
                    }
                } catch (Throwable ignored) {
                }
            }
            // Releases each card; a failure on one card does not stop the others.
            if (mAds != null) {
                for (UnionFeedAd ad : mAds) {
                    if (ad != null) {
                        try {
                            ad.release();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            triggerPreloadAfterClose();
        } finally {
            // In a finally block so the listeners, the global stage and the handler queue are
            // cleared even if reporting or release throws.
            if (sActiveInstance == this) {
                sActiveInstance = null;
                AdEventReporter.cardImpressListener = null;
                AdEventReporter.cardClickListener = null;
                AdEventReporter.appInstallListener = null;
                FeedListPolicy.stage = null;
            }
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
    }

    /**
     * Empty override: the back key does nothing, so the page closes only through the close button,
     * the main button or the retention exit.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        // Closes the exposure interval first, so time in the background never counts toward
        // progress or the countdown.
        mIsForeground = false;
        long now = System.currentTimeMillis();
        accumulateExposureMs();
        // 点击广告后短时间内离开页面，记录离开时间用于判断浏览任务
        if (mPendingClickAtMs > 0 && (now - mPendingClickAtMs) <= MATURE_CLICK_TO_PAUSE_WINDOW_MS) {
            mLeaveAtMs = now;
        } else {
            mLeaveAtMs = 0;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        // Opens a new exposure interval before the away check below, which may call
        // evaluateTaskProgress.
        mResumeAtMs = System.currentTimeMillis();
        maybeFinalizeMatureClickTask();
        if (mEnableVideoPlaybackPolicy) {
            // Clears the remembered video states so the next pass issues fresh play and pause
            // commands, then after 100 ms mutes all videos and runs the policy again.
            Arrays.fill(mVideoLastState, VIDEO_STATE_UNKNOWN);
            mHandler.postDelayed(() -> forceBaselineMuteAllVideos("on_resume"), 100L);
        }
    }

    private void bindViews() {
        mRewardText = findViewById(R.id.feed_list_reward_text);
        mCloseBtn = findViewById(R.id.feed_list_close_btn);
        mProgressFill = findViewById(R.id.feed_list_progress_fill);
        mHintLeft = findViewById(R.id.feed_list_hint_left);
        mHintRight = findViewById(R.id.feed_list_hint_right);
        mScrollView = findViewById(R.id.feed_list_scroll);
        mFeedContainer = findViewById(R.id.feed_list_container);
        mProgressRing = findViewById(R.id.feed_list_progress_ring);
        mProgressRingText = findViewById(R.id.feed_list_progress_ring_text);
        mMainCta = findViewById(R.id.feed_list_main_cta);

        // The close button starts disabled and dimmed; setupCloseDelay then decides its real
        // state.
        mCloseBtn.setEnabled(false);
        mCloseBtn.setAlpha(0.4f);

        bindSafeClick(mCloseBtn, v -> handleCloseClick());
        bindSafeClick(mMainCta, v -> handleMainCtaClick());
    }

    /**
     * The touch listener consumes every event and turns only ACTION_UP into performClick, so a
     * click fires on any lift, even if the finger moved off the view, and no long press is
     * delivered.
     */
    private void bindSafeClick(View view, View.OnClickListener listener) {
        if (view == null) return;
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });
        view.setOnClickListener(listener);
    }

    /**
     * Sets the header, button and hint row for 0% progress, then hides views by stage.
     */
    private void applyStageRule() {
        mRewardText.setText(buildTaskHintText());
        updateBottomCta(TaskState.A_IDLE);
        updateHintRow(0);
        applyStageVisibility();
    }

    /**
     * COLD hides the right hint, the ring, the main button and the whole bottom bar, so in COLD
     * the page is left only through the close button.
     */
    private void applyStageVisibility() {
        boolean cold = (mStage == FeedListPolicy.FeedStage.COLD);
        if (mHintRight != null) mHintRight.setVisibility(cold ? View.GONE : View.VISIBLE);
        if (mProgressRing != null) mProgressRing.setVisibility(cold ? View.GONE : View.VISIBLE);
        if (mProgressRingText != null) mProgressRingText.setVisibility(cold ? View.GONE : View.VISIBLE);
        if (mMainCta != null) mMainCta.setVisibility(cold ? View.GONE : View.VISIBLE);
        if (cold) {
            View bottomBar = findViewById(R.id.feed_list_bottom_bar);
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * MATURE asks for any one task. HABIT combines seconds and screens, or seconds alone when no
     * scrolling is required. Other stages use taskCount as a number of seconds, matching the
     * default case of computeProgressPercent.
     */
    private CharSequence buildTaskHintText() {
        String taskDesc;
        switch (mStage) {
            case MATURE:
                taskDesc = "完成任一任务";
                break;
            case HABIT: {
                int req = getRequiredScrollScreens();
                if (req > 0) {
                    // Example: stayDuration 10 and 3 required screens give "10 秒滑 3 屏" before the
                    // common suffix.
                    taskDesc = mRule.stayDuration + " 秒滑 " + req + " 屏";
                } else {
                    taskDesc = "浏览 " + mRule.stayDuration + " 秒";
                }
                break;
            }
            default:
                taskDesc = "浏览 " + mRule.taskCount + " 秒";
                break;
        }
        return taskDesc + "即可领取大额奖励";
    }

    /**
     * A totalSeconds of 0 or less enables close at once. Otherwise the button shows the full count
     * and the tick counts it down.
     */
    private void setupCloseDelay() {
        int totalSeconds = mRule == null ? 0 : mRule.totalSeconds;
        if (mCloseBtn == null) {
            return;
        }
        if (totalSeconds <= 0) {
            mCloseEnabled = true;
            mCloseBtn.setEnabled(true);
            mCloseBtn.setAlpha(1f);
            mCloseBtn.setText("×");
            return;
        }
        mCloseEnabled = false;
        mCloseBtn.setEnabled(false);
        mCloseBtn.setAlpha(0.6f);
        mCloseBtn.setText(String.valueOf(totalSeconds));
    }

    /**
     * Example: 8000 ms already accumulated and a foreground interval opened 2500 ms ago give 10500
     * ms.
     */
    private long currentExposureMs() {
        long total = mAccumulatedExposureMs;
        if (mResumeAtMs > 0 && mIsForeground) {
            total += System.currentTimeMillis() - mResumeAtMs;
        }
        return total;
    }

    /**
     * Resets the start mark after adding the interval, so a second pause without a resume adds
     * nothing.
     */
    private void accumulateExposureMs() {
        if (mResumeAtMs > 0) {
            mAccumulatedExposureMs += System.currentTimeMillis() - mResumeAtMs;
            mResumeAtMs = 0;
        }
    }

    /**
     * Counts down from foreground exposure, not wall time. Example: totalSeconds 15 and 9800 ms of
     * exposure give 9 whole seconds, so the button shows 6; at 15000 ms it switches to × and
     * becomes enabled.
     */
    private void updateCloseCountdownUi() {
        if (mCloseBtn == null || mRule == null || mCloseEnabled) {
            return;
        }
        int totalSeconds = mRule.totalSeconds;
        if (totalSeconds <= 0) {
            return;
        }
        long exposeSec = currentExposureMs() / 1000L;
        long remaining = totalSeconds - exposeSec;
        if (remaining <= 0) {
            mCloseEnabled = true;
            mCloseBtn.setText("×");
            mCloseBtn.setEnabled(true);
            mCloseBtn.setAlpha(1f);
            return;
        }
        mCloseBtn.setText(String.valueOf(remaining));
    }

    /**
     * Stops any running pulse first so only one pair of animators exists. Each axis goes 1 → 1.04
     * → 1 over 1.5 s and repeats until stopCtaPulse.
     */
    private void startCtaPulse(View cta) {
        stopCtaPulse(cta);
        mPulseAnimX = ObjectAnimator.ofFloat(cta, "scaleX", 1f, 1.04f, 1f);
        mPulseAnimX.setDuration(1500);
        mPulseAnimX.setRepeatCount(ObjectAnimator.INFINITE);
        mPulseAnimX.setInterpolator(new DecelerateInterpolator());
        mPulseAnimX.start();
        mPulseAnimY = ObjectAnimator.ofFloat(cta, "scaleY", 1f, 1.04f, 1f);
        mPulseAnimY.setDuration(1500);
        mPulseAnimY.setRepeatCount(ObjectAnimator.INFINITE);
        mPulseAnimY.setInterpolator(new DecelerateInterpolator());
        mPulseAnimY.start();
    }

    private void stopCtaPulse(View cta) {
        if (mPulseAnimX != null) {
            mPulseAnimX.cancel();
            mPulseAnimX = null;
        }
        if (mPulseAnimY != null) {
            mPulseAnimY.cancel();
            mPulseAnimY = null;
        }
        // Resets the scale because an animator cancelled mid-cycle would otherwise leave the
        // button enlarged.
        if (cta != null) {
            cta.setScaleX(1f);
            cta.setScaleY(1f);
        }
    }

    /**
     * On API 26 and above it uses VibrationEffect, and below that the older duration call. Any
     * failure is swallowed.
     */
    private void vibrateOnce(long durationMs) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
                    return;
                }
                vibrator.vibrate(durationMs);
            }
        } catch (Throwable ignored) {
        }
    }

    private void vibratePattern(long[] pattern) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A repeat index of -1 plays the pattern once.
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    return;
                }
                vibrator.vibrate(pattern, -1);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps progress to a band. When the band is unchanged in HABIT, the button text is still
     * refreshed each call, because its remaining-seconds or remaining-screens figure changes
     * within a band.
     */
    private void evaluateTaskProgress() {
        if (mTaskCompleted) {
            return;
        }
        int progress = computeProgressPercent();
        applyProgressUi(progress);
        TaskState newState;
        if (progress >= 100) {
            newState = TaskState.C_READY;
        } else if (progress >= 50) {
            newState = TaskState.B_NEAR;
        } else {
            newState = TaskState.A_IDLE;
        }
        if (newState != mTaskState) {
            mTaskState = newState;
            updateBottomCta(newState);
        } else if (mStage == FeedListPolicy.FeedStage.HABIT && newState != TaskState.C_READY) {
            applyHabitCtaText();
        }
        if (newState == TaskState.C_READY) {
            // onTaskReady sets mTaskCompleted, so every later call returns at the top of this
            // method.
            onTaskReady();
        }
    }

    /**
     * HABIT takes the smaller of scroll and dwell percentages. Example: 2 of 4 screens give 50,
     * and 15000 ms of a 20 s stay give 75, so the result is 50. MATURE is 0 or 100. Other stages
     * divide exposure by taskCount seconds and return 0 when taskCount is not positive.
     */
    private int computeProgressPercent() {
        switch (mStage) {
            case HABIT: {
                int req = getRequiredScrollScreens();
                int scrollPct = 100;
                // When no screens are required, because the content fits one viewport, the scroll
                // part counts as complete.
                if (req > 0) {
                    int shown = Math.min(mScrollScreenCount, req);
                    scrollPct = (int) Math.min(100L, 100L * shown / req);
                }
                int dwellPct = 100;
                if (mRule.stayDuration > 0) {
                    dwellPct = (int) Math.min(100L, currentExposureMs() * 100L / (mRule.stayDuration * 1000L));
                }
                return Math.min(scrollPct, dwellPct);
            }
            case MATURE: {
                return mAdTaskCompleteCount > 0 ? 100 : 0;
            }
            default: {
                if (mRule.taskCount <= 0) {
                    return 0;
                }
                return (int) Math.min(100L, currentExposureMs() * 100L / (mRule.taskCount * 1000L));
            }
        }
    }

    /**
     * Before layout is measured it returns rewardStep when positive, otherwise 2. The first call
     * after measuring commits the real value, and that value is final.
     */
    private int getRequiredScrollScreens() {
        if (mRequiredScreensReady) {
            return mRequiredScreensCache;
        }
        if (isLayoutMeasured()) {
            commitRequiredScreensCache(computeRequiredScrollScreens());
            return mRequiredScreensCache;
        }
        if (mRule != null && mRule.rewardStep > 0) {
            return mRule.rewardStep;
        }
        return 2;
    }

    private boolean isLayoutMeasured() {
        return mScrollView != null
                && mFeedContainer != null
                && mScrollView.getHeight() > 0
                && mFeedContainer.getHeight() > 0;
    }

    /**
     * Runs once. A negative value is clamped to 0. It then refreshes the scrolled count, the HABIT
     * header, the hint row and the HABIT button, because all of them may have shown the fallback
     * screen count.
     */
    private void commitRequiredScreensCache(int computed) {
        if (mRequiredScreensReady) {
            return;
        }
        if (computed < 0) computed = 0;
        mRequiredScreensCache = computed;
        mRequiredScreensReady = true;
        recomputeScrolledScreens();
        if (mRewardText != null && mStage == FeedListPolicy.FeedStage.HABIT) {
            mRewardText.setText(buildTaskHintText());
        }
        updateHintRow(computeProgressPercent());
        if (mStage == FeedListPolicy.FeedStage.HABIT && mMainCta != null && mTaskState != TaskState.C_READY) {
            applyHabitCtaText();
        }
    }

    /**
     * Ceiling of the extra content height over the viewport height. Example: viewport 1000 and
     * content 3500 give a difference of 2500, and (2500 + 999) / 1000 = 3 screens.
     */
    private int computeRequiredScrollScreens() {
        if (mScrollView == null || mFeedContainer == null) {
            return 0;
        }
        int viewportH = mScrollView.getHeight();
        int contentH = mFeedContainer != null ? mFeedContainer.getHeight() : 0;
        if (viewportH <= 0) {
            return 0;
        }
        if (contentH <= viewportH) {
            return 0;
        }
        int diff = contentH - viewportH;
        int screens = (diff + viewportH - 1) / viewportH;
        return screens;
    }

    /**
     * Gives the tick a chance to commit the screen cache if the layout listener has not. The bar
     * width is that share of its parent: 50% of 600 px is 300 px. The width is left unchanged
     * while the parent is unmeasured.
     */
    private void applyProgressUi(int percent) {
        ensureRequiredScreensReady();
        if (mProgressFill != null && mProgressFill.getParent() instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) mProgressFill.getParent();
            int parentW = parent.getWidth();
            if (parentW > 0) {
                ViewGroup.LayoutParams lp = mProgressFill.getLayoutParams();
                lp.width = parentW * percent / 100;
                mProgressFill.setLayoutParams(lp);
            }
        }
        if (mProgressRing != null) {
            mProgressRing.setProgress(percent);
        }
        if (mProgressRingText != null) {
            mProgressRingText.setText(percent + "%");
        }
        updateHintRow(percent);
    }

    /**
     * A and B set text and background and stop any pulse. C shows actionText. showTip gates both
     * the short buzz on reaching B and the pulse with a vibration pattern on reaching C.
     */
    private void updateBottomCta(TaskState state) {
        if (mMainCta == null || mRule == null) {
            return;
        }
        switch (state) {
            case A_IDLE:
                if (mStage == FeedListPolicy.FeedStage.HABIT) {
                    applyHabitCtaText();
                } else {
                    mMainCta.setText(mRule.primaryText);
                }
                mMainCta.setBackgroundResource(R.drawable.feed_list_cta_idle_bg);
                stopCtaPulse(mMainCta);
                break;
            case B_NEAR:
                if (mStage == FeedListPolicy.FeedStage.HABIT) {
                    applyHabitCtaText();
                } else {
                    mMainCta.setText(mRule.hintText);
                }
                mMainCta.setBackgroundResource(R.drawable.feed_list_cta_near_bg);
                stopCtaPulse(mMainCta);
                if (mRule.showTip) {
                    vibrateOnce(20);
                }
                break;
            case C_READY:
                mMainCta.setText(mRule.actionText);
                mMainCta.setBackgroundResource(R.drawable.feed_list_cta_ready_bg);
                if (mRule.showTip) {
                    startCtaPulse(mMainCta);
                    vibratePattern(new long[]{0, 40, 60, 80});
                }
                break;
        }
    }

    /**
     * The left text shows done or ready status, scrolled screens or a percentage; the right text
     * shows what is still needed, or the reward-obtained text once nothing remains.
     */
    private void updateHintRow(int percent) {
        boolean complete = percent >= 100;
        if (mHintLeft != null) {
            if (mStage == FeedListPolicy.FeedStage.MATURE) {
                String taskPart = complete ? "任务已完成" : "任务已就绪";
                mHintLeft.setText(buildGoldHighlightedPrefix("", taskPart, ""));
            } else if (mStage == FeedListPolicy.FeedStage.HABIT) {
                int req = getRequiredScrollScreens();
                if (req > 0) {
                    int shown = Math.min(mScrollScreenCount, req);
                    mHintLeft.setText(buildGoldHighlightedPrefix("已滑 ", shown + "/" + req + " 屏", ""));
                } else {
                    mHintLeft.setText(buildGoldHighlightedPrefix("已完成 ", percent + "%", ""));
                }
            } else {
                mHintLeft.setText(buildGoldHighlightedPrefix("已完成 ", percent + "%", ""));
            }
        }
        if (mHintRight == null) {
            return;
        }
        String label;
        switch (mStage) {
            case MATURE:
                if (mAdTaskCompleteCount > 0) {
                    mHintRight.setText(buildGoldHighlightedPrefix("", "已获取奖励", ""));
                    return;
                }
                label = "1 次任务";
                break;
            case HABIT: {
                int req = getRequiredScrollScreens();
                // Shows whichever need is larger as a fraction of its target: estSecNeeded <
                // estSecToReward is the same as remainScreens/req < remainSec/stayDuration.
                // Example: req 4, 1 screen left, stayDuration 20, 10 s left give 20 < 40, so it
                // shows seconds; with 3 screens left, 60 ≥ 40, so it shows screens.
                int remainScreens = Math.max(0, req - mScrollScreenCount);
                long remainSec = Math.max(0L, mRule.stayDuration - currentExposureMs() / 1000L);
                if (req > 0 && remainScreens > 0 && remainSec > 0L) {
                    long estSecNeeded = (long) remainScreens * mRule.stayDuration;
                    long estSecToReward = req * remainSec;
                    label = estSecNeeded < estSecToReward ? remainSec + " 秒" : remainScreens + " 屏";
                } else if (req > 0 && remainScreens > 0) {
                    label = remainScreens + " 屏";
                } else if (remainSec <= 0L) {
                    mHintRight.setText(buildGoldHighlightedPrefix("", "已获取奖励", ""));
                    return;
                } else {
                    label = remainSec + " 秒";
                }
                break;
            }
            default: {
                // Other stages show the seconds left of taskCount, never below 0.
                long remainSec = Math.max(0L, mRule.taskCount - currentExposureMs() / 1000L);
                label = remainSec + "s";
                break;
            }
        }
        mHintRight.setText(buildGoldHighlightedPrefix("还差 ", label, ""));
    }

    /**
     * Uses the same fraction comparison as the hint row. When neither seconds nor screens remain,
     * it falls back to actionText.
     */
    private void applyHabitCtaText() {
        if (mMainCta == null || mRule == null) return;
        int req = getRequiredScrollScreens();
        int remainScreens = Math.max(0, req - mScrollScreenCount);
        long remainSec = Math.max(0L, mRule.stayDuration - currentExposureMs() / 1000L);
        String text;
        if (req > 0 && remainScreens > 0 && remainSec > 0L) {
            long estSecNeeded = (long) remainScreens * mRule.stayDuration;
            long estSecToReward = req * remainSec;
            text = estSecNeeded < estSecToReward ? ("再看 " + remainSec + " 秒即可领奖") : ("再滑 " + remainScreens + " 屏即可领奖");
        } else if (req > 0 && remainScreens > 0) {
            text = "再滑 " + remainScreens + " 屏即可领奖";
        } else if (remainSec > 0L) {
            text = "再看 " + remainSec + " 秒即可领奖";
        } else {
            text = mRule.actionText;
        }
        mMainCta.setText(text);
    }

    /**
     * Lets the tick commit the screen count if the global layout listener has not yet seen a
     * measured layout.
     */
    private void ensureRequiredScreensReady() {
        if (mRequiredScreensReady) {
            return;
        }
        if (isLayoutMeasured()) {
            commitRequiredScreensCache(computeRequiredScrollScreens());
            return;
        }
    }

    /**
     * Only the middle part is coloured gold and made bold; an empty hint gets no spans.
     */
    private CharSequence buildGoldHighlightedPrefix(String prefix, String hint, String suffix) {
        String full = prefix + hint + suffix;
        SpannableString spannable = new SpannableString(full);
        int hintStart = prefix.length();
        int hintEnd = hintStart + hint.length();
        if (hintEnd > hintStart) {
            spannable.setSpan(new ForegroundColorSpan(GOLD_COLOR), hintStart, hintEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), hintStart, hintEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void setupScrollObserver() {
        // Waits for the first layout in which both views have a height, commits the required
        // screen count and then removes itself; it also removes itself if the count was committed
        // elsewhere.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private void removeSelf() {
                try {
                    if (mScrollView != null) {
                        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onGlobalLayout() {
                if (mRequiredScreensReady) {
                    removeSelf();
                    return;
                }
                if (!isLayoutMeasured()) {
                    return;
                }
                commitRequiredScreensCache(computeRequiredScrollScreens());
                removeSelf();
            }
        });

        // Every scroll event runs the throttled video policy. Scrolling up or not at all stops
        // there, flick pixels are dropped, and only a new deepest offset recomputes the screen
        // count.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mScrollView == null) {
                return;
            }
            int scrollY = mScrollView.getScrollY();
            int delta = scrollY - mLastScrollY;
            mLastScrollY = scrollY;
            if (mEnableVideoPlaybackPolicy) {
                evaluateVideoPlaybackPolicy();
            }
            if (delta <= 0) {
                return;
            }
            // 快速连划期间的滑动不计入进度
            if (mFastFlickGesture) {
                mAntiCheatBlockedCount += delta;
                return;
            }
            if (scrollY > mMaxScrollY) {
                mMaxScrollY = scrollY;
                recomputeScrolledScreens();
            }
            evaluateTaskProgress();
        });

        // Starts the tick and, for video pages, two early policy passes at 100 and 500 ms while
        // the layout settles.
        mHandler.postDelayed(mTickRunnable, 1000L);
        if (mEnableVideoPlaybackPolicy) {
            mHandler.postDelayed(() -> evaluateVideoPlaybackPolicy(), 100L);
            mHandler.postDelayed(() -> evaluateVideoPlaybackPolicy(), 500L);
        }
    }

    /**
     * Reaching the bottom counts as all required screens. Otherwise the deepest offset is rounded
     * up to whole viewports: viewport 1000 and offset 1200 give (1200 + 999) / 1000 = 2, then
     * capped at req. maxScroll > 0 keeps content that fits one screen from counting as the bottom.
     */
    private void recomputeScrolledScreens() {
        if (mScrollView == null) {
            return;
        }
        int viewportH = mScrollView.getHeight();
        if (viewportH <= 0) {
            return;
        }
        int req = getRequiredScrollScreens();
        int contentH = mFeedContainer != null ? mFeedContainer.getHeight() : 0;
        int maxScroll = Math.max(0, contentH - viewportH);
        boolean reachedBottom = (maxScroll > 0) && (mMaxScrollY >= maxScroll);
        if (reachedBottom) {
            mScrollScreenCount = req;
            return;
        }
        int screens = (mMaxScrollY + viewportH - 1) / viewportH;
        mScrollScreenCount = Math.min(screens, req);
    }

    /**
     * Runs before any child sees the touch, so the flick flag covers gestures anywhere on the
     * page, including on the cards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return super.dispatchTouchEvent(null);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // 距上次抬起过近的按下视为快速连划
                long now = System.currentTimeMillis();
                // With no earlier touch-up the gap is Long.MAX_VALUE, so the first touch is never
                // treated as a flick.
                long sincePrev = mLastTouchUpMs > 0 ? (now - mLastTouchUpMs) : Long.MAX_VALUE;
                mFastFlickGesture = sincePrev < FAST_FLICK_GAP_MS;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the gesture and clear the flag, so a flick marks only the one
                // gesture that began too soon.
                mLastTouchUpMs = System.currentTimeMillis();
                mFastFlickGesture = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds exactly one container child per mAds entry, in order: a zero-size view for a null card
     * and an empty item when the card has no view. This keeps child index i matched to card i,
     * which the video policy and the mask rely on.
     */
    private void renderFeedAds() {
        mEnableVideoPlaybackPolicy = hasAnyVideoMaterial();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mAds.size(); i++) {
            UnionFeedAd ad = mAds.get(i);
            if (ad == null) {
                View space = new View(this);
                mFeedContainer.addView(space, new LinearLayout.LayoutParams(0, 0));
                continue;
            }
            ViewGroup itemContainer = (ViewGroup) inflater.inflate(R.layout.union_item_feed_list_ad,
                    mFeedContainer, false);
            try {
                View feedView = ad.getFeedAdView();
                if (feedView == null) {
                    mFeedContainer.addView(itemContainer);
                    continue;
                }
                ad.setInteractionListener(new UnionFeedAd.InteractionListener() {
                    @Override
                    public void onAdShow(View view) {
                    }

                    @Override
                    public void onAdClick(View view) {
                        // Records the click and clears any old leave time, then classifies the
                        // task the click starts.
                        mPendingClickAtMs = System.currentTimeMillis();
                        mLeaveAtMs = 0;
                        try {
                            AdRecord adInfo = null;
                            if (ad instanceof FeedAdWrapper) {
                                adInfo = ((FeedAdWrapper) ad).getAdInfo();
                            }
                            String pkg = adInfo == null ? null : adInfo.packageName;
                            boolean isApp = adInfo != null && adInfo.isApp;
                            boolean installed = !TextUtils.isEmpty(pkg) && isPackagePresent(pkg);
                            // Only an app card with a known package that is not present becomes
                            // download-install; every other card counts as browse.
                            boolean downloadInstall = isApp && !installed && !TextUtils.isEmpty(pkg);
                            mPendingTaskKind = downloadInstall ? PENDING_KIND_DOWNLOAD_INSTALL : PENDING_KIND_BROWSE;
                            mPendingClickPkgName = pkg;
                        } catch (Throwable e) {
                            mPendingTaskKind = PENDING_KIND_BROWSE;
                            mPendingClickPkgName = null;
                        }
                    }

                    @Override
                    public void onWatchVideoClick(View view) {
                    }
                });
                FrameLayout container = itemContainer.findViewById(R.id.feed_list_item_container);
                // A view can have only one parent, so the card view is removed from any previous
                // parent before it is attached.
                detachFromParent(feedView);
                container.addView(feedView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ad.render();
            } catch (Throwable t) {
            }
            mFeedContainer.addView(itemContainer);
        }
        // Mutes every video right away and again at 500, 1500 and 3000 ms, each time followed by a
        // policy pass.
        if (mEnableVideoPlaybackPolicy) {
            forceBaselineMuteAllVideos("after_render");
            mHandler.postDelayed(() -> forceBaselineMuteAllVideos("baseline_500ms"), 500L);
            mHandler.postDelayed(() -> forceBaselineMuteAllVideos("baseline_1500ms"), 1500L);
            mHandler.postDelayed(() -> forceBaselineMuteAllVideos("baseline_3000ms"), 3000L);
        }
    }

    /**
     * Mutes every video card, then clears the throttle stamp so the pass that follows runs at once
     * and can unmute the primary again.
     */
    private void forceBaselineMuteAllVideos(String reason) {
        if (mAds == null) {
            return;
        }
        for (UnionFeedAd ad : mAds) {
            if (ad instanceof FeedAdWrapper) {
                FeedAdWrapper wrapper = (FeedAdWrapper) ad;
                if (wrapper.isVideoAd()) {
                    wrapper.setVideoMute(true);
                }
            }
        }
        mLastEvaluateMs = 0;
        evaluateVideoPlaybackPolicy();
    }

    private boolean hasAnyVideoMaterial() {
        if (mAds == null || mAds.isEmpty()) {
            return false;
        }
        for (UnionFeedAd ad : mAds) {
            if (ad instanceof FeedAdWrapper && ((FeedAdWrapper) ad).isVideoAd()) {
                return true;
            }
        }
        return false;
    }

    private static void detachFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * 只让完全可见且可见面积最大的视频播放（有声），其余视频静音并暂停。
     */
    private void evaluateVideoPlaybackPolicy() {
        long now = System.currentTimeMillis();
        if (now - mLastEvaluateMs < EVALUATE_THROTTLE_MS) {
            return;
        }
        mLastEvaluateMs = now;

        if (mScrollView == null || mFeedContainer == null || mAds == null) {
            return;
        }
        int childCount = mFeedContainer.getChildCount();
        if (childCount == 0) {
            return;
        }

        // The visible window in the list's coordinates runs from the scroll offset down one
        // viewport height; child tops and bottoms are compared against it.
        int vTop = mScrollView.getScrollY();
        int vBottom = vTop + mScrollView.getHeight();

        int bestIdx = -1;
        int bestVisiblePx = 0;
        boolean anyVideoRendered = false;

        // The index is bounded by both the child count and the card count, because each child
        // index stands for the card at the same index.
        for (int i = 0; i < childCount && i < mAds.size(); i++) {
            UnionFeedAd ad = mAds.get(i);
            if (!(ad instanceof FeedAdWrapper)) {
                continue;
            }
            FeedAdWrapper wrapper = (FeedAdWrapper) ad;
            if (!wrapper.isVideoAd()) {
                continue;
            }
            View child = mFeedContainer.getChildAt(i);
            if (child == null || child.getHeight() <= 0) {
                continue;
            }
            anyVideoRendered = true;
            int top = child.getTop();
            int bottom = top + child.getHeight();
            int intersectTop = Math.max(top, vTop);
            int intersectBottom = Math.min(bottom, vBottom);
            int visible = Math.max(0, intersectBottom - intersectTop);
            // Only fully visible videos qualify; among them the tallest wins, and a tie keeps the
            // earlier card. Example: window 0–1000 and a card at 200–700 give 500 visible px,
            // equal to its height, so it qualifies.
            if (visible >= child.getHeight() && visible > bestVisiblePx) {
                bestVisiblePx = visible;
                bestIdx = i;
            }
        }

        if (bestIdx >= 0) {
            boolean changed = (bestIdx != mPrimaryVideoPos);
            if (changed) {
                mPrimaryVideoPos = bestIdx;
                mPrimaryVideoSinceMs = now;
            }
            FeedAdWrapper primary = (FeedAdWrapper) mAds.get(bestIdx);
            // The primary is resumed, unmuted and unmasked; every other video card is muted,
            // paused and covered by a mask.
            resumeVideoOnce(primary, bestIdx, "primary");
            primary.setVideoMute(false);
            applyVideoMask(bestIdx, false);

            for (int i = 0; i < mAds.size(); i++) {
                if (i == bestIdx) continue;
                UnionFeedAd ad = mAds.get(i);
                if (!(ad instanceof FeedAdWrapper)) continue;
                FeedAdWrapper wrapper = (FeedAdWrapper) ad;
                if (!wrapper.isVideoAd()) continue;
                wrapper.setVideoMute(true);
                pauseVideoOnce(wrapper, i, "non_primary");
                applyVideoMask(i, true);
            }
        } else {
            // 没有完全可见的视频时，仅保留仍部分可见的当前主视频
            boolean primaryVisible = false;
            int primaryPos = mPrimaryVideoPos;
            if (primaryPos >= 0 && primaryPos < childCount && primaryPos < mAds.size()) {
                View child = mFeedContainer.getChildAt(primaryPos);
                if (child != null && child.getHeight() > 0) {
                    int top = child.getTop();
                    int bottom = top + child.getHeight();
                    int intersectTop = Math.max(top, vTop);
                    int intersectBottom = Math.min(bottom, vBottom);
                    primaryVisible = Math.max(0, intersectBottom - intersectTop) > 0;
                }
            }
            for (int i = 0; i < mAds.size(); i++) {
                UnionFeedAd ad = mAds.get(i);
                if (!(ad instanceof FeedAdWrapper)) continue;
                FeedAdWrapper wrapper = (FeedAdWrapper) ad;
                if (!wrapper.isVideoAd()) continue;
                if (primaryVisible && i == mPrimaryVideoPos) continue;
                wrapper.setVideoMute(true);
                // Pauses only if some video had a measured height in this pass, so nothing is
                // paused before layout.
                if (anyVideoRendered) {
                    pauseVideoOnce(wrapper, i, primaryVisible ? "non_primary_keep" : "viewport_outside");
                }
            }
            if (!primaryVisible) {
                // Once the old primary is fully off screen, no card is primary until some video is
                // fully visible again.
                mPrimaryVideoPos = -1;
            }
        }
    }

    /**
     * Skips the call when the last command for this position was already a pause; positions
     * outside the tracked range get no command.
     */
    private void pauseVideoOnce(FeedAdWrapper wrapper, int position, String reason) {
        if (wrapper == null) {
            return;
        }
        if (position >= 0 && position < mVideoLastState.length) {
            if (mVideoLastState[position] == VIDEO_STATE_PAUSED) {
                return;
            }
            wrapper.pauseVideo();
            mVideoLastState[position] = VIDEO_STATE_PAUSED;
        }
    }

    /**
     * Same de-duplication for play: a position already marked resumed gets no second playVideo.
     */
    private void resumeVideoOnce(FeedAdWrapper wrapper, int position, String reason) {
        if (wrapper == null) {
            return;
        }
        if (position >= 0 && position < mVideoLastState.length) {
            if (mVideoLastState[position] == VIDEO_STATE_RESUMED) {
                return;
            }
            wrapper.playVideo();
            mVideoLastState[position] = VIDEO_STATE_RESUMED;
        }
    }

    /**
     * Finds the card's video container, first by video_root and then by a video view group. The
     * mask is tagged, so each container holds at most one, and masking again only brings it to the
     * front. It is not clickable, so touches reach the card beneath.
     */
    private void applyVideoMask(int position, boolean mask) {
        if (mFeedContainer == null) {
            return;
        }
        if (position < 0 || position >= mFeedContainer.getChildCount()) {
            return;
        }
        if (position >= mAds.size()) {
            return;
        }
        try {
            View item = mFeedContainer.getChildAt(position);
            if (!(item instanceof ViewGroup)) {
                return;
            }
            ViewGroup videoContainer = item.findViewById(R.id.video_root);
            if (videoContainer == null) {
                View videoView = item.findViewById(R.id.video);
                if (videoView instanceof ViewGroup) {
                    videoContainer = (ViewGroup) videoView;
                }
            }
            if (videoContainer == null) {
                return;
            }

            View existingMask = videoContainer.findViewWithTag("feed_video_mask");
            if (mask) {
                if (existingMask != null) {
                    videoContainer.bringChildToFront(existingMask);
                    return;
                }
                FrameLayout maskLayer = new FrameLayout(this);
                maskLayer.setTag("feed_video_mask");
                maskLayer.setBackgroundColor(0xFFEFEFEF);
                maskLayer.setClickable(false);
                maskLayer.setFocusable(false);
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                maskLayer.addView(img, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView btn = new ImageView(this);
                btn.setImageResource(R.drawable.ic_video_paused_play);
                // Sizes convert dp to pixels: at density 3 the icon is 96 px with a 24 px margin.
                int sizePx = (int) (32 * getResources().getDisplayMetrics().density);
                int marginPx = (int) (8 * getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizePx, sizePx);
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                lp.setMargins(0, 0, marginPx, marginPx);
                maskLayer.addView(btn, lp);
                videoContainer.addView(maskLayer, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                videoContainer.bringChildToFront(maskLayer);
                UnionFeedAd ad = mAds.get(position);
                if (ad instanceof FeedAdWrapper) {
                    String cover = ((FeedAdWrapper) ad).getCoverUrl();
                    if (!TextUtils.isEmpty(cover)) {
                        try {
                            // Loads the cover into the mask with Glide when the card has one; a
                            // failed load leaves the plain background.
                            Glide.with(this).load(cover).into(img);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                if (existingMask != null) {
                    videoContainer.removeView(existingMask);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * MATURE stayDuration in milliseconds when positive, otherwise the 15 s default.
     */
    private long getMatureAwayMs() {
        try {
            FeedListPolicy.StageConfig cfg = FeedListPolicy.configFor(FeedListPolicy.FeedStage.MATURE);
            if (cfg != null && cfg.stayDuration > 0) {
                return cfg.stayDuration * 1000L;
            }
        } catch (Throwable ignored) {
        }
        return MATURE_AWAY_DEFAULT_MS;
    }

    /**
     * Called on resume. A download-install click waits for the install event. With no leave time
     * recorded, the click stays pending. Otherwise the click is cleared either way and counts only
     * if the away span reached the threshold: left at t and back at t + 20000 against 15000
     * counts.
     */
    private void maybeFinalizeMatureClickTask() {
        if (mPendingClickAtMs <= 0) {
            return;
        }
        if (PENDING_KIND_DOWNLOAD_INSTALL.equals(mPendingTaskKind)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (mLeaveAtMs <= 0L) {
            return;
        }
        long awaySpan = now - mLeaveAtMs;
        long threshold = getMatureAwayMs();
        if (awaySpan >= threshold) {
            mAdTaskCompleteCount++;
            mLastMatureTaskKind = "click_browse";
            clearPendingClick();
            evaluateTaskProgress();
        } else {
            clearPendingClick();
        }
    }

    private void clearPendingClick() {
        mPendingClickAtMs = 0L;
        mLeaveAtMs = 0L;
        mPendingTaskKind = null;
        mPendingClickPkgName = null;
    }

    private boolean isPackagePresent(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent; any other
            // failure is also treated as absent.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reposts itself to the main thread before touching state. Only an install of the exact
     * package from a pending download-install click counts; any other package is ignored.
     */
    private void onAdAppInstalled(String packageName, String source) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (mHandler.getLooper().getThread() != Thread.currentThread()) {
            mHandler.post(() -> onAdAppInstalled(packageName, source));
            return;
        }
        if (!PENDING_KIND_DOWNLOAD_INSTALL.equals(mPendingTaskKind)) {
            return;
        }
        if (TextUtils.isEmpty(mPendingClickPkgName) || !packageName.equals(mPendingClickPkgName)) {
            return;
        }
        mAdTaskCompleteCount++;
        mLastMatureTaskKind = "click_install";
        clearPendingClick();
        evaluateTaskProgress();
    }

    /**
     * Requests preloads from AdCacheStore after the page is torn down; any failure is ignored.
     */
    private void triggerPreloadAfterClose() {
        try {
            AdCacheStore adManager = AdUnionTool.getAdTool().getAdManager();
            adManager.preLoadWfVideoAd(0, null, true);
            adManager.preloadFeedListWf(0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Enables close whatever the countdown shows; the mTaskCompleted guard makes the second call a
     * no-op.
     */
    private void onTaskReady() {
        if (mTaskCompleted) {
            return;
        }
        mTaskCompleted = true;
        mCloseEnabled = true;
        mCloseBtn.setEnabled(true);
        mCloseBtn.setAlpha(1f);
        mCloseBtn.setText("×");
    }

    /**
     * Ignored while close is disabled. A completed task grants the reward; otherwise autoNext
     * shows the retention overlay, and without it the page closes with no reward.
     */
    private void handleCloseClick() {
        if (!mCloseEnabled) {
            return;
        }
        if (mTaskCompleted) {
            grantRewardAndFinish();
            return;
        }
        if (mRule != null && mRule.autoNext) {
            showRetentionDialog();
            return;
        }
        cancelAndFinish("close_no_retain");
    }

    /**
     * Reward path. The multiplier is 2 within the limit and 1 otherwise. The task kind is the last
     * MATURE kind or a guess from the pending click; for other stages it is "scroll" if the
     * required screens were met, else "browse". finish runs in the finally block even if reporting
     * throws.
     */
    private void grantRewardAndFinish() {
        if (mFinishCalled) {
            return;
        }
        mFinishCalled = true;
        try {
            long dwellMs = System.currentTimeMillis() - mEnterTimeMs;
            String stageName = mStage == null ? "" : mStage.name();
            boolean withinLimit = mWrapperAd != null && mWrapperAd.isWithinLimit();
            double floorPrice = mWrapperAd != null ? mWrapperAd.floorPrice : 0;
            double ecpm = mWrapperAd != null ? mWrapperAd.ecpm : 0;
            int multiplier = withinLimit ? 2 : 1;
            String taskKindForLog;
            if (mStage == FeedListPolicy.FeedStage.MATURE) {
                taskKindForLog = mLastMatureTaskKind != null ? mLastMatureTaskKind
                        : (PENDING_KIND_DOWNLOAD_INSTALL.equals(mPendingTaskKind)
                        ? "click_install" : "click_browse");
            } else {
                int req = getRequiredScrollScreens();
                taskKindForLog = (req > 0 && mScrollScreenCount >= req) ? "scroll" : PENDING_KIND_BROWSE;
            }
            List<AdRecord> imp = collectImpressedCardAdInfos();
            if (!mAggregatedCloseReported) {
                AdEventReporter.reportCloseWithProgress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm,
                        dwellMs, computeProgressPercent(), true, "task_done_grant", imp);
                mAggregatedCloseReported = true;
            }
            if (!mAggregatedImpressReported) {
                AdEventReporter.reportUnionImpress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, imp);
                mAggregatedImpressReported = true;
            }
            if (!mAggregatedExposureReported) {
                AdEventReporter.reportExposure(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, imp);
                mAggregatedExposureReported = true;
            }
            if (!mAggregatedClickReported) {
                List<AdRecord> clk = collectClickedCardAdInfos();
                if (!clk.isEmpty()) {
                    AdEventReporter.reportUnionClick(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, clk);
                }
                mAggregatedClickReported = true;
            }
            if (!mAggregatedRewardReported) {
                Map<String, String> params = AdEventReporter.buildUnionParams(mPageSlotId, mPageUuid, stageName,
                        withinLimit, floorPrice, ecpm, imp, dwellMs);
                params.put("task_kind", taskKindForLog != null ? taskKindForLog : "");
                params.put("reward_multiplier", String.valueOf(multiplier));
                ReportHandler.onEvent("ad_reward", params);
                mAggregatedRewardReported = true;
            }
            // The listener hears onRewardVerify with true before onAdClose.
            UnionRewardVideoAd.UnionRewardAdInteractionListener listener = mWrapperAd != null ? mWrapperAd.getAdInteractionListener() : null;
            if (listener != null) {
                listener.onRewardVerify(true, mWrapperAd.getAdIndex(), 0, "");
                listener.onAdClose();
            }
        } finally {
            finish();
        }
    }

    /**
     * No-reward path. It sends the same pending aggregated reports with the current progress and
     * action, using "user_close" when the action is null. The listener gets onRewardVerify with
     * false, then onAdClose.
     */
    private void cancelAndFinish(String action) {
        if (mFinishCalled) {
            return;
        }
        mFinishCalled = true;
        try {
            long dwellMs = System.currentTimeMillis() - mEnterTimeMs;
            int progress = computeProgressPercent();
            String stageName = mStage == null ? "" : mStage.name();
            boolean withinLimit = mWrapperAd != null && mWrapperAd.isWithinLimit();
            double floorPrice = mWrapperAd != null ? mWrapperAd.floorPrice : 0;
            double ecpm = mWrapperAd != null ? mWrapperAd.ecpm : 0;
            String finalAction = action == null ? "user_close" : action;
            List<AdRecord> imp = collectImpressedCardAdInfos();
            if (!mAggregatedCloseReported) {
                AdEventReporter.reportCloseWithProgress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm,
                        dwellMs, progress, mTaskCompleted, finalAction, imp);
                mAggregatedCloseReported = true;
            }
            if (!mAggregatedImpressReported) {
                AdEventReporter.reportUnionImpress(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, imp);
                mAggregatedImpressReported = true;
            }
            if (!mAggregatedExposureReported) {
                AdEventReporter.reportExposure(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, imp);
                mAggregatedExposureReported = true;
            }
            if (!mAggregatedClickReported) {
                List<AdRecord> clk = collectClickedCardAdInfos();
                if (!clk.isEmpty()) {
                    AdEventReporter.reportUnionClick(mPageSlotId, mPageUuid, stageName, withinLimit, floorPrice, ecpm, dwellMs, clk);
                }
                mAggregatedClickReported = true;
            }
            UnionRewardVideoAd.UnionRewardAdInteractionListener listener = mWrapperAd != null ? mWrapperAd.getAdInteractionListener() : null;
            if (listener != null) {
                listener.onRewardVerify(false, mWrapperAd.getAdIndex(), 0, "");
                listener.onAdClose();
            }
        } finally {
            finish();
        }
    }

    /**
     * Acts only in C_READY; before that a tap does nothing, even though the button is visible.
     */
    private void handleMainCtaClick() {
        if (mTaskState == TaskState.C_READY) {
            grantRewardAndFinish();
        }
    }

    /**
     * Adds an overlay to the window's decor view rather than opening a Dialog, and at most one at
     * a time. The go button just dismisses it; the exit button dismisses it and closes without
     * reward. On failure no overlay is shown and the page stays open.
     */
    private void showRetentionDialog() {
        if (mRetentionView != null) {
            return;
        }
        try {
            LayoutInflater li = LayoutInflater.from(this);
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            View dialog = li.inflate(R.layout.union_native_retention_dialog, decor, false);
            TextView msgView = dialog.findViewById(R.id.tv_retention_msg);
            TextView goBtn = dialog.findViewById(R.id.btn_retention_go);
            TextView exitBtn = dialog.findViewById(R.id.tv_retention_exit);
            if (msgView != null) {
                String msg;
                switch (mStage) {
                    case MATURE: {
                        msg = "找到一个感兴趣的点一下即可领奖，\n确定要退出吗？";
                        break;
                    }
                    case HABIT: {
                        int req = getRequiredScrollScreens();
                        int remainScreens = Math.max(0, req - mScrollScreenCount);
                        long remainSec = Math.max(0L, mRule.stayDuration - currentExposureMs() / 1000L);
                        // HABIT names the screens left when any remain, otherwise the seconds
                        // left.
                        if (req > 0 && remainScreens > 0) {
                            msg = "再滑 " + remainScreens + " 屏即可领奖，\n确定要退出吗？";
                        } else {
                            msg = "继续浏览 " + remainSec + " 秒即可领奖，\n确定要退出吗？";
                        }
                        break;
                    }
                    default: {
                        long remainSec = Math.max(0L, mRule.taskCount - currentExposureMs() / 1000L);
                        msg = "继续浏览 " + remainSec + " 秒即可领奖，\n确定要退出吗？";
                        break;
                    }
                }
                msgView.setText(msg);
            }
            if (exitBtn != null) {
                SpannableString ss = new SpannableString("坚持退出");
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                exitBtn.setText(ss);
            }
            if (goBtn != null) {
                bindSafeClick(goBtn, v -> dismissRetentionDialog());
            }
            if (exitBtn != null) {
                bindSafeClick(exitBtn, v -> {
                    dismissRetentionDialog();
                    cancelAndFinish("user_exit");
                });
            }
            decor.addView(dialog);
            decor.bringChildToFront(dialog);
            mRetentionView = dialog;
            mRetentionDecor = decor;
        } catch (Throwable t) {
        }
    }

    /**
     * Removes the overlay only if it is still attached to the recorded decor, but clears both
     * references either way, so it can be shown again.
     */
    private void dismissRetentionDialog() {
        try {
            if (mRetentionDecor != null && mRetentionView != null && mRetentionView.getParent() == mRetentionDecor) {
                mRetentionDecor.removeView(mRetentionView);
            }
        } catch (Throwable ignored) {
        }
        mRetentionView = null;
        mRetentionDecor = null;
    }

    /**
     * Writes the page uuid and a fixed type value into each card's record, skipping null cards and
     * records.
     */
    private void markFeedPageCards() {
        if (mAds == null) {
            return;
        }
        for (UnionFeedAd ad : mAds) {
            if (ad == null) continue;
            AdRecord adInfo = ad.getAdInfo();
            if (adInfo == null) continue;
            adInfo.adType = 4;
            adInfo.pageTag = mPageUuid != null ? mPageUuid : "";
        }
    }

    /**
     * Matches the card by record identity, not equality, and only among the first eight cards; the
     * first match sets the flag, so repeated events are harmless.
     */
    private void onCardRealImpressed(AdRecord card) {
        if (card == null || mAds == null) return;
        for (int i = 0; i < mAds.size() && i < mCardRealImpressed.length; i++) {
            UnionFeedAd ad = mAds.get(i);
            if (ad == null || ad.getAdInfo() != card) continue;
            if (!mCardRealImpressed[i]) {
                mCardRealImpressed[i] = true;
            }
            return;
        }
    }

    /**
     * Same identity match as for impressions, setting the click flag; clicks on cards past the
     * eighth are not tracked.
     */
    private void onCardRealClicked(AdRecord card) {
        if (card == null || mAds == null) return;
        for (int i = 0; i < mAds.size() && i < mCardRealClicked.length; i++) {
            UnionFeedAd ad = mAds.get(i);
            if (ad == null || ad.getAdInfo() != card) continue;
            if (!mCardRealClicked[i]) {
                mCardRealClicked[i] = true;
            }
            return;
        }
    }

    /**
     * Records of flagged cards in list order, skipping null cards and null records.
     */
    private List<AdRecord> collectImpressedCardAdInfos() {
        List<AdRecord> out = new ArrayList<>();
        if (mAds == null) return out;
        for (int i = 0; i < mAds.size() && i < mCardRealImpressed.length; i++) {
            if (!mCardRealImpressed[i]) continue;
            UnionFeedAd ad = mAds.get(i);
            if (ad != null && ad.getAdInfo() != null) {
                out.add(ad.getAdInfo());
            }
        }
        return out;
    }

    private List<AdRecord> collectClickedCardAdInfos() {
        List<AdRecord> out = new ArrayList<>();
        if (mAds == null) return out;
        for (int i = 0; i < mAds.size() && i < mCardRealClicked.length; i++) {
            if (!mCardRealClicked[i]) continue;
            UnionFeedAd ad = mAds.get(i);
            if (ad != null && ad.getAdInfo() != null) {
                out.add(ad.getAdInfo());
            }
        }
        return out;
    }

    /**
     * Every non-null record, with no eight-card limit and no flag check; used only for ad_show.
     */
    private List<AdRecord> collectAllCardAdInfos() {
        List<AdRecord> out = new ArrayList<>();
        if (mAds == null) return out;
        for (UnionFeedAd ad : mAds) {
            if (ad != null && ad.getAdInfo() != null) {
                out.add(ad.getAdInfo());
            }
        }
        return out;
    }
}
