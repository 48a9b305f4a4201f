/*
 * Wraps one feed ad from any of several ad sources, tagged "ssp", "tt", "ks", "adx", "noah", "gdt"
 * or "smb", behind the UnionFeedAd interface so the host can treat them alike. Each constructor
 * stores one SDK object together with its source tag and creation time, and later methods branch
 * on the tag and on which SDK field is non-null. getFeedAdView builds the card or fetches the SDK
 * view, caching custom cards in viewGroupCard or gdtView. render then fills the text, flags and
 * task hints and registers click, exposure, dislike and download listeners, reporting each event
 * through AdEventReporter before forwarding it to interactionListener or dislikeCallback. In gdt
 * task mode a TaskRewardHelper is created during render and is then driven by pause, resume and
 * release, while isValid combines a time window with the SDK's own checks.
 */
package com.lannevel.union.sdk.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.DislikeEvent;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.cache.FeedListPolicy;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.AdViewHolder;
import com.lannevel.union.sdk.ui.GDTAdViewHolder;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.noah.api.NativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.sigmob.sdk.base.models.SigImage;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UnionFeedAd 信息流广告包装类
 */
public final class FeedAdWrapper implements UnionFeedAd {

    /**
     * Source tag set only by the constructors; getFeedAdView, render, getMaterialType, getType and
     * isValid all branch on it. The setters that swap in another SDK object do not touch it, so a
     * wrapper keeps its original tag, and render and getFeedAdView look only at the fields that
     * belong to that tag.
     */
    private String source;
    private TTFeedAd ttFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private NativeExpressADView gdtExpressView;
    private NativeUnifiedADData gdtFeedData;
    private NativeAd noahAd;
    /**
     * Card for native gdt data, built by buildGdtView and kept apart from viewGroupCard. render's
     * gdt branch reads this field and gdtViewHolder rather than viewGroupCard, which is why render
     * still calls getFeedAdView for gdt on its first run even after the host has already fetched
     * the view.
     */
    private ViewGroup gdtView;
    /**
     * Holder for viewGroupCard. createLargeCard, createGroupCard and the video branches replace it
     * together with the card. render casts it to LargeAdViewHolder or VideoAdViewHolder using the
     * same material checks the builders used, so a change to one check has to be made in both
     * places.
     */
    private AdViewHolder viewHolder;
    private GDTAdViewHolder gdtViewHolder;
    private ExpressResponse sspExpressResponse;
    /**
     * Task state for gdt task mode. render creates it when isTaskMode is true, and it stays null
     * otherwise or when creation throws. pause clears its foreground flag, resume reads its
     * pending flags to complete or fail the task, and release resets it and drops it.
     */
    TaskRewardHelper taskController;

    // 缓存容器
    private ViewGroup viewGroupCard;
    private LiquidFeedAd adxFeedAd;

    /**
     * Video view created only for ssp native video material in buildSspView. playVideo and
     * pauseVideo fall back to it after the gdt, smb and ks native ads, and setVideoMute tries it
     * last.
     */
    private XNativeView nativeVideoView;

    /**
     * Wall-clock time in milliseconds taken in every constructor. getCacheTime reports the age in
     * seconds from it, and isValid compares the age against the validity window.
     */
    private long createTime = 0L;
    UnionFeedAd.DislikeCallback dislikeCallback;
    UnionFeedAd.InteractionListener interactionListener;
    private NativeResponse sspResponse;
    private KsFeedAd ksFeedAd;

    /**
     * 广告位信息
     */
    AdRecord adInfo;
    /**
     * 广告单元广告配置信息。
     */
    UnionAdSlot adSlot;

    private WindNativeAdData smbFeedData;

    /**
     * Set at the end of render so that a second render call returns at once. Nothing clears it,
     * not even release, so the same wrapper is never bound twice.
     */
    private boolean rendered;

    boolean allowAutoPlay;
    private TaskRewardListener taskRewardListener;

    private List<View> clickViews;

    private KsNativeAd ksNativeAd;

    /**
     * Last video view the ks native SDK returned in buildKsView; the same object is inserted into
     * video_root there.
     */
    private View videoView;

    /**
     * View that the ks feed SDK returned in getFeedAdView. render's ks feed listener passes it to
     * interactionListener as the view argument, because that path has no custom card in
     * viewGroupCard.
     */
    View ksView;

