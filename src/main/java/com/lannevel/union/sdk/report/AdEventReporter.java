/*
 * Turns ad lifecycle moments into named events: each method fills a string map and passes it, with
 * a fixed or caller-given event name, to ReportHandler.onEvent. Single-ad events start from
 * buildAdParams, which flattens an AdRecord together with global state (adx manager flags,
 * DeviceEnvCheck results, keyboard counters, reward step, daily counter) into text. List events
 * start from buildUnionParams, which bases the map on the first non-null card and joins per-card
 * fields with commas. Many methods also change shared state: AdCacheStore.rewarded and
 * lowCpmCount, the slot manager's records, InstalledReceiver's pending apps, view tips for adType
 * 3, and unionSlotCache, which cacheSlotForUnion fills and reportRealSlotUnion flushes. The three
 * static listeners are called with their exceptions swallowed.
 */
package com.lannevel.union.sdk.report;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.InstallCallbackListener;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.utils.DeviceEnvCheck;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.AdCacheRecorder;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.WaterfallHelper;
import com.lannevel.union.sdk.cache.ThirdPartyDropRule;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告事件上报辅助类，统一封装广告各个环节的埋点参数组装与上报。
 */
public final class AdEventReporter {

    /**
     * Called only from reportImpress, for records with adType 4, before the ad_impress_feed event
     * is sent.
     */
    public interface CardImpressListener {
        void onCardImpressed(AdRecord feed);
    }

    /**
     * Called only from reportClick, for records with adType 4, after the slot record update and
     * before the ad_click_feed event.
     */
    public interface CardClickListener {
        void onCardClicked(AdRecord feed);
    }

    /**
     * Reached through notifyAppInstalled: reportInstalledBySdk passes source "sdk",
     * reportInstalled passes "market" and reportInstalledCallback passes "receiver" with a null
     * feed. It is skipped when no package name can be resolved.
     */
    public interface AppInstallListener {
        /**
         * 应用安装完成回调。
         *
         * @param feed    对应的广告信息，可能为空
         * @param pkgName 安装应用包名
         * @param source  安装回调来源：sdk/market/receiver
         */
        void onAppInstalled(AdRecord feed, String pkgName, String source);
    }

    /**
     * Each caller copies the field into a local before the null check, so another thread setting
     * it to null between the check and the call cannot cause a NullPointerException.
     */
    public static volatile CardImpressListener cardImpressListener;
    public static volatile CardClickListener cardClickListener;
    public static volatile AppInstallListener appInstallListener;

    /** The type the host's install listener (AdUnionTool.getInstallListener()) gets for an installed ad app. */
    public static final int EVENT_TYPE_INSTALLED = 102;

    // ===================== 通用事件名 =====================
    private static final String EVENT_AD_CLICK = "ad_click";

    private static final String EVENT_AD_WF_ERROR = "ad_wf_error";
    /**
     * Has the same text as EVENT_AD_CLOSE_UNION, so single-ad and list closes arrive under one
     * event name. List closes are told apart by scene "4" and source "nfp", which buildUnionParams
     * sets.
     */
    private static final String EVENT_AD_CLOSE = "ad_close";
    /**
     * Sent by reportImpress for non-card ads and by reportUnionImpress for card lists.
     */
    private static final String EVENT_AD_IMPRESS = "ad_impress";
    /** 信息流卡片曝光 */
    private static final String EVENT_AD_IMPRESS_FEED = "ad_impress_feed";
    /** 信息流卡片点击 */
    private static final String EVENT_AD_CLICK_FEED = "ad_click_feed";

    private static final String EVENT_SHOW_AGAIN_DIALOG_ERROR = "show_again_dialog_error";
    private static final String EVENT_AD_INSTALL_START = "ad_install_start";
    private static final String EVENT_AD_DOWNLOAD_START = "ad_download_start";
    private static final String EVENT_AD_INSTALLED = "ad_installed";
    /**
     * Sent by reportRealSlot, either when called directly or when cacheSlotForUnion decides not to
     * cache a slot.
     */
    private static final String EVENT_AD_REAL_SLOT = "ad_real_slot";
    /**
     * Sent by reportRealSlotUnion with a comma-joined unitId_list built from the cached slots.
     */
    private static final String EVENT_AD_REAL_SLOT_UNION = "ad_real_slot_union";
    private static final String EVENT_AD_COMPLETE = "ad_complete";
    private static final String EVENT_AD_SKIP = "ad_skip";
    private static final String EVENT_AD_TIMEOVER = "ad_timeover";
    /** 三方错误命中丢弃规则 */
    private static final String EVENT_AD_DROP_THRID = "ad_drop_thrid";
    /** 广告位信息（slot）上报 */
    private static final String EVENT_AD_SLOT = "ad_slot";
    private static final String EVENT_INIT = "ad_init";

    /**
     * Shared by reportError, which has only a slot id, and reportSlotError, which adds the slot's
     * unitId and cpm.
     */
    private static final String EVENT_AD_ERROR = "ad_error";

    private static final String EVENT_AD_CACHE_TIMEOUT = "ad_cache_timeout";

    /**
     * Shared by reportFill, which sends the full ad map, and reportLoadSuccess, which sends
     * slot-level fields plus the ad count.
     */
    private static final String EVENT_AD_FILL = "ad_fill";
    /** 填充相同广告 */
    private static final String EVENT_AD_FILL_SAME = "ad_fill_same";

    private static final String EVENT_AD_SHOW = "ad_show";

    /** 安装广播回调上报 */
    private static final String EVENT_INSTALLED_CALLBACK = "installed_callback";

    private static final String EVENT_TOUCH = "ad_touch";

    private static final String EVENT_AD_SHOW_AGAIN_FEED_DIALOG = "show_again_feed_dialog";

    /**
     * Sent by the list method reportExposure and by the single-ad reportExposureTime.
     */
    private static final String EVENT_AD_EXPOSURE = "ad_exposure";
    /** 聚合类广告关闭 */
    private static final String EVENT_AD_CLOSE_UNION = "ad_close";
    private static final String EVENT_AD_NO_SHOW = "ad_no_show";

    private static final String EVENT_PB_START = "pb_start";
    /**
     * Sent by both reportReward and reportRewardVerify. Both set AdCacheStore.rewarded to true
     * before sending.
     */
    private static final String EVENT_REWARD = "ad_reward";
    private static final String EVENT_DISAGAIN_NO_FEED_DIALOG = "disAgainNoFeedDialog";
    private static final String EVENT_DIALOG_FEED_SIZE = "dialog_feed_size";

    private static final String EVENT_AD_REAL_SLOT_UNION_ERROR = "ad_real_slot_union_error";
    /** 广告展示超时 */
    private static final String EVENT_SHOW_TIMEOUT = "ad_show_timeout";

    private static final String EVENT_SHOW_SAME_REQUEST_ID = "show_same_request_id";

    private static final String EVENT_DOWNLOAD_INSTALL = "download_install";

    /** 渲染失败事件 */
    private static final String EVENT_RENDER_FAILED = "ad_render_failed";
    /**
     * reportGyInitFailed always sends init_success "0" under this name, while reportInit sends
     * whatever value its caller gives.
     */
    private static final String EVENT_GY_INIT_FAILED = "ad_gy_init";
    /** 三方竞价错误 */
    private static final String EVENT_THIRD_BIDDING_ERROR = "third_bidding_error";
    /** 卸载事件 */
    private static final String EVENT_DOWNLOAD_UNINSTALL = "download_uninstall";
    /** 引导下载展示 */
    private static final String EVENT_AD_GUIDE_SHOW = "ad_guide_show";
    /** 引导下载点击安装 */
    private static final String EVENT_AD_GUIDE_CLICK_INSTALL = "ad_guide_click_install";
    /** 引导下载打开 */
    private static final String EVENT_AD_GUIDE_OPEN = "ad_guide_open";

