/*
 * Shows one pre-loaded feed ad full screen as a rewarded ad and decides when the reward is
 * granted. A caller hands the ad and listener over through start(), and onCreate picks them up.
 * After rendering, a bottom prompt is queued for two seconds later: an install prompt for a
 * download ad that is not yet installed, otherwise a browse prompt. Returning from the install or
 * landing page swaps it for a task-result prompt, and the skip text opens a retention overlay. A
 * top countdown, or a finished install or browse task, leads to grantRewardIfNeed, which fires the
 * reward callbacks only once per page.
 */
package com.lannevel.union.sdk.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.utils.PkgInstallUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * 信息流广告全屏激励页
 * 流程：渲染广告 → 顶部倒计时 → 倒计时结束或完成安装/浏览任务后发放奖励
 * 渲染 2 秒后弹出安装引导或浏览引导弹窗；点击跳过弹出留存弹窗（继续观看/坚持退出）
 */
public class NativeFeedAdActivity extends Activity {

    /**
     * Hand-off slot written by start() and read once in onCreate, which clears it. A second
     * start() before the first page is created overwrites the first ad.
     */
    private static volatile MultiSourceAdWrapper sPendingAd;
    /**
     * Listener that goes with sPendingAd. It is cleared together with the ad in onCreate, so a
     * later page never reuses it.
     */
    private static volatile UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener sPendingListener;

    /**
     * Kinds of bottom prompt. INSTALL and BROWSE invite the user to act, and TASK_COMPLETE or
     * TASK_INCOMPLETE reports the result when the user returns.
     */
    enum PromptType {
        INSTALL,
        BROWSE,
        TASK_COMPLETE,
        TASK_INCOMPLETE
    }

    private FrameLayout adContainer;
    private ImageView ivSoundBtn;
    private TextView tvCountdownSkip;
    private TextView tvFeedbackBtn;
    private MultiSourceAdWrapper mAd;
    private UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener mListener;
    private CountDownTimer mCountDownTimer;
    /**
     * The user's own sound choice, flipped only by the two toggle methods. Automatic muting for a
     * prompt is tracked separately and never changes it.
     */
    private boolean mIsMuted = false;
    /**
     * Set once the reward is granted or the top countdown ends. When it is false, back presses are
     * ignored and the top text keeps showing the countdown.
     */
    private boolean mIsCanClose = false;
    private boolean mIsRenderSuccess = false;
    /**
     * Keeps a repeated render-failure callback from reporting and finishing the page a second
     * time.
     */
    private boolean mRenderFailHandled = false;
    private boolean mRewardGranted = false;
    /**
     * Length of the browse task in whole seconds, also shown in prompt and retention texts. For
     * example, a default reward time of 7500 ms gives 7, and anything below 1000 ms falls back to
     * 5.
     */
    private long mCountdownSeconds;
    /**
     * True only while a prompt has muted the ad by itself. The user's mute state from just before
     * that is kept in mMuteBeforePrompt.
     */
    private boolean mAutoMutedForPrompt = false;
    private boolean mMuteBeforePrompt = false;
    /**
     * Picks the install or the browse wording and actions for the TASK_COMPLETE and
     * TASK_INCOMPLETE prompts.
     */
    private boolean mTaskResultFromInstall = false;
    private PromptType mCurrentPromptType = null;
    /**
     * Length of the top countdown in seconds. It comes from the feed reward time and falls back to
     * the default reward time, then to mCountdownSeconds.
     */
    private long mTopCountdownSeconds;
    /**
     * Seconds still shown on the top skip text. It is reset to the full length on each
     * startCountdown.
     */
    private long mTopRemainSeconds = 0;
    private Handler mPromptHandler;
    private Runnable mPromptRunnable;
    private PromptType mPendingPromptType;
    private AdRecord mPendingPromptAdInfo;
    /**
     * Wall-clock time before which the queued prompt may not appear; 0 means no request is queued.
     */
    private long mPendingPromptShowAtMs = 0;
    /**
     * Time the render succeeded. showPendingPromptIfPossible also holds any prompt until two
     * seconds after this.
     */
    private long mAdRenderedAtMs = 0;
    /**
     * Time the browse prompt was tapped; 0 means no landing-page visit is waiting to be scored.
     */
    private long mBrowseClickTime = 0;
    /** True while the browse result prompt waits to be shown. */
    private boolean mBrowseResultPending = false;
    private boolean mIsForeground = false;
    private View mPromptView;
    private ViewGroup mPromptDecor;
    private View mRetentionView;
    private ViewGroup mRetentionDecor;
    /**
     * True when a prompt was removed to make room for the retention overlay. Choosing to keep
     * watching then rebuilds that prompt from mRetentionBackType.
     */
    private boolean mPromptHiddenForRetention = false;
    /**
     * Type of the last prompt built, remembered so the retention overlay can bring it back.
     */
    private PromptType mRetentionBackType;
    private AdRecord mRetentionBackAdInfo;
    /**
     * Music-stream volume saved before the system stream was muted; -1 means nothing is saved and
     * there is nothing to restore.
     */
    private int mSystemMusicVolumeBeforeMute = -1;

    /**
     * Passes the ad to the new page through static fields instead of the Intent. The launching
     * activity is what gets registered with UnionActivityUtils, not this page.
     */
    public static void start(Activity activity, MultiSourceAdWrapper ad, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener) {
        sPendingAd = ad;
        sPendingListener = listener;
        Intent intent = new Intent(activity, NativeFeedAdActivity.class);
        activity.startActivity(intent);
        UnionActivityUtils.getInstance().setCurrentActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.union_activity_native_feed);

        // Takes the hand-off and clears it at once. Without an ad, the page finishes silently and
        // no listener callback fires.
        mAd = sPendingAd;
        mListener = sPendingListener;
        sPendingAd = null;
        sPendingListener = null;

        if (mAd == null) {
            finish();
            return;
        }

        adContainer = findViewById(R.id.native_ad_container);
        ivSoundBtn = findViewById(R.id.iv_sound_btn);
        tvCountdownSkip = findViewById(R.id.tv_countdown_skip);
        tvFeedbackBtn = findViewById(R.id.tv_feedback_btn);

        // Each view is null-checked so that a layout without a control still works. A missing
        // control simply drops that feature.
        if (ivSoundBtn != null) {
            ivSoundBtn.setImageResource(R.drawable.ic_volume_on);
            ivSoundBtn.setOnClickListener(v -> toggleSound());
        }
        // Starts unmuted. If the system stream is adjusted and its volume is 0, the unmute branch
        // of applyMuteState raises it to 60% of the maximum.
        applyMuteState(false);

        // The top skip text stays hidden until render success. Tapping it always opens the
        // retention overlay, with no need to wait for mIsCanClose.
        if (tvCountdownSkip != null) {
            tvCountdownSkip.setVisibility(View.GONE);
            bindSafeActionClick(tvCountdownSkip, v ->
                showRetentionDialog(mAd != null ? mAd.getAdInfo() : null));
        }
        refreshFeedbackButton();

        // Reward time in milliseconds, truncated to seconds. A value of 0 or less becomes 5000 ms,
        // and a positive value under one second, such as 800 ms, gives 0 and is then forced to 5
        // s.
        long rewardTimeMs = AdTool.getAdTool().getAdxManager().getDefaultFeedAdRewardTime();
        if (rewardTimeMs <= 0) rewardTimeMs = 5000;
        mCountdownSeconds = rewardTimeMs / 1000;
        if (mCountdownSeconds <= 0) mCountdownSeconds = 5;