    /**
     * Wraps an ssp express response. getFeedAdView returns the SDK's express view for it, and
     * render attaches the close, privacy, dislike and interaction listeners before calling the
     * response's own render.
     */
    public FeedAdWrapper(ExpressResponse sspExpressFeedAd, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        source = "ssp";
        sspExpressResponse = sspExpressFeedAd;
        this.adInfo = info;
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * Wraps an ssp native response. getFeedAdView then chooses between the SDK's FeedNativeView,
     * for slot type 0, and a custom card from buildSspView for any other slot type.
     */
    public FeedAdWrapper(NativeResponse sspFeedAd, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        source = "ssp";
        sspResponse = sspFeedAd;
        this.adInfo = info;
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * tt native feed ad. allowAutoPlay keeps its default of false here because no flag is passed
     * in.
     */
    public FeedAdWrapper(TTFeedAd ttFeedAd, AdRecord info, UnionAdSlot adSlot) {
        source = "tt";
        this.ttFeedAd = ttFeedAd;
        adInfo = info;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public FeedAdWrapper(TTNativeExpressAd ttNativeExpressAd, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        source = "tt";
        ttExpressAd = ttNativeExpressAd;
        adInfo = info;
        createTime = System.currentTimeMillis();
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
    }

    public FeedAdWrapper(KsFeedAd ksFeedAd, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        this.source = "ks";
        this.ksFeedAd = ksFeedAd;
        this.adInfo = info;
        this.createTime = System.currentTimeMillis();
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
    }

    public FeedAdWrapper(KsNativeAd ksNativeAd, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        this.source = "ks";
        this.ksNativeAd = ksNativeAd;
        this.adInfo = info;
        this.createTime = System.currentTimeMillis();
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
    }

    /**
     * adx ad without a slot. adSlot stays null, so render(int, String) cannot store task values
     * for it, and getFeedAdView builds a plain large card.
     */
    public FeedAdWrapper(LiquidFeedAd adxFeedAd, AdRecord info) {
        this.source = "adx";
        this.adxFeedAd = adxFeedAd;
        this.adInfo = info;
        this.createTime = System.currentTimeMillis();
    }

    public FeedAdWrapper(NativeAd noahAd, AdRecord adRecord, boolean allowAutoPlay, UnionAdSlot slot) {
        this.source = "noah";
        this.noahAd = noahAd;
        this.adInfo = adRecord;
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = slot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * gdt express view with no AdRecord. Because adInfo is null, getCpm returns "0", getWfSort and
     * getTitle return "", and AdEventReporter receives null until setAdInfo supplies a record.
     */
    public FeedAdWrapper(NativeExpressADView expressFeedAd) {
        this.source = "gdt";
        this.gdtExpressView = expressFeedAd;
        this.adInfo = null;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * gdt native data with a slot but no AdRecord. With adInfo null, buildGdtView leaves adHeight
     * at 0, so a task card uses WRAP_CONTENT height unless setAdInfo is called first.
     */
    public FeedAdWrapper(NativeUnifiedADData nativeUnifiedADData, UnionAdSlot adSlot) {
        this.source = "gdt";
        gdtFeedData = nativeUnifiedADData;
        adInfo = null;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public FeedAdWrapper(WindNativeAdData smbFeedData, AdRecord info, boolean allowAutoPlay, UnionAdSlot adSlot) {
        source = "smb";
        this.smbFeedData = smbFeedData;
        this.adInfo = info;
        this.allowAutoPlay = allowAutoPlay;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Opens the url with an ACTION_VIEW intent from the current activity. It does nothing when
     * there is no activity, and any failure, such as no app able to handle the url, is swallowed.
     * The permission, privacy and function-description links all go through here.
     */
    private static void openUrl(String url) {
        try {
            Activity a = UnionActivityUtils.getInstance().getCurrentActivity();
            if (a != null) {
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Feedback action for ks cards. The ks native SDK's dislike is not used, so the built-in
     * two-reason dialog is shown instead.
     */
    private void showKsDislike() {
        showDislikeDialog("KS");
    }

    /**
     * Builds the card for an ssp native response once and caches it in viewGroupCard. Video
     * material gets the video layout with an XNativeView filling video_root, muted and with a
     * progress bar. Otherwise, three or more multi-picture urls with no main image select the
     * group card, and anything else selects the large card with the main image or the first
     * multi-picture url. The icon and the ssp logo are then loaded into whichever card was chosen.
     */
    private View buildSspView(NativeResponse baiduAd) {
        if (viewGroupCard != null) {
            return viewGroupCard;
        }
        if (baiduAd == null) {
            return null;
        }

        // Cards are inflated with the SDK tool's context, not an activity; only the player views
        // and the SDK-provided views use the current activity.
        Context context = AdUnionTool.getAdTool().getContext();
        boolean isVideo = false;
        try {
            // getMaterialType is guarded so that a failure here just falls back to the image
            // layouts instead of abandoning the card.
            isVideo = baiduAd.getMaterialType() == NativeResponse.MaterialType.VIDEO;
        } catch (Throwable ignore) {
        }

        if (isVideo) {
            ViewGroup video = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_video_card, null);
            // Inflating with a null parent drops the root's layout params, so full-width,
            // wrap-height params are set by hand. The other card builders do the same.
            video.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewGroupCard = video;
            viewHolder = new AdViewHolder.VideoAdViewHolder(video);
            ViewGroup videoRoot = video.findViewById(R.id.video_root);
            if (videoRoot != null) {
                try {
                    // Errors while creating or rendering the player are swallowed. The card is
                    // still returned, only without a video, so the host always gets a view for
                    // video material.
                    nativeVideoView = new XNativeView(context);
                    nativeVideoView.setNativeItem(baiduAd);
                    nativeVideoView.setVideoMute(true);
                    nativeVideoView.setShowProgress(true);
                    nativeVideoView.setBackgroundColor(Color.WHITE);
                    videoRoot.addView(nativeVideoView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    nativeVideoView.render();
                } catch (Throwable t) {
                }
            }
            // The video branch returns before the logo step at the end, so an ssp video card never
            // shows the logo in mLogo. It gets only the icon.
            loadIcon(baiduAd.getIconUrl());
            return viewGroupCard;
        }

        // Example: an empty main image and four multi-picture urls give the group card showing the
        // first three; a present main image gives the large card even with many pictures.
        boolean groupMode = baiduAd.getMultiPicUrls() != null
                && baiduAd.getMultiPicUrls().size() >= 3
                && TextUtils.isEmpty(baiduAd.getImageUrl());
        if (groupMode) {
            createGroupCard(context);
            try {
                List<String> imgs = baiduAd.getMultiPicUrls();
                Glide.with(context).load(imgs.get(0)).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage1);
                Glide.with(context).load(imgs.get(1)).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage2);
                Glide.with(context).load(imgs.get(2)).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage3);
            } catch (Throwable ignore) {
            }
        } else {
            createLargeCard(context);
            String img = baiduAd.getImageUrl();
            // The large card falls back to the first multi-picture url when the main image url is
            // empty, which covers one or two pictures with no main image.
            if (TextUtils.isEmpty(img) && baiduAd.getMultiPicUrls() != null && !baiduAd.getMultiPicUrls().isEmpty()) {
                img = baiduAd.getMultiPicUrls().get(0);
            }
            if (!TextUtils.isEmpty(img)) {
                Glide.with(context).load(img).into(((AdViewHolder.LargeAdViewHolder) viewHolder).mLargeImage);
            }
        }

        loadIcon(baiduAd.getIconUrl());
        if (!TextUtils.isEmpty(baiduAd.getBaiduLogoUrl()) && viewHolder.mLogo != null) {
            Glide.with(context).load(baiduAd.getBaiduLogoUrl()).into(viewHolder.mLogo);
            viewHolder.mLogo.setVisibility(View.VISIBLE);
        }
        return viewGroupCard;
    }

    /**
     * Builds and caches the card for a ks native ad and also registers it with the SDK, since
     * render has no ks native branch. Material types 1 and 8 take the video layout with the SDK
     * video view inside video_root; other types take the large card with a fixed 180dp fit-centre
     * image. The method then fills the title, description, action, icon, flag and task hint, binds
     * feedback_btn to the built-in dislike dialog, and registers the click views for click and
     * impression callbacks.
     */
    private View buildKsView(KsNativeAd ksAd) {
        if (viewGroupCard != null) {
            return viewGroupCard;
        }
        if (ksAd == null) {
            return null;
        }

        Context context = AdUnionTool.getAdTool().getContext();
        ViewGroup video = null;
        // These type checks match the ks checks in getMaterialType and isVideoAd, so all three
        // agree on which ads count as video.
        boolean isVideo = ksAd.getMaterialType() == 1 || ksAd.getMaterialType() == 8;
        if (isVideo) {
            video = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_video_card, null);
            video.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup videoRoot = video.findViewById(R.id.video_root);
            if (videoRoot != null) {
                Activity a = UnionActivityUtils.getInstance().getCurrentActivity();
                // Uses the current activity as the context for the video view when there is one,
                // and falls back to the SDK tool context otherwise.
                View ksVideo = getKsVideoView(a != null ? a : context, ksAd);
                videoView = ksVideo;
                if (ksVideo != null) {
                    // A view that is already attached elsewhere must be detached first, because
                    // addView throws for a child that still has a parent.
                    if (ksVideo.getParent() instanceof ViewGroup) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    // -1 is MATCH_PARENT, so the video fills video_root in both directions.
                    videoRoot.addView(videoView, new FrameLayout.LayoutParams(-1, -1));
                }
            }
        } else {
            createLargeCard(context);
            video = viewGroupCard;
            try {
                if (viewHolder instanceof AdViewHolder.LargeAdViewHolder) {
                    ImageView imageView = ((AdViewHolder.LargeAdViewHolder) viewHolder).mLargeImage;
                    if (imageView != null) {
                        // The height is 180dp converted to pixels; at a density of 3.0 this is
                        // 540px. With adjustViewBounds off and FIT_CENTER scaling, images of any
                        // shape fit inside that fixed box.
                        float density = context.getResources().getDisplayMetrics().density;
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        if (lp != null) {
                            lp.height = (int) (180 * density);
                            imageView.setLayoutParams(lp);
                        }
                        imageView.setAdjustViewBounds(false);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setBackgroundColor(0xFFF4EFE6);
                    }
                }
                // Only the first valid image is shown. An empty list, or an invalid image, leaves
                // the tinted empty box.
                List<KsImage> imageList = ksAd.getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    KsImage image = imageList.get(0);
                    if (image != null && image.isValid() && viewHolder instanceof AdViewHolder.LargeAdViewHolder) {
                        Glide.with(context).load(image.getImageUrl())
                                .fitCenter()
                                .into(((AdViewHolder.LargeAdViewHolder) viewHolder).mLargeImage);
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        // The video branch does not go through createLargeCard, so the card is cached here.
        // viewHolder is not set for it, which is why the text below is filled through findViewById
        // rather than through a holder.
        viewGroupCard = video;
        if (video != null && ksAd != null) {
            try {
                TextView titleText = video.findViewById(R.id.title);
                TextView descText = video.findViewById(R.id.desc);
                TextView actionText = video.findViewById(R.id.action);
                ImageView icon = video.findViewById(R.id.ad_icon);
                if (titleText != null) {
                    // The title falls back from the app name to the product name to the ad source;
                    // if all three are empty, the title is an empty string.
                    String title = ksAd.getAppName();
                    if (TextUtils.isEmpty(title)) {
                        title = ksAd.getProductName();
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = ksAd.getAdSource();
                    }
                    titleText.setText(TextUtils.isEmpty(title) ? "" : title);
                }
                if (descText != null) {
                    descText.setText(TextUtils.isEmpty(ksAd.getAdDescription()) ? "" : ksAd.getAdDescription());
                }
                boolean isDownload = false;
                try {
                    // Interaction type 1 is treated as a download ad. This flag only picks the
                    // default action text and feeds resolveActionType.
                    isDownload = ksAd.getInteractionType() == 1;
                } catch (Throwable ignore) {
                }
                if (actionText != null) {
                    String action = ksAd.getActionDescription();
                    if (TextUtils.isEmpty(action)) {
                        // When the SDK gives no action text, download ads show 立即下载 and other ads
                        // show 查看详情.
                        action = isDownload ? "立即下载" : "查看详情";
                    }
                    actionText.setText(action);
                }
                if (icon != null) {
                    // loadIcon finds ad_icon through viewGroupCard, which was pointed at this card
                    // just above, so that assignment must come before this call.
                    loadIcon(ksAd.getAppIconUrl());
                }
                setAdFlag(video, "ks", ksAd);
                // The raw SDK action description is used here rather than the default label, so a
                // missing label is still resolved through the download flag and the package name.
                String actionType = resolveActionType(video.getContext(), ksAd.getActionDescription(), ksAd.getAppPackageName(), isDownload);
                setTaskHint(video, actionType);
                // feedback_btn is made visible and opens the built-in dialog; exceptions thrown by
                // the dialog code are swallowed by runSafely.
                bindClick(video.findViewById(R.id.feedback_btn), this::showKsDislike);

                // Clickable views are added only when the layout has them. The media area is added
                // as well, with video_root preferred over image so that video and image cards both
                // get one.
                List<View> clickViews = new ArrayList<>();
                if (actionText != null) {
                    clickViews.add(actionText);
                }
                if (titleText != null) {
                    clickViews.add(titleText);
                }
                if (descText != null) {
                    clickViews.add(descText);
                }
                if (icon != null) {
                    clickViews.add(icon);
                }
                View area = video.findViewById(R.id.video_root);
                if (area == null) {
                    area = video.findViewById(R.id.image);
                }
                if (area != null) {
                    clickViews.add(area);
                }
                Activity a = UnionActivityUtils.getInstance().getCurrentActivity();
                // Without a current activity nothing is registered, so the card is shown but no
                // clicks or impressions are reported.
                if (a != null) {
                    ksAd.registerViewForInteraction(a, video, clickViews, new KsNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, KsNativeAd ad) {
                            // Both callbacks report the event first and then pass viewGroupCard,
                            // read when the callback runs, to the host with a null view.
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClicked(viewGroupCard, null);
                            }
                        }

                        @Override
                        public void onAdShow(KsNativeAd ad) {
                            AdEventReporter.reportImpress(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdShow(viewGroupCard, null);
                            }
                        }

                        @Override
                        public boolean handleDownloadDialog(DialogInterface.OnClickListener listener) {
                            return false;
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                        }
                    });
                }
            } catch (Throwable t) {
                // A failure while binding returns the partly filled card and skips registering the
                // video play listener below.
                return video;
            }
            try {
                // Starts playback as soon as the SDK reports the video ready. The listener is
                // registered for image ads too, where it stays idle unless the SDK calls it.
                ksAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                    @Override
                    public void onVideoPlayReady() {
                        startKsVideo(ksAd);
                    }

                    @Override public void onVideoPlayStart() {}
                    @Override public void onVideoPlayPause() {}
                    @Override public void onVideoPlayResume() {}
                    @Override public void onVideoPlayComplete() {}
                    @Override public void onVideoPlayError(int what, int extra) {}
                });
            } catch (Throwable ignore) {
            }
        }
        return video;
    }

    /**
     * Builds the gdt native card once and caches it in gdtView with a matching gdtViewHolder.
     * Outside task mode, pattern type 2 gets the video layout, type 3 with at least three images
     * gets the group layout with three images, and every other case gets the large layout; each of
     * these loads the icon with rounded corners. In task mode the task card is used instead, sized
     * from adInfo.bidRate when adInfo exists. Text, click binding and media are done later by
     * render.
     */
    private View buildGdtView(NativeUnifiedADData gdtAd) {
        if (gdtView != null) {
            return gdtView;
        }
        if (gdtAd == null) {
            return null;
        }

        Context context = AdUnionTool.getAdTool().getContext();
        int adHeight = 0;
        if (adInfo != null) {
            // densityDpi / 160 is the display density scale. Example: at 480 dpi the scale is 3.0,
            // so a bidRate of 100 gives a card height of 300px. adHeight stays 0 when adInfo is
            // null, which later means WRAP_CONTENT.
            float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
            adHeight = (int) (adInfo.bidRate * density);
        }

        // Type 2 is the value that getMaterialType, isVideoAd and render also treat as video for
        // gdt.
        boolean isVideo = gdtAd.getAdPatternType() == 2;

        if (!isTaskMode() && isVideo) {
        gdtView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_video_card, null);
        gdtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gdtViewHolder = new GDTAdViewHolder.VideoAdViewHolder(gdtView);
            String iconUrl = gdtAd.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageView logoIcon = gdtView.findViewById(R.id.ad_icon);
                if (logoIcon != null) {
                    logoIcon.setVisibility(View.VISIBLE);
                    try {
                        // The rounded-corner load is tried first, with a radius of 8dp in pixels.
                        // If building that request throws, a plain load is tried; a second failure
                        // leaves the icon visible but empty.
                        Glide.with(context).load(iconUrl)
                                .centerCrop()
                                .transform(new RoundedCorners((int) (8 * context.getResources().getDisplayMetrics().density)))
                                .into(logoIcon);
                    } catch (Throwable ignore) {
                        try {
                            Glide.with(context).load(iconUrl).into(logoIcon);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            return gdtView;
        }

        // !isVideo already holds here, because a non-task video returned above. Type 3 with fewer
        // than three images falls through to the large layout.
        if (!isTaskMode() && !isVideo && gdtAd.getAdPatternType() == 3 && gdtAd.getImgList() != null && gdtAd.getImgList().size() >= 3) {
        gdtView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_card_group, null);
        gdtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gdtViewHolder = new GDTAdViewHolder.GroupAdViewHolder(gdtView);
            try {
                List<String> imgs = gdtAd.getImgList();
                // Indexes 0 to 2 exist because the list size was checked to be at least three; a
                // failed load leaves the remaining images empty.
                Glide.with(context).load(imgs.get(0)).into(((GDTAdViewHolder.GroupAdViewHolder) gdtViewHolder).mGroupImage1);
                Glide.with(context).load(imgs.get(1)).into(((GDTAdViewHolder.GroupAdViewHolder) gdtViewHolder).mGroupImage2);
                Glide.with(context).load(imgs.get(2)).into(((GDTAdViewHolder.GroupAdViewHolder) gdtViewHolder).mGroupImage3);
            } catch (Throwable ignore) {
            }

            String iconUrl = gdtAd.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageView logoIcon = gdtView.findViewById(R.id.ad_icon);
                if (logoIcon != null) {
                    logoIcon.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(context).load(iconUrl)
                                .centerCrop()
                                .transform(new RoundedCorners((int) (8 * context.getResources().getDisplayMetrics().density)))
                                .into(logoIcon);
                    } catch (Throwable ignore) {
                        try {
                            Glide.with(context).load(iconUrl).into(logoIcon);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        return gdtView;
    }

        // Catches every remaining non-task case, including the image types and type 3 with fewer
        // than three images.
        if (!isTaskMode() && !isVideo) {
        gdtView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_card, null);
        gdtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gdtViewHolder = new GDTAdViewHolder.LargeAdViewHolder(gdtView);
             String imgUrl = gdtAd.getImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // An empty image url leaves the large image blank, while the icon below is still
                // loaded.
                Glide.with(context).load(imgUrl).into(((GDTAdViewHolder.LargeAdViewHolder) gdtViewHolder).mLargeImage);
            }

            String iconUrl = gdtAd.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageView logoIcon = gdtView.findViewById(R.id.ad_icon);
                if (logoIcon != null) {
                    logoIcon.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(context).load(iconUrl)
                                .centerCrop()
                                .transform(new RoundedCorners((int) (8 * context.getResources().getDisplayMetrics().density)))
                                .into(logoIcon);
                    } catch (Throwable ignore) {
                        try {
                            Glide.with(context).load(iconUrl).into(logoIcon);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            return gdtView;
        }

        // 任务模式：使用任务卡片布局
        if (isTaskMode()) {
            // The card height is adHeight pixels, or WRAP_CONTENT when adInfo was missing and
            // adHeight stayed 0. The task holder's fields are filled by render.
            gdtView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_gdt_task_card, null);
            gdtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : adHeight));
            gdtViewHolder = new GDTAdViewHolder.TaskFeedAdViewHolder(gdtView);
        }
        return gdtView;
    }

    /**
     * Inflates the group layout and makes it the cached card, replacing both viewGroupCard and
     * viewHolder. Callers then cast viewHolder to GroupAdViewHolder, which holds only because of
     * this assignment.
     */
    private ViewGroup createGroupCard(Context context) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_card_group, null);
        group.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroupCard = group;
        viewHolder = new AdViewHolder.GroupAdViewHolder(group);
        return group;
    }

    /**
     * Forwards the cancellation of the built-in dislike dialog to the host as onCancel.
     */
    private void onDislikeCancelled(DialogInterface dialog) {
        if (dislikeCallback != null) {
            dislikeCallback.onCancel();
        }
    }

    /**
     * Shows or hides the task_hint text in a card. Any non-null feed stage other than MATURE hides
     * it; with no stage, or with MATURE, it is shown with text chosen by action type. The browse
     * and open texts include a stay duration taken from the HABIT stage config, or 15 seconds by
     * default. A null container, or a card without a task_hint TextView, is left unchanged.
     */
    private static void setTaskHint(ViewGroup container, String actionType) {
        if (container == null) {
            return;
        }
        View hintView;
        try {
            hintView = container.findViewById(R.id.task_hint);
        } catch (Throwable e) {
            return;
        }
        if (!(hintView instanceof TextView)) {
            return;
        }
        TextView hint = (TextView) hintView;

        // The stage is read from static policy state each time, so cards rendered at different
        // times can differ.
        FeedListPolicy.FeedStage stage = FeedListPolicy.stage;
        int visibility;
        // Example: a null stage shows the hint and MATURE shows it; HABIT or any other non-null
        // stage hides it.
        if (stage != null && stage != FeedListPolicy.FeedStage.MATURE) {
            visibility = View.GONE;
        } else {
            int stayDur = 15;
            try {
                // The duration comes from the HABIT config even though the hint is shown only at
                // MATURE or with no stage. A missing config, a non-positive value or an exception
                // keeps 15.
                FeedListPolicy.StageConfig cfg = FeedListPolicy.configFor(FeedListPolicy.FeedStage.HABIT);
                if (cfg != null && cfg.stayDuration > 0) {
                    stayDur = cfg.stayDuration;
                }
            } catch (Throwable ignore) {
            }

            String text;
            if ("download".equalsIgnoreCase(actionType)) {
                text = "下载安装即可完成任务";
            } else if ("install".equalsIgnoreCase(actionType)) {
                text = "安装即可完成任务";
            } else if ("open".equalsIgnoreCase(actionType)) {
                // Example: with a configured stayDuration of 30, the open hint reads 打开应用浏览 30
                // 秒即可完成任务.
                text = "打开应用浏览 " + stayDur + " 秒即可完成任务";
            } else if ("unknown".equalsIgnoreCase(actionType)) {
                text = "查看广告完成任务即可领奖";
            } else {
                // "browse" and any unrecognised type, including null, get the timed browse hint.
                text = "浏览 " + stayDur + " 秒即可完成任务";
            }

            hint.setText(text);
            visibility = View.VISIBLE;
        }
        hint.setVisibility(visibility);
    }

    /**
     * 打开穿山甲的权限说明页（{@link ComplianceInfo#getPermissionUrl()}）。
     */
    private void openPermissionUrl(ComplianceInfo complianceInfo, View view) {
        // Nothing opens when the url is empty. complianceInfo must not be null; render binds this
        // handler only inside the branch where it is non-null.
        String url = complianceInfo.getPermissionUrl();
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    /**
     * 显示字节 dislike 对话框
     */
    private void showTtDislike(TTFeedAd ad) {
        // Shows the tt SDK's own dislike dialog for the current non-ad activity and relays its
        // show, select and cancel events to dislikeCallback. When the SDK returns no dialog, the
        // host gets an immediate onSelected(0, 用户反馈, false). Exceptions are swallowed without any
        // callback, unlike showTtDislikeDialog.
        try {
            Activity a = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            TTAdDislike dislike = ad.getDislikeDialog(a);
            if (dislike != null) {
                dislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onShow();
                        }
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(position, value, enforce);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onCancel();
                        }
                    }
                });
                dislike.showDislikeDialog();
            } else {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "用户反馈", false);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 打开广点通的权限说明页。
     */
    private void openPermissionGdt(NativeUnifiedADData gdtAd, View view) {
        try {
            // A null info object throws here; the exception is caught and nothing opens.
            String url = gdtAd.getAppMiitInfo().getPermissionsUrl();
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built-in dislike dialog with two fixed reasons, used for ks, for gdt, for smb when SDK
     * dislike was not set up, and for ssp when the SDK has no reasons. Without a non-ad activity,
     * or if building the dialog throws, the host gets onSelected(0, 用户反馈, false) straight away.
     * Otherwise onShow fires before the dialog appears and the choice or cancellation is relayed.
     * source is passed through to onItemSelected, which does not use it.
     */
    private void showDislikeDialog(String source) {
        try {
            Activity a = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            if (a == null) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "用户反馈", false);
                }
                return;
            }

            // The item array is captured by the click lambda so that onItemSelected can report the
            // text of the chosen index.
            final String[] items = new String[]{"广告不感兴趣", "广告内容质量差"};
            if (dislikeCallback != null) {
                dislikeCallback.onShow();
            }
            new AlertDialog.Builder(a)
                    .setTitle("为什么不喜欢此广告？")
                    .setItems(items, (dialog, which) -> onItemSelected(source, items, dialog, which))
                    .setOnCancelListener(dialog -> onDislikeCancelled(dialog))
                    .show();
        } catch (Throwable t) {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "用户反馈", false);
            }
        }
    }

    /**
     * True only when the adx tool and its manager both exist and report task feed. The check runs
     * again on every call, so buildGdtView and render each read the state as it is at that moment.
     */
    private static boolean isTaskMode() {
        return AdTool.getAdTool() != null
                && AdTool.getAdTool().getAdxManager() != null
                && AdTool.getAdTool().getAdxManager().isTaskFeed();
    }

       /**
        * Dislike dialog built from the ssp response's own reasons. A null entry or a null name
        * becomes 不感兴趣, so the items array never holds null. A missing or empty list falls back to
        * the built-in dialog, and a missing activity or any exception gives onSelected(0, 用户反馈,
        * false). The chosen reason is reported to the SDK through dislikeClick before the host is
        * told.
        */
       private void showSspDislike(NativeResponse ad) {
        try {
            Activity a = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            if (a == null) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "用户反馈", false);
                }
                return;
            }

            List<DislikeEvent> l = ad.getDislikeList();
            if (l == null || l.isEmpty()) {
                showDislikeDialog("SSP-fallback");
                return;
            }

            // Items are built in the same order as l, so a dialog index also indexes the event
            // list in onSspItemSelected.
            final String[] items = new String[l.size()];
            for (int i = 0; i < l.size(); i++) {
                DislikeEvent disLikeEvent = l.get(i);
                String name = (disLikeEvent != null) ? disLikeEvent.getDislikeName() : null;
                if (name == null) {
                    name = "不感兴趣";
                }
                items[i] = name;
            }

            if (dislikeCallback != null) {
                dislikeCallback.onShow();
            }
            new AlertDialog.Builder(a)
                    .setTitle("为什么不喜欢此广告？")
                    .setItems(items, (dialog, which) -> onSspItemSelected(l, ad, items, dialog, which))
                    .setOnCancelListener(dialog -> onDislikeDismissed(dialog))
                    .show();
        } catch (Throwable t) {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "用户反馈", false);
            }
        }
    }
    private void onDislikeDismissed(DialogInterface dialog) {
        if (dislikeCallback != null) {
            dislikeCallback.onCancel();
        }
    }

    /**
     * which indexes both lists because items mirrors events. If dislikeClick throws, the host
     * callback is skipped as well.
     */
    private void onSspItemSelected(List<DislikeEvent> events, NativeResponse ad, String[] items, DialogInterface dialog, int which) {
        try {
            DislikeEvent event = events.get(which);
            ad.dislikeClick(event);
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(which, items[which], false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开穿山甲的"功能说明页"（{@link ComplianceInfo#getFunctionDescUrl()}）。
     */
    private void openFunctionDesc(ComplianceInfo complianceInfo, View view) {
        String url = complianceInfo.getFunctionDescUrl();
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    /**
     * Relays the chosen index and its text; the source argument does not affect the result.
     */
    private void onItemSelected(String source, String[] items, DialogInterface dialog, int which) {
        if (dislikeCallback != null) {
            dislikeCallback.onSelected(which, items[which], false);
        }
    }

    /**
     * Loads an icon into ad_icon of the current viewGroupCard, so it must run after the card has
     * been built and cached. An empty url, a missing card or a card without ad_icon is skipped.
     * Otherwise the icon is made visible and loaded with 8dp rounded corners, with a plain load
     * retried if that throws.
     */
    private void loadIcon(String iconUrl) {
        if (viewGroupCard == null || TextUtils.isEmpty(iconUrl)) {
            return;
        }
        ImageView iconView = viewGroupCard.findViewById(R.id.ad_icon);
        if (iconView == null) {
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        try {
            // The radius is 8dp in pixels; at density 2.0 it is 16px.
            Glide.with(AdUnionTool.getAdTool().getContext()).load(iconUrl)
                    .centerCrop()
                    .transform(new RoundedCorners((int) (8 * AdUnionTool.getAdTool().getContext().getResources().getDisplayMetrics().density)))
                    .into(iconView);
        } catch (Throwable ignore) {
            try {
                Glide.with(AdUnionTool.getAdTool().getContext()).load(iconUrl).into(iconView);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Asks the SDK for the video view with the flag true first, then with false if that returned
     * null or threw. A null context or ad, or two failures, give null, and buildKsView then leaves
     * video_root empty.
     */
    private static View getKsVideoView(Context context, KsNativeAd ksAd) {
        if (context == null || ksAd == null) {
            return null;
        }
        try {
            View view = ksAd.getVideoView(context, true);
            if (view != null) {
                return view;
            }
        } catch (Throwable ignore) {
        }
        try {
            return ksAd.getVideoView(context, false);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Builds and caches the card for a tt native ad. Image modes 5, 15 and 166 take the tt video
     * layout, whose media view render fills later; mode 4 with at least three images takes the
     * group card; anything else takes the large card with the first image. The icon and the SDK's
     * logo bitmap are then set on the card that was chosen.
     */
    private View buildTtView(TTFeedAd ttAd) {
        if (viewGroupCard != null) {
            return viewGroupCard;
        }
        if (ttAd == null) {
            return null;
        }

        Context context = AdUnionTool.getAdTool().getContext();

        // These modes must match the isVideo check in render, which casts viewHolder to
        // VideoAdViewHolder under the same condition.
        boolean isVideo = ttAd.getImageMode() == 15 ||
                ttAd.getImageMode() == 166 ||
                ttAd.getImageMode() == 5;

        if (isVideo) {
        viewGroupCard = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_video_card_tt, null);
        viewGroupCard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new AdViewHolder.VideoAdViewHolder(viewGroupCard);

        } else if (ttAd.getImageMode() == 4 && ttAd.getImageList() != null && ttAd.getImageList().size() >= 3) {
            createGroupCard(context);
            try {
                // Mode 4 with fewer than three images goes to the large card instead, so the
                // indexes 0 to 2 used here always exist.
                Glide.with(context).load(ttAd.getImageList().get(0).getImageUrl()).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage1);
                Glide.with(context).load(ttAd.getImageList().get(1).getImageUrl()).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage2);
                Glide.with(context).load(ttAd.getImageList().get(2).getImageUrl()).into(((AdViewHolder.GroupAdViewHolder) viewHolder).mGroupImage3);
            } catch (Throwable ignore) {
            }
        } else {
            createLargeCard(context);
            try {
                if (ttAd.getImageList() != null && !ttAd.getImageList().isEmpty()) {
                    String img = ttAd.getImageList().get(0).getImageUrl();
                    Glide.with(context).load(img).into(((AdViewHolder.LargeAdViewHolder) viewHolder).mLargeImage);
                }
            } catch (Throwable ignore) {
            }
        }

        if (ttAd.getIcon() != null) {
            loadIcon(ttAd.getIcon().getImageUrl());
        }
        if (ttAd.getAdLogo() != null && viewHolder.mLogo != null) {
            // The logo is an SDK bitmap rather than a url, so no image loading is involved.
            viewHolder.mLogo.setImageBitmap(ttAd.getAdLogo());
            viewHolder.mLogo.setVisibility(View.VISIBLE);
        }
        return viewGroupCard;
    }

    /**
     * Builds and caches the card for smb data, always using the large card. The title and
     * description fall back to each other when one is empty, and the CTA text replaces the default
     * action label only when present. Pattern type 1 hides the image and shows the video
     * container, which render fills with the SDK media view. Each SDK call is guarded separately
     * so one failure does not stop the remaining fields.
     */
    private View buildSmbView(WindNativeAdData sigmobData) {
        if (viewGroupCard != null) {
            return viewGroupCard;
        }
        if (sigmobData == null) {
            return null;
        }

        Context context = AdUnionTool.getAdTool().getContext();
        createLargeCard(context);
        // The cast holds because createLargeCard has just set viewHolder to a LargeAdViewHolder.
        AdViewHolder.LargeAdViewHolder holder = (AdViewHolder.LargeAdViewHolder) viewHolder;

        try {
            String title = sigmobData.getTitle();
            String desc = sigmobData.getDesc();
            if (holder.mTitle != null) {
                // Example: an empty title and a description of X put X in both the title and the
                // description.
                holder.mTitle.setText(TextUtils.isEmpty(title) ? desc : title);
            }
            if (holder.mDescription != null) {
                holder.mDescription.setText(TextUtils.isEmpty(desc) ? title : desc);
            }
        } catch (Throwable ignore) {
        }

        try {
            String cta = sigmobData.getCTAText();
            if (holder.mAction != null && !TextUtils.isEmpty(cta)) {
                holder.mAction.setText(cta);
            }
        } catch (Throwable ignore) {
        }

        try {
            loadIcon(sigmobData.getIconUrl());
        } catch (Throwable ignore) {
        }

        try {
            Bitmap logo = sigmobData.getAdLogo();
            if (holder.mLogo != null && logo != null) {
                holder.mLogo.setVisibility(View.VISIBLE);
                holder.mLogo.setImageBitmap(logo);
            }
        } catch (Throwable ignore) {
        }

        boolean isVideo = false;
        try {
            int type = sigmobData.getAdPatternType();
            isVideo = type == 1;
        } catch (Throwable ignore) {
        }

        // The video container is looked up in the large card; if the layout lacks it, a video ad
        // shows neither image nor video here.
        ViewGroup videoContainer = viewGroupCard.findViewById(R.id.video);
        if (isVideo) {
            if (holder.mLargeImage != null) {
                holder.mLargeImage.setVisibility(View.GONE);
            }
            if (videoContainer != null) {
                videoContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.mLargeImage != null) {
                try {
                    List<SigImage> images = sigmobData.getImageList();
                    if (images != null && !images.isEmpty()) {
                        String url = images.get(0).getImageUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Glide.with(context).load(url).into(holder.mLargeImage);
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
        }
        return viewGroupCard;
    }

    /**
     * Inflates the large layout and makes it the cached card, replacing viewGroupCard and
     * viewHolder; callers cast viewHolder to LargeAdViewHolder afterwards.
     */
    private ViewGroup createLargeCard(Context context) {
        ViewGroup large = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.union_feed_card, null);
        large.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroupCard = large;
        viewHolder = new AdViewHolder.LargeAdViewHolder(large);
        return large;
    }

    /**
     * Maps an action label and a package name to the task type that setTaskHint uses. Labels
     * containing open words return open; labels containing download or install words return open
     * if the package is installed and download otherwise. Failing that, a download ad or any
     * non-empty package name is decided by installation in the same way, and after that empty or
     * browse-like labels give unknown while all others give browse. Example: 立即下载 with the package
     * installed gives open; 查看详情 with no package on a non-download ad gives unknown; Go gives
     * browse.
     */
    private static String resolveActionType(Context context, String actionLabel, String packageName, boolean isDownloadAd) {
        if (!TextUtils.isEmpty(actionLabel)) {
            String type = actionLabel.trim();
            if (type.contains("打开")
                    || type.contains("启动")
                    || type.contains("立即体验")
                    || type.toLowerCase().contains("open")) {
                return "open";
            } else if (type.contains("下载")
                    || type.contains("安装")
                    || type.toLowerCase().contains("download")
                    || type.toLowerCase().contains("install")) {
                // An install or download label for an app that is already present becomes open, so
                // the hint asks the user to open it rather than download it.
                return isAppInstalled(context, packageName) ? "open" : "download";
            }
        }
        if (isDownloadAd) {
            return isAppInstalled(context, packageName) ? "open" : "download";
        }
        if (!TextUtils.isEmpty(packageName)) {
            return isAppInstalled(context, packageName) ? "open" : "download";
        }
        if (isBrowseText(actionLabel)) {
            return "unknown";
        }
        return "browse";
    }

    /**
     * Returns null for an empty or failed lookup so callers can pick a default label; otherwise
     * the text is trimmed.
     */
    private static String getActButtonText(NativeResponse ad) {
        try {
            String text = ad.getActButtonString();
            if (!TextUtils.isEmpty(text)) {
                return text.trim();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    private static String getCtaText(NativeUnifiedADData gdtAd) {
        try {
            String cta = gdtAd.getCTAText();
            if (!TextUtils.isEmpty(cta)) {
                return cta.trim();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Makes the view visible and runs the action on click, with exceptions swallowed by runSafely.
     * A null view or action is skipped, leaving the view's layout visibility as it was.
     */
    private static void bindClick(View view, Runnable clickAction) {
        if (view == null || clickAction == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> runSafely(clickAction, v));
    }

    /**
     * Sets the ad_flag image by source: bundled drawables for tt, gdt and ks, the ssp logo url
     * loaded by Glide, and the smb SDK bitmap. The flag is hidden when the ssp url or the smb
     * bitmap is missing, and for any other source. ad is read only for ssp and smb and must be the
     * matching SDK type, or the flag hides. Missing views and exceptions leave the card unchanged.
     */
    private static void setAdFlag(ViewGroup container, String adSource, Object ad) {
        if (container == null) {
            return;
        }
        View flagView;
        try {
            flagView = container.findViewById(R.id.ad_flag);
        } catch (Throwable e) {
            return;
        }
        if (!(flagView instanceof ImageView)) {
            return;
        }
        ImageView flagImageView = (ImageView) flagView;
        try {
            if ("tt".equals(adSource)) {
                flagImageView.setImageResource(R.drawable.tt_ad_logo);
                flagImageView.setVisibility(View.VISIBLE);
            } else if ("gdt".equals(adSource)) {
                flagImageView.setImageResource(R.drawable.gdt_ad_logo);
                flagImageView.setVisibility(View.VISIBLE);
            } else if ("ks".equals(adSource)) {
                flagImageView.setImageResource(R.drawable.ks_ad_logo);
                flagImageView.setVisibility(View.VISIBLE);
            } else if ("ssp".equals(adSource)) {
                String logoUrl = null;
                try {
                    if (ad instanceof NativeResponse) {
                        logoUrl = ((NativeResponse) ad).getBaiduLogoUrl();
                    }
                } catch (Throwable ignore) {
                }
                if (!TextUtils.isEmpty(logoUrl)) {
                    flagImageView.setVisibility(View.VISIBLE);
                    Glide.with(container.getContext()).load(logoUrl).into(flagImageView);
                } else {
                    flagImageView.setVisibility(View.GONE);
                }
            } else if ("smb".equals(adSource)) {
                Bitmap logo = null;
                try {
                    if (ad instanceof WindNativeAdData) {
                        logo = ((WindNativeAdData) ad).getAdLogo();
                    }
                } catch (Throwable ignore) {
                }
                if (logo != null) {
                    flagImageView.setImageBitmap(logo);
                    flagImageView.setVisibility(View.VISIBLE);
                } else {
                    flagImageView.setVisibility(View.GONE);
                }
            } else {
                flagImageView.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The title falls back to desc when it is empty. The description is hidden when desc is empty
     * or, after trimming, equals the title; otherwise it is shown with desc. Example: title " Sale
     * " and desc "Sale" keep " Sale " as the title and hide the description.
     */
    private static void setTitleAndDesc(AdViewHolder holder, String title, String desc) {
        if (holder == null) {
            return;
        }
        if (holder.mTitle != null) {
            holder.mTitle.setText(TextUtils.isEmpty(title) ? desc : title);
        }
        if (holder.mDescription == null) {
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            holder.mDescription.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(title) && title.trim().equals(desc.trim())) {
            holder.mDescription.setVisibility(View.GONE);
            return;
        }
        holder.mDescription.setVisibility(View.VISIBLE);
        holder.mDescription.setText(desc);
    }

    /**
     * Same flow as showTtDislike, except that an exception also sends onSelected(0, 用户反馈, false).
     * It is bound to the video holder's mFeedbackBtn, while showTtDislike serves feedback_btn.
     */
    private void showTtDislikeDialog(TTFeedAd ad, View view) {
        try {
            Activity a = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            TTAdDislike dislike = ad.getDislikeDialog(a);
            if (dislike != null) {
                dislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onShow();
                        }
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(position, value, enforce);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onCancel();
                        }
                    }
                });
                dislike.showDislikeDialog();
            } else if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "用户反馈", false);
            }
        } catch (Exception e) {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "用户反馈", false);
            }
        }
    }

    /**
     * Starts ks native playback, ignoring a null ad and SDK errors. Called from the video-ready
     * callback in buildKsView.
     */
    static void startKsVideo(KsNativeAd ksAd) {
        if (ksAd == null) {
            return;
        }
        try {
            ksAd.startVideo();
        } catch (Throwable ignore) {
        }
    }

    private void openPrivacyUrl(ComplianceInfo complianceInfo, View view) {
        String url = complianceInfo.getPrivacyUrl();
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    /**
     * Takes Object because tt and gdt video cards use different holder classes; other holders, and
     * holders without the button, are left alone.
     */
    private static void hideWatchVideoBtn(Object holder) {
        try {
            Button watchVideoBtn = null;
            if (holder instanceof AdViewHolder.VideoAdViewHolder) {
                watchVideoBtn = ((AdViewHolder.VideoAdViewHolder) holder).mWatchVideoBtn;
            } else if (holder instanceof GDTAdViewHolder.VideoAdViewHolder) {
                watchVideoBtn = ((GDTAdViewHolder.VideoAdViewHolder) holder).mWatchVideoBtn;
            }
            if (watchVideoBtn == null) {
                return;
            }
            watchVideoBtn.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Used by bindClick so that a failing click action cannot throw out of the click handler.
     */
    private static void runSafely(Runnable action, View view) {
        try {
            action.run();
        } catch (Throwable t) {
        }
    }

    private void openPrivacyGdt(NativeUnifiedADData gdtAd, View view) {
        try {
            String url = gdtAd.getAppMiitInfo().getPrivacyAgreement();
            if (!TextUtils.isEmpty(url)) {
                openUrl(url);
            }
        } catch (Exception e) {
        }
    }

    private void onSigmobFeedbackClick(boolean hasDislike, ImageView dislikeAnchor, View view) {
        // SDK 的 dislike 已绑定到隐藏锚点时，转发点击给它，否则使用自带对话框
        if (hasDislike) {
            // The anchor is the hidden 1x1 view that render passed to the SDK as its dislike view,
            // so clicking it opens the SDK's dislike dialog.
            dislikeAnchor.performClick();
            return;
        }
        showDislikeDialog("Sigmob");
    }

    /**
     * getPackageInfo throws when the package is absent, which is the false path; a null context or
     * an empty name is also false.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Empty labels count as browse text. Otherwise the Chinese browse words are checked first,
     * then English words case-insensitively. These are substring checks, so a word such as
     * furthermore also matches through more.
     */
    private static boolean isBrowseText(String actionLabel) {
        if (TextUtils.isEmpty(actionLabel)) {
            return true;
        }
        String type = actionLabel.trim();
        if (type.contains("查看")
                || type.contains("详情")
                || type.contains("了解")
                || type.contains("点击")
                || type.contains("阅读")
                || type.contains("查询")
                || type.contains("更多")) {
            return true;
        }
        String lower = type.toLowerCase();
        return lower.contains("learn")
                || lower.contains("more")
                || lower.contains("view")
                || lower.contains("detail")
                || lower.contains("read");
    }

    private void showGdtDislike() {
        showDislikeDialog("GDT");
    }

    @Override
    public final AdRecord getAdInfo() {
        return adInfo;
    }

    /**
     * Age in whole seconds, truncated by integer division; 2999 ms gives "2".
     */
    @Override
    public final String getCacheTime() {
        long cacheTime = (System.currentTimeMillis() - createTime) / 1000;
        return cacheTime + "";
    }

    /**
     * Returns "0" without adInfo, otherwise adInfo.cpm as stored.
     */
    @Override
    public final String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    @Override
    public final DislikeCallback getDislikeCallback() {
        if (dislikeCallback != null) {
            return dislikeCallback;
        }
        return null;
    }

    /**
     * Returns the view the host places in its list, building it on the first call for sources with
     * custom cards. adx builds a large card with its image and an optional logo. tt uses
     * buildTtView or the express view. ssp uses a new FeedNativeView for slot type 0, buildSspView
     * for other slot types, or the express view. ks native uses buildKsView and ks feed the SDK
     * view. smb and gdt native use their builders, while gdt express and noah return SDK views.
     * Any exception, or an unknown tag, gives null.
     */
    @Override
    public final View getFeedAdView() {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            View view = null;
            switch (source) {
                case "adx":
                    // An adx wrapper whose ad was cleared by release returns null instead of a
                    // stale card.
                    if (adxFeedAd == null) {
                        return null;
                    }
                    view = viewGroupCard;
                    if (view == null) {
                        LiquidFeedAd liquidFeedAd = adxFeedAd;
                        if (liquidFeedAd == null) {
                            return null;
                        }

                        Context context = AdUnionTool.getAdTool().getContext();
                        // createLargeCard sets both the card and the holder, so the holder read
                        // just below is the large holder.
                        createLargeCard(context);
                        AdViewHolder holder = viewHolder;
                        String imgUrl = liquidFeedAd.getImageUrl();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Glide.with(context).load(imgUrl).into(((AdViewHolder.LargeAdViewHolder) viewHolder).mLargeImage);
                        }
                        // The logo shows only when the ad has one and the adx manager allows
                        // logos.
                        if (liquidFeedAd.getLogo() != null && AdTool.getAdTool().getAdxManager().isLogoEnable()) {
                            holder.mLogo.setImageBitmap(liquidFeedAd.getLogo());
                            holder.mLogo.setVisibility(View.VISIBLE);
                        }
                        view = viewGroupCard;
                    }
                    break;
                case "tt":
                    // The native ad takes priority over the express ad when setters have filled in
                    // both.
                    view = ttFeedAd != null ? buildTtView(ttFeedAd) : ttExpressAd != null ? ttExpressAd.getExpressAdView() : null;
                    break;
                case "ssp":
                    if (sspResponse != null) {
                        // Slot type 0 uses the SDK's own rendered view, which needs the current
                        // activity. The cast requires the response to be an XAdNativeResponse.
                        if (adSlot != null && adSlot.getSlotType() == 0) {
                            Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                                FeedNativeView feedNativeView = new FeedNativeView(activity);
                                view = feedNativeView;
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                                feedNativeView.setAdData((XAdNativeResponse) sspResponse);
                                // Stored in viewGroupCard so that render's ssp branch sees a
                                // non-null container and attaches the dislike listener. Each call
                                // of this branch creates a new view.
                                viewGroupCard = feedNativeView;
                        } else {
                        view = buildSspView(sspResponse);
                        }
                    } else {
                        view = sspExpressResponse != null ? sspExpressResponse.getExpressAdView() : null;
                    }
                    break;
                case "ks":
                    if (ksNativeAd != null) {
                        view = buildKsView(ksNativeAd);
                    } else if (ksFeedAd != null) {
                        // A new feed view is requested from the SDK on every call with the current
                        // activity; it is kept in ksView for render's callbacks.
                        view = ksFeedAd.getFeedView(UnionActivityUtils.getInstance().getCurrentActivity());
                        ksView = view;
                    }
                    break;
                case "smb":
                    view = smbFeedData != null ? buildSmbView(smbFeedData) : null;
                    break;
                case "gdt":
                    // Native data wins; otherwise the express view is returned, which may be null.
                    view = gdtFeedData != null ? buildGdtView(gdtFeedData) : gdtExpressView;
                    break;
                case "noah":
                    if (noahAd == null) {
                        return null;
                    }
                    // The noah SDK builds the view for the current activity on every call; render
                    // does not bind noah ads.
                    view = noahAd.getView(UnionActivityUtils.getInstance().getCurrentActivity());
                    break;
            }
            return view;
        } catch (Throwable t) {
        }
        return null;
    }

    @Override
    public final NativeExpressADView getGdtExpressFeedAd() {
        return gdtExpressView;
    }

    @Override
    public final NativeUnifiedADData getGdtFeedAd() {
        return gdtFeedData;
    }

    @Override
    public final InteractionListener getInteractionListener() {
        if (interactionListener != null) {
            return interactionListener;
        }
        return null;
    }

    @Override
    public final KsFeedAd getKsFeedAd() {
        return ksFeedAd;
    }

    @Override
    public final KsNativeAd getKsNativeAd() {
        return ksNativeAd;
    }

    /**
     * Classifies the ad from each SDK's type code: tt modes 5, 15 and 166 are video and 4 is
     * group; gdt 2 is video and 3 is group; ssp VIDEO material is video and three or more
     * multi-pictures are group; smb 1 is video and 3 is group; ks 1 and 8 are video and 3 and 5
     * are group. Other codes are single image. adx, noah, the express ads and a ks wrapper with
     * neither ad give UNKNOWN, as does any exception.
     */
    @Override
    public final UnionFeedAd.MaterialType getMaterialType() {
        try {
            if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
                int imageMode = ttFeedAd.getImageMode();
                if (imageMode == 5
                        || imageMode == 15
                        || imageMode == 166) {
                    return UnionFeedAd.MaterialType.VIDEO;
                }
                if (imageMode == 4) {
                    return UnionFeedAd.MaterialType.GROUP_IMAGE;
                }
                return UnionFeedAd.MaterialType.SINGLE_IMAGE;
            }
            if ("gdt".equalsIgnoreCase(source) && gdtFeedData != null) {
                int type = gdtFeedData.getAdPatternType();
                if (type == 2) {
                    return UnionFeedAd.MaterialType.VIDEO;
                }
                if (type == 3) {
                    return UnionFeedAd.MaterialType.GROUP_IMAGE;
                }
                return UnionFeedAd.MaterialType.SINGLE_IMAGE;
            }
            if ("ssp".equalsIgnoreCase(source) && sspResponse != null) {
                if (sspResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                    return UnionFeedAd.MaterialType.VIDEO;
                }
                if (sspResponse.getMultiPicUrls() != null && sspResponse.getMultiPicUrls().size() >= 3) {
                    return UnionFeedAd.MaterialType.GROUP_IMAGE;
                }
                return UnionFeedAd.MaterialType.SINGLE_IMAGE;
            }
            if ("smb".equalsIgnoreCase(source) && smbFeedData != null) {
                int type = smbFeedData.getAdPatternType();
                if (type == 1) {
                    return UnionFeedAd.MaterialType.VIDEO;
                }
                if (type == 3) {
                    return UnionFeedAd.MaterialType.GROUP_IMAGE;
                }
                return UnionFeedAd.MaterialType.SINGLE_IMAGE;
            }
            if ("ks".equalsIgnoreCase(source)) {
                // -1 marks a ks wrapper with no ad, which skips the block and ends as UNKNOWN.
                int type = -1;
                if (ksNativeAd != null) {
                    type = ksNativeAd.getMaterialType();
                } else if (ksFeedAd != null) {
                    type = ksFeedAd.getMaterialType();
                }
                if (type >= 0) {
                    if (type == 1 || type == 8) {
                        return UnionFeedAd.MaterialType.VIDEO;
                    }
                    if (type == 3 || type == 5) {
                        return UnionFeedAd.MaterialType.GROUP_IMAGE;
                    }
                    return UnionFeedAd.MaterialType.SINGLE_IMAGE;
                }
            }
        } catch (Throwable ignore) {
        }
        return UnionFeedAd.MaterialType.UNKNOWN;
    }

    @Override
    public final NativeAd getNoahFeedAd() {
        return noahAd;
    }

    @Override
    public final String getSource() {
        return source;
    }

    @Override
    public final ExpressResponse getSspExpressFeedAd() {
        return sspExpressResponse;
    }

    @Override
    public final NativeResponse getSspFeedAd() {
        return sspResponse;
    }

    @Override
    public final TTFeedAd getTTFeedAd() {
        return ttFeedAd;
    }

    @Override
    public final TaskRewardListener getTaskRewardListener() {
        if (taskRewardListener != null) {
            return taskRewardListener;
        }
        return null;
    }

    /**
     * adx returns the SDK title; every other source returns the title recorded in adInfo, or ""
     * without a record.
     */
    @Override
    public final String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            return adxFeedAd.getTitle();
        }
        return adInfo != null ? adInfo.title : "";
    }

    @Override
    public final TTNativeExpressAd getTtNativeExpressAd() {
        return ttExpressAd;
    }

    /**
     * The result means different things for different sources: the adx type, the tt express
     * interaction type or the gdt pattern type. Every other case returns 0.
     */
    @Override
    public final int getType() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            return adxFeedAd.getType();
        }
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getInteractionType();
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.gdtFeedData != null) {
            return this.gdtFeedData.getAdPatternType();
        }
        return 0;
    }

    @Override
    public final String getWfSort() {
        if (adInfo == null) {
            return "";
        }
        return adInfo.wfSort;
    }

    /**
     * First applies a time window measured from construction, 20 minutes unless adInfo.validTime
     * is positive, then asks the SDK where it offers a check. Example: validTime 0 and exactly 20
     * minutes elapsed gives false, since the comparison is >=. An ssp native response after 5
     * minutes gives true, because only express responses are checked.
     */
    @Override
    public final boolean isValid() {
        // 默认有效期 20 分钟
        long validTime = 20 * 60 * 1000;
        if (adInfo != null && adInfo.validTime > 0) {
            validTime = adInfo.validTime;
        }
        if (System.currentTimeMillis() - createTime >= validTime) {
            return false;
        }

        if ("gdt".equals(source)) {
            // gdt checks the express view first. With neither object, for example after release,
            // the ad is invalid.
            return gdtExpressView != null ? this.gdtExpressView.isValid() : gdtFeedData != null && this.gdtFeedData.isValid();
        }
        if ("noah".equals(source) && noahAd != null) {
            return noahAd.isValid();
        }
        if ("ssp".equals(source) && sspExpressResponse != null) {
            return sspExpressResponse.isAdAvailable();
        }
        if ("smb".equals(source)) {
            // smb has no SDK check here and counts as valid while its data has not been released.
            return smbFeedData != null;
        }

        return true;
    }

    /**
     * Only marks the task helper as not in the foreground, which resume uses. No SDK video is
     * paused here.
     */
    @Override
    public final void pause() {
        if (taskController != null) {
            taskController.foreground = false;
        }
    }

    /**
     * Drops the cached views and holders and destroys the SDK objects that have a destroy call,
     * nulling each one. The task helper is marked completed, its timer stopped and its flags and
     * times reset before it is dropped, so any code still holding it sees a finished task.
     * rendered stays true, so render will not rebind afterwards.
     */
    @Override
    public final void release() {
        if (adxFeedAd != null) {
            adxFeedAd = null;
        }
        if (viewGroupCard != null) {
            viewGroupCard = null;
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
            ttExpressAd = null;
        }
        if (gdtFeedData != null) {
            gdtFeedData.destroy();
            gdtFeedData = null;
        }
        if (gdtExpressView != null) {
            gdtExpressView.destroy();
            gdtExpressView = null;
        }
        if (gdtView != null) {
            gdtView = null;
        }
        if (gdtViewHolder != null) {
            gdtViewHolder = null;
        }
        if (clickViews != null) {
            clickViews = null;
        }
        if (taskController != null) {
            taskController.completed = true;
            taskController.stopTimer();
            taskController.leaveTime = 0L;
            taskController.accumulatedTime = 0L;
            taskController.installCompleted = false;
            taskController.rewardPending = false;
            taskController.installPending = false;
            taskController.foreground = true;
            taskController = null;
        }
        if (smbFeedData != null) {
            smbFeedData.destroy();
            smbFeedData = null;
        }
    }

    /**
     * Binds the built view to its SDK once. It builds the view first where needed, reports the
     * show, then runs the branch matching the source and whichever SDK object is set. rendered is
     * set at the end even when a branch did nothing because a holder or container was missing.
     */
    @Override
    public final void render() {
        if (rendered) {
            return;
        }
        // ks and noah are skipped, so for them the host's own getFeedAdView call is what creates
        // the view; the ks feed callbacks rely on ksView from that call.
        if (viewGroupCard == null && !"ks".equalsIgnoreCase(this.source) && !"noah".equalsIgnoreCase(this.source)) {
            getFeedAdView();
        }
        // reportShow fires once, on the first render, before any SDK exposure; the impression
        // reports come later from the SDK callbacks.
        AdEventReporter.reportShow(adInfo);
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            // Locals are captured by the listeners, so the callbacks keep the card even after
            // release clears the fields.
            final ViewGroup container = viewGroupCard;
            AdViewHolder holder = viewHolder;
            final LiquidFeedAd liquidFeedAd = adxFeedAd;
            if (holder != null && liquidFeedAd != null) {
                if (holder.mTitle != null) {
                    // The adx card shows the description in the title slot and the title in the
                    // description slot.
                    holder.mTitle.setText(liquidFeedAd.getDescription());
                }
                if (holder.mDescription != null) {
                    holder.mDescription.setText(liquidFeedAd.getTitle());
                }
                if (holder.mAction != null) {
                    // Type 5 is treated as a download ad, both for the label here and for the
                    // download listener below.
                    holder.mAction.setText(liquidFeedAd.getType() == 5 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                }
                liquidFeedAd.registerInteraction(container, container, new LiquidFeedAd.InteractionListener() {
                    @Override
                    public void onAdClicked(ViewGroup viewGroup, View view, Map<String, String> data) {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(container, null);
                        }
                    }

                    @Override
                    public void onAdShow(ViewGroup viewGroup, View view, Map<String, String> data) {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(container, null);
                        }
                    }
                });
                if (liquidFeedAd.getType() == 5) {
                    liquidFeedAd.setDownloadListener(new LiquidFeedAd.DownloadListener() {
                        @Override
                        public void downloadStart(String message, String type, String source, long totalBytes, long currentBytes) {
                        }

                        @Override
                        public void downloadUpdate(String message, String type, String source, long totalBytes, long currentBytes) {
                        }

                        @Override
                        public void downloadPause(String message, String type, String source, long totalBytes, long currentBytes) {
                        }

                        @Override
                        public void downloadFinish(String message, String type, String source) {
                        }

                        @Override
                        public void install(String message, String type, String source) {
                        }
                    });
                }
            }
        } else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            final ViewGroup container = viewGroupCard;
            AdViewHolder holder = viewHolder;
            final TTFeedAd ttFeedAd = this.ttFeedAd;
            if (holder != null && ttFeedAd != null) {
                String titleVal = null;
                try {
                    // The app name from the compliance info, when present, replaces the SDK title
                    // as the card title.
                    ComplianceInfo complianceInfo = ttFeedAd.getComplianceInfo();
                    if (complianceInfo != null && !TextUtils.isEmpty(complianceInfo.getAppName())) {
                        titleVal = complianceInfo.getAppName();
                    }
                } catch (Throwable ignore) {
                }
                setTitleAndDesc(holder, TextUtils.isEmpty(titleVal) ? ttFeedAd.getTitle() : titleVal,
                        ttFeedAd.getDescription());
                if (holder.mAction != null) {
                    holder.mAction.setText(ttFeedAd.getButtonText());
                }
                setAdFlag(container, "tt", ttFeedAd);
                boolean isDownloadAd = false;
                try {
                    // Interaction type 4 is the download case, which also triggers the download
                    // listener further down.
                    isDownloadAd = ttFeedAd.getInteractionType() == 4;
                } catch (Throwable ignore) {
                }
                // The label is the action text that was just set, so the hint follows the button
                // text; the package comes from adInfo.
                setTaskHint(container, resolveActionType(container.getContext(),
                        holder.mAction != null && holder.mAction.getText() != null ? holder.mAction.getText().toString() : ttFeedAd.getButtonText(),
                        adInfo != null ? adInfo.packageName : null, isDownloadAd));
                // feedback_btn runs showTtDislike, while the video holder's mFeedbackBtn below
                // uses showTtDislikeDialog.
                bindClick(container.findViewById(R.id.feedback_btn), () -> showTtDislike(ttFeedAd));

                // The whole card is always clickable; the video container is added as well when
                // there is an SDK video view.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(container);

                List<View> creativeViews = new ArrayList<>();
                boolean isVideo = ttFeedAd.getImageMode() == 5 ||
                        ttFeedAd.getImageMode() == 15 ||
                        ttFeedAd.getImageMode() == 166;
                if (isVideo) {
                    // The cast relies on buildTtView having chosen the video holder for the same
                    // image modes.
                    AdViewHolder.VideoAdViewHolder videoHolder = (AdViewHolder.VideoAdViewHolder) holder;
                    View adView = ttFeedAd.getAdView();
                    if (adView != null && videoHolder.mVideo instanceof ViewGroup) {
                        ViewGroup videoContainer = (ViewGroup) videoHolder.mVideo;
                        if (adView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        // The container is cleared first so that repeated binding never stacks two
                        // media views.
                        videoContainer.removeAllViews();
                        videoContainer.addView(adView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        clickViews.add(videoContainer);
                        creativeViews.add(videoContainer);
                    }

                    try {
                        ComplianceInfo complianceInfo = ttFeedAd.getComplianceInfo();
                        if (videoHolder.mDescription != null) {
                            videoHolder.mDescription.setText(ttFeedAd.getDescription());
                        }
                        if (videoHolder.mIcon != null && ttFeedAd.getIcon() != null) {
                            // The radius here is a raw 10px, unlike the 8dp used by loadIcon.
                            Glide.with(container.getContext())
                                    .load(ttFeedAd.getIcon().getImageUrl())
                                    .centerCrop()
                                    .transform(new RoundedCorners(10))
                                    .into(videoHolder.mIcon);
                        }

                        LinearLayout developLl = container.findViewById(R.id.develop_ll);
                        // Without a developer name the developer row is made invisible but keeps
                        // its space, and the function, permission and privacy links stay unbound.
                        if (complianceInfo == null || TextUtils.isEmpty(complianceInfo.getDeveloperName())) {
                            if (developLl != null) {
                                developLl.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (videoHolder.mTitle != null) {
                                String title = ttFeedAd.getTitle();
                                String appName = complianceInfo.getAppName();
                                if (!TextUtils.isEmpty(appName)) {
                                    title = appName;
                                }
                                videoHolder.mTitle.setText(title);
                            }

                            if (videoHolder.mDeveloperInfo != null) {
                                String developerName = complianceInfo.getDeveloperName();
                                if (!TextUtils.isEmpty(developerName)) {
                                    videoHolder.mDeveloperInfo.setVisibility(View.VISIBLE);
                                    videoHolder.mDeveloperInfo.setText(String.format("开发者: %s", developerName));
                                }
                            }
                            if (videoHolder.mVersionInfo != null) {
                                String version = complianceInfo.getAppVersion();
                                if (!TextUtils.isEmpty(version)) {
                                    videoHolder.mVersionInfo.setVisibility(View.VISIBLE);
                                    videoHolder.mVersionInfo.setText(String.format("版本号: %s", version));
                                }
                            }
                            if (videoHolder.mFunctionLink != null) {
                                // Each link opens its compliance url through openUrl, and an empty
                                // url does nothing.
                                videoHolder.mFunctionLink.setOnClickListener(v -> openFunctionDesc(complianceInfo, v));
                            }
                            if (videoHolder.mPermissionLink != null) {
                                videoHolder.mPermissionLink.setOnClickListener(v -> openPermissionUrl(complianceInfo, v));
                            }
                            if (videoHolder.mPrivacyLink != null) {
                                videoHolder.mPrivacyLink.setOnClickListener(v -> openPrivacyUrl(complianceInfo, v));
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (videoHolder.mAction != null) {
                            // The action button is forced visible on the video card and keeps the
                            // earlier label when the SDK button text is empty.
                            videoHolder.mAction.setVisibility(View.VISIBLE);
                            String actionText = ttFeedAd.getButtonText();
                            if (!TextUtils.isEmpty(actionText)) {
                                videoHolder.mAction.setText(actionText);
                            }
                        }

                        try {
                            if (videoHolder.mFeedbackBtn != null) {
                                videoHolder.mFeedbackBtn.setVisibility(View.VISIBLE);
                                videoHolder.mFeedbackBtn.setOnClickListener(v -> showTtDislikeDialog(ttFeedAd, v));
                            }
                        } catch (Exception e) {
                        }
                        // The watch-video button is hidden on tt video cards after the feedback
                        // button is set up.
                        hideWatchVideoBtn(videoHolder);
                    } catch (Exception e) {
                    }

                    if (videoHolder.mAction != null) {
                        creativeViews.add(videoHolder.mAction);
                    }
                }
                creativeViews.add(container);

                // Plain clicks and creative clicks are both reported to the host as clicks on the
                // card; exposure is reported when the SDK calls onAdShow.
                ttFeedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(container, null);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(container, null);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(container, null);
                        }
                    }
                });
                if (isVideo) {
                // The video listener is registered for video modes only, and its callbacks do
                // nothing.
                ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoLoad(TTFeedAd ad) {
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                    }

                    @Override
                    public void onVideoAdStartPlay(TTFeedAd ad) {
                    }

                    @Override
                    public void onVideoAdPaused(TTFeedAd ad) {
                    }

                    @Override
                    public void onVideoAdContinuePlay(TTFeedAd ad) {
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                    }

                    @Override
                    public void onVideoAdComplete(TTFeedAd ad) {
                    }
                });
                }

                // For download ads the action label follows download progress, and the task hint
                // moves to install after the download finishes and to open after installation.
                if (ttFeedAd.getInteractionType() == 4) {
                    TextView actionTextView = holder.mAction;
                    ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            if (actionTextView != null) {
                                actionTextView.setText(TextUtils.isEmpty(ttFeedAd.getButtonText()) ? "立即下载" : ttFeedAd.getButtonText());
                            }
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (actionTextView != null) {
                                if (totalBytes <= 0L) {
                                    actionTextView.setText("下载中 0%");
                                } else {
                                    // The percentage uses integer maths: 3,500,000 of 10,000,000
                                    // bytes shows 下载中 35%. A total that is zero or unknown shows
                                    // 0% instead of dividing by zero.
                                    actionTextView.setText("下载中 " + (currBytes * 100 / totalBytes) + "%");
                                }
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            if (actionTextView != null) {
                                if (totalBytes <= 0L) {
                                    actionTextView.setText("下载暂停 0%");
                                } else {
                                    actionTextView.setText("下载暂停 " + (currBytes * 100 / totalBytes) + "%");
                                }
                            }
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            if (actionTextView != null) {
                                actionTextView.setText("重新下载");
                            }
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            if (actionTextView != null) {
                                actionTextView.setText("点击安装");
                            }
                            setTaskHint(container, "install");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            if (actionTextView != null) {
                                actionTextView.setText("立即打开");
                            }
                            setTaskHint(container, "open");
                        }
                    });
                }
            }
        } else if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            if (ttExpressAd != null) {
                // Express dislike uses the current activity, whereas the native dialogs use the
                // current non-ad activity.
                ttExpressAd.setDislikeCallback(UnionActivityUtils.getInstance().getCurrentActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onShow();
                        }
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(position, value, enforce);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onCancel();
                        }
                    }
                });
                ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            // Express callbacks pass null as the container and the SDK view as the
                            // second argument, unlike the native branches.
                            interactionListener.onAdClicked(null, view);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, view);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                    }
                });
                if (ttExpressAd.getInteractionType() == 4) {
                    ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
            // The express ad is rendered only after all of its listeners are attached.
            ttExpressAd.render();
        } else if ("ssp".equalsIgnoreCase(source) && sspResponse != null) {
            ViewGroup container = viewGroupCard;
            AdViewHolder holder = viewHolder;
            NativeResponse ad = sspResponse;
            // For slot type 0 the view is SDK-built, so there is no holder and only the dislike
            // listener is attached. Other slot types need the holder and get full binding.
            if (container != null && (holder != null || adSlot != null && adSlot.getSlotType() == 0) && ad != null) {
                if (adSlot != null && adSlot.getSlotType() == 0) {
                    ((XAdNativeResponse) ad).setAdDislikeListener(new NativeResponse.AdDislikeListener() {
                        @Override
                        public void onDislikeClick() {
                            // A slot type 0 dislike click is relayed as a fixed onSelected(0,
                            // 用户反馈, false).
                            if (dislikeCallback != null) {
                                dislikeCallback.onSelected(0, "用户反馈", false);
                            }
                        }
                    });
                } else {
            // The display title: the brand name, then adInfo.appName, then the SDK description.
            String title = TextUtils.isEmpty(ad.getBrandName()) ? (adInfo != null && !TextUtils.isEmpty(adInfo.appName) ? adInfo.appName : ad.getDesc()) : ad.getBrandName();
            // The description prefers the SDK title, then adInfo.title, then the SDK description.
            String desc = TextUtils.isEmpty(ad.getTitle()) ? (adInfo != null && !TextUtils.isEmpty(adInfo.title) ? adInfo.title : ad.getDesc()) : ad.getTitle();
            setTitleAndDesc(holder, title, desc);
            if (holder.mAction != null) {
                String actionText = getActButtonText(ad);
                if (!TextUtils.isEmpty(actionText)) {
                    holder.mAction.setText(actionText);
                } else {
                    // Action type 2 is the download case, which is also used for isDownloadAd
                    // below.
                    holder.mAction.setText(ad.getAdActionType() == 2 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                }
            }
            setAdFlag(container, "ssp", ad);
            boolean isDownloadAd = false;
            try {
                isDownloadAd = ad.getAdActionType() == 2;
            } catch (Throwable ignore) {
            }
            // The raw button text is used here, not the default label, so a missing label is
            // resolved through the download flag and adInfo's package name.
            setTaskHint(container, resolveActionType(container.getContext(), getActButtonText(ad),
                    adInfo != null ? adInfo.packageName : null, isDownloadAd));

            bindClick(container.findViewById(R.id.feedback_btn), () -> showSspDislike(ad));

            // The container, action, title and description are clickable; the action, the large or
            // small image and the container are creative views.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(container);
            if (holder.mAction != null) {
                clickViews.add(holder.mAction);
            }
            if (holder.mTitle != null) {
                clickViews.add(holder.mTitle);
            }
            if (holder.mDescription != null) {
                clickViews.add(holder.mDescription);
            }

            List<View> creativeViews = new ArrayList<>();
            if (holder.mAction != null) {
                creativeViews.add(holder.mAction);
            }
            if (holder instanceof AdViewHolder.LargeAdViewHolder && ((AdViewHolder.LargeAdViewHolder) holder).mLargeImage != null) {
                creativeViews.add(((AdViewHolder.LargeAdViewHolder) holder).mLargeImage);
            } else if (holder instanceof AdViewHolder.SmallAdViewHolder && ((AdViewHolder.SmallAdViewHolder) holder).mSmallImage != null) {
                creativeViews.add(((AdViewHolder.SmallAdViewHolder) holder).mSmallImage);
            }
            creativeViews.add(container);
            // Exposure and click are both reported first and then forwarded with the card as the
            // container; the other SDK callbacks are ignored.
            ad.registerViewForInteraction(container, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
                @Override
                public void onAdClick() {
                    AdEventReporter.reportClick(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(container, null);
                    }
                }

                @Override
                public void onADExposed() {
                    AdEventReporter.reportImpress(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdShow(container, null);
                    }
                }

                @Override
                public void onADExposureFailed(int reason) {
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onAdUnionClick() {
                }
            });
                }
            }

        } else if ("ssp".equalsIgnoreCase(source) && sspExpressResponse != null) {
            ExpressResponse expressAd = sspExpressResponse;
            if (expressAd != null) {
                // The close, privacy and download-window callbacks are empty; only dislike and
                // interaction events reach the host.
                expressAd.setAdCloseListener(new ExpressResponse.ExpressCloseListener() {
                    @Override
                    public void onAdClose(ExpressResponse response) {
                    }
                });
                expressAd.setAdPrivacyListener(new ExpressResponse.ExpressAdDownloadWindowListener() {
                    @Override
                    public void onADPrivacyClick() {
                    }

                    @Override
                    public void onADPermissionShow() {
                    }

                    @Override
                    public void onADPermissionClose() {
                    }

                    @Override
                    public void adDownloadWindowShow() {
                    }

                    @Override
                    public void adDownloadWindowClose() {
                    }

                    @Override
                    public void onADFunctionClick() {
                    }
                });
                expressAd.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onShow();
                        }
                    }

                    @Override
                    public void onDislikeItemClick(String reason) {
                        if (dislikeCallback != null) {
                            // The express dislike gives a reason but no index, so 0 is reported
                            // with it.
                            dislikeCallback.onSelected(0, reason, false);
                        }
                    }

                    @Override
                    public void onDislikeWindowClose() {
                    }
                });
                expressAd.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    @Override
                    public void onAdClick() {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            // The view is fetched from the response at callback time rather than
                            // captured when rendering.
                            interactionListener.onAdClicked(null, expressAd.getExpressAdView());
                        }
                    }

                    @Override
                    public void onAdExposed() {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, expressAd.getExpressAdView());
                        }
                    }

                    @Override
                    public void onAdRenderFail(View view, String reason, int code) {
                    }

                    @Override
                    public void onAdRenderSuccess(View view, float width, float height) {
                    }

                    @Override
                    public void onAdUnionClick() {
                    }
                });
            }
            sspExpressResponse.render();
        } else if ("ks".equalsIgnoreCase(source) && ksFeedAd != null) {
            // ks feed ads are rendered by the SDK; only clicks, impressions and dislike are
            // relayed, using ksView from getFeedAdView. ks native ads are bound in buildKsView
            // instead.
            if (ksFeedAd != null) {
                ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(null, ksView);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, ksView);
                        }
                    }

                    @Override
                    public void onDislikeClicked() {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(0, "用户反馈", false);
                        }
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }
                });
            }
        } else if ("smb".equalsIgnoreCase(source) && smbFeedData != null) {
            ViewGroup container = viewGroupCard;
            WindNativeAdData ad = smbFeedData;
            if (container != null && ad != null) {
                // Views are found by id in the large card that buildSmbView built.
                TextView actionText = container.findViewById(R.id.action);
                TextView titleText = container.findViewById(R.id.title);
                ImageView imageView = container.findViewById(R.id.image);
                ViewGroup videoView = container.findViewById(R.id.video);

                setAdFlag(container, "smb", ad);
                boolean isDownloadAd = false;
                try {
                    // Interaction type 1 is the download case for smb, which feeds
                    // resolveActionType together with the CTA text.
                    isDownloadAd = ad.getInteractionType() == 1;
                } catch (Throwable ignore) {
                }
                String ctaText = null;
                try {
                    ctaText = ad.getCTAText();
                } catch (Throwable ignore) {
                }
                setTaskHint(container, resolveActionType(container.getContext(), ctaText,
                        adInfo != null ? adInfo.packageName : null, isDownloadAd));

                View dislikeView = container.findViewById(R.id.feedback_btn);
                if (dislikeView != null) {
                    // The feedback button is shown before dislike setup, so it is visible even
                    // when only the built-in dialog is available.
                    dislikeView.setVisibility(View.VISIBLE);
                }
                // A hidden 1x1 anchor is added to the card and handed to the SDK as its dislike
                // view; the visible feedback button forwards clicks to it when SDK dislike was set
                // up.
                ImageView dislikeAnchor = new ImageView(container.getContext());
                dislikeAnchor.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                dislikeAnchor.setVisibility(View.INVISIBLE);
                container.addView(dislikeAnchor);
                boolean hasDislike = false;
                try {
                    // SDK dislike needs an activity. Without one, or if setup throws, hasDislike
                    // stays false and the feedback button opens the built-in dialog.
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    if (activity != null) {
                        ad.setDislikeInteractionCallback(activity, new WindNativeAdData.DislikeInteractionCallback() {
                            @Override
                            public void onShow() {
                                if (dislikeCallback != null) {
                                    dislikeCallback.onShow();
                                }
                            }

                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                if (dislikeCallback != null) {
                                    dislikeCallback.onSelected(position, value, enforce);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (dislikeCallback != null) {
                                    dislikeCallback.onCancel();
                                }
                            }
                        });
                        hasDislike = true;
                    }
                } catch (Throwable t) {
                    hasDislike = false;
                }
                if (dislikeView != null) {
                    // Copied into an effectively final local so the lambda can capture it.
                    boolean finalHasDislike = hasDislike;
                    dislikeView.setOnClickListener(view -> onSigmobFeedbackClick(finalHasDislike, dislikeAnchor, view));
                }

                // The title, action and image are clickable; the action and image are creative
                // views, and the video container joins them when there is video.
                List<View> clickViews = new ArrayList<>();
                if (titleText != null) {
                    clickViews.add(titleText);
                }
                if (actionText != null) {
                    clickViews.add(actionText);
                }
                if (imageView != null) {
                    clickViews.add(imageView);
                }

                List<View> creativeViews = new ArrayList<>();
                if (actionText != null) {
                    creativeViews.add(actionText);
                }
                if (imageView != null) {
                    creativeViews.add(imageView);
                }

                boolean isVideo = false;
                try {
                    isVideo = ad.getAdPatternType() == 1;
                } catch (Throwable ignore) {
                }
                // Video ads move the SDK media view into the video container and bind media; image
                // ads let the SDK fill the single image view.
                if (isVideo && videoView != null) {
                    try {
                        View adView = ad.getAdView();
                        if (adView != null) {
                            if (adView.getParent() instanceof ViewGroup) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            videoView.removeAllViews();
                            videoView.addView(adView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            creativeViews.add(videoView);
                        }
                        ad.bindMediaView(videoView, new WindNativeAdData.NativeADMediaListener() {
                            @Override
                            public void onVideoLoad() {
                            }

                            @Override
                            public void onVideoError(WindAdError error) {
                            }

                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoResume() {
                            }

                            @Override
                            public void onVideoCompleted() {
                            }
                        });
                    } catch (Throwable t) {
                    }
                } else if (imageView != null) {
                    try {
                        List<ImageView> imageViews = new ArrayList<>();
                        imageViews.add(imageView);
                        ad.bindImageViews(imageViews, 0);
                    } catch (Throwable ignore) {
                    }
                }

                try {
                    // The anchor is passed only when SDK dislike was set up, otherwise null.
                    // Exposure and click are reported and forwarded with the card as the
                    // container.
                    ad.bindViewForInteraction(container, clickViews, creativeViews, hasDislike ? dislikeAnchor : null, new com.sigmob.windad.natives.NativeADEventListener() {
                        @Override
                        public void onAdExposed() {
                            AdEventReporter.reportImpress(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdShow(container, null);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClicked(container, null);
                            }
                        }

                        @Override
                        public void onAdDetailShow() {
                        }

                        @Override
                        public void onAdDetailDismiss() {
                        }

                        @Override
                        public void onAdError(WindAdError error) {
                        }
                    });
                } catch (Throwable t) {
                }
            }
        } else if ("gdt".equalsIgnoreCase(source) && gdtFeedData != null) {
            // gdt native uses gdtView and gdtViewHolder from buildGdtView, not viewGroupCard.
            ViewGroup container = gdtView;
            NativeUnifiedADData nativeAd = gdtFeedData;
            GDTAdViewHolder holder = gdtViewHolder;
            if (holder != null && nativeAd != null) {
                String titleValue = nativeAd.getTitle();
                String descValue = nativeAd.getDesc();
                try {
                    // The app name from the app info, when present, becomes the title.
                    if (nativeAd.getAppMiitInfo() != null && !TextUtils.isEmpty(nativeAd.getAppMiitInfo().getAppName())) {
                        titleValue = nativeAd.getAppMiitInfo().getAppName();
                    }
                } catch (Throwable ignore) {
                }
                // 没有应用名时，若标题明显长于描述，则两者互换展示
                if (!TextUtils.isEmpty(titleValue) && !TextUtils.isEmpty(descValue)
                        && (nativeAd.getAppMiitInfo() == null || TextUtils.isEmpty(nativeAd.getAppMiitInfo().getAppName()))
                        && titleValue.length() >= 10 && titleValue.length() >= descValue.length() * 3 / 2) {
                    // Example: a 30-character title with a 12-character description swaps, since
                    // 30 ≥ 10 and 30 ≥ 18; a 15-character title stays, since 15 < 18.
                    String tmp = titleValue;
                    titleValue = descValue;
                    descValue = tmp;
                }

                if (holder != null) {
                    if (holder.mTitle != null) {
                        holder.mTitle.setText(TextUtils.isEmpty(titleValue) ? descValue : titleValue);
                    }
                    if (holder.mDescription != null) {
                        // The description is hidden when it is empty or equals the title after
                        // trimming, the same rule as setTitleAndDesc.
                        if (TextUtils.isEmpty(descValue) || (!TextUtils.isEmpty(titleValue) && titleValue.trim().equals(descValue.trim()))) {
                            holder.mDescription.setVisibility(View.GONE);
                        } else {
                            holder.mDescription.setVisibility(View.VISIBLE);
                            holder.mDescription.setText(descValue);
                        }
                    }
                }

                // Outside task mode the action shows the CTA, or 立即打开 for an installed app with
                // status 1, or a default label chosen by whether it is an app ad.
                if (!isTaskMode() && holder.mAction != null) {
                    String gdtAction = getCtaText(nativeAd);
                    try {
                        if (nativeAd.isAppAd() && nativeAd.getAppStatus() == 1) {
                            gdtAction = "立即打开";
                        }
                    } catch (Throwable ignore) {
                    }
                    if (!TextUtils.isEmpty(gdtAction)) {
                        holder.mAction.setText(gdtAction);
                    } else {
                        holder.mAction.setText(nativeAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    }
                }
                setAdFlag(container, "gdt", nativeAd);
                String actionType;
                // Non-app ads are browse. App ads are open at status 1 and download otherwise,
                // including when the status lookup throws and -1 is used.
                if (!nativeAd.isAppAd()) {
                    actionType = "browse";
                } else {
                    int appStatus;
                    try {
                        appStatus = nativeAd.getAppStatus();
                    } catch (Throwable ignore) {
                        appStatus = -1;
                    }
                    // 状态 1 视为已安装
                    actionType = appStatus == 1 ? "open" : "download";
                }
                setTaskHint(container, actionType);
                // feedback_btn opens the built-in dislike dialog for gdt.
                bindClick(container.findViewById(R.id.feedback_btn), this::showGdtDislike);

                // Task mode is read once for this block so that the holder check, helper creation
                // and click binding agree.
                final boolean isTaskModeGdt = isTaskMode();
                GDTAdViewHolder.TaskFeedAdViewHolder taskHolder = null;
                boolean isTask = isTaskModeGdt && holder instanceof GDTAdViewHolder.TaskFeedAdViewHolder;
                if (isTask) {
                    taskHolder = (GDTAdViewHolder.TaskFeedAdViewHolder) holder;
                }
                if (isTask) {
                    // Task card: the icon comes from the ad or a bundled fallback, the flag is the
                    // gdt drawable, and the title is the raw SDK title.
                    String icon = nativeAd.getIconUrl();
                    if (!TextUtils.isEmpty(icon)) {
                        Glide.with(container.getContext()).load(icon)
                                .centerCrop()
                                .into(taskHolder.mTaskIcon);
                    } else if (taskHolder.mTaskIcon != null) {
                        taskHolder.mTaskIcon.setImageResource(R.drawable.union_ad_task_icon);
                    }
                    if (taskHolder.mAdFlag != null) {
                        taskHolder.mAdFlag.setImageResource(R.drawable.gdt_ad_logo);
                    }
                    if (taskHolder.mTitle != null) {
                        taskHolder.mTitle.setText(nativeAd.getTitle());
                    }
                }
                if (!isTaskModeGdt) {
                    // Outside task mode there is no helper, so pause and resume skip all task
                    // logic.
                    taskController = null;
                } else {
                    try {
                        // The helper is built from the ad, slot, reward listener and record. If
                        // construction or label filling throws, taskController is reset to null
                        // and the ad is bound without task logic.
                        taskController = new TaskRewardHelper(nativeAd, adSlot, taskRewardListener, adInfo);
                        if (taskController.needsTaskAction) {
                            String taskActionName = taskController.taskActionName;
                            if (isTask) {
                                String actionText;
                                // Non-browse tasks show the action name as it is; browse tasks
                                // show a prefix and a duration in seconds.
                                if (!taskController.isBrowseAction()) {
                                    // 非浏览类任务：直接使用动作名作为按钮文案，不展示时长
                                    actionText = TextUtils.isEmpty(taskController.taskActionName)
                                            ? ""
                                            : taskController.taskActionName;
                                } else {
                                    // 浏览类任务：按钮格式为 "浏览{秒}秒"
                                    long seconds = taskController.getRewardDurationSeconds();
                                    String prefix = "浏览";
                                    if (taskController.taskActionName != null) {
                                        // Example: with a reward duration of 15 seconds a plain
                                        // browse task shows 浏览15秒, and an action name containing
                                        // 试玩小游戏 shows 试玩15秒.
                                        if (taskController.taskActionName.contains("试玩小游戏")) {
                                            prefix = "试玩";
                                        } else if (taskController.taskActionName.contains("观看短剧")
                                                || taskController.taskActionName.contains("观看直播")) {
                                            prefix = "观看";
                                        }
                                    }
                                    actionText = prefix + seconds + "秒";
                                }
                                if (taskHolder.mTaskDuration != null) {
                                    taskHolder.mTaskDuration.setText(actionText);
                                    // An empty action text hides the duration view.
                                    taskHolder.mTaskDuration.setVisibility(TextUtils.isEmpty(actionText)
                                            ? View.GONE
                                            : View.VISIBLE);
                                }
                                // The reward text comes from the slot's task reward value, which
                                // render(int, String) may have set; a missing value shows nothing.
                                String rewardValue = taskController.slot == null
                                        ? null
                                        : taskController.slot.getTaskRewardValue();
                                if (TextUtils.isEmpty(rewardValue)) {
                                    rewardValue = "";
                                }
                                if (taskHolder.mTvCash != null) {
                                    taskHolder.mTvCash.setText(rewardValue);
                                }
                                if (taskHolder.mDescGo != null) {
                                    taskHolder.mDescGo.setVisibility(View.GONE);
                                }
                                if (taskHolder.mDescription != null) {
                                    // Browse tasks prefer the SDK description over the title in
                                    // the task line; either way 去 and the action name are put in
                                    // front.
                                    String videoTitle = taskController.nativeAdData == null ? "" : taskController.nativeAdData.getTitle();
                                    String descForTask = taskController.isBrowseAction()
                                            ? (taskController.nativeAdData == null ? "" : taskController.nativeAdData.getDesc())
                                            : "";
                                    if (!TextUtils.isEmpty(descForTask)) {
                                        videoTitle = descForTask;
                                    }
                                    String mainText;
                                    if (taskController.isBrowseAction()) {
                                        mainText = taskController.taskActionName
                                                + (TextUtils.isEmpty(videoTitle) ? "" : videoTitle);
                                    } else {
                                        mainText = taskController.taskActionName
                                                + (TextUtils.isEmpty(videoTitle) ? "" : videoTitle);
                                    }
                                    taskHolder.mDescription.setText("去" + mainText);
                                }
                            } else {
                                // A non-task holder in task mode: the helper writes its reward
                                // text into the description view, and the action shows the task
                                // name.
                                taskController.rewardTextView = holder.mDescription;
                                taskController.updateRewardText();
                                if (holder.mAction != null && !TextUtils.isEmpty(taskActionName)) {
                                    holder.mAction.setText(taskActionName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        taskController = null;
                    }
                }

                // Exposure and click are reported and forwarded with the card as the container.
                // The status callback keeps the action label in step with the app state: 1 open, 8
                // install, 2 download progress, 4 retry, anything else the default download label.
                // Example: status 2 with progress 40 shows 下载中 40%.
                nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        AdEventReporter.reportImpress(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdShow(container, null);
                        }
                    }

                    @Override
                    public void onADClicked() {
                        AdEventReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClicked(container, null);
                        }
                    }

                    @Override
                    public void onADError(AdError adError) {
                    }

                    @Override
                    public void onADStatusChanged() {
                        if (holder.mAction != null && nativeAd != null && nativeAd.isAppAd()) {
                            int status = nativeAd.getAppStatus();
                            if (status == 1) {
                                holder.mAction.setText("立即打开");
                            } else if (status == 8) {
                                holder.mAction.setText("安装应用");
                            } else if (status == 2) {
                                int progress = nativeAd.getProgress();
                                holder.mAction.setText(progress > 0 ? ("下载中 " + progress + "%") : "下载中 0%");
                            } else if (status == 4) {
                                holder.mAction.setText("重新下载");
                            } else {
                                holder.mAction.setText(R.string.feed_ad_action_download);
                            }
                        }
                    }
                });

                // Clickable views are the common holder fields, then the image or icon views
                // specific to the holder, and in task mode the task card's fields.
                List<View> customClickableViews = new ArrayList<>();
                if (holder != null) {
                    if (holder.mAction != null) customClickableViews.add(holder.mAction);
                    if (holder.mAdGroup != null) customClickableViews.add(holder.mAdGroup);
                    if (holder.mTitle != null) customClickableViews.add(holder.mTitle);
                    if (holder.mDescription != null) customClickableViews.add(holder.mDescription);

                    if (holder instanceof GDTAdViewHolder.VideoAdViewHolder) {
                        GDTAdViewHolder.VideoAdViewHolder vh = (GDTAdViewHolder.VideoAdViewHolder) holder;
                        if (vh.mIcon != null) customClickableViews.add(vh.mIcon);
                    } else if (holder instanceof GDTAdViewHolder.LargeAdViewHolder) {
                        GDTAdViewHolder.LargeAdViewHolder lh = (GDTAdViewHolder.LargeAdViewHolder) holder;
                        if (lh.mLargeImage != null) customClickableViews.add(lh.mLargeImage);
                    } else if (holder instanceof GDTAdViewHolder.GroupAdViewHolder) {
                        GDTAdViewHolder.GroupAdViewHolder gh = (GDTAdViewHolder.GroupAdViewHolder) holder;
                        if (gh.mGroupImage1 != null) customClickableViews.add(gh.mGroupImage1);
                        if (gh.mGroupImage2 != null) customClickableViews.add(gh.mGroupImage2);
                        if (gh.mGroupImage3 != null) customClickableViews.add(gh.mGroupImage3);
                    }

                    // 任务模式：以任务Holder为基准绑定点击
                    if (isTaskModeGdt && holder instanceof GDTAdViewHolder.TaskFeedAdViewHolder) {
                        GDTAdViewHolder.TaskFeedAdViewHolder th = (GDTAdViewHolder.TaskFeedAdViewHolder) holder;
                        if (th.mTaskActionName != null) customClickableViews.add(th.mTaskActionName);
                        if (th.mTitle != null) customClickableViews.add(th.mTitle);
                        if (th.mDescription != null) customClickableViews.add(th.mDescription);
                        if (th.mTaskIcon != null) customClickableViews.add(th.mTaskIcon);
                    }
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.leftMargin = -1000;
                params.topMargin = -1000;
                // The ad is bound after the event listener is set and before the media is bound,
                // using the current activity and the holder's container.
                nativeAd.bindAdToView(UnionActivityUtils.getInstance().getCurrentActivity(), holder.mContainer, params, customClickableViews);

                // Media is bound only for non-task video cards; the cast relies on buildGdtView
                // having used the video holder for pattern type 2 outside task mode.
                if (nativeAd.getAdPatternType() == 2 && !(holder instanceof GDTAdViewHolder.TaskFeedAdViewHolder) && !isTaskMode()) {
                    GDTAdViewHolder.VideoAdViewHolder videoHolder = (GDTAdViewHolder.VideoAdViewHolder) holder;

                    VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();
                    videoOptionBuilder.setAutoPlayPolicy(1);
                    videoOptionBuilder.setAutoPlayMuted(true);
                    videoOptionBuilder.setNeedCoverImage(true);
                    videoOptionBuilder.setNeedProgressBar(true);
                    videoOptionBuilder.setEnableDetailPage(true);
                    videoOptionBuilder.setEnableUserControl(false);
                    VideoOption videoOption = videoOptionBuilder.build();

                    nativeAd.bindMediaView(videoHolder.mVideo, videoOption, new NativeADMediaListener() {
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
                        }

                        @Override
                        public void onVideoStart() {
                        }

                        @Override
                        public void onVideoPause() {
                        }

                        @Override
                        public void onVideoResume() {
                        }

                        @Override
                        public void onVideoCompleted() {
                        }

                        @Override
                        public void onVideoError(AdError error) {
                        }

                        @Override
                        public void onVideoStop() {
                        }

                        @Override
                        public void onVideoClicked() {
                        }
                    });

                    // Playback is started explicitly after binding, in addition to the auto-play
                    // option.
                    nativeAd.startVideo();

                    try {
                        // 圆角图标
                        if (videoHolder.mIcon != null && !TextUtils.isEmpty(nativeAd.getIconUrl())) {
                            // The icon uses a raw 10px corner radius, like the tt video card.
                            Glide.with(container.getContext()).load(nativeAd.getIconUrl())
                                    .centerCrop()
                                    .transform(new RoundedCorners(10))
                                    .into(videoHolder.mIcon);
                        }
                        hideWatchVideoBtn(videoHolder);

                        // 默认静音
                        if (videoHolder.mAudioBtn != null) {
                            // The audio toggle is hidden and the video muted only when the layout
                            // has the toggle.
                            videoHolder.mAudioBtn.setVisibility(View.GONE);
                            nativeAd.setVideoMute(true);
                        }

                        LinearLayout developLl = container.findViewById(R.id.develop_ll);
                        // Without app info the developer row is made invisible and the permission
                        // and privacy links stay unbound.
                        if (nativeAd.getAppMiitInfo() == null) {
                            if (developLl != null) {
                                developLl.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (videoHolder.mTitle != null) {
                                String appName = nativeAd.getAppMiitInfo().getAppName();
                                if (!TextUtils.isEmpty(appName)) {
                                    videoHolder.mTitle.setText(appName);
                                }
                            }

                            if (videoHolder.mDeveloperInfo != null) {
                                String authorName = nativeAd.getAppMiitInfo().getAuthorName();
                                if (!TextUtils.isEmpty(authorName)) {
                                    videoHolder.mDeveloperInfo.setVisibility(View.VISIBLE);
                                    videoHolder.mDeveloperInfo.setText(String.format("开发者: %s", authorName));
                                }
                            }
                            if (videoHolder.mVersionInfo != null) {
                                String versionName = nativeAd.getAppMiitInfo().getVersionName();
                                if (!TextUtils.isEmpty(versionName)) {
                                    videoHolder.mVersionInfo.setVisibility(View.VISIBLE);
                                    videoHolder.mVersionInfo.setText(String.format("版本号: %s", versionName));
                                }
                            }
                            if (videoHolder.mPermissionLink != null) {
                                videoHolder.mPermissionLink.setOnClickListener(v -> openPermissionGdt(nativeAd, v));
                            }
                            if (videoHolder.mPrivacyLink != null) {
                                videoHolder.mPrivacyLink.setOnClickListener(v -> openPrivacyGdt(nativeAd, v));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if ("gdt".equalsIgnoreCase(source) && gdtExpressView != null) {
            // gdt express views only need render; their events are not forwarded to the host here.
            gdtExpressView.render();
        }

        // Set even when a branch skipped binding, so a later render call will not try again.
        rendered = true;
    }

    /**
     * Stores a positive minimum view duration in milliseconds and a non-empty reward value on the
     * slot before rendering, so the gdt task helper and reward text can read them. Without a slot
     * both are ignored. After the first render only the slot changes, because render returns
     * early.
     */
    @Override
    public final void render(int duration, String value) {
        if (adSlot != null) {
            if (duration > 0) {
                adSlot.setTaskMinRewardViewDurationMs(duration);
            }
            if (!TextUtils.isEmpty(value)) {
                adSlot.setTaskRewardValue(value);
            }
        }
        render();
    }

    /**
     * Called when the host returns to the foreground. gdt native data is destroyed once its task
     * is completed and resumed otherwise. The task helper then settles at most one outcome: a
     * pending reward completes; for action types 1 or 2 a finished install completes and a pending
     * one fails as cancelled; for type 3 the time away is added and the task completes if the
     * total reaches minDuration and fails otherwise.
     */
    @Override
    public final void resume() {
        if ("gdt".equalsIgnoreCase(this.source) && this.gdtFeedData != null) {
            if (taskController != null && taskController.completed) {
                this.gdtFeedData.destroy();
                this.gdtFeedData = null;
            } else {
                this.gdtFeedData.resume();
            }
        }
        TaskRewardHelper helper = taskController;
        if (helper != null) {
            helper.foreground = true;
            // Each case clears its flag before acting, so a second resume does not complete or
            // fail the same event again.
            if (helper.needsTaskAction && !helper.completed && helper.rewardPending) {
                helper.rewardPending = false;
                helper.completeTask();
                return;
            }
            // Action types are compared as strings; "1" and "2" are the install cases and "3" the
            // browse case below.
            boolean installAction = "1".equals(helper.actionType) || "2".equals(helper.actionType);
            if (helper.needsTaskAction && !helper.completed && installAction && helper.installCompleted) {
                helper.installCompleted = false;
                helper.completeTask();
                return;
            }
            if (helper.needsTaskAction && !helper.completed && installAction && helper.installPending) {
                helper.installPending = false;
                helper.failTask("INSTALL_CANCELLED");
                return;
            }
            // 浏览类任务：累计离开期间的时长，判断是否达到最短时长
            if (helper.needsTaskAction && !helper.completed && "3".equals(helper.actionType) && helper.leaveTime > 0L) {
                // Example: left at an elapsedRealtime of 10,000 and back at 18,000, with 4,000 ms
                // already counted and a minDuration of 15,000, the total is 12,000, so the task
                // fails and the reward text is refreshed. Math.max keeps a negative gap from
                // reducing the total.
                long away = Math.max(0L, SystemClock.elapsedRealtime() - helper.leaveTime);
                helper.accumulatedTime += away;
                helper.leaveTime = 0L;
                helper.stopTimer();
                if (helper.accumulatedTime >= helper.minDuration) {
                    helper.completeTask();
                    return;
                }
                helper.failTask("RETURN_BEFORE_MIN_DURATION");
                helper.updateRewardText();
            }
        }
    }

    @Override
    public final void setAdInfo(AdRecord info) {
        adInfo = info;
    }

    @Override
    public final void setClickViews(List<View> views) {
        // Null or empty input is ignored. The first non-empty list is kept by reference and later
        // lists are appended to it, so the caller's first list grows.
        if (views == null || views.size() == 0) {
            return;
        }
        if (clickViews == null || clickViews.size() == 0) {
            this.clickViews = views;
            return;
        }
        clickViews.addAll(views);
    }

    @Override
    public final void setDislikeCallback(DislikeCallback callback) {
        dislikeCallback = callback;
    }

    @Override
    public final void setGdtExpressFeedAd(NativeExpressADView nativeExpressADView) {
        this.gdtExpressView = nativeExpressADView;
    }

    @Override
    public final void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public final void setKsFeedAd(KsFeedAd ksFeedAd) {
        this.ksFeedAd = ksFeedAd;
    }

    @Override
    public final void setKsNativeAd(KsNativeAd ksNativeAd) {
        this.ksNativeAd = ksNativeAd;
    }

    @Override
    public final void setSspFeedAd(NativeResponse nativeResponse) {
        this.sspResponse = nativeResponse;
    }

    @Override
    public final void setTaskRewardListener(TaskRewardListener listener) {
        taskRewardListener = listener;
    }

    @Override
    public final void setTtNativeExpressAd(TTNativeExpressAd ttNativeExpressAd) {
        this.ttExpressAd = ttNativeExpressAd;
    }

    /**
     * Unlike getSource, this returns adInfo.adSource, or null without a record.
     */
    @Override
    public final String source() {
        return adInfo != null ? adInfo.adSource : null;
    }

    /**
     * Checks the fields in a fixed order rather than by source tag: gdt, tt, smb, ssp, ks native,
     * ks feed; the first non-null ad decides. Express, adx and noah ads give false, as does any
     * exception.
     */
    public final boolean isVideoAd() {
        try {
            if (gdtFeedData != null) {
                return gdtFeedData.getAdPatternType() == 2;
            }
            if (ttFeedAd != null) {
                int imageMode = ttFeedAd.getImageMode();
                return imageMode == 5
                        || imageMode == 15
                        || imageMode == 166;
            }
            if (smbFeedData != null) {
                return smbFeedData.getAdPatternType() == 1;
            }
            if (sspResponse != null) {
                return sspResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO;
            }
            if (ksNativeAd != null) {
                int type = ksNativeAd.getMaterialType();
                return type == 1 || type == 8;
            }
            if (ksFeedAd != null) {
                int type = ksFeedAd.getMaterialType();
                return type == 1 || type == 8;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * For gdt and smb, resumeVideo is tried first, with startVideo as the fallback if it throws.
     * ks native starts and the ssp video view resumes. Returns true once a call succeeds, and
     * false when there is no playable object or the call threw.
     */
    public final boolean playVideo() {
        try {
            if (gdtFeedData != null) {
                try {
                    gdtFeedData.resumeVideo();
                } catch (Throwable ignore) {
                    gdtFeedData.startVideo();
                }
                return true;
            }
            if (smbFeedData != null) {
                try {
                    smbFeedData.resumeVideo();
                } catch (Throwable ignore) {
                    smbFeedData.startVideo();
                }
                return true;
            }
            if (ksNativeAd != null) {
                ksNativeAd.startVideo();
                return true;
            }
            if (nativeVideoView != null) {
                nativeVideoView.resume();
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Cover image by source: gdt main image, then the first list image; tt video cover, then the
     * first valid image; smb video cover, then the first image; ssp video material only, main
     * image, then the first multi-picture; ks native video cover, then the first valid image. ks
     * feed, express and other ads give null, as does any exception.
     */
    public final String getCoverUrl() {
        try {
            if (gdtFeedData != null) {
                String url = gdtFeedData.getImgUrl();
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
                List<String> imgList = gdtFeedData.getImgList();
                if (imgList != null && !imgList.isEmpty()) {
                    return imgList.get(0);
                }
                return null;
            }
            if (ttFeedAd != null) {
                TTImage coverImage = ttFeedAd.getVideoCoverImage();
                if (coverImage != null && coverImage.isValid()) {
                    return coverImage.getImageUrl();
                }
                if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                    TTImage image = ttFeedAd.getImageList().get(0);
                    return image != null && image.isValid() ? image.getImageUrl() : null;
                }
                return null;
            }
            if (smbFeedData != null) {
                String url = smbFeedData.getVideoCoverImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
                List<SigImage> imageList = smbFeedData.getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    SigImage image = imageList.get(0);
                    return image != null ? image.getImageUrl() : null;
                }
                return null;
            }
            if (sspResponse != null) {
                try {
                    // ssp image material falls through the remaining checks, which find no ks ad
                    // on an ssp wrapper, and ends with null.
                    if (sspResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                        String url = sspResponse.getImageUrl();
                        if (!TextUtils.isEmpty(url)) {
                            return url;
                        }
                        List<String> urls = sspResponse.getMultiPicUrls();
                        if (urls != null && !urls.isEmpty()) {
                            return urls.get(0);
                        }
                        return null;
                    }
                } catch (Throwable ignore) {
                }
            }
            if (ksNativeAd != null) {
                KsImage coverImage = ksNativeAd.getVideoCoverImage();
                if (coverImage != null && coverImage.isValid()) {
                    return coverImage.getImageUrl();
                }
                List<KsImage> imageList = ksNativeAd.getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    KsImage image = imageList.get(0);
                    return image != null && image.isValid() ? image.getImageUrl() : null;
                }
                return null;
            }
            if (ksFeedAd != null) {
                return null;
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Same lookup order as playVideo; returns true once a pause call succeeds, false when there is
     * no target or the call threw.
     */
    public final boolean pauseVideo() {
        try {
            if (gdtFeedData != null) {
                gdtFeedData.pauseVideo();
                return true;
            }
            if (smbFeedData != null) {
                smbFeedData.pauseVideo();
                return true;
            }
            if (ksNativeAd != null) {
                ksNativeAd.pauseVideo();
                return true;
            }
            if (nativeVideoView != null) {
                nativeVideoView.pause();
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Covers gdt, smb, ks feed and the ssp video view, in that order; any other wrapper returns
     * false without changing anything.
     */
    public final boolean setVideoMute(boolean mute) {
        try {
            if (gdtFeedData != null) {
                gdtFeedData.setVideoMute(mute);
                return true;
            }
            if (smbFeedData != null) {
                smbFeedData.setVideoMute(mute);
                return true;
            }
            if (ksFeedAd != null) {
                // KS: setVideoSoundEnable(true) 表示打开声音，所以传入 !mute
                ksFeedAd.setVideoSoundEnable(!mute);
                return true;
            }
            // 百度视频视图
            if (nativeVideoView != null) {
                nativeVideoView.setVideoMute(mute);
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }
}