    private static final String EVENT_REWARD_GET_DIRECT = "reward_get_direct";
    private static final String EVENT_AD_WATCH_AGAIN = "ad_watch_again";

    // ===================== 事件构建方法 =====================

    /**
     * 创建通用广告事件参数，广告为空时返回空 map。
     */
    public static Map<String, String> buildAdParams(AdRecord feed) {
        // Each call returns a new map, so callers can add or overwrite keys freely. With a null
        // feed the map stays empty and is still returned. The adx manager is queried on the next
        // line even then, so AdTool has to be set up before any caller reaches this method.
        Map<String, String> map = new HashMap<String, String>();
        String is_fs = AdTool.getAdTool().getAdxManager().getIs_fs();
        if (feed != null) {
            // A non-empty is_fs from the adx manager takes precedence. feed.isReady, the full-screen
            // flag, is used only when the manager value is empty.
            map.put("is_fs", TextUtils.isEmpty(is_fs) ? (feed.isReady ? "1" : "0") : is_fs);
            // HashMap accepts null values, so string fields of the record that are null are stored
            // as null under their keys rather than left out.
            map.put("slot_id", String.valueOf(feed.slotId));
            map.put("source", feed.adSource);
            // Appending an empty string converts the field to text. A null reference field would
            // give the text null, not a null value.
            map.put("is_gm", feed.isGm + "");
            map.put("uuid", feed.uuid);
            map.put("trans_uuid", feed.transId);
            map.put("is_force", feed.isForce + "");
            map.put("ad_watch_again_type", feed.sceneType + "");
            map.put("unitId", feed.unitId);
            map.put("scene", String.valueOf(feed.adType));
            map.put("origin", feed.origin);
            map.put("app_info", feed.appInfo);
            map.put("web_info", feed.webInfo);
            map.put("download_pkg_name", feed.packageName);
            map.put("download_app_name", feed.appName);
            map.put("link", feed.link);
            map.put("is_wechat_app_scheme", String.valueOf(feed.wechatScheme));
            map.put("title", feed.title);
            map.put("is_app", String.valueOf(feed.isApp));
            map.put("video_duration", String.valueOf(feed.videoDuration));
            map.put("img", feed.img);
            map.put("video", feed.video);
            map.put("type", String.valueOf(feed.interactionType));
            map.put("ecpm", String.valueOf(feed.ecpm));
            map.put("ecpm_level", feed.ecpmLevel);
            map.put("wf_sort", feed.wfSort);
            map.put("wf_switch", feed.wfSwitch);
            map.put("cpm", feed.cpm);
            map.put("act", feed.actUrl + "");
            map.put("req_count", feed.reqCount + "");
            map.put("cache_time", feed.cacheTime);
            map.put("app_category_name", feed.appCategory);
            map.put("demoUrl", feed.demoUrl);
            map.put("ad_company", feed.developerName);
            // wifi_proxy is worked out fresh from the context on every call. isWifiProxy, further
            // down, is a static flag from DeviceEnvCheck, and both are sent.
            map.put("wifi_proxy", DeviceEnvCheck.detectWifiProxy(AdTool.getAdTool().getContext()) + "");
            // resp_time is left out when startTime is zero or negative, so such events carry no
            // such key at all.
            if (feed.startTime > 0) {
                map.put("resp_time", feed.startTime + "");
            }
            map.put("parse_type", feed.parseType + "");
            // Matched without regard to case, so "YMB" also adds ymb_source.
            if ("ymb".equalsIgnoreCase(feed.adSource)) {
                map.put("ymb_source", feed.ymbSource);
            }
            map.put("rty_cn", feed.retryCount + "");
            map.put("request_id", feed.requestId);
            map.put("tag_id", feed.tagId);
            map.put("is_high_ad", feed.isHighAd + "");
            map.put("origin_slotId", feed.originSlotId + "");
            map.put("ad_cache_num", feed.cacheCount + "");
            // 设备环境检测结果
            map.put("isUserUsbDebug", DeviceEnvCheck.isUserUsbDebug + "");
            map.put("serviceCounts", DeviceEnvCheck.serviceCounts + "");
            map.put("isHook", DeviceEnvCheck.isHook + "");
            map.put("isEmulator", DeviceEnvCheck.isEmulator + "");
            map.put("isRunningInVirtualApk", DeviceEnvCheck.isRunningInVirtualApk + "");
            map.put("isWifiProxy", DeviceEnvCheck.isWifiProxy + "");
            map.put("isVPN", DeviceEnvCheck.isVPN + "");
            map.put("isXposedExistAndDisableIt", DeviceEnvCheck.isXposedExistAndDisableIt + "");
            map.put("isRoot", DeviceEnvCheck.isRoot + "");
            // Comes from the adx manager, not from the record, so every ad reported in the same
            // session shares it.
            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf() );
            //广点通广告类型
            map.put("gdt_ad_type", feed.gdtAdType + "");
            map.put("pro_type", feed.proType + "");
            map.put("is_hu", "" + AdCacheStore.isHu);
            // 输入法弹出统计
            map.put("show_keyboard_num", SoftKeyboardUtil.getInstance().getShowKeyboardNum() + "");
            map.put("show_keyboard_num_2", SoftKeyboardUtil.getInstance().getTotalShowKeyboardNum() + "");
            map.put("show_keyboard_height", SoftKeyboardUtil.getInstance().getShowKeyboardHeight() + "");
            map.put("mixed", String.valueOf(feed.mixed));
            map.put("loss_cpm", feed.discount + "");
            // reward_step is "2" while AdCacheStore.secondRewardStep is set and "1" otherwise, so
            // the key is always present for a non-null feed.
            if (AdCacheStore.secondRewardStep) {
                map.put("reward_step", "2");
            } else {
                map.put("reward_step", "1");
            }
            map.put("can_show_dialog",  DailyCounter.getInstance().getCanShowAd() + "");
            // feed_page_uuid is added only when pageTag is non-empty, so records without a page
            // tag leave the key out.
            if (!TextUtils.isEmpty(feed.pageTag)) {
                map.put("feed_page_uuid", feed.pageTag);
            }
        }
        return map;
    }

    /**
     * 广告点击事件。
     */
    public static void reportClick(AdRecord feed) {
        // Cards (adType 4) take their own path: slot record update, pending app, click listener,
        // then ad_click_feed. The return keeps them from also sending ad_click.
        if (feed != null && feed.adType == 4) {
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(feed.unitId, 0, 0.0, 1, 0, 0, "", feed.adSource);
            InstalledReceiver.addPendingApp(feed.packageName, feed);
            CardClickListener listener = cardClickListener;
            if (listener != null) {
                try {
                    listener.onCardClicked(feed);
                } catch (Throwable ignore) {}
            }
            // The map is built after the listener runs, so any record fields the listener changes
            // show up in the event.
            ReportHandler.onEvent(EVENT_AD_CLICK_FEED, buildAdParams(feed));
            return;
        }

        // For a null feed this sends ad_click with an empty map and skips both the slot update and
        // the pending-app registration.
        Map<String, String> eventParams = buildAdParams(feed);
        if (feed != null) {
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(feed.unitId, 0, 0.0, 1, 0, 0, "", feed.adSource);
            InstalledReceiver.addPendingApp(feed.packageName, feed);
        }

        ReportHandler.onEvent(EVENT_AD_CLICK, eventParams);
    }

    /**
     * Carries only error_message. No ad or device fields are added.
     */
    public static void reportWaterfallError(String errMsg) {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", errMsg);
        ReportHandler.onEvent(EVENT_AD_WF_ERROR, map);
    }

    /** 广告关闭。 */
    public static void reportClose(AdRecord feed) {
        // The event goes out before the request ids are cleared. A null feed still sends an empty
        // map and still clears them.
        ReportHandler.onEvent(EVENT_AD_CLOSE, buildAdParams(feed));
        AdCacheHelper.clearRequestIds();
        // For adType 3 the waterfall is reset and both the click tip and the full-screen countdown
        // tip are removed. reportReward and reportComplete remove the same two tips.
        if (feed != null&& feed.adType == 3) {
            WaterfallHelper.reset();
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * Same shape as reportWatchAgain: only feed_dialog_type, sent under a different event name.
     */
    public static void reportRewardGetDirect(String type) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("feed_dialog_type", type);
        ReportHandler.onEvent(EVENT_REWARD_GET_DIRECT, eventParams);
    }

    public static void reportWatchAgain(String type) {
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("feed_dialog_type", type);
        ReportHandler.onEvent(EVENT_AD_WATCH_AGAIN, eventParams);
    }

    /** 聚合列表整体点击上报。 */
    public static void reportUnionClick(long slotId, String uuid, String userStage,
                                        boolean forcedMature, double rewardCpm, double ygCpm,
                                        long exposureTime, List<AdRecord> list) {
        // The list click, impress and exposure methods build identical maps and differ only in the
        // event name.
        ReportHandler.onEvent(
                EVENT_AD_CLICK,
                buildUnionParams(slotId, uuid, userStage, forcedMature, rewardCpm, ygCpm, list, exposureTime)
        );
    }

    /** 聚合列表整体曝光上报。 */
    public static void reportUnionImpress(long slotId, String uuid, String userStage,
                                          boolean forcedMature, double rewardCpm, double ygCpm,
                                          long exposureTime, List<AdRecord> list) {
        ReportHandler.onEvent(
                EVENT_AD_IMPRESS,
                buildUnionParams(slotId, uuid, userStage, forcedMature, rewardCpm, ygCpm, list, exposureTime)
        );
    }

    /**
     * 上报真实 slot 信息。
     */
    public static void reportRealSlot(UnionAdSlot slot, String source) {
        // A null slot sends nothing. Unlike reportSlot, no retry or bidding checks are applied
        // here.
        if (slot != null) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("is_fs", slot.getIs_fs());
            eventParams.put("slot_id", String.valueOf(slot.getSlotId()));
            eventParams.put("unitId", slot.getUnitId());
            eventParams.put("ad_count", String.valueOf(slot.getAdCount()));
            eventParams.put("source", source);
            eventParams.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            // adx and ctest prefer rpm unless it is exactly the text "0". For example, rpm "0"
            // with cpm "12.5" sends "12.5", and rpm "8" sends "8". An rpm of "0.0" is not "0" and
            // is sent as it is.
            if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                eventParams.put("cpm", "0".equals(slot.getRpm()) ? slot.getCpm() : slot.getRpm());
            } else {
                eventParams.put("cpm", slot.getCpm());
            }
            eventParams.put("wf_switch", slot.getWf_switch());
            eventParams.put("wf_sort", slot.getWf_sort());
            eventParams.put("rty_cn", slot.getRty_cn() + "");
            ReportHandler.onEvent(EVENT_AD_REAL_SLOT, eventParams);
        }
    }

    /**
     * 三方加载错误：更新 slot 记录，命中丢弃规则时上报 ad_drop_thrid。
     */
    public static void reportThirdError(UnionAdSlot slot, String source, int errCode, String errorMsg) {
        // Every error first updates the slot manager record. The drop rule then decides between
        // sending ad_drop_thrid plus onUnitDropped, which returns early, and a plain refreshUnit.
        // Any exception inside is swallowed and ends the method.
        try {
            AdUnionTool.getAdTool().adSlotManager.updateAdSlot(slot.getUnitId(), 0, 0.0, 0, 0, errCode, errorMsg, source);
            if (ThirdPartyDropRule.shouldDrop(source, errCode, errorMsg)) {
                // buildAdParams(null) gives an empty map here, so only the keys added below are
                // sent.
                Map<String, String> eventParams = buildAdParams(null);
                if (slot != null) {
                    eventParams.put("slot_id", String.valueOf(slot.getSlotId()));
                    eventParams.put("unitId", slot.getUnitId());
                }
                eventParams.put("source", source);
                eventParams.put("error_code", String.valueOf(errCode));
                eventParams.put("error_message", errorMsg);
                eventParams.put("cpm", slot.getCpm());
                ReportHandler.onEvent(EVENT_AD_DROP_THRID, eventParams);
                AdCacheRecorder.onUnitDropped(slot.getUnitId());
                return;
            }
            AdCacheRecorder.refreshUnit(slot.getUnitId());
        } catch (Exception e) {
        }
    }

    /** 广告错误上报。 */
    public static void reportError(long slotId, String source, int errCode, String errorMsg) {
        // Sends only slot id, source and error fields. There is no record update and no drop rule,
        // unlike reportThirdError.
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("slot_id", String.valueOf(slotId));
        eventParams.put("source", source);
        eventParams.put("error_code", String.valueOf(errCode));
        eventParams.put("error_message", errorMsg);
        ReportHandler.onEvent(EVENT_AD_ERROR, eventParams);
    }

    /** 聚合列表整体关闭，带进度。 */
    public static void reportCloseWithProgress(long slotId,
                                               String uuid,
                                               String userStage,
                                               boolean forcedMature,
                                               double rewardCpm,
                                               double ygCpm,
                                               long exposureTime,
                                               int progress,
                                               boolean taskCompleted,
                                               String closeReason,
                                               List<AdRecord> list) {
        // Adds progress, task_completed and reason to the list map. A null close reason becomes an
        // empty string.
        Map<String, String> eventParams =
                buildUnionParams(slotId, uuid, userStage, forcedMature, rewardCpm, ygCpm, list, exposureTime);
        eventParams.put("progress", String.valueOf(progress));
        eventParams.put("task_completed", String.valueOf(taskCompleted));
        eventParams.put("reason", closeReason == null ? "" : closeReason);
        ReportHandler.onEvent(EVENT_AD_CLOSE_UNION, eventParams);
    }

    /** 再看一次的信息流弹窗展示。 */
    public static void reportAgainFeedDialog(String rcpm, String ruuid, String fuuid, boolean isFeedDialog) {
        // feed_dialog_type is always "1" here. The reward-direct and watch-again events take it
        // from their caller.
        Map<String, String> map = new HashMap<>();
        map.put("feed_dialog_type", "1");
        map.put("rcpm", rcpm);
        map.put("ruuid", ruuid);
        map.put("fuuid", fuuid);
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent(EVENT_AD_SHOW_AGAIN_FEED_DIALOG, map);
    }

    /**
     * 聚合广告曝光埋点。
     */
    public static void reportExposure(long slotId,
                                      String uuid,
                                      String userStage,
                                      boolean forcedMature,
                                      double rewardCpm,
                                      double ygCpm,
                                      long exposureTime,
                                      List<AdRecord> list) {
        // Same map as reportUnionClick and reportUnionImpress, sent under ad_exposure.
        ReportHandler.onEvent(
                EVENT_AD_EXPOSURE,
                buildUnionParams(slotId, uuid, userStage, forcedMature, rewardCpm, ygCpm, list, exposureTime)
        );
    }

    /**
     * 广告实际展示埋点。
     */
    public static void reportShow(AdRecord feed) {
        // Cards (adType 4) never send ad_show. Their display is reported only through
        // reportImpress.
        if (feed != null && feed.adType == 4) return;
        Map<String, String> map = buildAdParams(feed);
        // bx_info is added only when the record carries a non-empty bxInfo.
        if (feed != null && !TextUtils.isEmpty(feed.bxInfo)){
            map.put("bx_info", feed.bxInfo);
        }
        // extraInfo is sent under the key ad_online_status.
        if (feed != null && !TextUtils.isEmpty(feed.extraInfo)) {
            map.put("ad_online_status", feed.extraInfo);
        }
        // The feed-dialog cpm is looked up on every call but added to the map only for adType 3.
        double fcpm = AdCacheChecker.getFeedDialogCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (feed != null && feed.adType == 3) {
            try {
                long currentTime = System.currentTimeMillis();
                // 超过刷新间隔时重新拉取 slot 配置
                long lastTime = AdTool.getLastLoadAdSlotConfigTime();
                long interval = AdTool.getAdTool().getAdxManager().requestSlotConfigTime();
                // A stored time of 0 means the config was never loaded, so it reloads at once.
                // Otherwise it reloads once the interval has passed, for example with lastTime
                // 1000 and an interval of 600000, when now is at least 601000.
                if (lastTime == 0 || currentTime - lastTime >= interval) {
                    AdTool.getAdTool().loadAdSlotConfig();
                }
                // A null or non-numeric cpm throws here. The catch then skips the slot update, but
                // fcpm and saveLastCpm below still run because they sit outside the try.
                double currentCpm = Double.parseDouble(feed.cpm);
                AdUnionTool.getAdTool().adSlotManager.updateAdSlot(feed.unitId, 0, currentCpm, 0, 1, 0, "", feed.adSource);
            } catch (Exception e) {
            }
            map.put("fcpm", String.valueOf(fcpm));
            AdCacheChecker.saveLastCpm(feed.cpm);
        }
        ReportHandler.onEvent(EVENT_AD_SHOW, map);
    }

    /**
     * 广告曝光埋点，信息流卡片走单独的事件。
     */
    public static void reportImpress(AdRecord feed) {
        // Cards call the impress listener and send ad_impress_feed, then return. They do not touch
        // the rewarded flag or the low-cpm count.
        if (feed != null && feed.adType == 4) {
            CardImpressListener listener = cardImpressListener;
            if (listener != null) {
                try {
                    listener.onCardImpressed(feed);
                } catch (Throwable ignore) {}
            }
            ReportHandler.onEvent(EVENT_AD_IMPRESS_FEED, buildAdParams(feed));
            return;
        }
        // Reset on every non-card impression, including a null feed. reportReward and
        // reportRewardVerify set it back to true.
        AdCacheStore.rewarded = false;
        Map<String, String> map = buildAdParams(feed);
        double fcpm = AdCacheChecker.getFeedDialogCpm(AdTool.getAdTool().getAdxManager().getFeedDialogSlotId());
        if (feed != null && feed.adType == 3) {
            map.put("fcpm", String.valueOf(fcpm));
        }
        // The event is sent before the adType 3 side effects, so a failure in the view tips cannot
        // stop the impression from being reported.
        ReportHandler.onEvent(EVENT_AD_IMPRESS, map);
        if (feed != null && feed.adType == 3) {
            // Only adType 3 impressions update the low-cpm streak and add the reward, click and
            // countdown tips.
            updateLowCpmCount(feed);
            SspAdHandler.onRewardImpress(feed);
            ViewUtils.addRewardViewTips();
            ViewUtils.addClickViewTips(feed);
            ViewUtils.addFullCountdownViewTips(feed);
        }
    }

    /** cpm 不高于 lcpc 时累加低价次数，否则清零；lcpc 为 0 时不统计。 */
    private static void updateLowCpmCount(AdRecord feed) {
        try {
            // An lcpc of 0.0 turns the counter off and leaves lowCpmCount as it is.
            if (AdTool.getAdTool().getAdxManager().getLcpc() == 0.0) {
                return;
            }
            // With lcpc 5.0, cpm "4.2" and cpm "5" both raise the count, while "6" resets it to 0.
            // A cpm that cannot be parsed throws, and the count stays unchanged.
            if (Double.parseDouble(feed.cpm) <= AdTool.getAdTool().getAdxManager().getLcpc()) {
                AdCacheStore.lowCpmCount++;
            } else {
                AdCacheStore.lowCpmCount = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The cache time of the wrapper is written into the shared AdRecord's cacheTime, which
     * buildAdParams reports as cache_time. A bare AdRecord keeps its own cacheTime. Null or
     * unmatched objects report with an empty map. A null getAdInfo throws, and the exception is
     * swallowed with nothing sent.
     */
    public static void reportCacheTimeout(Object obj) {
        AdRecord feed = null;
        try {
            // The else-if chain stops at the first matching type. The cacheTime is set before
            // buildAdParams runs, so cache_time carries the wrapper's value.
            if (obj != null && obj instanceof UnionRewardVideoAd) {
                feed = ((UnionRewardVideoAd) obj).getAdInfo();
                feed.cacheTime = ((UnionRewardVideoAd) obj).getCacheTime();
            } else if (obj != null && obj instanceof UnionSplashAd) {
                feed = ((UnionSplashAd) obj).getAdInfo();
                feed.cacheTime = ((UnionSplashAd) obj).getCacheTime();
            } else if (obj != null && obj instanceof UnionFullScreenVideoAd) {
                feed = ((UnionFullScreenVideoAd) obj).getAdInfo();
                feed.cacheTime = ((UnionFullScreenVideoAd) obj).getCacheTime();
            } else if (obj != null && obj instanceof AdRecord) {
                feed = ((AdRecord) obj);
            } else if (obj != null && obj instanceof UnionInteractionAd) {
                feed = ((UnionInteractionAd) obj).getAdInfo();
                feed.cacheTime = ((UnionInteractionAd) obj).getCacheTime();
            } else if (obj != null && obj instanceof UnionBannerAd) {
                feed = ((UnionBannerAd) obj).getAdInfo();
                feed.cacheTime = ((UnionBannerAd) obj).getCacheTime();
            } else if (obj != null && obj instanceof UnionFeedAd) {
                feed = ((UnionFeedAd) obj).getAdInfo();
                feed.cacheTime = ((UnionFeedAd) obj).getCacheTime();
            }
            // Sent for any input, including types not listed above, which give an empty map.
            ReportHandler.onEvent(EVENT_AD_CACHE_TIMEOUT, buildAdParams(feed));
        } catch (Exception e) {

        }
    }

    /** 广告渲染失败上报。 */
    public static void reportRenderFailed(String errorMsg) {
        // Carries only error_message. No ad or device fields are added.
        Map<String, String> map = new HashMap<String, String>();
        map.put("error_message", errorMsg);
        ReportHandler.onEvent(EVENT_RENDER_FAILED, map);
    }

    /** 用户触发安装动作。 */
    public static void reportInstallStart(AdRecord feed) {
        ReportHandler.onEvent(EVENT_AD_INSTALL_START, buildAdParams(feed));
    }

    /** 触发激励奖励发放。 */
    public static void reportReward(AdRecord feed) {
        // rewarded is set before the event is sent. reportImpress clears it on the next non-card
        // impression.
        AdCacheStore.rewarded = true;
        ReportHandler.onEvent(EVENT_REWARD, buildAdParams(feed));
        if (feed != null && feed.adType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /** 再看一次弹窗错误上报。 */
    public static void reportAgainDialogError(String msg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg", msg);
        ReportHandler.onEvent(EVENT_SHOW_AGAIN_DIALOG_ERROR, map);
    }

    /** 上报广告满足条件的slot**/
    public static void reportSlot(UnionAdSlot bean, String source) {
        // A slot is sent only when all of these hold: it is non-null, its rty_cn is zero or below,
        // and it is neither a bidding slot, a high slot nor an "other" ad. Compared with
        // reportRealSlot it sends req_count and leaves out unitId and rty_cn.
        if (bean != null && bean.getRty_cn() <= 0 && !bean.isBiddingSlot() && !bean.isHigh()&& !bean.isOtherAD()) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("is_fs", bean.getIs_fs());
            eventParams.put("slot_id", String.valueOf(bean.getSlotId()));
            eventParams.put("ad_count", String.valueOf(bean.getAdCount()));
            eventParams.put("source", source);
            eventParams.put("wf_switch", bean.getWf_switch());
            eventParams.put("wf_sort", bean.getWf_sort());
            eventParams.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            // adx/ctest 优先使用 rpm，rpm 为 "0" 时使用 cpm
            if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
                eventParams.put("cpm", "0".equals(bean.getRpm()) ? bean.getCpm() : bean.getRpm());
            } else {
                eventParams.put("cpm", bean.getCpm());
            }
            eventParams.put("req_count", bean.getReq_count() + "");
            ReportHandler.onEvent(EVENT_AD_SLOT, eventParams);
        }
    }

    /** slot 加载错误上报。 */
    public static void reportSlotError(UnionAdSlot slot, String source, int errCode, String errorMsg) {
        // Unlike reportThirdError, this neither updates the slot record nor checks the drop rule.
        // A null slot just leaves slot_id, unitId and cpm out.
        Map<String, String> eventParams = buildAdParams(null);
        if (slot != null) {
            eventParams.put("slot_id", String.valueOf(slot.getSlotId()));
            eventParams.put("unitId", slot.getUnitId());
        }
        eventParams.put("source", source);
        eventParams.put("error_code", String.valueOf(errCode));
        eventParams.put("error_message", errorMsg);
        if (slot != null) {
            eventParams.put("cpm", slot.getCpm());
        }
        ReportHandler.onEvent(EVENT_AD_ERROR, eventParams);
    }

    /** 广告触达上报，附带是否有请求进行中。 */
    public static void reportTouch(UnionAdSlot slot, boolean loading) {
        // isAdRequestPending is the caller's loading flag, written as "true" or "false".
        Map<String, String> eventParams = buildAdParams(null);
        if (slot != null) {
            eventParams.put("slot_id", String.valueOf(slot.getSlotId()));
        }
        eventParams.put("isAdRequestPending", String.valueOf(loading));
        ReportHandler.onEvent(EVENT_TOUCH, eventParams);
    }

    /** A slot's waterfall request, before its sources load. */
    public static void reportSlotRequest(long slotId) {
        // The event names here are inline strings, not constants. Both go through reportSlotEvent,
        // which sends only slot_id.
        reportSlotEvent("ad_slot_request", slotId);
    }

    /** A slot's preload start. */
    public static void reportSlotStart(long slotId) {
        reportSlotEvent("ad_slot_start", slotId);
    }

    private static void reportSlotEvent(String event, long slotId) {
        // buildAdParams(null) gives an empty map, so slot_id is the only key.
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("slot_id", String.valueOf(slotId));
        ReportHandler.onEvent(event, eventParams);
    }

    /**
     * These single-call reporters send just the ad map under their event name, with no side
     * effects.
     */
    public static void reportFillSame(AdRecord feed) {
        ReportHandler.onEvent(EVENT_AD_FILL_SAME, buildAdParams(feed));
    }

    public static void reportSkip(AdRecord feed) {
        ReportHandler.onEvent(EVENT_AD_SKIP, buildAdParams(feed));
    }

    public static void reportTimeOver(AdRecord feed) {
        ReportHandler.onEvent(EVENT_AD_TIMEOVER, buildAdParams(feed));
    }

    public static void reportDownloadStart(AdRecord feed) {
        ReportHandler.onEvent(EVENT_AD_DOWNLOAD_START, buildAdParams(feed));
    }

    /** 广告播放完成埋点。 */
    public static void reportComplete(AdRecord feed) {
        // For adType 3 this removes the same two tips as reportReward, after the event is sent.
        ReportHandler.onEvent(EVENT_AD_COMPLETE, buildAdParams(feed));
        if (feed != null && feed.adType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * The feed is null, so notifyAppInstalled skips the host callback. Only appInstallListener
     * hears about it, with source "receiver".
     */
    public static void reportInstalledCallback(String pkgName) {
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("download_pkg_name", pkgName);
        ReportHandler.onEvent(EVENT_INSTALLED_CALLBACK, eventParams);
        notifyAppInstalled(null, pkgName, "receiver");

    }

    /**
     * isSuccess is written as given, so callers decide what counts as success.
     */
    public static void reportInit(String source, int isSuccess, String msg) {
        Map<String, String> map = buildAdParams(null);
        map.put("source", source);
        map.put("init_success", String.valueOf(isSuccess));
        map.put("error_message", msg);
        ReportHandler.onEvent(EVENT_INIT, map);
    }

    /**
     * The event name comes from the caller. The compare_* keys describe the ad being compared
     * against: the slot's average cpm when adObj is null, otherwise the wrapped ad's own fields.
     */
    public static void reportThirdBidding(String third_source, long slotId, AdRecord feed, Object adObj, String event) {
        Map<String, String> eventParams = buildAdParams(feed);
        eventParams.put("slot_id", String.valueOf(slotId));
        eventParams.put("third_bidding_source", third_source);
        try {
            // With no ad object there is no unit or source, so only compare_cpm is added.
            if (adObj == null) {
                eventParams.put("compare_cpm", String.valueOf(AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)));
            } else if (adObj instanceof UnionRewardVideoAd) {
                int value = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) adObj).getAdInfo().slotId);
                // When the ad's cpm is the text "1" (or empty) and the slot's lowest cpm is
                // positive, that lowest cpm is sent instead. For example, cpm "1" with lowest 30
                // sends "30", and cpm "25" sends "25".
                eventParams.put("compare_cpm", "1".endsWith(((UnionRewardVideoAd) adObj).getAdInfo().cpm) && value > 0 ?String.valueOf(value) : ((UnionRewardVideoAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionRewardVideoAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionRewardVideoAd) adObj).getAdInfo().adSource);
                // Only the reward-video branch adds the compare_cpm_create and
                // compare_source_create keys.
                eventParams.put("compare_cpm_create", ((UnionRewardVideoAd) adObj).getAdInfo().floorPrice);
                eventParams.put("compare_source_create", ((UnionRewardVideoAd) adObj).getAdInfo().costPrice);
            } else if (adObj instanceof UnionInteractionAd) {
                int value = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) adObj).getAdInfo().slotId);
                eventParams.put("compare_cpm", "1".endsWith(((UnionInteractionAd) adObj).getAdInfo().cpm) && value > 0 ? String.valueOf(value) : ((UnionInteractionAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionInteractionAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionInteractionAd) adObj).getAdInfo().adSource);

            } else if (adObj instanceof UnionSplashAd) {
                // Splash, banner, feed and full-screen ads send their cpm unchanged, with no
                // lowest-cpm substitution.
                eventParams.put("compare_cpm", ((UnionSplashAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionSplashAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionSplashAd) adObj).getAdInfo().adSource);
            } else if (adObj instanceof UnionBannerAd) {
                eventParams.put("compare_cpm", ((UnionBannerAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionBannerAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionBannerAd) adObj).getAdInfo().adSource);
            } else if (adObj instanceof UnionFeedAd) {
                eventParams.put("compare_cpm", ((UnionFeedAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionFeedAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionFeedAd) adObj).getAdInfo().adSource);
            } else if (adObj instanceof UnionFullScreenVideoAd) {
                eventParams.put("compare_cpm", ((UnionFullScreenVideoAd) adObj).getAdInfo().cpm);
                eventParams.put("compare_unitId", ((UnionFullScreenVideoAd) adObj).getAdInfo().unitId);
                eventParams.put("compare_source", ((UnionFullScreenVideoAd) adObj).getAdInfo().adSource);
            }
        } catch (Exception e) {

        }
        // Still sent after an exception, with whatever compare_* keys were added before it.
        ReportHandler.onEvent(event, eventParams);
    }

    public static void reportThirdBiddingError(String third_source, long slotId, String errName, String msg) {
        // Built from scratch, not from buildAdParams, so no device or flag keys are added.
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        map.put("slot_id", String.valueOf(slotId));
        map.put("errName", errName);
        map.put("third_bidding_source", third_source);
        ReportHandler.onEvent(EVENT_THIRD_BIDDING_ERROR, map);
    }

    /**
     * 上报缓存的联盟 slot 列表；传空时遍历全部缓存。
     */
    public static void reportRealSlotUnion(UnionAdSlot unionAdSlot) {
        try {
            // With a slot, only that slot id's cached list is reported, and only if it is
            // non-empty. With null, every cached entry is reported as its own event.
            if (unionAdSlot != null) {
                if (AdCacheStore.unionSlotCache.containsKey(unionAdSlot.getSlotId()) && AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()) != null && AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()).size() > 0) {
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("is_fs", unionAdSlot.getIs_fs());
                    eventParams.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                    eventParams.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                    eventParams.put("wf_switch", unionAdSlot.getWf_switch());
                    eventParams.put("wf_sort", unionAdSlot.getWf_sort());
                    eventParams.put("rty_cn", unionAdSlot.getRty_cn() + "");
                    StringBuilder stringBuilder = new StringBuilder();
                    if (AdCacheStore.unionSlotCache.containsKey(unionAdSlot.getSlotId()) && AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()) != null) {
                        for (int i = 0; i < AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()).size(); i++) {
                            if (AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()).get(i) != null) {
                                // Unit ids are joined with a trailing comma, for example "u1,u2,".
                                // Null slots in the list are skipped.
                                stringBuilder.append(AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()).get(i).getUnitId()).append(",");
                            }
                        }
                    }
                    // A list holding only nulls gives an empty string, so nothing is sent and the
                    // list is not cleared.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        eventParams.put("unitId_list", stringBuilder.toString());
                        ReportHandler.onEvent(EVENT_AD_REAL_SLOT_UNION, eventParams);
                        if (AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()) != null) {
                            // The list is emptied in place while its map entry stays, so a later
                            // cacheSlotForUnion call appends to the same list.
                            AdCacheStore.unionSlotCache.get(unionAdSlot.getSlotId()).clear();
                        }
                    }
                }
            } else {
                for (Map.Entry<Long, List<UnionAdSlot>> entry : AdCacheStore.unionSlotCache.entrySet()) {
                    List<UnionAdSlot> slotList = entry.getValue();
                    if (slotList != null && !slotList.isEmpty()) {
                        Map<String, String> eventParams = new HashMap<String, String>();
                        StringBuilder stringBuilder = new StringBuilder();
                        long cacheKey = entry.getKey();
                        // is_fs ends up as the value from the last non-null slot in the list. It
                        // stays "0" only if none of them is non-null.
                        String is_fs = "0";
                        for (int i = 0; i < slotList.size(); i++) {
                            if (slotList.get(i) != null) {
                                stringBuilder.append(slotList.get(i).getUnitId()).append(",");
                                is_fs = slotList.get(i).getIs_fs();
                            }
                        }
                        if (!TextUtils.isEmpty(stringBuilder.toString())) {
                            eventParams.put("unitId_list", stringBuilder.toString());
                            eventParams.put("slot_id", String.valueOf(cacheKey));
                            eventParams.put("is_fs", is_fs);
                            ReportHandler.onEvent(EVENT_AD_REAL_SLOT_UNION, eventParams);
                            // 上报之后就清理数据
                            if (AdCacheStore.unionSlotCache != null) {
                                // Clearing the value list does not change the map's structure, so
                                // the entrySet loop can go on safely.
                                slotList.clear();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in either branch becomes a single ad_real_slot_union_error event
            // carrying the exception message.
            Map<String, String> map = new HashMap<>();
            map.put("error_message", e.getMessage());
            ReportHandler.onEvent(EVENT_AD_REAL_SLOT_UNION_ERROR, map);
        }
        // persist runs after both branches, including after an exception.
        AdCacheRecorder.persist();
    }

    /**
     * isNeedCpm 为真且 wf_switch 不是 2/3 时缓存 slot 副本，否则直接上报真实 slot。
     */
    public static void cacheSlotForUnion(UnionAdSlot slot, String source, boolean isNeedCpm) {
        if (slot != null) {
            try {
                // Slots are cached only when isNeedCpm is set and wf_switch is neither "2" nor
                // "3". Every other slot is reported at once as a real slot, with the caller's
                // source.
                if (isNeedCpm && !"2".equals(slot.getWf_switch()) && !"3".equals(slot.getWf_switch())) {
                    // An existing non-null list gets the copy appended. A missing or null entry is
                    // replaced by a new one-element list. Entries pile up until
                    // reportRealSlotUnion sends and clears them.
                    if (AdCacheStore.unionSlotCache.containsKey(slot.getSlotId()) && AdCacheStore.unionSlotCache.get(slot.getSlotId()) != null) {
                        List<UnionAdSlot> curList = AdCacheStore.unionSlotCache.get(slot.getSlotId());
                        curList.add(slot.clone());
                    } else {
                        List<UnionAdSlot> list = new ArrayList<>();
                        list.add(slot.clone());
                        AdCacheStore.unionSlotCache.put(slot.getSlotId(), list);
                    }
                } else {
                    reportRealSlot(slot, source);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 广告展示超时上报。
     */
    public static void reportShowTimeout(Object object) {
        // These are separate ifs, not else-ifs, so the last matching check decides the feed. The
        // wrapper's cache time is written into the shared AdRecord's cacheTime before reporting.
        AdRecord feed = null;
        // Only reward-video, splash, full-screen and bare AdRecord objects are recognised. Other
        // types, and null, send an empty map.
        try {
            if (object != null && object instanceof UnionRewardVideoAd) {
                feed = ((UnionRewardVideoAd) object).getAdInfo();
                feed.cacheTime = ((UnionRewardVideoAd) object).getCacheTime();
            }
            if (object != null && object instanceof UnionSplashAd) {
                feed = ((UnionSplashAd) object).getAdInfo();
                feed.cacheTime = ((UnionSplashAd) object).getCacheTime();
            }

            if (object != null && object instanceof UnionFullScreenVideoAd) {
                feed = ((UnionFullScreenVideoAd) object).getAdInfo();
                feed.cacheTime = ((UnionFullScreenVideoAd) object).getCacheTime();
            }

            if (object != null && object instanceof AdRecord) {
                feed = (AdRecord) object;
            }
            ReportHandler.onEvent(EVENT_SHOW_TIMEOUT, buildAdParams(feed));
        } catch (Exception e) {
        }
    }

    /* 相同的requestId  */
    public static void reportSameRequestId(String requestId) {
        // buildAdParams(null) gives an empty map, so request_id is the only key.
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("request_id", requestId);
        ReportHandler.onEvent(EVENT_SHOW_SAME_REQUEST_ID, eventParams);
    }

    /*下载安装事件上报*/
    public static void reportDownloadInstall(String source, String pkgName, int reportEventId, int reportEventType, String reportEventToken) {

        // Event id, type and token are passed through as given. The token may be null, since
        // HashMap allows null values.
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("source", source);
        eventParams.put("download_pkg_name", pkgName);
        eventParams.put("event_id", String.valueOf(reportEventId));
        eventParams.put("event_type", String.valueOf(reportEventType));
        eventParams.put("event_token", reportEventToken);
        ReportHandler.onEvent(EVENT_DOWNLOAD_INSTALL, eventParams);
    }

    public static void reportGyInitFailed(String platform, String errorMsg) {
        // The platform is sent under the source key, matching reportInit's layout.
        Map<String, String> eventParams = buildAdParams(null);
        eventParams.put("source", platform);
        eventParams.put("init_success", "0");
        eventParams.put("error_message", errorMsg);
        ReportHandler.onEvent(EVENT_GY_INIT_FAILED, eventParams);
    }

    // 广告已安装，通过应用市场安装
    public static void reportInstalled(AdRecord feed) {
        // install_sr "0" marks this market path. reportInstalledBySdk sends "1" together with
        // install_type.
        Map<String, String> map = buildAdParams(feed);
        map.put("install_sr", "0");
        ReportHandler.onEvent(EVENT_AD_INSTALLED, map);
        String pkgName = feed == null ? null : feed.packageName;
        notifyAppInstalled(feed, pkgName, "market");
    }

    private static void notifyAppInstalled(AdRecord feed, String pkgName, String source) {
        // The host hears each installed ad app; the receiver's plain callback has no ad.
        InstallCallbackListener host = feed == null || AdUnionTool.getAdTool() == null ? null : AdUnionTool.getAdTool().getInstallListener();
        if (host != null) {
            try {
                host.onAdEvent(EVENT_TYPE_INSTALLED, feed.adSource, buildAdParams(feed));
            } catch (Throwable ignore) {
            }
        }
        AdEventReporter.AppInstallListener listener = appInstallListener;
        if (listener == null) {
            return;
        }
        // An empty pkgName falls back to the record's package, for example "" with "a.b" gives
        // "a.b". If both are empty, the listener is skipped.
        String finalPkgName = TextUtils.isEmpty(pkgName) && feed != null ? feed.packageName : pkgName;
        if (TextUtils.isEmpty(finalPkgName)) {
            return;
        }
        try {
            listener.onAppInstalled(feed, finalPkgName, source);
        } catch (Throwable ignore) {
        }
    }

    public static void reportGuideClick(Map<String, String> map, String source, String pkg, boolean isClickInstall) {
        Map<String, String> eventParams = buildAdParams(null);
        if (map != null) {
            // app_info is the map's toString text, such as "{k=v}", not JSON.
            eventParams.put("app_info", map.toString());
        }
        eventParams.put("source", source);
        eventParams.put("show_type", "2");
        eventParams.put("download_pkg_name", pkg);
        // isClickInstall picks the click-install event over the guide-show event. show_type is "2" in both
        // cases.
        ReportHandler.onEvent(isClickInstall ? EVENT_AD_GUIDE_CLICK_INSTALL : EVENT_AD_GUIDE_SHOW, eventParams);
    }

    public static void reportUninstall(Map<String, String> map, String source, String pkg) {
        // app_info uses the map's toString form, as in reportGuideClick.
        Map<String, String> eventParams = buildAdParams(null);
        if (map != null) {
            eventParams.put("app_info", map.toString());
        }
        eventParams.put("source", source);
        eventParams.put("download_pkg_name", pkg);
        ReportHandler.onEvent(EVENT_DOWNLOAD_UNINSTALL, eventParams);
    }

    public static void reportGuideOpen(org.json.JSONObject jsonObject, String source, String pkg, boolean isOpen) {
        Map<String, String> eventParams = buildAdParams(null);
        if (jsonObject != null) {
            // Here app_info is the JSON object's text form, unlike the toString of a map in
            // reportGuideClick.
            eventParams.put("app_info", jsonObject.toString());
        }
        eventParams.put("source", source);
        eventParams.put("show_type", "3");
        eventParams.put("download_pkg_name", pkg);
        // isOpen picks the open event over the guide-show event. show_type is "3" in both cases.
        ReportHandler.onEvent(isOpen ? EVENT_AD_GUIDE_OPEN : EVENT_AD_GUIDE_SHOW, eventParams);
    }

    public static void reportShowAgainNoFeedDialog(boolean dialogShowing) {
        // Built from scratch. Only the dialog-showing flag is sent.
        Map<String, String> map = new HashMap<>();
        map.put("is_feed_dialog", String.valueOf(dialogShowing));
        ReportHandler.onEvent(EVENT_DISAGAIN_NO_FEED_DIALOG, map);
    }


    /**
     * 广告填充上报。
     */
    public static void reportFill(AdRecord feed) {
        // A null feed still sends an empty map and skips the cache refresh.
        ReportHandler.onEvent(EVENT_AD_FILL, buildAdParams(feed));
        if (feed != null) {
            // The unit is first looked up from feed.unitId, and the result is passed to
            // refreshUnit.
            AdCacheRecorder.refreshUnit(AdCacheRecorder.lookupUnit(feed.unitId));
        }
    }

    /** A network's answer to a slot's load; count is the number of ads it gave. */
    public static void reportLoadSuccess(UnionAdSlot slot, String source, int count) {
        // Shares the ad_fill event with reportFill but carries only slot-level fields and the
        // given count.
        Map<String, String> map = buildAdParams(null);
        map.put("slot_id", String.valueOf(slot.getSlotId()));
        map.put("unitId", slot.getUnitId());
        map.put("source", source);
        map.put("cpm", slot.getCpm());
        map.put("ad_count", String.valueOf(count));
        ReportHandler.onEvent(EVENT_AD_FILL, map);
    }

    public static void reportInstalledBySdk(AdRecord feed, int type) {
        // install_sr "1" marks the SDK path, and install_type carries the caller's type.
        Map<String, String> map = buildAdParams(feed);
        map.put("install_sr", "1");
        map.put("install_type", String.valueOf(type));
        ReportHandler.onEvent(EVENT_AD_INSTALLED, map);
        String pkgName = feed == null ? null : feed.packageName;
        notifyAppInstalled(feed, pkgName, "sdk");
    }

    public static void reportExposureTime(AdRecord feedInfo, long exposureTime) {
        // Single-ad exposure with exposure_time, sent under the same event name as the list
        // reportExposure.
        Map<String, String> map = buildAdParams(feedInfo);
        map.put("exposure_time", String.valueOf(exposureTime));
        ReportHandler.onEvent(EVENT_AD_EXPOSURE, map);
    }

    public static void reportNoShow(AdRecord feedInfo, String platformFrom) {
        // Built from scratch, not from buildAdParams, so only source and an optional slot_id are
        // sent.
        Map<String, String> map = new HashMap<>();
        map.put("source", platformFrom);
        if (feedInfo != null) {
            map.put("slot_id", String.valueOf(feedInfo.slotId));
        }
        ReportHandler.onEvent(EVENT_AD_NO_SHOW, map);
    }

    public static void reportRewardVerify(AdRecord feedInfo, boolean isReward) {
        // Like reportReward, but adds rewardVerify with the caller's flag.
        AdCacheStore.rewarded = true;
        Map<String, String> map = buildAdParams(feedInfo);
        map.put("rewardVerify", String.valueOf(isReward));
        ReportHandler.onEvent(EVENT_REWARD, map);
        if (feedInfo != null && feedInfo.adType == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }

    }

    public static void reportPbStart(String pbReportId) {
        // The report id is sent under the key pb_pg and nothing else is added.
        Map<String, String> map = new HashMap<>();
        map.put("pb_pg", pbReportId);
        ReportHandler.onEvent(EVENT_PB_START, map);
    }

    /** 聚合列表打点参数：以首个非空广告为基础，列表各项字段用逗号拼接，cpm 求和。 */
    public static Map<String, String> buildUnionParams(long slotId, String uuid, String userStage,
                                                       boolean forcedMature, double rewardCpm, double ygCpm,
                                                       List<AdRecord> list, long exposureTime) {
        // The first non-null card becomes the base, so its per-ad fields stay unless they are
        // overwritten below.
        AdRecord target = null;
        if (list != null) {
            for (AdRecord item : list) {
                if (item != null) {
                    target = item;
                    break;
                }
            }
        }
        // With no non-null card, the map starts empty and holds only the list-level keys.
        Map<String, String> map = target != null ? buildAdParams(target) : new HashMap<String, String>();
        String is_fs = "";
        try {
            // The manager's is_fs always replaces the base value, even when empty. Unlike
            // buildAdParams, there is no fallback to feed.isReady.
            is_fs = AdTool.getAdTool().getAdxManager().getIs_fs();
        } catch (Throwable ignore) {
        }
        map.put("is_fs", is_fs == null ? "" : is_fs);
        map.put("slot_id", String.valueOf(slotId));
        map.put("uuid", uuid == null ? "" : uuid);
        // The base's scene, which buildAdParams sets from adType, is overwritten with "4".
        map.put("scene", "4");
        map.put("user_stage", userStage == null ? "" : userStage);
        map.put("forced_mature", String.valueOf(forcedMature));
        // Locale.US keeps "." as the decimal mark whatever the device locale, for example 1.5
        // becomes "1.5000".
        map.put("reward_cpm", String.format(java.util.Locale.US, "%.4f", rewardCpm));
        if (exposureTime > 0) {
            map.put("exposure_time", String.valueOf(exposureTime));
        }
        // ad_count is the list size including nulls, while the joined fields skip them. For [a,
        // null, b], ad_count is "3" and each joined field has two entries.
        map.put("ad_count", String.valueOf(list == null ? 0 : list.size()));

        StringBuilder sourceBuilder = new StringBuilder();
        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder pkgBuilder = new StringBuilder();
        StringBuilder appNameBuilder = new StringBuilder();
        StringBuilder requestIdBuilder = new StringBuilder();
        StringBuilder imgBuilder = new StringBuilder();
        StringBuilder videoBuilder = new StringBuilder();
        StringBuilder linkBuilder = new StringBuilder();

        org.json.JSONObject unitIdListJson = new org.json.JSONObject();
        double summedCpm = 0;
        // first turns false after the first non-null card, so the comma logic ignores null
        // entries.
        boolean first = true;
        if (list != null) {
            for (AdRecord item : list) {
                if (item == null) {
                    continue;
                }
                try {
                    String cpmStr = item.cpm;
                    if (!TextUtils.isEmpty(cpmStr)) {
                        // An empty or unparseable cpm adds nothing, so it counts as 0 toward the
                        // sum.
                        summedCpm += Double.parseDouble(cpmStr);
                    }
                } catch (Throwable ignore) {
                }
                appendCsvValue(sourceBuilder, item.adSource, first);
                appendCsvValue(titleBuilder, item.title, first);
                appendCsvValue(pkgBuilder, item.packageName, first);
                appendCsvValue(appNameBuilder, item.appName, first);
                appendCsvValue(requestIdBuilder, item.requestId, first);
                appendCsvValue(imgBuilder, item.img, first);
                appendCsvValue(videoBuilder, item.video, first);
                appendCsvValue(linkBuilder, item.link, first);
                first = false;

                String key = item.unitId;
                // Without a unitId the key becomes source@requestId, for example "gdt@r1". Cards
                // with the same key overwrite each other in the JSON, and only the last one is
                // kept.
                if (TextUtils.isEmpty(key)) {
                    String src = item.adSource == null ? "" : item.adSource;
                    String requestId = item.requestId == null ? "" : item.requestId;
                    key = src + "@" + requestId;
                }
                try {
                    org.json.JSONObject value = new org.json.JSONObject();
                    value.put("slot_id", String.valueOf(item.slotId));
                    value.put("cpm", item.cpm == null ? "" : item.cpm);
                    value.put("source", item.adSource == null ? "" : item.adSource);
                    value.put("request_id", item.requestId == null ? "" : item.requestId);
                    value.put("wf_switch", item.wfSwitch == null ? "" : item.wfSwitch);
                    // A JSON error skips only this card's entry. Its values were already added to
                    // the joined strings above.
                    unitIdListJson.put(key, value);
                } catch (Throwable ignore) {
                }
            }
        }
        map.put("cpm", String.format(java.util.Locale.US, "%.4f", summedCpm));
        map.put("yg_cpm", String.format(java.util.Locale.US, "%.4f", ygCpm));
        // For cpms "3.5" and "2.0" with rewardCpm 4.0, cpm is "5.5000" and loss_cpm is "1.5000".
        // The result can be negative.
        map.put("loss_cpm", String.format(java.util.Locale.US, "%.4f", summedCpm - rewardCpm));
        // These replace the base card's mixed and source values, marking the event as a list
        // event.
        map.put("mixed", "true");
        map.put("source", "nfp");
        map.put("card_sources", sourceBuilder.toString());
        String unionUnitId = "";
        try {
            // Any failure leaves unitId as an empty string. The base card's own unitId is replaced
            // either way.
            unionUnitId = AdTool.getAdTool().getAdxManager().getNfpUnitId();
        } catch (Throwable ignore) {
        }
        map.put("unitId", unionUnitId == null ? "" : unionUnitId);
        map.put("unitId_list", unitIdListJson.toString());
        map.put("title", titleBuilder.toString());
        map.put("download_pkg_name", pkgBuilder.toString());
        map.put("download_app_name", appNameBuilder.toString());
        map.put("request_id", requestIdBuilder.toString());
        map.put("img", imgBuilder.toString());
        map.put("video", videoBuilder.toString());
        map.put("link", linkBuilder.toString());
        // The summed cpm times 100, rounded, for example 5.5 gives "550". It replaces the base
        // card's ecpm.
        long ecpmFen = Math.round(summedCpm * 100);
        map.put("ecpm", String.valueOf(ecpmFen));
        // Always "2", whatever the base card's wf_switch was.
        map.put("wf_switch", "2");
        return map;
    }

    /** 以逗号拼接取值，空值也写入为空串 */
    private static void appendCsvValue(StringBuilder sb, String value, boolean first) {
        // A comma goes before every card but the first, so empty and null values keep their place
        // (written as an empty string) and the lists line up.
        if (!first) {
            sb.append(",");
        }
        sb.append(value == null ? "" : value);
    }

    /**
     * 以调用方给定的事件名上报平台数据，事件名为空时不上报。
     *
     * @param platform  平台
     * @param eventName 事件名
     * @param data      数据
     */
    public static void reportPlatformEvent(String platform, String eventName, String data) {
        // The map is built before the name check, but nothing is sent when eventName is null or
        // empty.
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
        map.put("data", data);
        if (!TextUtils.isEmpty(eventName)) {
            ReportHandler.onEvent(eventName, map);
        }
    }

    public static void reportFeedDialogSize(int width, int layerHeight, boolean isFeedDialog) {
        // Built from scratch. Width, layer height and the dialog flag are the only keys.
        Map<String, String> map = new HashMap<>();
        map.put("feed_width", String.valueOf(width));
        map.put("feed_height", String.valueOf(layerHeight));
        map.put("is_feed_dialog", String.valueOf(isFeedDialog));
        ReportHandler.onEvent(EVENT_DIALOG_FEED_SIZE, map);
    }
}