        // The top timer may use a different reward time. For example, 10000 ms here gives a 10 s
        // top countdown, while the browse task still uses mCountdownSeconds.
        long topRewardTimeMs = AdTool.getAdTool().getAdxManager().getFeedAdRewardTime();
        if (topRewardTimeMs <= 0) {
            topRewardTimeMs = rewardTimeMs;
        }
        mTopCountdownSeconds = topRewardTimeMs / 1000;
        if (mTopCountdownSeconds <= 0) {
            mTopCountdownSeconds = mCountdownSeconds;
        }

        // Rendering is the last step, so all views and both durations are ready when the callbacks
        // arrive.
        renderAd();
    }

    /**
     * Lets the ad draw into adContainer and reacts to its callbacks. Success queues a prompt
     * instead of starting the countdown, except when the ad has no AdRecord.
     */
    private void renderAd() {
        if (mAd == null) {
            finishWithWatchAgain();
            return;
        }
        // Every callback runs with mAd captured from the page. The anonymous callback holds the
        // page until the ad drops it.
        mAd.render(this, adContainer, new AdRenderCallback() {
            @Override
            public void onRenderSuccess() {
                mIsRenderSuccess = true;
                mAdRenderedAtMs = System.currentTimeMillis();
                applyMuteState(mIsMuted);
                refreshFeedbackButton();
                mTopRemainSeconds = mTopCountdownSeconds;
                updateTopCountdownSkipText();

                // Without an AdRecord there is nothing to base a prompt on, so the top countdown
                // starts at once instead.
                AdRecord renderedAdInfo = mAd.getAdInfo();
                if (renderedAdInfo == null) {
                    startCountdown();
                    return;
                }

                // Download ad not installed: queue the install prompt. Already installed: queue
                // the browse prompt and call setActionText with false. Not a download ad: queue
                // the browse prompt.
                boolean isDownloadAd = resolveIsDownloadAd(renderedAdInfo);
                if (isDownloadAd) {
                    boolean installed = isInstalledForPrompt(renderedAdInfo);
                    if (!installed) {
                        postDelayedPrompt(PromptType.INSTALL, renderedAdInfo);
                    } else {
                        postDelayedBrowsePrompt(renderedAdInfo);
                        mAd.setActionText(NativeFeedAdActivity.this, false);
                    }
                    // Every download ad gets this hook, even when already installed.
                    // onAppInstalledBySDK itself ignores it unless an install-type prompt is
                    // current.
                    mAd.pendingRunnable = () -> onAppInstalledBySDK();
                } else {
                    postDelayedBrowsePrompt(renderedAdInfo);
                }
            }

            @Override
            public void onRenderFail(String msg) {
                // Any failure after the first is ignored. The first one reports the error, calls
                // onVideoError and finishes through finishWithWatchAgain.
                if (mRenderFailHandled) {
                    return;
                }
                mRenderFailHandled = true;
                AdEventReporter.reportRenderFailed(msg);
                if (mListener != null) mListener.onVideoError();
                finishWithWatchAgain();
            }

            @Override
            public void onAdShow() {
                // Marks the start of exposure. finishAd subtracts this from the close time, and
                // reports 0 if it was never set.
                mAd.showTime = System.currentTimeMillis();
                if (mListener != null) mListener.onAdShow();
                AdEventReporter.reportImpress(mAd.getAdInfo());
            }

            @Override
            public void onAdClick() {
                // Sound is restored only when no prompt or retention overlay is up. With an
                // overlay, clicks go through the overlay's own listeners.
                if (mPromptView == null && mRetentionView == null) {
                    ensureAudibleBeforeOpenLanding();
                }
                if (mListener != null) mListener.onAdVideoBarClick();
                AdEventReporter.reportClick(mAd.getAdInfo());
            }
        });
    }

    /**
     * The wrapper's own flag wins whenever mAd exists. AdRecord.isApp is used only when mAd is
     * null, and a null record counts as not a download ad.
     */
    private boolean resolveIsDownloadAd(AdRecord renderedAdInfo) {
        if (mAd != null) {
            return mAd.isDownloadAd();
        }
        return renderedAdInfo != null && renderedAdInfo.isApp;
    }

    /**
     * Records the request with its earliest show time, now + 2000 ms, and schedules a check after
     * that delay. Any earlier request is overwritten.
     */
    private void postDelayedPrompt(PromptType type, AdRecord adInfo) {
        mPendingPromptType = type;
        mPendingPromptAdInfo = adInfo;
        mPendingPromptShowAtMs = System.currentTimeMillis() + 2000;
        schedulePendingPromptDelay(2000);
    }

    // ==================== 底部提示弹窗（安装引导 / 浏览引导 / 任务结果） ====================

    private void cancelTimers() {
        // Stops the top countdown and drops both the delayed runnable and the queued prompt
        // request.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        clearPendingPromptDelay(true);
    }

    private void postDelayedBrowsePrompt(AdRecord adInfo) {
        postDelayedPrompt(PromptType.BROWSE, adInfo);
    }

    /**
     * Replaces any earlier runnable but keeps the request. If the page is in the background when
     * the runnable fires, it leaves the request for onResume or onWindowFocusChanged to show.
     */
    private void schedulePendingPromptDelay(long delayMs) {
        if (mPromptHandler == null) {
            mPromptHandler = new Handler(Looper.getMainLooper());
        }
        clearPendingPromptDelay(false);
        // Clearing mPromptRunnable first tells showPendingPromptIfPossible that no delay is
        // pending, so it may schedule a new one.
        mPromptRunnable = () -> {
            mPromptRunnable = null;
            if (isFinishing()) {
                clearPendingPromptRequest();
                return;
            }
            // In the background the request is kept and no new timer is set. The prompt is then
            // shown by the next resume or focus gain.
            if (!mIsForeground) {
                return;
            }
            if (mRetentionView != null || mPromptView != null) {
                return;
            }
            showPendingPromptIfPossible();
        };
        // Negative delays are clamped to 0 so the check runs on the next loop pass.
        mPromptHandler.postDelayed(mPromptRunnable, Math.max(0, delayMs));
    }

    /**
     * With clearRequest false, only the timer goes and the queued prompt survives, as the
     * retention overlay needs. With true, the request is dropped as well.
     */
    private void clearPendingPromptDelay(boolean clearRequest) {
        if (mPromptHandler != null && mPromptRunnable != null) {
            mPromptHandler.removeCallbacks(mPromptRunnable);
        }
        mPromptRunnable = null;
        if (clearRequest) {
            clearPendingPromptRequest();
        }
    }

    private void clearPendingPromptRequest() {
        mPendingPromptType = null;
        mPendingPromptAdInfo = null;
        mPendingPromptShowAtMs = 0;
    }

    /**
     * Returns true only when it has actually shown the queued prompt. Callers then skip resuming
     * the video or starting the countdown.
     */
    private boolean showPendingPromptIfPossible() {
        if (mPendingPromptType == null) {
            return false;
        }
        if (!mIsForeground || isFinishing()
                || mRetentionView != null || mPromptView != null) {
            return false;
        }

        long now = System.currentTimeMillis();
        // The prompt waits for the later of its own show time and two seconds after render. For
        // example, with a render at T, a request for T+2000 checked at T+1500 gives remaining =
        // 500, and a 500 ms recheck is scheduled if none is pending.
        long gateFromRender = mAdRenderedAtMs > 0 ? (mAdRenderedAtMs + 2000) : 0;
        long effectiveGate = Math.max(mPendingPromptShowAtMs, gateFromRender);
        long remaining = effectiveGate > 0 ? (effectiveGate - now) : 0;
        if (remaining > 0) {
            if (mPromptRunnable == null) {
                schedulePendingPromptDelay(remaining);
            }
            return false;
        }

        PromptType type = mPendingPromptType;
        AdRecord adInfo = mPendingPromptAdInfo;
        clearPendingPromptRequest();
        showPromptDialog(type, adInfo);
        return true;
    }

    /**
     * Builds the bottom prompt overlay on the window's decor view. It first removes any existing
     * prompt or retention overlay, so at most one overlay is on screen afterwards.
     */
    private void showPromptDialog(PromptType type, AdRecord adInfo) {
        clearPendingPromptRequest();
        // If a prompt is replaced directly, its repeating animators are cancelled in
        // safeRemoveView along with it.
        if (mPromptView != null) {
            safeRemoveView(mPromptDecor, mPromptView);
            mPromptView = null;
            mPromptDecor = null;
        }
        if (mRetentionView != null) {
            safeRemoveView(mRetentionDecor, mRetentionView);
            mRetentionView = null;
            mRetentionDecor = null;
            mPromptHiddenForRetention = false;
        }

        // Playback pauses under every prompt. The current mute state is saved so that
        // restoreAutoMuteAfterPromptIfNeeded can undo only its own muting.
        if (mAd != null) {
            mAd.pausePlayback();
            mMuteBeforePrompt = mIsMuted;
            mAutoMutedForPrompt = false;
            // 这些渠道的播放器在弹窗期间不自动静音
            boolean skipAutoMute = !"ks".equalsIgnoreCase(mAd.adSource)
                    && ("gdt".equalsIgnoreCase(mAd.adSource)
                        ? mAd.gdtNativeData != null
                        : !"ssp".equalsIgnoreCase(mAd.adSource)
                            && "smb".equalsIgnoreCase(mAd.adSource)
                            && mAd.smbNativeAd != null);
            // From the expression above: for a "gdt" source with gdtNativeData, or an "smb" source
            // with smbNativeAd, the prompt does not mute. For "ks", "ssp" and all other sources it
            // mutes, unless the user has already muted.
            if (!skipAutoMute && !mIsMuted) {
                applyMuteState(true);
                mAutoMutedForPrompt = true;
            }
        }

        // Recorded so onResume and onAppInstalledBySDK know whether an install prompt is on
        // screen.
        mCurrentPromptType = type;
        applyTopSkipTextForPrompt(type, adInfo);

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View overlay = getLayoutInflater()
                .inflate(R.layout.union_native_install_prompt, decorView, false);

        TextView tvTitle = overlay.findViewById(R.id.tv_prompt_title);
        LinearLayout llBrowseTitleRow = overlay.findViewById(R.id.ll_browse_title_row);
        TextView tvBrowseNum = overlay.findViewById(R.id.tv_browse_num);
        TextView btnAction = overlay.findViewById(R.id.btn_prompt_action);
        TextView tvSkip = overlay.findViewById(R.id.tv_prompt_skip);
        TextView tvHandGuide = overlay.findViewById(R.id.tv_prompt_hand_guide);
        TextView tvSwipeHint = overlay.findViewById(R.id.tv_prompt_swipe_hint);
        TextView tvContinuePlay = overlay.findViewById(R.id.tv_prompt_continue_play);
        TextView tvHint = overlay.findViewById(R.id.tv_prompt_hint);
        ImageView ivPromptSound = overlay.findViewById(R.id.iv_prompt_sound_btn);
        ImageView ivAdLogo = overlay.findViewById(R.id.iv_prompt_ad_logo);
        TextView tvPromptFeedback = overlay.findViewById(R.id.tv_prompt_feedback);
        TextView tvPromptAdLabel = overlay.findViewById(R.id.tv_prompt_ad_label);
        LinearLayout llPromptAppInfo = overlay.findViewById(R.id.ll_prompt_app_info);
        View llPromptCardClickArea = overlay.findViewById(R.id.ll_prompt_card_click_area);
        ImageView ivPromptAppIcon = overlay.findViewById(R.id.iv_prompt_app_icon);
        TextView tvPromptAppName = overlay.findViewById(R.id.tv_prompt_app_name);
        TextView tvPromptAppDesc = overlay.findViewById(R.id.tv_prompt_app_desc);

        // The ad-logo row sits above the navigation bar plus 8 dp. For example, at density 3 with
        // a 144 px bar, the bottom margin is 168 px and the right margin 24 px. This only happens
        // when the row has FrameLayout params.
        View bottomBar = ivAdLogo != null ? (View) ivAdLogo.getParent() : null;
        if (bottomBar != null) {
            int navBarHeight = InstallPromptManager.getNavigationBarHeight(this);
            int paddingPx = (int) (8 * getResources().getDisplayMetrics().density);
            int bottomMargin = navBarHeight + paddingPx;
            if (bottomBar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                p.bottomMargin = bottomMargin;
                p.rightMargin = paddingPx;
                bottomBar.setLayoutParams(p);
            }
        }

        if (ivPromptSound != null) {
            ivPromptSound.setImageResource(mIsMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
            ivPromptSound.setOnClickListener(v -> toggleSoundFromPopup(ivPromptSound));
        }
        if (ivAdLogo != null) {
            if (mAd != null) {
                String adSrc = mAd.source();
                boolean logoLoaded = false;
                if ("gdt".equalsIgnoreCase(adSrc)) {
                    ivAdLogo.setImageResource(R.drawable.gdt_ad_logo);
                    ivAdLogo.setVisibility(View.VISIBLE);
                    logoLoaded = true;
                } else {
                    logoLoaded = mAd.loadLogo(this, ivAdLogo);
                }
                // A "tt" ad whose own logo did not load falls back to the bundled logo. After this
                // step a "gdt" or "tt" ad always counts as having a logo.
                if (!logoLoaded && "tt".equalsIgnoreCase(adSrc)) {
                    ivAdLogo.setImageResource(R.drawable.tt_ad_logo);
                    ivAdLogo.setVisibility(View.VISIBLE);
                    logoLoaded = true;
                }
                // For "ks", the text label shows when no logo loaded or when the wrapper reports
                // logoLoaded. For "ssp" and "smb" it always shows. For "gdt" and "tt" it never
                // shows, and for any other source it shows only without a logo.
                boolean showBottomAdSource = "ks".equalsIgnoreCase(adSrc)
                        ? (!logoLoaded || (mAd != null && mAd.logoLoaded))
                        : "ssp".equalsIgnoreCase(adSrc)
                            || "smb".equalsIgnoreCase(adSrc)
                            || !logoLoaded && !"tt".equalsIgnoreCase(adSrc) && !"gdt".equalsIgnoreCase(adSrc);
                if (tvPromptAdLabel != null) {
                    tvPromptAdLabel.setVisibility(showBottomAdSource ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (tvPromptFeedback != null) {
            boolean hasFeedback = mAd != null && mAd.hasDislikeDialog(this);
            tvPromptFeedback.setVisibility(hasFeedback ? View.VISIBLE : View.GONE);
            if (hasFeedback) {
                tvPromptFeedback.setOnClickListener(v -> mAd.showDislikeDialog(this));
            }
        }
        // The wrapper's icon, title and description come first. Empty ones fall back to the
        // AdRecord: the title to appName and then title, the description to title.
        String iconUrl = mAd != null ? mAd.getIconUrl() : null;
        String title = mAd != null ? mAd.getTitle() : null;
        String desc = mAd != null ? mAd.getDesc() : null;
        if (TextUtils.isEmpty(iconUrl) && adInfo != null) {
            iconUrl = adInfo.iconUrl;
        }
        if (TextUtils.isEmpty(title) && adInfo != null) {
            title = adInfo.appName;
        }
        if (TextUtils.isEmpty(title) && adInfo != null) {
            title = adInfo.title;
        }
        if (TextUtils.isEmpty(desc) && adInfo != null) {
            desc = adInfo.title;
        }
        if (ivPromptAppIcon != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                ivPromptAppIcon.setVisibility(View.VISIBLE);
                int radiusPx = (int) (10 * getResources().getDisplayMetrics().density);
                Glide.with(this)
                        .load(iconUrl)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCorners(radiusPx)
                        ))
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .into(ivPromptAppIcon);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the name and description
                // stay where they are.
                ivPromptAppIcon.setVisibility(View.INVISIBLE);
            }
        }
        if (tvPromptAppName != null) {
            tvPromptAppName.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(title)) {
                tvPromptAppName.setText(title);
            }
        }
        if (tvPromptAppDesc != null) {
            tvPromptAppDesc.setVisibility(!TextUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(desc)) {
                tvPromptAppDesc.setText(desc);
            }
        }
        if (tvContinuePlay != null) {
            SpannableString continuePlayText = new SpannableString("继续播放视频内容");
            continuePlayText.setSpan(new UnderlineSpan(), 0, continuePlayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContinuePlay.setText(continuePlayText);
        }
        // The top skip text is computed once for the prompt's own skip label;
        // applyTopSkipTextForPrompt has already put the same text on the top bar.
        String skipText = getPromptSkipText(type, adInfo);
        final View.OnClickListener installClickListener = v -> {
            ensureAudibleBeforeOpenLanding();
            if (mAd != null) mAd.clickAd();
            if (mListener != null) mListener.onAdVideoBarClick();
            AdEventReporter.reportClick(mAd != null ? mAd.getAdInfo() : null);
        };
        // Unlike the install action, browsing stamps the click time that
        // handleBrowseReturnIfNeeded scores on return, and it closes the prompt.
        final View.OnClickListener browseClickListener = v -> {
            mBrowseClickTime = System.currentTimeMillis();
            ensureAudibleBeforeOpenLanding();
            if (mAd != null) mAd.clickAd();
            if (mListener != null) mListener.onAdVideoBarClick();
            AdEventReporter.reportClick(mAd != null ? mAd.getAdInfo() : null);
            dismissPromptView();
        };
        // Remembers what is on screen so that continuing from the retention overlay rebuilds this
        // exact prompt.
        mRetentionBackType = type;
        mRetentionBackAdInfo = adInfo;
        final View.OnClickListener promptSkipAction = v -> showRetentionDialog(adInfo);

        if (type == PromptType.BROWSE) {
            if (tvTitle != null) tvTitle.setVisibility(View.GONE);
            if (llBrowseTitleRow != null) llBrowseTitleRow.setVisibility(View.VISIBLE);
            if (tvBrowseNum != null) {
                // Shows the required browse seconds, for example "5", with a repeating bounce.
                // safeRemoveView stops the bounce when the prompt goes.
                tvBrowseNum.setText(String.valueOf(mCountdownSeconds));
                startNumBounceAnimation(tvBrowseNum);
            }
        } else {
            if (llBrowseTitleRow != null) llBrowseTitleRow.setVisibility(View.GONE);
            if (tvTitle != null) tvTitle.setVisibility(View.VISIBLE);
        }

        switch (type) {
            case INSTALL:
                if (tvTitle != null) tvTitle.setText("安装完成即可免看此广告");
                if (btnAction != null) btnAction.setText("立即安装");
                if (tvSkip != null) {
                    tvSkip.setText(skipText);
                    bindSafeActionClick(tvSkip, promptSkipAction);
                }
                if (tvHint != null) tvHint.setText("安装完成后返回即可领取奖励");
                // Every tappable area of the install card opens the ad through the same listener,
                // so each one reports a click.
                if (llPromptAppInfo != null) llPromptAppInfo.setOnClickListener(installClickListener);
                if (llPromptCardClickArea != null) llPromptCardClickArea.setOnClickListener(installClickListener);
                if (btnAction != null) btnAction.setOnClickListener(installClickListener);
                if (tvSwipeHint != null) tvSwipeHint.setOnClickListener(installClickListener);
                if (tvPromptAdLabel != null) tvPromptAdLabel.setOnClickListener(installClickListener);
                // Continuing the video restarts the top countdown from its full length, because
                // startCountdown cancels any running timer.
                if (tvContinuePlay != null) {
                    tvContinuePlay.setOnClickListener(v -> {
                        dismissPromptView();
                        if (mAd != null) mAd.resumeVideo();
                        startCountdown();
                    });
                }
                break;

            case BROWSE: {
                if (btnAction != null) btnAction.setText("点击查看详情");
                if (tvSkip != null) {
                    tvSkip.setText(skipText);
                    bindSafeActionClick(tvSkip, promptSkipAction);
                }
                if (tvHint != null) tvHint.setText("浏览达到时长即可领取奖励，中途返回则任务失败");
                if (llPromptAppInfo != null) llPromptAppInfo.setOnClickListener(browseClickListener);
                if (llPromptCardClickArea != null) llPromptCardClickArea.setOnClickListener(browseClickListener);
                if (btnAction != null) btnAction.setOnClickListener(browseClickListener);
                if (tvSwipeHint != null) tvSwipeHint.setOnClickListener(browseClickListener);
                if (tvPromptAdLabel != null) tvPromptAdLabel.setOnClickListener(browseClickListener);
                if (tvContinuePlay != null) {
                    tvContinuePlay.setOnClickListener(v -> {
                        dismissPromptView();
                        if (mAd != null) mAd.resumeVideo();
                        startCountdown();
                    });
                }
                break;
            }

            // A completed task grants the reward while the prompt is being built, before it is
            // even added to the window.
            case TASK_COMPLETE:
                if (tvTitle != null) {
                    tvTitle.setText(mTaskResultFromInstall ? "恭喜完成安装，奖励已发放" : "恭喜提前获得奖励");
                }
                if (btnAction != null) btnAction.setText(mTaskResultFromInstall ? "返回继续体验" : "继续浏览内容");
                if (tvSkip != null) {
                    tvSkip.setText(skipText);
                    bindSafeActionClick(tvSkip, promptSkipAction);
                }
                if (tvHint != null) tvHint.setVisibility(View.GONE);
                // This call is idempotent. If the reward was already given, nothing more is
                // reported.
                grantRewardIfNeed();
                if (btnAction != null) {
                    btnAction.setOnClickListener(v -> installClickListener.onClick(v));
                }
                if (llPromptCardClickArea != null) llPromptCardClickArea.setOnClickListener(installClickListener);
                if (tvContinuePlay != null) {
                    tvContinuePlay.setOnClickListener(v -> {
                        dismissPromptView();
                        if (mAd != null) mAd.resumeVideo();
                        // After a reward, continuing only lets the page close. No countdown is
                        // restarted.
                        mIsCanClose = true;
                        updateMainSkipToRewardState();
                    });
                }
                break;

            case TASK_INCOMPLETE:
                if (tvTitle != null) {
                    tvTitle.setText(mTaskResultFromInstall
                            ? "未完成安装，奖励未发放"
                            : "任务失败 未完整浏览" + mCountdownSeconds + "秒");
                }
                if (btnAction != null) btnAction.setText(mTaskResultFromInstall ? "继续安装" : "再试一次");
                if (tvSkip != null) {
                    tvSkip.setText(skipText);
                    bindSafeActionClick(tvSkip, promptSkipAction);
                }
                if (tvHint != null) {
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText("请勿中断浏览以免任务失败");
                }
                // A failed install offers a retry that checks the install state again first. If
                // the app is now present, it jumps straight to TASK_COMPLETE without going through
                // the landing page.
                if (mTaskResultFromInstall) {
                    View.OnClickListener retryOrContinue = v -> {
                        AdRecord latestAdInfo = mAd != null ? mAd.getAdInfo() : null;
                        if (latestAdInfo != null && isInstalledForPrompt(latestAdInfo)) {
                            dismissPromptView();
                            mTaskResultFromInstall = true;
                            showPromptDialog(PromptType.TASK_COMPLETE, latestAdInfo);
                            if (mAd != null) {
                                mAd.setActionText(NativeFeedAdActivity.this, true);
                            }
                        } else {
                            // Marking the current type as INSTALL while the incomplete prompt
                            // stays on screen lets onResume run the install check again when the
                            // user returns.
                            mCurrentPromptType = PromptType.INSTALL;
                            installClickListener.onClick(v);
                        }
                    };
                    if (llPromptAppInfo != null) llPromptAppInfo.setOnClickListener(retryOrContinue);
                    if (llPromptCardClickArea != null) llPromptCardClickArea.setOnClickListener(retryOrContinue);
                    if (btnAction != null) btnAction.setOnClickListener(retryOrContinue);
                    if (tvSwipeHint != null) tvSwipeHint.setOnClickListener(retryOrContinue);
                    if (tvPromptAdLabel != null) tvPromptAdLabel.setOnClickListener(retryOrContinue);
                } else {
                    if (llPromptAppInfo != null) llPromptAppInfo.setOnClickListener(browseClickListener);
                    if (llPromptCardClickArea != null) llPromptCardClickArea.setOnClickListener(browseClickListener);
                    if (btnAction != null) btnAction.setOnClickListener(browseClickListener);
                    if (tvSwipeHint != null) tvSwipeHint.setOnClickListener(browseClickListener);
                    if (tvPromptAdLabel != null) tvPromptAdLabel.setOnClickListener(browseClickListener);
                }
                if (tvContinuePlay != null) {
                    tvContinuePlay.setOnClickListener(v -> {
                        dismissPromptView();
                        if (mAd != null) mAd.resumeVideo();
                        startCountdown();
                    });
                }
                break;
        }

        if (tvHandGuide != null) {
            startFingerBounceAnimation(tvHandGuide);
        }

        // The overlay is added last, after all listeners and texts are in place.
        decorView.addView(overlay);
        mPromptView = overlay;
        mPromptDecor = decorView;
    }

    /**
     * Removes the prompt, undoes any prompt muting, and puts the top text back to its reward or
     * countdown form. The video then resumes after a short delay.
     */
    private void dismissPromptView() {
        safeRemoveView(mPromptDecor, mPromptView);
        mPromptView = null;
        mPromptDecor = null;
        mCurrentPromptType = null;
        restoreAutoMuteAfterPromptIfNeeded();

        // A granted reward or an ended countdown shows the reward text; otherwise the text goes
        // back to the remaining seconds.
        if (mRewardGranted || mIsCanClose) {
            updateMainSkipToRewardState();
        } else {
            updateTopCountdownSkipText();
        }
        autoResumeAdVideoIfVisible();
    }

    /**
     * BROWSE and the browse form of TASK_INCOMPLETE include the task length; for example,
     * mCountdownSeconds 5 gives "去体验5秒可立即领奖 | 跳过".
     */
    private String getPromptSkipText(PromptType type, AdRecord adInfo) {
        switch (type) {
            case INSTALL:
                return "去安装应用可领奖 | 跳过";
            case BROWSE:
                return "去体验" + mCountdownSeconds + "秒可立即领奖 | 跳过";
            case TASK_COMPLETE:
                return "奖励已领取 | 跳过";
            case TASK_INCOMPLETE:
                if (mTaskResultFromInstall) {
                    return "去安装应用可领取奖励 | 跳过";
                }
                return "去体验" + mCountdownSeconds + "秒可立即领奖 | 跳过";
            default:
                return "跳过";
        }
    }

    /**
     * While a prompt is up, the top bar shows the prompt's own skip text instead of the seconds.
     */
    private void applyTopSkipTextForPrompt(PromptType type, AdRecord adInfo) {
        if (tvCountdownSkip == null) {
            return;
        }
        tvCountdownSkip.setText(getPromptSkipText(type, adInfo));
        tvCountdownSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes the ad 120 ms later, unless a prompt has appeared or the page is finishing by then.
     */
    private void autoResumeAdVideoIfVisible() {
        if (mAd == null) {
            return;
        }
        if (mPromptView != null) {
            return;
        }
        // The check is repeated inside the delay because a prompt may be shown during those 120
        // ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isFinishing() || mPromptView != null) {
                return;
            }
            if (mAd != null) {
                mAd.resumeVideo();
            }
        }, 120);
    }

    // 消费全部触摸事件，仅在手指抬起时触发点击
    @SuppressLint("ClickableViewAccessibility")
    private void bindSafeActionClick(View view, View.OnClickListener action) {
        if (view == null) {
            return;
        }
        // The touch listener replaces any earlier one on the view. Any ACTION_UP fires the click,
        // even if the finger moved, and the listener set next is what performClick calls.
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });
        view.setOnClickListener(action);
    }

    /**
     * Trims the name and returns null for null, empty or blank input, so "  " counts as no
     * package.
     */
    private String safePackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String value = packageName.trim();
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The button shows only when the ad offers a dislike dialog; otherwise its click listener is
     * cleared.
     */
    private void refreshFeedbackButton() {
        if (tvFeedbackBtn == null) {
            return;
        }
        boolean hasFeedback = mAd != null && mAd.hasDislikeDialog(this);
        tvFeedbackBtn.setVisibility(hasFeedback ? View.VISIBLE : View.GONE);
        tvFeedbackBtn.setOnClickListener(hasFeedback ? v -> mAd.showDislikeDialog(NativeFeedAdActivity.this) : null);
    }

    /**
     * Does nothing when either argument is null or the view is no longer a child of that decor.
     * This makes repeated dismiss calls harmless, and any exception during removal is swallowed.
     */
    private void safeRemoveView(ViewGroup decorView, View view) {
        try {
            if (decorView != null && view != null && view.getParent() == decorView) {
                // The prompt's repeating animators, kept as tags on their views, end with it.
                for (int id : new int[]{R.id.tv_prompt_hand_guide, R.id.tv_browse_num}) {
                    View v = view.findViewById(id);
                    if (v != null && v.getTag(id) instanceof ObjectAnimator) {
                        ((ObjectAnimator) v.getTag(id)).cancel();
                    }
                }
                decorView.removeView(view);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unmutes only when this prompt did the muting and the user was unmuted before the prompt and
     * still is. The flag is cleared in every case where it was set.
     */
    private void restoreAutoMuteAfterPromptIfNeeded() {
        if (!mAutoMutedForPrompt) {
            return;
        }
        if (!mMuteBeforePrompt && !mIsMuted) {
            applyMuteState(false);
        }
        mAutoMutedForPrompt = false;
    }

    /**
     * A user who chose mute stays muted. Otherwise the ad is unmuted before a landing page opens,
     * and a "gdt" ad also gets its system volume checked.
     */
    private void ensureAudibleBeforeOpenLanding() {
        if (mIsMuted) {
            return;
        }
        applyMuteState(false);
        forceRecoverGdtSystemVolumeIfNeeded();
    }

    /**
     * Restarts the top timer after a return, but only if render succeeded, the page cannot close
     * yet, no timer runs, and no prompt is shown, queued, delayed or being scored. A granted
     * reward instead just switches to the reward state.
     */
    private void ensureTopCountdownRunningIfNeeded() {
        if (mRewardGranted) {
            mIsCanClose = true;
            updateMainSkipToRewardState();
            return;
        }
        if (!mIsRenderSuccess || mIsCanClose) {
            return;
        }
        if (mCountDownTimer != null) {
            return;
        }
        if (mPromptView != null || mRetentionView != null || mPromptRunnable != null || mPendingPromptType != null
                || mBrowseResultPending) {
            return;
        }
        startCountdown();
    }

    /**
     * Acts only for a "gdt" ad. It unmutes the music stream, and if the volume is 0 sets it to the
     * larger of 1 and 60% of the maximum. For example, a maximum of 15 gives 9, and a maximum of 1
     * gives 1.
     */
    private void forceRecoverGdtSystemVolumeIfNeeded() {
        if (mAd == null) {
            return;
        }
        String adSrc = mAd.source();
        if (!"gdt".equalsIgnoreCase(adSrc)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }

            int beforeVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);

            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int targetVol = beforeVol;
            if (targetVol <= 0 && maxVol > 0) {
                targetVol = Math.max(1, (int) (maxVol * 0.6f));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The system stream is touched only when the SDK-level mute is unavailable. That means a "gdt"
     * ad without gdtNativeData, a "ks" ad without ksFeedAd, or any other source.
     */
    private boolean shouldAdjustSystemMediaVolume() {
        if (mAd == null) {
            return false;
        }
        if ("gdt".equalsIgnoreCase(mAd.adSource)) {
            return mAd.gdtNativeData == null;
        }
        if ("ks".equalsIgnoreCase(mAd.adSource)) {
            return mAd.ksFeedAd == null;
        }
        return true;
    }

    /**
     * Mutes at two levels. First the ad object itself, for "gdt" and "ks" sources, and then, when
     * shouldAdjustSystemMediaVolume allows, the device's music stream.
     */
    private void applyMuteState(boolean muted) {
        if (mAd != null) {
            try {
                if ("gdt".equalsIgnoreCase(mAd.adSource) && mAd.gdtNativeData != null) {
                    mAd.gdtNativeData.setVideoMute(muted);
                } else if ("ks".equalsIgnoreCase(mAd.adSource)) {
                    if (mAd.ksFeedAd != null) {
                        mAd.ksFeedAd.setVideoSoundEnable(!muted);
                    }
                    // The ksNativeAd method is looked up by name at run time. If it is missing or
                    // fails, the exception is swallowed and only ksFeedAd has been updated.
                    if (mAd.ksNativeAd != null) {
                        try {
                            mAd.ksNativeAd.getClass()
                                    .getMethod("setVideoSoundEnable", boolean.class)
                                    .invoke(mAd.ksNativeAd, !muted);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Reaching the system stream means the ad could not be muted through its own object.
        if (!shouldAdjustSystemMediaVolume()) {
            return;
        }

        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (muted) {
                    // Only the first mute saves the volume, so a second mute in a row does not
                    // overwrite it with 0.
                    if (mSystemMusicVolumeBeforeMute < 0) {
                        mSystemMusicVolumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    if (mSystemMusicVolumeBeforeMute >= 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemMusicVolumeBeforeMute, 0);
                        mSystemMusicVolumeBeforeMute = -1;
                    } else {
                        // With nothing saved and the stream at 0, unmuting raises it to 60% of the
                        // maximum, truncated. For example, a maximum of 15 gives 9.
                        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (curVol == 0 && maxVol > 0) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVol * 0.6f), 0);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // ==================== 业务方法 ====================

    private void startCountdown() {
        // After a reward no timer is needed: the page becomes closable and any leftover timer is
        // cancelled.
        if (mRewardGranted) {
            mIsCanClose = true;
            updateMainSkipToRewardState();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            return;
        }
        // Always restarts from the full mTopCountdownSeconds, even if a previous run was part way
        // through.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        mTopRemainSeconds = mTopCountdownSeconds;
        updateTopCountdownSkipText();
        mCountDownTimer = new CountDownTimer(mTopCountdownSeconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mRewardGranted) {
                    cancel();
                    mCountDownTimer = null;
                    mIsCanClose = true;
                    updateMainSkipToRewardState();
                    return;
                }
                // Rounds up and never shows 0. For example, 4300 ms left shows 5, and 200 ms left
                // shows 1.
                mTopRemainSeconds = Math.max(1, (long) Math.ceil(millisUntilFinished / 1000f));
                updateTopCountdownSkipText();
            }

            @Override
            public void onFinish() {
                if (mRewardGranted) {
                    mCountDownTimer = null;
                    mIsCanClose = true;
                    updateMainSkipToRewardState();
                    return;
                }
                // When the countdown runs out, the page first becomes closable, and then the
                // reward is granted if it is still due.
                mIsCanClose = true;
                updateMainSkipToRewardState();
                grantRewardIfNeed();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Shows at least 1 second, so a remaining value of 0 still reads "1s | 跳过".
     */
    private void updateTopCountdownSkipText() {
        if (tvCountdownSkip == null) return;
        long topSecond = Math.max(1, mTopRemainSeconds);
        tvCountdownSkip.setText(topSecond + "s | 跳过");
        tvCountdownSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Shown whenever the page may close, whether through the reward or through the countdown
     * ending.
     */
    private void updateMainSkipToRewardState() {
        if (tvCountdownSkip == null) return;
        tvCountdownSkip.setText("奖励已领取 | 跳过");
        tvCountdownSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Grants at most once per page and never without an ad. It stops the countdown, makes the page
     * closable, and calls onVideoComplete and then onRewardVerify before the reward is reported.
     */
    private void grantRewardIfNeed() {
        if (mRewardGranted || mAd == null) {
            return;
        }
        mRewardGranted = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mIsCanClose = true;
        updateMainSkipToRewardState();
        if (mListener != null) {
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, 0, "");
        }
        AdEventReporter.reportReward(mAd.getAdInfo());
    }

    /**
     * A second call while the overlay is up does nothing. The delayed prompt timer is cancelled,
     * but the queued request is kept so it can still show afterwards.
     */
    private void showRetentionDialog(AdRecord adInfo) {
        if (mRetentionView != null) return;
        clearPendingPromptDelay(false);

        // A visible prompt is taken down rather than covered, and the flag lets
        // dismissRetentionDialog rebuild it.
        if (mPromptView != null) {
            safeRemoveView(mPromptDecor, mPromptView);
            mPromptView = null;
            mPromptDecor = null;
            mPromptHiddenForRetention = true;
        }

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View overlay = getLayoutInflater()
                .inflate(R.layout.union_native_retention_dialog, decorView, false);

        TextView tvRetentionMsg = overlay.findViewById(R.id.tv_retention_msg);
        TextView btnRetentionGo = overlay.findViewById(R.id.btn_retention_go);
        TextView tvRetentionExit = overlay.findViewById(R.id.tv_retention_exit);

        if (tvRetentionMsg != null) {
            String msg = "继续观看" + mCountdownSeconds;
            // Download ads mention installing as a second way to the reward; the seconds come from
            // mCountdownSeconds, for example 5.
            boolean isDownloadAd = resolveIsDownloadAd(adInfo);
            if (isDownloadAd) {
                msg += "秒或安装应用即可领奖，\n确定要退出吗？";
            } else {
                msg += "秒即可领奖，\n确定要退出吗？";
            }
            tvRetentionMsg.setText(msg);
        }

        if (tvRetentionExit != null) {
            SpannableString exitSpan = new SpannableString("坚持退出");
            exitSpan.setSpan(new UnderlineSpan(), 0, exitSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRetentionExit.setText(exitSpan);
        }

        if (btnRetentionGo != null) {
            bindSafeActionClick(btnRetentionGo, v -> dismissRetentionDialog(true));
        }
        if (tvRetentionExit != null) {
            bindSafeActionClick(tvRetentionExit, v -> finishAd());
        }

        decorView.addView(overlay);
        // Raised above any other child added to the decor view later or earlier.
        decorView.bringChildToFront(overlay);
        mRetentionView = overlay;
        mRetentionDecor = decorView;
    }

    /**
     * Removes the overlay, then returns to the screen it replaced. That is the hidden prompt when
     * keepWatching is set, otherwise a queued prompt or the top countdown.
     */
    private void dismissRetentionDialog(boolean keepWatching) {
        safeRemoveView(mRetentionDecor, mRetentionView);
        mRetentionView = null;
        mRetentionDecor = null;

        // The type is cleared only after showPromptDialog, which itself sets it again to the same
        // value before it is reset here.
        if (keepWatching && mPromptHiddenForRetention) {
            PromptType backType = mRetentionBackType;
            if (backType != null) {
                mPromptHiddenForRetention = false;
                showPromptDialog(backType, mRetentionBackAdInfo);
                mRetentionBackType = null;
                mRetentionBackAdInfo = null;
                return;
            }
        }

        mPromptHiddenForRetention = false;
        mRetentionBackType = null;
        mRetentionBackAdInfo = null;

        // Keeping watching may show a prompt that was queued while the overlay was up.
        if (keepWatching && showPendingPromptIfPossible()) {
            return;
        }
        // The countdown starts only if nothing else is pending. A timer that is already running
        // keeps its remaining time.
        if (!mIsCanClose && mPromptView == null && mCountDownTimer == null && mPendingPromptType == null) {
            startCountdown();
        }
    }

    /**
     * Closes the page for good. The listener hears of the skip and close, and the close is
     * reported, only if render succeeded.
     */
    private void finishAd() {
        cancelTimers();
        restoreAutoMuteAfterPromptIfNeeded();
        if (mAd != null) {
            mAd.stopVideo();
            if (mIsRenderSuccess) {
                // onSkippedVideo fires only when no reward was given, so a rewarded user gets only
                // onAdClose.
                if (!mRewardGranted && mListener != null) {
                    mListener.onSkippedVideo();
                }
                VideoAdLoads.reportClosed(mAd.getAdInfo());
                if (mListener != null) {
                    // Exposure time is now minus showTime. For example, shown at 10 000 and closed
                    // at 16 500 gives 6500 ms, and never shown gives 0.
                    AdEventReporter.reportExposureTime(mAd.getAdInfo(), mAd.showTime > 0 ? System.currentTimeMillis() - mAd.showTime : 0);
                    AdEventReporter.reportClose(mAd.getAdInfo());
                    mListener.onAdClose();
                }
            }
            mAd.destroy();
        }
        finish();
    }

    /**
     * Posted so it runs after the current callback has returned. The page finishes first, and only
     * then does the listener hear onWatchAgain.
     */
    private void finishWithWatchAgain() {
        new Handler(Looper.getMainLooper()).post(() -> {
            cancelTimers();
            restoreAutoMuteAfterPromptIfNeeded();
            finish();
            if (mListener != null) {
                mListener.onWatchAgain();
            }
        });
    }

    /**
     * Run through mAd.pendingRunnable when the ad reports an install. It acts only in the
     * foreground and only while an INSTALL or TASK_INCOMPLETE prompt is current.
     */
    private void onAppInstalledBySDK() {
        AdRecord adInfo = mAd != null ? mAd.getAdInfo() : null;
        if (adInfo == null) {
            return;
        }
        if (!mIsForeground) {
            return;
        }
        // Browse and result prompts ignore install events, so a browse task is never turned into
        // an install result.
        if (mCurrentPromptType != PromptType.INSTALL
                && mCurrentPromptType != PromptType.TASK_INCOMPLETE) {
            return;
        }
        if (mAd != null) {
            mAd.pausePlayback();
        }
        dismissPromptView();
        mTaskResultFromInstall = true;
        showPromptDialog(PromptType.TASK_COMPLETE, adInfo);
        if (mAd != null) {
            mAd.setActionText(this, true);
        }
    }

    /**
     * If either the wrapper or the record names a package, the app counts as installed when either
     * package is installed. Only when both are missing does it ask the "gdt" native data.
     */
    private boolean isInstalledForPrompt(AdRecord adInfo) {
        String adPackageName = safePackageName(mAd != null ? mAd.getAppPackage() : null);
        String infoPackageName = safePackageName(adInfo != null ? adInfo.packageName : null);

        boolean hasAdPkg = !TextUtils.isEmpty(adPackageName);
        boolean hasInfoPkg = !TextUtils.isEmpty(infoPackageName);
        boolean hasAnyPkg = hasAdPkg || hasInfoPkg;

        boolean adPkgInstalled = hasAdPkg && PkgInstallUtils.isAPKInstalled(adPackageName);
        boolean infoPkgInstalled = hasInfoPkg && PkgInstallUtils.isAPKInstalled(infoPackageName);

        if (hasAnyPkg) {
            return adPkgInstalled || infoPkgInstalled;
        }

        boolean installed = false;
        // 没有包名时用 GDT 原生广告的应用状态判断是否已安装
        if (mAd != null && mAd.gdtNativeData != null && mAd.gdtNativeData.isAppAd()) {
            // Only an app status of exactly 1 counts as installed; any other value, or a non-"gdt"
            // ad, gives false.
            int appStatus = mAd.gdtNativeData.getAppStatus();
            installed = appStatus == 1;
        }

        return installed;
    }

    /**
     * Infinite bounce of the hand guide. The animator is stored as a tag under this view's id so
     * safeRemoveView can cancel it.
     */
    private void startFingerBounceAnimation(View view) {
        ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "translationY", 0f, -10f, 0f);
        bounce.setDuration(600);
        bounce.setRepeatCount(ObjectAnimator.INFINITE);
        bounce.setRepeatMode(ObjectAnimator.RESTART);
        bounce.setInterpolator(new DecelerateInterpolator());
        bounce.start();
        view.setTag(R.id.tv_prompt_hand_guide, bounce);
    }

    /**
     * Infinite bounce of the browse seconds with overshoot, stored under its own id for the same
     * cancellation in safeRemoveView.
     */
    private void startNumBounceAnimation(View view) {
        ObjectAnimator numBounce = ObjectAnimator.ofFloat(view, "translationY", 0f, -18f, 0f);
        numBounce.setDuration(700);
        numBounce.setRepeatCount(ObjectAnimator.INFINITE);
        numBounce.setRepeatMode(ObjectAnimator.RESTART);
        numBounce.setInterpolator(new OvershootInterpolator(2f));
        numBounce.start();
        view.setTag(R.id.tv_browse_num, numBounce);
    }

    /**
     * The main sound button flips the user's choice and applies it to the ad and, where needed, to
     * the system stream.
     */
    private void toggleSound() {
        mIsMuted = !mIsMuted;
        applyMuteState(mIsMuted);
        if (ivSoundBtn != null) ivSoundBtn.setImageResource(
                mIsMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
    }

    /**
     * A toggle made from a prompt clears the automatic-mute flag, so dismissing the prompt later
     * does not undo the user's choice. Both sound icons are updated.
     */
    private void toggleSoundFromPopup(ImageView target) {
        if (mAutoMutedForPrompt) {
            mAutoMutedForPrompt = false;
        }
        mIsMuted = !mIsMuted;
        applyMuteState(mIsMuted);
        int iconRes = mIsMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on;
        if (target != null) target.setImageResource(iconRes);
        if (ivSoundBtn != null) ivSoundBtn.setImageResource(iconRes);
    }

    /**
     * Contract between the ad wrapper and this page. renderAd passes an inline implementation to
     * mAd.render.
     */
    public interface AdRenderCallback {
        void onRenderSuccess();
        void onRenderFail(String msg);
        void onAdShow();
        void onAdClick();
    }

    // ==================== 生命周期 ====================

    @Override
    public void onBackPressed() {
        // Back never closes the page directly. Once closable it opens the retention overlay, and
        // before that back presses are dropped, since super is not called.
        if (mIsCanClose) {
            showRetentionDialog(mAd != null ? mAd.getAdInfo() : null);
        }
    }

    /**
     * Puts back any system volume the page muted before the ad is stopped. Timers and queued
     * prompts are cancelled last.
     */
    @Override
    protected void onDestroy() {
        restoreAutoMuteAfterPromptIfNeeded();
        // A mute of the system stream ends with the page: the saved volume comes back.
        if (mSystemMusicVolumeBeforeMute >= 0) {
            applyMuteState(false);
        }
        if (mAd != null) {
            mAd.stopVideo();
        }
        super.onDestroy();
        cancelTimers();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else so delayed prompt checks that fire in the background keep
        // their request instead of showing.
        mIsForeground = false;
        if (mAd != null) {
            mAd.pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super so the prompt and browse checks below see the page as in the foreground.
        mIsForeground = true;
        if (mAd != null) {
            try {
                if ("gdt".equalsIgnoreCase(mAd.adSource) && mAd.gdtNativeData != null) {
                    mAd.gdtNativeData.resume();
                }
            } catch (Exception e) {
            }
        }
        // Coming back from the install flow while the install prompt is up. After 500 ms, the
        // prompt is replaced by the install result, and the usual resume steps are skipped.
        if (mCurrentPromptType == PromptType.INSTALL && mPromptView != null) {
            if (mAd != null) {
                mAd.pausePlayback();
            }
            // The install state is read only after the delay; there is no result without an
            // AdRecord.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AdRecord adInfo = mAd != null ? mAd.getAdInfo() : null;
                if (adInfo == null) {
                    return;
                }
                dismissPromptView();
                boolean isInstalled = isInstalledForPrompt(adInfo);
                mTaskResultFromInstall = true;
                if (isInstalled) {
                    showPromptDialog(PromptType.TASK_COMPLETE, adInfo);
                    if (mAd != null) {
                        mAd.setActionText(NativeFeedAdActivity.this, true);
                    }
                } else {
                    showPromptDialog(PromptType.TASK_INCOMPLETE, adInfo);
                }
            }, 500);
            return;
        }
        // Order matters: a pending browse result wins over a queued prompt, and both win over
        // resuming the video and the countdown.
        if (handleBrowseReturnIfNeeded()) {
            return;
        }
        if (showPendingPromptIfPossible()) {
            return;
        }
        autoResumeAdVideoIfVisible();
        ensureTopCountdownRunningIfNeeded();
    }

    @Override
    protected void onStop() {
        // Video is stopped here only when the page is really finishing, not when it is merely
        // hidden.
        super.onStop();
        if (isFinishing() && mAd != null) {
            mAd.stopVideo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus runs the same checks as onResume, because focus can return without the
        // page being paused, as after a system dialog.
        if (!hasFocus) {
            return;
        }
        if (handleBrowseReturnIfNeeded()) {
            return;
        }
        if (showPendingPromptIfPossible()) {
            return;
        }
        autoResumeAdVideoIfVisible();
        ensureTopCountdownRunningIfNeeded();
    }

    /**
     * Scores a landing-page visit by the time between the browse click and the return. For
     * example, requiredMs 5000 with 6200 ms away gives TASK_COMPLETE, and 3000 ms gives
     * TASK_INCOMPLETE.
     */
    private boolean handleBrowseReturnIfNeeded() {
        if (mBrowseClickTime <= 0) {
            return false;
        }
        if (mPromptView != null || mRetentionView != null || isFinishing()) {
            return false;
        }

        long elapsed = System.currentTimeMillis() - mBrowseClickTime;
        long requiredMs = mCountdownSeconds * 1000L;
        // Reset at once, so when onResume and onWindowFocusChanged both run, only the first one
        // schedules a result.
        mBrowseClickTime = 0;
        mBrowseResultPending = true;
        // During the 300 ms delay, mBrowseResultPending stops ensureTopCountdownRunningIfNeeded
        // from starting the timer. The elapsed time was already fixed at the moment of return.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            mBrowseResultPending = false;
            if (isFinishing()) {
                return;
            }
            AdRecord adInfo = mAd != null ? mAd.getAdInfo() : null;
            mTaskResultFromInstall = false;
            PromptType resultType = elapsed >= requiredMs
                    ? PromptType.TASK_COMPLETE
                    : PromptType.TASK_INCOMPLETE;
            showPromptDialog(resultType, adInfo);
        }, 300);
        return true;
    }
}
