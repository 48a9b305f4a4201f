/*
 * Wraps one loaded draw-video ad behind the UnionDrawVideoAd interface. The ad can be any of five
 * backing types: TTDrawFeedAd, TTNativeExpressAd, KsDrawAd, NativeUnifiedADData or
 * LiquidDrawVideoAd. The constructor sets a source tag ("tt", "ks", "gdt" or "adx"), and each
 * method branches on that tag and on which ad reference is non-null. The caller first calls
 * setInteractionListener, which builds or requests the view and hooks the ad callbacks. Those
 * callbacks pass events on to the caller's listeners and report show, impress, click, exposure
 * time, completion, download and error events through AdEventReporter; after a show they ask
 * AdCacheStore to preload the next draw ad. render() then starts adx playback or runs the
 * detail-card animation for tt draw ads, and release() drops the views, animator, countdown timer
 * and listeners those callbacks share.
 */
package com.lannevel.union.sdk.feed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one of the five ad references is set per instance, always together with the matching source
 * tag. Most getters answer from the AdRecord, and view and event wiring is per source.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Set only by the TTDrawFeedAd constructor. destroy() destroys it; release() only drops the
     * reference.
     */
    private TTDrawFeedAd ttDrawFeedAd;
    /**
     * Wall-clock ms when playback last started, or 0 after a pause. A pause reports the
     * difference: start at 10,000 and pause at 14,500 sends 4,500 ms as exposure time.
     */
    long playStartTime = 0;
    /**
     * Holder for the tt draw layout used when the scene is not 1, 2 or 3. render() reads it, so it
     * must have been built by setInteractionListener first.
     */
    DrawVideoAdViewHolder drawViewHolder;
    /**
     * Holder for the tt draw layout in scenes 1 to 3. Its adInfoContainer is what
     * showAdInfoDelayed reveals in scene 3.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Read by the ks countdown ticks to show the seconds left. Any exception thrown while updating
     * the label is swallowed inside the tick.
     */
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Built by createGdtView and read by the gdt media and status callbacks. release() nulls it,
     * and the status handler's catch absorbs the resulting exception.
     */
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Construction time in ms, the base for both getCacheTime and isValid.
     */
    private long createTime = 0;
    /**
     * Set only by the TTNativeExpressAd constructor. This source renders through the SDK and never
     * fills drawView.
     */
    private TTNativeExpressAd ttExpressAd;
    /**
     * Fixed lowercase tag from the constructor. Every comparison against it ignores case.
     */
    private String source;
    /**
     * Told when a download-type title is tapped and which button of the confirmation dialog was
     * chosen.
     */
    CustomItemClickListener customItemClickListener;
    private NativeUnifiedADData gdtAd;
    private KsDrawAd ksDrawAd;
    /**
     * Per-ad record that supplies unit id, title, duration in ms, cpm, waterfall sort, validity
     * window, package and app names, and the data for every report. setAdInfo can replace it.
     */
    AdRecord adInfo;
    /**
     * Passed to AdCacheStore.preloadDrawAdWf when a show is reported, so the next draw ad for this
     * slot starts loading.
     */
    UnionAdSlot adSlot;
    /**
     * Read at the moment each video callback fires, so it can be set before or after
     * setInteractionListener.
     */
    VideoListener videoListener;
    /**
     * Stored once by setInteractionListener, and later calls cannot change it. Callbacks re-read
     * it because release() sets it to null.
     */
    InteractionListener interactionListener;
    /**
     * Set only by the LiquidDrawVideoAd constructor. release() destroys it and nulls it.
     */
    private LiquidDrawVideoAd adxDrawAd;

    /**
     * Only this constructor takes the scene from the slot, so slot must be non-null here. The
     * express and adx constructors leave scene at 0, and the ks and gdt constructors take it as an
     * argument.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ttDrawAd, AdRecord adInfo, UnionAdSlot slot) {
        this.ttDrawFeedAd = ttDrawAd;
        this.adInfo = adInfo;
        this.source = "tt";
        this.createTime = System.currentTimeMillis();

        this.adSlot = slot;
        this.scene = slot.getScene();
    }
    /**
     * scene keeps its default 0, but no express path reads it.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ad, AdRecord adInfo, UnionAdSlot slot) {
        this.ttExpressAd = ad;
        this.adInfo = adInfo;
        this.source = "tt";
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }
    /**
     * The scene passed here decides whether ks playback runs the countdown (scene 1 only).
     */
    public DrawVideoAdImpl(KsDrawAd ksDrawAd, AdRecord adInfo, int scene, UnionAdSlot slot) {
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.source = "ks";
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }
    /**
     * scene stays 0, and no adx path reads it.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd ad, AdRecord adInfo, UnionAdSlot slot) {
        this.adxDrawAd = ad;
        this.adInfo = adInfo;
        this.source = "adx";
        this.createTime = System.currentTimeMillis();
        this.adSlot = slot;
    }

    /**
     * The scene picks the gdt layout branch in createGdtView: 0 shows the detail card, 1 shows the
     * countdown and reward text, 3 hides the info bar until showAdInfoDelayed runs.
     */
    public DrawVideoAdImpl(NativeUnifiedADData ad, AdRecord adInfo, int scene, UnionAdSlot slot) {
        this.gdtAd = ad;
        this.adInfo = adInfo;
        this.source = "gdt";
        this.scene = scene;
        this.adSlot = slot;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public String getId() {
        // An adx instance whose ad is gone returns "", because none of the later tags match "adx".
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                return this.adxDrawAd.getId();
            }
        }
        // tt, ks and gdt all return the record's unit id rather than asking the SDK. A missing
        // record gives "".
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.unitId;
            }
        } else if ("ks".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.unitId;
            }
        } else if ("gdt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.unitId;
            }
        }
        return "";
    }

    @Override
    public int getProType() {
        // -1 marks a missing record. Otherwise the record's value is returned unchanged.
        if (this.adInfo == null) return -1;
        return this.adInfo.proType;
    }

    @Override
    public View getDrawView() {
        // The adx and express ads, and ks through the current activity, return a view straight
        // from their SDK on each call. tt draw and gdt return the drawView cached by
        // setInteractionListener.
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                return this.adxDrawAd.getView();
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.ttDrawFeedAd != null) {
                // Null until setInteractionListener has inflated the layout, and null again after
                // release().
                return drawView;
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.ttExpressAd != null) {
                return this.ttExpressAd.getExpressAdView();
            }
        }
        if ("ks".equalsIgnoreCase(this.source)) {
            if (this.ksDrawAd != null) {
                // Asks the SDK for a view on every call, passing whatever activity
                // UnionActivityUtils reports as current.
                return this.ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
            }
        }
        if ("gdt".equalsIgnoreCase(this.source)) {
            if (this.gdtAd != null) {
                return drawView;
            }
        }

        return null;
    }

    @Override
    public String getTitle() {
        // adx takes the title from its ad; the other tags read the record. An unknown tag or
        // missing record gives "".
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                return this.adxDrawAd.getTitle();
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.title;
            }
        } else if ("ks".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.title;
            }
        } else if ("gdt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.title;
            }
        }
        return "";
    }

    @Override
    public double getVideoDuration() {
        // adx returns its ad's duration unchanged. The others convert the record's milliseconds to
        // seconds.
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                return this.adxDrawAd.getDuration();
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                // Floating-point division keeps fractions: a record duration of 15,500 gives 15.5.
                return this.adInfo.videoDuration / 1000D;
            }
        } else if ("ks".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.videoDuration / 1000D;
            }
        } else if ("gdt".equalsIgnoreCase(this.source)) {
            if (this.adInfo != null) {
                return this.adInfo.videoDuration / 1000D;
            }
        }
        return 0D;
    }

    @Override
    public String getCpm() {
        // Returned as a string straight from the record, with "0" standing in when no record is
        // attached.
        if (this.adInfo != null) {
            return this.adInfo.cpm;
        }
        return "0";
    }

    @Override
    public String getWfSort() {
        if (this.adInfo == null) return "";
        return this.adInfo.wfSort;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since construction, using integer division: 65,900 ms elapsed gives "65".
        long ms = System.currentTimeMillis();
        return "" + ((ms - this.createTime) / 1000);
    }

    @Override
    public boolean isValid() {
        // The record's validTime (ms) wins when positive. Otherwise the window is 1000 * 60 * 20 =
        // 1,200,000 ms, which is 20 minutes.
        long expireTime = 0l;
        if (this.adInfo != null && this.adInfo.validTime > 0) {
            expireTime = this.adInfo.validTime;
        } else {
            expireTime = 1000 * 60 * 20;
        }

        long ms = System.currentTimeMillis();
        // The comparison is strict. With the default window the ad is still valid 1,199,999 ms
        // after creation and invalid at 1,200,000.
        return (ms - this.createTime) < expireTime;
    }

    @Override
    public void setInteractionListener(final InteractionListener listener) {
        // Only the first stored listener takes effect, so SDK callbacks are wired at most once per
        // instance. The first branch whose tag and ad both match does the work and returns.
        if (this.interactionListener != null) return;
        this.interactionListener = listener;
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                // The render callbacks use the captured listener argument, while click and show
                // re-read the field. After release() clears the field, clicks and shows stop
                // reaching the caller but renders still do.
                this.adxDrawAd.setInteractionListener(new com.lannevel.adx.sdk.LiquidDrawVideoAd.InteractionListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onRenderSuccess(view, width, height);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onRenderFail(view, msg, code);
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, type);
                        }
                        // The click is reported even when no listener is attached.
                        AdEventReporter.reportClick(DrawVideoAdImpl.this.adInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(view, type);
                        }
                        // Each show sends both a show and an impress report. Unlike the other
                        // sources, the adx show does not call preloadDrawAdWf.
                        AdEventReporter.reportShow(DrawVideoAdImpl.this.adInfo);
                        AdEventReporter.reportImpress(DrawVideoAdImpl.this.adInfo);
                    }
                });
                // Rendering starts only after the listener is attached, so the render result above
                // has somewhere to go.
                this.adxDrawAd.render();
                return;
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.ttDrawFeedAd != null) {
                View adRootView = null;
                // Scenes 1, 2 and 3 use the listitem_tt_ad_draw_video layout with ttViewHolder.
                // Any other scene, including the default 0, uses listitem_ad_draw_video with
                // drawViewHolder and the animated detail card driven by render().
                if (this.scene == 1 || this.scene == 2 || this.scene == 3) {
                    if (this.ttDrawFeedAd != null) {
                        Context context = AdUnionTool.getAdTool().getContext();
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        adRootView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                        ttViewHolder = new TTDrawVideoAdViewHolder(adRootView);
                        // Scene 3 starts with the info bar hidden; showAdInfoDelayed brings it in
                        // after the first show. Scenes 1 and 2 show it at once.
                        if (this.scene == 3) {
                            ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                        } else {
                            ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                        }
                        ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                        View videoView = ttDrawFeedAd.getAdView();
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        // The cover is loaded only when both the image object and its URL exist,
                        // so the thumbnail otherwise keeps its layout default.
                        if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                            Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                        }
                        ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                        // Interaction type 4 gets the download label and every other type the
                        // landing label. The same value 4 selects the download dialog and download
                        // listener below.
                        ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                        // Only scene 1 shows the remaining-time label, and only when the record
                        // knows a positive duration. It also swaps the description for the fixed
                        // reward text; scenes 2 and 3 repeat the title instead.
                        if (this.scene == 1) {
                            if (this.adInfo != null && this.adInfo.videoDuration > 0) {
                                ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                            } else {
                                ttViewHolder.ad_video_time.setVisibility(View.GONE);
                            }
                            ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                            ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                        }

                        // creativeViewList is passed empty, so all registered views come from
                        // clickViewList. Reporting and forwarding happen in onAdCreativeClick, and
                        // onAdClicked is left empty.
                        List<View> clickViewList = new ArrayList<>();
                        clickViewList.add(ttViewHolder.layout_container_ad);
                        ArrayList<View> creativeViewList = new ArrayList<>();
                        // For type 4 the title is not registered with the SDK. A tap opens a
                        // confirmation dialog instead, and confirming calls performClick on
                        // layoutAction, which is registered and so starts the SDK's own download
                        // handling.
                        if (ttDrawFeedAd.getInteractionType() != 4) {
                            clickViewList.add(ttViewHolder.layoutTitle);
                        } else {
                            ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A new dialog is built on every tap and is handed the record.
                                    Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                        @Override
                                        public void onDownload() {
                                            ttViewHolder.layoutAction.performClick();

                                            if (customItemClickListener != null) {
                                                customItemClickListener.onDownload();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (customItemClickListener != null) {
                                                customItemClickListener.onCancel();
                                            }
                                        }
                                    }, adInfo);

                                    // onTitleClick receives the SDK's interaction type, which is 4
                                    // on this path, and fires whether or not the dialog can be
                                    // shown.
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onTitleClick(ttDrawFeedAd.getInteractionType());
                                    }

                                    // The dialog is shown only while the current activity exists
                                    // and is neither destroyed nor finishing. Otherwise it is
                                    // built and dropped.
                                    if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                            && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                        dialog.show();
                                    }

                                }
                            });
                        }

                        clickViewList.add(ttViewHolder.layoutAction);

                        // The root container is the view the SDK tracks, and the listener below
                        // receives its show and click events.
                        ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {

                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                AdEventReporter.reportClick(adInfo);
                                if (interactionListener != null) {
                                    interactionListener.onAdClick(view, 0);
                                }
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                if (interactionListener != null) {
                                    interactionListener.onAdShow(null, 0);
                                }

                                AdEventReporter.reportShow(adInfo);
                                AdEventReporter.reportImpress(adInfo);
                                // A show also starts preloading the next draw ad for the same
                                // slot.
                                AdCacheStore.getInstance().preloadDrawAdWf(adSlot);
                                // A missing holder is passed as null, which showAdInfoDelayed
                                // treats as nothing to do.
                                showAdInfoDelayed(DrawVideoAdImpl.this, ttViewHolder != null ? ttViewHolder.adInfoContainer : null);
                            }
                        });

                        ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                            @Override
                            public void onVideoLoad(TTFeedAd ad) {
                                if (videoListener != null) {
                                    videoListener.onVideoLoad();
                                }
                            }

                            @Override
                            public void onVideoError(int what, int extra) {
                                if (videoListener != null) {
                                    videoListener.onVideoError(what, extra);
                                }
                                // Errors are reported under code 60009 with a "what:extra" detail;
                                // what = -1 and extra = 2 gives "-1:2".
                                AdEventReporter.reportError(adInfo.slotId, "tt", 60009, what + ":" + extra);
                            }

                            @Override
                            public void onVideoAdStartPlay(TTFeedAd ad) {
                                playStartTime = System.currentTimeMillis();
                                if (videoListener != null) {
                                    videoListener.onVideoAdStartPlay();
                                }

                                // The countdown runs only in scene 1 with a positive recorded
                                // duration. Any running timer is cancelled first, so at most one
                                // ticks.
                                if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                    if (adTimer != null) {
                                        adTimer.cancel();
                                        adTimer = null;
                                    }
                                    // The remaining time restarts from the full recorded duration
                                    // (ms) on every start callback, and the timer ticks every 1000
                                    // ms.
                                    videoRemainingMs = (long) adInfo.videoDuration;
                                    adTimer = new CountDownTimer(videoRemainingMs, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                videoRemainingMs = videoRemainingMs - 1000;
                                                if (millisUntilFinished < 0) {
                                                    ttViewHolder.ad_video_time.setText("0s");
                                                } else {
                                                    ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                                }
                                            } catch (Exception e) {

                                            }

                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    };
                                    adTimer.start();
                                }
                            }

                            @Override
                            public void onVideoAdPaused(TTFeedAd ad) {
                                // Exposure is the time since the last start, e.g. 4,500 ms for a
                                // start at 10,000 and a pause at 14,500. The base is then zeroed
                                // and the countdown cancelled but kept.
                                AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - playStartTime);
                                playStartTime = 0;
                                if (videoListener != null) {
                                    videoListener.onVideoAdPaused();
                                }
                                if (adTimer != null) {
                                    adTimer.cancel();
                                }
                            }

                            @Override
                            public void onVideoAdContinuePlay(TTFeedAd ad) {
                                if (videoListener != null) {
                                    videoListener.onVideoAdContinuePlay();
                                }
                            }

                            @Override
                            public void onProgressUpdate(long current, long duration) {
                                if (videoListener != null) {
                                    videoListener.onProgressUpdate(current, duration);
                                }
                            }

                            @Override
                            public void onVideoAdComplete(TTFeedAd ad) {
                                AdEventReporter.reportComplete(adInfo);
                                if (videoListener != null) {
                                    videoListener.onVideoAdComplete();
                                }
                            }
                        });

                        // Only download-type ads get a download listener. Its two flags belong to
                        // this listener instance and limit the download-start and install-start
                        // reports to one each.
                        if (ttDrawFeedAd.getInteractionType() == 4) {
                            ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {

                                private boolean activeTrack = false;
                                private boolean finishTrack = false;

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    // Active callbacks can arrive repeatedly during a download,
                                    // but the flag lets only the first one report.
                                    if (!activeTrack) {
                                        AdEventReporter.reportDownloadStart(adInfo);
                                        activeTrack = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                    // The first finished callback reports install start and passes
                                    // the record's package name to TtAdHandler. A missing record
                                    // skips only that hand-off.
                                    if (!finishTrack) {
                                        AdEventReporter.reportInstallStart(adInfo);
                                        if (adInfo != null) {
                                            TtAdHandler.reportDownloadFinished(adInfo.packageName, adInfo);
                                        }
                                        finishTrack = true;
                                    }
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }
                            });
                        }

                        // Clearing first leaves the container holding only the SDK's video view.
                        ttViewHolder.video_layout.removeAllViews();
                        ttViewHolder.video_layout.addView(videoView);
                    }
                } else {
                    if (ttDrawFeedAd != null) {
                        Context context = AdUnionTool.getAdTool().getContext();
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        // Layout for every scene other than 1 to 3. Its detail card and button are
                        // reset and animated by render().
                        adRootView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                        drawViewHolder = new DrawVideoAdViewHolder(adRootView);
                        drawViewHolder.video_layout.setVisibility(View.VISIBLE);
                        View videoView = ttDrawFeedAd.getAdView();
                        ttDrawFeedAd.setCanInterruptVideoPlay(true);
                        // When the icon URL exists, it feeds both the head icon and the app icon.
                        // Otherwise both show the ad logo bitmap.
                        if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                            Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl())
                                    .into(drawViewHolder.iv_head_icon);
                            Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl())
                                    .into(drawViewHolder.iv_app_icon);

                        } else {
                            drawViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                            drawViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        }

                        if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                            Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                        }

                        drawViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                        drawViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                        drawViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                        drawViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());
                        // The logo is sized 28 x 16 dp through dpToPx: at density 3.0 that is 84 x
                        // 48 px, since 84.5 and 48.5 truncate down.
                        Drawable d = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                        d.setBounds(0, 0, dpToPx(context, 28), dpToPx(context, 16));
                        ImageSpan is = new ImageSpan(d);

                        SpannableString ss = new SpannableString(" ad");
                        // The span covers characters 1 to 3 of " ad", so the image replaces "ad"
                        // and the leading space separates it from the description it is appended
                        // to.
                        ss.setSpan(is, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        drawViewHolder.tv_desc.append(ss);

                        drawViewHolder.video_layout.removeAllViews();
                        drawViewHolder.video_layout.addView(videoView);

                        //视频进度条
                        int duration = (int) (ttDrawFeedAd.getVideoDuration() * 1000);
                        drawViewHolder.pb_ad.setMax(duration);

                        // Close slides the card 1000 px left over 300 ms. Once it lands, the
                        // detail strip slides back to its resting x of 0.
                        drawViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                drawViewHolder.rl_ad_detail_card.animate().translationX(-1000)
                                        .setDuration(300).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // release() may have cleared the holder during the slide.
                                        if (drawViewHolder == null) return;
                                        // The exact comparison lets the second slide run only if
                                        // the card actually reached -1000.
                                        if (drawViewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                            drawViewHolder.ll_ad_detail.animate().translationX(0)
                                                    .setDuration(300).start();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).start();
                            }
                        });

                        drawViewHolder.tv_video_ad_action.setSelected(true);
                        // When the button text equals the view_detail string, " >" is appended to
                        // both labels, so a text X becomes "X >". Any other text is used
                        // unchanged.
                        if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                            drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " " + ">");
                            drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " " + ">");
                        } else {
                            drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                            drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        }

                        // In this layout the container, the bottom button and the strip's action
                        // text all go to the SDK as click views; no dialog is involved.
                        List<View> clickViewList = new ArrayList<>();
                        clickViewList.add(drawViewHolder.layout_container_ad);
                        ArrayList<View> creativeViewList = new ArrayList<>();
                        clickViewList.add(drawViewHolder.btn_video_ad_action);
                        clickViewList.add(drawViewHolder.tv_video_ad_action);
                        ttDrawFeedAd.registerViewForInteraction(drawViewHolder.layout_container_ad,
                                clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {

                                    @Override
                                    public void onAdClicked(View view, TTNativeAd ad) {

                                    }

                                    @Override
                                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                                        AdEventReporter.reportClick(DrawVideoAdImpl.this.adInfo);
                                        if (interactionListener != null) {
                                            interactionListener.onAdClick(view, 0);
                                        }
                                    }

                                    @Override
                                    public void onAdShow(TTNativeAd ad) {
                                        if (interactionListener != null) {
                                            interactionListener.onAdShow(null, 0);
                                        }

                                        AdEventReporter.reportShow(DrawVideoAdImpl.this.adInfo);
                                        AdEventReporter.reportImpress(DrawVideoAdImpl.this.adInfo);
                                        // As on the scene 1 to 3 path, the show triggers a preload
                                        // for the slot. No info bar is scheduled here.
                                        AdCacheStore.getInstance().preloadDrawAdWf(DrawVideoAdImpl.this.adSlot);
                                    }
                                });

                        // This layout has no countdown, so start, pause and resume only forward
                        // events and track exposure time.
                        ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                            @Override
                            public void onVideoLoad(TTFeedAd ad) {
                                if (videoListener != null) {
                                    videoListener.onVideoLoad();
                                }
                            }

                            @Override
                            public void onVideoError(int what, int extra) {
                                if (videoListener != null) {
                                    videoListener.onVideoError(what, extra);
                                }
                                // Same code 60009 and "what:extra" detail as the other tt paths.
                                AdEventReporter.reportError(adInfo.slotId, "tt", 60009, what + ":" + extra);
                            }

                            @Override
                            public void onVideoAdStartPlay(TTFeedAd ad) {
                                playStartTime = System.currentTimeMillis();
                                if (videoListener != null) {
                                    videoListener.onVideoAdStartPlay();
                                }
                            }

                            @Override
                            public void onVideoAdContinuePlay(TTFeedAd ad) {
                                if (videoListener != null) {
                                    videoListener.onVideoAdContinuePlay();
                                }
                            }

                            @Override
                            public void onProgressUpdate(long current, long duration) {
                                if (videoListener != null) {
                                    videoListener.onProgressUpdate(current, duration);
                                }
                            }

                            @Override
                            public void onVideoAdPaused(TTFeedAd ad) {
                                // Exposure is measured from the last start, and the base is zeroed
                                // afterwards.
                                AdEventReporter.reportExposureTime(DrawVideoAdImpl.this.adInfo, System.currentTimeMillis() - DrawVideoAdImpl.this.playStartTime);
                                playStartTime = 0;
                                if (videoListener != null) {
                                    videoListener.onVideoAdPaused();
                                }
                            }

                            @Override
                            public void onVideoAdComplete(TTFeedAd ad) {
                                AdEventReporter.reportComplete(DrawVideoAdImpl.this.adInfo);
                                if (videoListener != null) {
                                    videoListener.onVideoAdComplete();
                                }
                            }
                        });

                        // Same once-only download-start and install-start reporting as on the
                        // scene 1 to 3 path.
                        if (ttDrawFeedAd.getInteractionType() == 4) {
                            ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {

                                private boolean activeTrack = false;
                                private boolean finishTrack = false;

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    if (!activeTrack) {
                                        AdEventReporter.reportDownloadStart(DrawVideoAdImpl.this.adInfo);
                                        activeTrack = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    if (!finishTrack) {
                                        AdEventReporter.reportInstallStart(DrawVideoAdImpl.this.adInfo);

                                        if (adInfo != null) {
                                            TtAdHandler.reportDownloadFinished(adInfo.packageName, adInfo);
                                        }

                                        finishTrack = true;
                                    }
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }
                            });
                        }
                    }
                }
                // Whichever layout was inflated becomes drawView, which getDrawView returns.
                // Render success is reported at once with a size of 0 x 0.
                drawView = adRootView;
                this.interactionListener.onRenderSuccess(drawView, 0, 0);
                return;
            }

        }

        // The gdt view is built and bound here, and render success is reported at once with a size
        // of 0 x 0.
        if ("gdt".equalsIgnoreCase(this.source)) {
            if (this.gdtAd != null) {
                drawView = createGdtView(this.gdtAd);
                this.interactionListener.onRenderSuccess(drawView, 0, 0);
                return;
            }
        }
        // Express ads render inside the SDK. Success or failure arrives later through the listener
        // below, and getDrawView reads the SDK's view instead of drawView.
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.ttExpressAd != null) {
                ttExpressAd.setCanInterruptVideoPlay(true);
                ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Click and show pass through the SDK's view and type unchanged.
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, type);
                        }
                        AdEventReporter.reportClick(DrawVideoAdImpl.this.adInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(view, type);
                        }
                        AdEventReporter.reportShow(DrawVideoAdImpl.this.adInfo);
                        AdEventReporter.reportImpress(DrawVideoAdImpl.this.adInfo);
                        AdCacheStore.getInstance().preloadDrawAdWf(DrawVideoAdImpl.this.adSlot);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (interactionListener != null) {
                            interactionListener.onRenderFail(view, msg, code);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (interactionListener != null) {
                            interactionListener.onRenderSuccess(view, width, height);
                        }
                    }


                });

                // The express video listener forwards events and tracks exposure, with no
                // countdown.
                ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {
                        if (videoListener != null) {
                            videoListener.onVideoLoad();
                        }
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        if (videoListener != null) {
                            videoListener.onVideoError(errorCode, extraCode);
                        }
                        // Reported under the same code 60009, as "errorCode:extraCode".
                        AdEventReporter.reportError(adInfo.slotId, "tt", 60009, errorCode + ":" + extraCode);
                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }
                    }

                    @Override
                    public void onVideoAdPaused() {
                        AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;
                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        if (videoListener != null) {
                            videoListener.onProgressUpdate(current, duration);
                        }
                    }

                    @Override
                    public void onVideoAdComplete() {
                        AdEventReporter.reportComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onClickRetry() {

                    }


                });

                // Same once-only download reporting, keyed on interaction type 4.
                if (ttExpressAd.getInteractionType() == 4) {
                    ttExpressAd.setDownloadListener(new TTAppDownloadListener() {

                        private boolean activeTrack = false;
                        private boolean finishTrack = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!activeTrack) {
                                AdEventReporter.reportDownloadStart(DrawVideoAdImpl.this.adInfo);
                                activeTrack = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            if (!finishTrack) {
                                AdEventReporter.reportInstallStart(DrawVideoAdImpl.this.adInfo);

                                if (adInfo != null) {
                                    TtAdHandler.reportDownloadFinished(adInfo.packageName, adInfo);
                                }
                                finishTrack = true;
                            }
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }

                // Rendering is requested only after all three listeners are attached.
                ttExpressAd.render();
                return;
            }
        }
        if ("ks".equalsIgnoreCase(this.source)) {
            if (this.ksDrawAd != null) {
                // ks reports render success before its SDK listener is attached. It passes the SDK
                // view and the screen width and height in dp taken from the current activity.
                if (this.interactionListener != null) {
                    float screenWidth = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                    float height = UIUtils.getScreenHeightDp(UnionActivityUtils.getInstance().getCurrentActivity());
                    this.interactionListener.onRenderSuccess(this.ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), screenWidth, height);
                }
                this.ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (interactionListener != null) {
                            // The ks click callback has no view or type, so the caller gets null
                            // and 0.
                            interactionListener.onAdClick(null, 0);
                        }
                        AdEventReporter.reportClick(DrawVideoAdImpl.this.adInfo);
                    }

                    @Override
                    public void onAdShow() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, 0);
                        }
                        AdEventReporter.reportShow(DrawVideoAdImpl.this.adInfo);
                        AdEventReporter.reportImpress(DrawVideoAdImpl.this.adInfo);
                        AdCacheStore.getInstance().preloadDrawAdWf(DrawVideoAdImpl.this.adSlot);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }
                        // Same countdown rule as the tt path: scene 1 with a known duration only,
                        // and the running timer is replaced.
                        if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            // Starts from the full recorded duration in ms; each 1000 ms tick
                            // takes 1000 off.
                            videoRemainingMs = (long) adInfo.videoDuration;
                            adTimer = new CountDownTimer(videoRemainingMs, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        videoRemainingMs = videoRemainingMs - 1000;
                                        if (millisUntilFinished < 0) {
                                            ksViewHolder.ad_video_time.setText("0s");
                                        } else {
                                            ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                        }
                                    } catch (Exception e) {

                                    }

                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                            adTimer.start();
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {
                        // Exposure is measured from the last start, the base is zeroed, and the
                        // countdown is cancelled but kept so resume can replace it.
                        AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;

                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }
                        if (adTimer != null) {
                            adTimer.cancel();
                        }
                    }

                    @Override
                    public void onVideoPlayResume() {
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }
                        // Resume restarts the countdown only in scene 1, with a record and time
                        // left. Example: 20,000 ms at start, four ticks leave 16,000, then pause
                        // and resume build a new 16,000 ms timer.
                        if (scene != 1 || adInfo == null || videoRemainingMs <= 0) {
                            return;
                        }
                        if (adTimer != null) {
                            adTimer.cancel();
                            adTimer = null;
                        }
                        adTimer = new CountDownTimer(videoRemainingMs, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    videoRemainingMs = videoRemainingMs - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        adTimer.start();
                    }

                    @Override
                    public void onVideoPlayError() {
                        if (videoListener != null) {
                            // The ks error callback carries no codes, so 403 is passed for both
                            // values and reported as "403:403".
                            videoListener.onVideoError(403, 403);
                        }
                        AdEventReporter.reportError(adInfo.slotId, "ks", 60009, 403 + ":" + 403);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        AdEventReporter.reportComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }
                });

            }
        }


    }

    /**
     * The view built for tt draw and gdt ads; it stays null for other sources and after release().
     */
    private View drawView;
    /**
     * Milliseconds left on the countdown. It is set to the duration at start, reduced by 1000 per
     * tick, and used to size the replacement timer on resume.
     */
    long videoRemainingMs;
    /**
     * Detail-strip animator loaded by render() for tt draw ads outside scenes 1 to 3. It is
     * cancelled before a new one starts and in release().
     */
    private Animator detailAnimator;
    /**
     * The countdown of this ad alone; release() stops it.
     */
    CountDownTimer adTimer;
    /**
     * Layout and behaviour selector. Scene 1 adds the countdown and reward text, scene 3 hides the
     * info bar until the delayed slide, and scene 0 gives gdt ads the detail card.
     */
    int scene;

    /**
     * Inflates the gdt layout, fills it by scene, binds the click and creative views, binds the
     * media view for video ads and attaches the event listener. It returns the root view, or null
     * when no ad is given.
     */
    private View createGdtView(final NativeUnifiedADData gdtAd) {
        if (gdtAd == null) return null;
        Context context = AdUnionTool.getAdTool().getContext();
        final View adRootView = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(adRootView);

        // An exception anywhere in this setup skips the rest of it silently. The media binding and
        // event listener below still run, and the root view is still returned.
        try {
            // Scene 3 hides the info bar and scene 1 shows it. Scene 2 keeps the layout's default
            // visibility.
            if (this.scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            if (this.scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (this.adInfo != null && this.adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(gdtAd.getTitle());
            }

            List<View> clickViewList = new ArrayList<>();
            List<View> creativeViewList = new ArrayList<>();

            // Scene 0 hides the info bar and shows the detail card with app name, title and action
            // label. The app name comes from the app info when present, and falls back to the
            // record's appName when that is empty or the info is missing.
            if (this.scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);

                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                if (gdtAd.getAppMiitInfo() != null) {
                    String adName = gdtAd.getAppMiitInfo().getAppName();
                    if (TextUtils.isEmpty(adName) && this.adInfo != null) {
                        adName = this.adInfo.appName;
                    }

                    gdtViewHolder.tv_app_name.setText(adName);
                } else {
                    String adName = "";
                    // adName is "" at this point, so the record's appName is used whenever a
                    // record exists.
                    if (TextUtils.isEmpty(adName) && this.adInfo != null) {
                        adName = this.adInfo.appName;
                    }
                    gdtViewHolder.tv_app_name.setText(adName);
                }
                gdtViewHolder.tv_app_desc.setText(gdtAd.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(gdtAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

                // The app icon is registered as a creative view and the card's action text as a
                // click view.
                creativeViewList.add(gdtViewHolder.iv_app_icon);
                clickViewList.add(gdtViewHolder.tv_video_ad_action);

                Glide.with(context).load(gdtAd.getIconUrl()).into(gdtViewHolder.iv_app_icon);

                // The gdt close hides the card at once, without the slide used on the tt path.
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });

            } else {
                gdtViewHolder.ad_title.setText(gdtAd.getTitle());
                gdtViewHolder.ad_action.setText(gdtAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // The ad's icon URL is copied into the record, so later readers of adInfo see it.
                this.adInfo.iconUrl = gdtAd.getIconUrl();

                // For non-app ads the title is a creative view. For app ads a title tap opens the
                // confirmation dialog, and confirming calls performClick on the registered action
                // view.
                if (!gdtAd.isAppAd()) {
                    creativeViewList.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();

                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);

                            if (customItemClickListener != null) {
                                // onTitleClick here receives the ad pattern type, whereas the tt
                                // path passes the interaction type.
                                customItemClickListener.onTitleClick(gdtAd.getAdPatternType());
                            }

                            // The dialog is shown only while the current activity is alive and not
                            // finishing.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                    && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }

                        }
                    });
                }
                clickViewList.add(gdtViewHolder.layoutAction);
            }

            // The container is bound with null layout params for the logo, together with the click
            // and creative lists built above.
            gdtAd.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViewList,
                    creativeViewList);

        } catch (Exception e) {
        }

        // pattern type 2 is a video ad
        if (gdtAd.getAdPatternType() == 2) {
            // Video options: autoplay policy value 1, sound on in the feed, muted on the detail
            // page, and no progress bar.
            VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();
            videoOptionBuilder.setAutoPlayPolicy(1);
            videoOptionBuilder.setAutoPlayMuted(false);
            videoOptionBuilder.setDetailPageMuted(true);
            videoOptionBuilder.setNeedProgressBar(false);

            gdtAd.bindMediaView(gdtViewHolder.video_layout, videoOptionBuilder.build(),
                    new NativeADMediaListener() {

                        @Override
                        public void onVideoInit() {
                        }

                        @Override
                        public void onVideoLoading() {

                        }

                        @Override
                        public void onVideoReady() {

                        }

                        @Override
                        public void onVideoLoaded(int videoDuration) {
                            // The loaded duration is ignored; the countdown uses the record's
                            // duration instead.
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoStart() {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                            // Same countdown rule as the tt path: scene 1 with a known duration
                            // only, with any running timer replaced.
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (adTimer != null) {
                                    adTimer.cancel();
                                    adTimer = null;
                                }
                                videoRemainingMs = (long) adInfo.videoDuration;
                                adTimer = new CountDownTimer(videoRemainingMs, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            videoRemainingMs = videoRemainingMs - 1000;
                                            if (millisUntilFinished < 0) {
                                                gdtViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                adTimer.start();
                            }
                        }

                        @Override
                        public void onVideoError(AdError adError) {
                            if (videoListener != null) {
                                // Only the error code is available, so it is passed as both
                                // values. The report carries "code:message".
                                videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                            }
                            AdEventReporter.reportError(adInfo.slotId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                        }

                        @Override
                        public void onVideoPause() {
                            // Exposure is measured from the last start, the base is zeroed, and
                            // the countdown is cancelled but kept.
                            AdEventReporter.reportExposureTime(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            if (adTimer != null) {
                                adTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoStop() {

                        }

                        @Override
                        public void onVideoCompleted() {
                            AdEventReporter.reportComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                            // On completion the label is forced to "0s" whatever the last tick
                            // showed.
                            if (gdtViewHolder.ad_video_time != null) {
                                gdtViewHolder.ad_video_time.setText("0s");
                            }
                        }

                        @Override
                        public void onVideoClicked() {

                        }

                        @Override
                        public void onVideoResume() {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                            // There is no scene check here. videoRemainingMs is set only by the
                            // scene 1 countdown, so in other scenes it stays 0 and nothing
                            // restarts.
                            if (adTimer != null) {
                                adTimer.cancel();
                                adTimer = null;
                            }
                            if (videoRemainingMs > 0) {
                                adTimer = new CountDownTimer(videoRemainingMs, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            videoRemainingMs = videoRemainingMs - 1000;
                                            if (millisUntilFinished < 0) {
                                                gdtViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                adTimer.start();
                            }
                        }
                    });
        }

        // The event listener covers exposure, click, error and app status changes for both the
        // scene 0 card and the info bar.
        gdtAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure is treated like a show: the caller gets null and 0, show and impress
                // are reported, the next ad is preloaded, and the scene 3 info bar is scheduled.
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }

                AdEventReporter.reportShow(DrawVideoAdImpl.this.adInfo);
                AdEventReporter.reportImpress(DrawVideoAdImpl.this.adInfo);
                AdCacheStore.getInstance().preloadDrawAdWf(DrawVideoAdImpl.this.adSlot);

                showAdInfoDelayed(DrawVideoAdImpl.this, gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null);
            }

            @Override
            public void onADStatusChanged() {
                try {
                    // Non-app ads only reset the info bar's label to landing. App ads set both
                    // labels from the app status below.
                    if (!gdtAd.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // Status 1 shows the open label; 8 and 16 show fixed literal labels; 0 and 32
                    // show the download label; any other value shows the landing label.
                    switch (gdtAd.getAppStatus()) {
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 0:
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 4:
                            // Shows a fixed literal prefix followed by the percentage: progress 37
                            // gives that prefix plus "37%".
                            gdtViewHolder.ad_action.setText("下载" + gdtAd.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + gdtAd.getProgress() + "%");
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onADError(AdError adError) {
                if (interactionListener != null) {
                    // An ad error reaches the caller as a render failure with no view, carrying
                    // the SDK's message and code.
                    interactionListener.onRenderFail(null, adError.getErrorMsg(), adError.getErrorCode());
                }
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(DrawVideoAdImpl.this.adInfo);
            }

        });

        return adRootView;
    }

    // In scene 3 the info bar slides in from below a few seconds after the ad is shown
    static void showAdInfoDelayed(DrawVideoAdImpl drawAd, RelativeLayout infoLayout) {
        // A null layout means nothing to reveal, so the method returns before scheduling anything.
        if (infoLayout == null) {
            return;
        }
        try {
            // Nothing is scheduled outside scene 3. The posted runnables are not cancelled by
            // release().
            if (drawAd.scene == 3) {
                infoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (infoLayout != null) {
                            // X stays at 0. Y starts one full own height below (1, relative to
                            // itself) and ends at 0, so the bar rises into place over 400 ms.
                            TranslateAnimation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
                            slideAnimation.setDuration(400);
                            // A further 500 ms wait after the first 3000 ms, so the bar appears
                            // 3.5 s after the show callback.
                            infoLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    infoLayout.setVisibility(View.VISIBLE);
                                    infoLayout.startAnimation(slideAnimation);
                                }
                            }, 500);

                        }
                    }
                }, 3000);
            }
        } catch (Exception e) {

        }
    }

    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 28 dp at density 2.625 is
        // 73.5, plus 0.5 gives 74.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void setAdInfo(AdRecord info) {
        // Replacing the record changes what every getter and every later report uses.
        this.adInfo = info;
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        // Callbacks read this field when they fire, so a listener set after setInteractionListener
        // still receives later events.
        this.videoListener = listener;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        // Read only when a download-type title is tapped and when the dialog's buttons are chosen.
        this.customItemClickListener = listener;
    }

    @Override
    public void render() {
        // adx playback starts on the main looper. tt draw ads outside scenes 1 to 3 reset and
        // animate the detail strip, and every other case does nothing.
        if ("adx".equalsIgnoreCase(this.source)) {
            if (this.adxDrawAd != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the main thread, so this call returns before the video
                        // starts.
                        adxDrawAd.startVideo();
                    }
                });
                return;
            }
        }
        if ("tt".equalsIgnoreCase(this.source)) {
            if (this.ttDrawFeedAd != null) {
                // Scenes 1 to 3 use ttViewHolder, which has no animated strip, so for them
                // render() only returns. drawViewHolder must already exist from
                // setInteractionListener.
                if (scene != 1 && scene != 2 && scene != 3) {
                    if (detailAnimator != null) {
                        // Cancelling a started Animator also delivers onAnimationEnd, which makes
                        // the card visible. The resets below run after that and leave it hidden
                        // again.
                        detailAnimator.cancel();
                        detailAnimator = null;
                    }
                    //底部广告详情布局不显示
                    drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
                    drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    // The card is parked at -1000, the same offset the close button slides it to,
                    // so the end callback can slide it back to 0.
                    drawViewHolder.rl_ad_detail_card.setTranslationX(-1000);
                    drawViewHolder.rl_ad_detail_card.clearAnimation();
                    drawViewHolder.ll_ad_detail.setTranslationX(0);
                    drawViewHolder.ll_ad_detail.clearAnimation();
                    drawViewHolder.btn_video_ad_action.setSelected(false);

                    // The animator comes from the draw_video_detail_anim resource, is loaded with
                    // the AdTool context, and is aimed at the detail strip.
                    detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);

                    //加载动画属性
                    detailAnimator.setTarget(drawViewHolder.ll_ad_detail);
                    detailAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // After the animation starts, the button appears at 3 s and becomes
                            // selected at 5 s. These runnables are not cancelled, so each checks
                            // that release() has not cleared the holder.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (drawViewHolder != null && drawViewHolder.btn_video_ad_action != null) {
                                        drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (drawViewHolder != null && drawViewHolder.btn_video_ad_action != null) {
                                        drawViewHolder.btn_video_ad_action.setSelected(true);
                                    }
                                }
                            }, 5000);

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // When the detail animation ends, the card becomes visible and slides
                            // from -1000 to 0 over 300 ms. release() cancels it after clearing the holder.
                            if (drawViewHolder == null) return;
                            drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                            drawViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    detailAnimator.start();
                }

                // tt draw ads return here whatever their scene; express, ks and gdt ads fall
                // through and render() does nothing for them.
                return;
            }
        }

    }

    @Override
    public void destroy() {
        // Only the gdt and tt draw ads are destroyed here; the express, ks and adx ads are handled
        // in release().
        if (this.gdtAd != null) {
            this.gdtAd.destroy();
        }

        if (ttDrawFeedAd != null) {
            ttDrawFeedAd.destroy();
        }
    }

    @Override
    public void resume() {
        // Only gdt ads are resumed; every other source ignores this call.
        if (this.gdtAd != null) {
            gdtAd.resume();
        }
    }

    @Override
    public AdRecord getAdInfo() {
        return adInfo;
    }

    @Override
    public String source() {
        // Returns the record's own source field, which can differ from the constructor tag
        // returned by getSource. It is null without a record.
        if (this.adInfo != null) {
            return this.adInfo.adSource;
        }

        return null;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    /**
     * Destroys the adx and express ads and drops the tt draw and ks references without destroying
     * them. It also clears views, the animator, the timer and all listeners.
     */
    @Override
    public void release() {
        if (this.adxDrawAd != null) {
            // The adx ad is both destroyed and nulled, so getId, getTitle and getDrawView stop
            // taking the adx branch.
            this.adxDrawAd.destroy();
            this.adxDrawAd = null;
        }

        if (this.ttDrawFeedAd != null) {
            ttDrawFeedAd = null;
        }
        if (this.ttExpressAd != null) {
            // The express ad is destroyed but its reference is kept.
            ttExpressAd.destroy();
        }
        if (this.ksDrawAd != null) {
            ksDrawAd = null;
        }

        // ttViewHolder, ksViewHolder and the record are not cleared here, so later callbacks that
        // use them still have them.
        this.drawViewHolder = null;
        this.gdtViewHolder = null;

        this.drawView = null;
        if (this.detailAnimator != null) {
            this.detailAnimator.cancel();
            this.detailAnimator = null;
        }
        // Cancelling stops the ticks writing labels. Nulling it lets a later start build a fresh
        // timer.
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }

        // SDK callbacks that fire after this skip forwarding to the caller, but they still send
        // their reports through AdEventReporter.
        this.interactionListener = null;
        this.videoListener = null;
        this.customItemClickListener = null;
    }
}
