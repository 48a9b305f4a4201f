/*
 * Runs the whole AnyThink reward and interstitial lifecycle here instead of through NetworkLoads.
 * It opens ADX network mode for the unit, builds the SDK ad on the current non-ad Activity, and
 * stores it on the wrapper before load. Its listener builds the AdRecord from the slot and reports
 * fill, show, impression, click, completion and close through AdEventReporter. It then delivers
 * the wrapper to the fallback handler or the request's listener. The win and loss methods derive a
 * second price from cpm strings, scaled by 100, and pass it to the ad's ADX handler.
 */
package com.lannevel.union.sdk.ads;

import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.basead.adx.api.ATAdxSetting;
import com.anythink.core.basead.adx.api.IATAdxHandler;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.BiddingReportBuilder;
import com.lannevel.union.sdk.cache.RewardTypeConfig;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.hz.AdVideoStarter;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads AnyThink reward and full-screen ads under the source name "tpo" and sends bidding win and
 * loss notices to their ADX handlers.
 */
public final class TpoAdHandler {

	/**
	 * Whether tpo ads may be requested.
	 */
	public static boolean adEnabled;

	/**
	 * Loads one tpo reward video through AnyThink. A null params returns with no callback. A null
	 * slot or disabled ads gives the listener 60006, and the report uses 60006 when disabled and
	 * 60001 otherwise; preloads skip the report. With no current non-ad Activity, nothing loads
	 * and no callback fires.
	 */
	public static void loadRewardVideoAd(final UnionAdSlot unionAdSlot, AdRequest params) {
		if (params == null) {
			return;
		}
		if (unionAdSlot == null || !adEnabled) {
			if (params.rewardListener != null) {
				params.rewardListener.onError(60006, "请求tpo激励视频广告错误");
			}
			if (!params.silent) {
				AdEventReporter.reportError(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tpo",
						adEnabled ? 60001 : 60006, "");
			}
			return;
		}
		// The slot is fixed to a count of one ad before it is cached for union reporting.
		unionAdSlot.setAdCount(1);
		// cacheSlotForUnion receives the same silent flag that is used below to tell preloads from
		// direct requests.
		AdEventReporter.cacheSlotForUnion(unionAdSlot, "tpo", params.silent);
		// The wrapper is captured by the listener below, which reads its ad info and interaction
		// listener in every callback.
		final RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl(null, "tpo");
		// Called for this unit before the ATRewardVideoAd is built and loaded, so the setting is
		// in place when this request starts.
		ATAdxSetting.getInstance().openAdxNetworkMode(unionAdSlot.getUnitId());
		if (UnionActivityUtils.getInstance().getCurrentNotAdActivity() != null) {
			ATRewardVideoAd atRewardVideoAd = new ATRewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), unionAdSlot.getUnitId());
			atRewardVideoAd.setAdListener(new ATRewardVideoListener() {
				// Set when play starts. The close handler subtracts it from the current time to
				// get the exposure duration.
				private long startPlayTime = 0;

				// The download start and the click callback fire only on the first click of this
				// ad. Every click is still reported as a click.
				public boolean isClickReport;

				/**
				 * 广告被点击。
				 */
				@Override
				public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
					AdEventReporter.reportClick(rewardVideoAd.getAdInfo());
					if (rewardVideoAd.getAdInteractionListener() != null) {
						rewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
					}

					// Only app ads start the download report and the install watch for the
					// record's package name.
					if (rewardVideoAd.getAdInfo() != null && rewardVideoAd.getAdInfo().isApp) {
						if (!isClickReport) {
							AdEventReporter.reportDownloadStart(rewardVideoAd.getAdInfo());
							AppInstallMonitor.watch(rewardVideoAd.getAdInfo().packageName, rewardVideoAd.getAdInfo());
							isClickReport = true;
						}
					}
				}

				/**
				 * 广告视频播放结束。
				 */
				@Override
				public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
					AdEventReporter.reportComplete(rewardVideoAd.getAdInfo());
					if (rewardVideoAd.getAdInteractionListener() != null) {
						rewardVideoAd.getAdInteractionListener().onVideoComplete();
					}
				}

				/**
				 * 广告视频播放失败。
				 */
				@Override
				public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
					// Play failures are reported as 60009 with the SDK's full error text, apart
					// from load failures, which use 60007.
					AdEventReporter.reportError(rewardVideoAd.getAdInfo().slotId, "tpo", 60009, adError.getFullErrorInfo());
					if (rewardVideoAd.getAdInteractionListener() != null) {
						rewardVideoAd.getAdInteractionListener().onVideoError();
					}
				}

				/**
				 * 广告开始播放。
				 */
				@Override
				public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
					// The impression is reported at play start, before the listener's onAdShow.
					AdEventReporter.reportImpress(rewardVideoAd.getAdInfo());
					startPlayTime = System.currentTimeMillis();
					if (rewardVideoAd.getAdInteractionListener() != null) {
						rewardVideoAd.getAdInteractionListener().onAdShow();
					}
					// Keyboard status checking starts here and is stopped in
					// onRewardedVideoAdClosed.
					SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
					if (rewardVideoAd.getAdInfo() != null) {
						// AdVideoStarter is keyed by the record's trackId, and it is skipped when
						// the wrapper has no ad info.
						AdVideoStarter.start(rewardVideoAd.getAdInfo().trackId);
					}
				}

				/**
				 * 广告被关闭。
				 */
				@Override
				public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
					// An exception in any step skips the rest, including stopping the keyboard
					// check, and is dropped.
					try {
						AdEventReporter.reportClose(rewardVideoAd.getAdInfo());
						// Exposure time runs from play start to close in milliseconds. A start at
						// 1000 and a close at 16000 gives 15000.
						long duration = System.currentTimeMillis() - startPlayTime;
						AdEventReporter.reportExposureTime(rewardVideoAd.getAdInfo(), duration);
						// The interaction listener's close goes through FeedDialogUtils together
						// with the record, not straight to the listener.
						FeedDialogUtils.notifyRewardAdClose(rewardVideoAd.getAdInteractionListener(), rewardVideoAd.getAdInfo());
						VideoAdLoads.reportClosed(rewardVideoAd.getAdInfo());
						SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
					} catch (Exception e) {
					}
				}

				/**
				 * 广告请求失败。
				 */
				@Override
				public void onRewardedVideoAdFailed(AdError adError) {
					// Failures of preload requests are not reported as slot errors.
					if (!params.silent) {
						AdEventReporter.reportSlotError(unionAdSlot, "tpo", 60007, adError.getFullErrorInfo());
					}
					// The fallback handler first gets the SDK's numeric error code through
					// onError. Only if that returns false is the failure recorded for
					// "tpo". Without a fallback handler, the listener gets the same code.
					if (params.fallbackHandler != null) {
						if (!params.fallbackHandler.onError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo())) {
							params.fallbackHandler.onLoadFailed("tpo");
						}

					} else {
						if (params.rewardListener != null) {
							params.rewardListener.onError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
						}
					}
				}

				/**
				 * 广告请求成功。
				 */
				@Override
				public void onRewardedVideoAdLoaded() {
					// The load counts as filled only when the SDK exposes top ad info. Otherwise
					// it is handled as no data, which reports 60008 unless it is a preload.
					if (atRewardVideoAd != null && atRewardVideoAd.checkAdStatus() != null
							&& atRewardVideoAd.checkAdStatus().getATTopAdInfo() != null) {
						// Every tpo record gets source "tpo" and adType 3, along with the
						// request's origin and the slot's app and web info.
						AdRecord adRecord = new AdRecord(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
						adRecord.adSource = "tpo";
						adRecord.adType = 3;
						adRecord.origin = params.origin;
						adRecord.appInfo = unionAdSlot.getAppInfo();
						adRecord.webInfo = unionAdSlot.getWebInfo();
						// If reading the price throws, cpm and requestId stay unset, but the
						// record is still filled, reported and delivered.
						try {
							String cpm;
							// Only wf_switch "2" takes the price from the SDK's top ad. Any other
							// value, including null, uses the slot's configured cpm and leaves
							// ecpm unset.
							if ("2".equals(unionAdSlot.getWf_switch())) {
								// ecpm is stored as an int in hundredths: an SDK ecpm of 12.5
								// becomes 1250.
								adRecord.ecpm = (int) Math.round(atRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm() * 100);
								// The ecpm is formatted to two decimals. A locale with a decimal
								// comma turns 12.5 into "12,50", and the replace makes it "12.50".
								cpm = String.format("%.2f", (float) atRewardVideoAd.checkAdStatus().getATTopAdInfo().getEcpm()).replace(",", ".");
							} else {
								cpm = unionAdSlot.getCpm();
							}
							adRecord.cpm = cpm;
							adRecord.requestId = atRewardVideoAd.checkAdStatus().getATTopAdInfo().getRequestId();
						} catch (Exception e) {
						}
						// These slot fields are copied after the price try, so they are set even
						// if reading the price threw.
						adRecord.wfSwitch = unionAdSlot.getWf_switch();
						adRecord.wfSort = unionAdSlot.getWf_sort();
						adRecord.validTime = unionAdSlot.getValid_time();
						// startTime holds the time since the slot's fetch began. A fetch started
						// at 1000 and loaded at 1800 gives 800.
						adRecord.startTime = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
						adRecord.reqCount = unionAdSlot.getReq_count();
						adRecord.retryCount = unionAdSlot.getRty_cn();
						adRecord.isForce = unionAdSlot.isIs_force();
						adRecord.extraInfo = unionAdSlot.getAd_online_staus();
						rewardVideoAd.setAdInfo(adRecord);

						// The check compares against the ATRewardVideoAd stored on the wrapper for
						// this slot.
						boolean sameAd = AdCacheHelper.isRewardAdDuplicate(unionAdSlot.getSlotId(), rewardVideoAd.tpoAd);
						// Only preloads (silent) drop a duplicate of material already cached for
						// the slot. It is reported as a same fill, and the fallback handler gets
						// 60007. No listener is called and nothing is cached.
						if (params.silent && sameAd) {
							AdEventReporter.reportFillSame(adRecord);
							if (params.fallbackHandler != null) {
								if (!params.fallbackHandler.onError(60007, "请求tpo激励视频广告成功、存在相同的物料，不做缓存")) {
									params.fallbackHandler.onLoadFailed("tpo");
								}

							}
							return;
						}
						// reportFill still sees the real fetch time. Reports made after the reset
						// below see 0.
						AdEventReporter.reportFill(adRecord);
						//过滤首次填充的耗时时间
						adRecord.startTime = 0;
						// Direct requests report a show right after the fill, while preloads
						// report the fill only.
						if (!params.silent) {
							AdEventReporter.reportShow(adRecord);
						}
						// A preload without a fallback handler falls through to the reward listener,
						// like a direct request.
						if (params.fallbackHandler != null && params.silent) {
							// A preload with a fallback handler is delivered to that handler only,
							// and the reward listener is not called.
							params.fallbackHandler.onAdLoaded(rewardVideoAd);
						} else if (params.rewardListener != null) {
							params.rewardListener.onLoad(rewardVideoAd);
						}
					} else {
						// With no ad info, the fallback handler is told unless it is finished.
						// Otherwise the listener receives -1.
						if (params.fallbackHandler != null && !params.fallbackHandler.isFinished()) {
							params.fallbackHandler.onLoadFailed("tpo");
						} else if (params.rewardListener != null) {
							params.rewardListener.onError(-1, "请求tpo激励视频广告无返回数据");
						}
						if (!params.silent) {
							AdEventReporter.reportError(unionAdSlot.getSlotId(), "tpo", 60008, "");
						}
					}


				}

				/**
				 * 激励项达成。
				 */
				@Override
				public void onReward(ATAdInfo atAdInfo) {
					// The reward is reported and then sent as verified, with type 2 when
					// RewardTypeConfig.useRewardTypeTwo is set and 1 otherwise.
					AdEventReporter.reportReward(rewardVideoAd.getAdInfo());
					if (rewardVideoAd.getAdInteractionListener() != null) {
						rewardVideoAd.getAdInteractionListener().onRewardVerify(true,
								RewardTypeConfig.useRewardTypeTwo ? 2 : 1, 0, "");
					}
				}


			});
			// Set before load() so the loaded callback and the duplicate check in
			// onRewardedVideoAdLoaded find this ad object on the wrapper.
			rewardVideoAd.tpoAd = atRewardVideoAd;
			atRewardVideoAd.load();
		}
	}

	/**
	 * Same flow as loadRewardVideoAd for a full-screen interstitial. Here the listener receives
	 * 60001 on a null slot or disabled ads.
	 */
	public static void loadFullScreenAd(UnionAdSlot unionAdSlot, AdRequest params) {
		if (params == null) {
			return;
		}
		if (unionAdSlot == null || !adEnabled) {
			if (params.fullScreenListener != null) {
				params.fullScreenListener.onError(60001, "请求tpo全屏插屏广告错误");
			}
			if (!params.silent) {
				AdEventReporter.reportError(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tpo", adEnabled ? 60001 : 60006, "");
			}
			return;
		}
		unionAdSlot.setAdCount(1);
		AdEventReporter.cacheSlotForUnion(unionAdSlot, "tpo", params.silent);
		// The interstitial is wrapped in a MultiSourceAdWrapper, which sendWinNotification and
		// sendLossNotification later cast back to reach tpoAd.
		final MultiSourceAdWrapper fullScreenAd = new MultiSourceAdWrapper(null, "tpo");
		// ADX network mode is opened for the unit before the ATInterstitial is built, as on the
		// reward path.
		ATAdxSetting.getInstance().openAdxNetworkMode(unionAdSlot.getUnitId());
		if (UnionActivityUtils.getInstance().getCurrentNotAdActivity() != null) {
			ATInterstitial atInterstitial = new ATInterstitial(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), unionAdSlot.getUnitId());
			atInterstitial.setAdListener(new ATInterstitialListener() {
				// Plays the same role as isClickReport in the reward listener: the download start
				// and install watch happen on the first click of an app ad only.
				private boolean isClickReport;

				// Set in onInterstitialAdShow, and the close handler measures exposure from it.
				private long showTime = 0;

				/**
				 * 广告被关闭。
				 */
				@Override
				public void onInterstitialAdClose(ATAdInfo atAdInfo) {
					try {
						// Unlike the reward path, exposure time is reported before close here.
						long duration = System.currentTimeMillis() - showTime;
						AdEventReporter.reportExposureTime(fullScreenAd.getAdInfo(), duration);
						AdEventReporter.reportClose(fullScreenAd.getAdInfo());
						// Interstitials have no reward callback, so the reward is decided from how
						// long the ad was shown. It is passed to onRewardVerify before onAdClose.
						boolean isRewardAd = AdCacheHelper.isRewardTimeReached(fullScreenAd.getAdInfo(), duration);
						// The reward report and the flag given to onRewardVerify both follow the
						// single isRewardTimeReached result for this duration.
						if (isRewardAd) {
							AdEventReporter.reportReward(fullScreenAd.getAdInfo());
						}
						if (fullScreenAd.getAdInteractionListener() != null) {
							fullScreenAd.getAdInteractionListener().onRewardVerify(isRewardAd, 0, "");
							fullScreenAd.getAdInteractionListener().onAdClose();
						}
						// As on the reward path, an exception in an earlier step skips this and
						// the keyboard stop, and it is dropped.
						VideoAdLoads.reportClosed(fullScreenAd.getAdInfo());
						SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
					} catch (Exception e) {
					}
				}

				/**
				 * 广告请求成功。
				 */
				@Override
				public void onInterstitialAdLoaded() {
					// As on the reward path, the load counts as filled only when the SDK exposes
					// top ad info.
					if (atInterstitial != null && atInterstitial.checkAdStatus() != null
							&& atInterstitial.checkAdStatus().getATTopAdInfo() != null) {
						AdRecord adRecord = new AdRecord(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
						adRecord.adSource = "tpo";
						adRecord.adType = 3;
						adRecord.origin = params.origin;
						adRecord.appInfo = unionAdSlot.getAppInfo();
						adRecord.webInfo = unionAdSlot.getWebInfo();
						try {
							if ("2".equals(unionAdSlot.getWf_switch())) {
								adRecord.ecpm = (int) Math.round(atInterstitial.checkAdStatus().getATTopAdInfo().getEcpm() * 100);
								adRecord.cpm = String.format("%.2f", (float) atInterstitial.checkAdStatus().getATTopAdInfo().getEcpm()).replace(",", ".");
								// On this path requestId is filled only when wf_switch is "2". The
								// reward path reads it in both cases.
								adRecord.requestId = atInterstitial.checkAdStatus().getATTopAdInfo().getRequestId();
							} else {
								adRecord.cpm = unionAdSlot.getCpm();
							}
						} catch (Exception e) {
						}
						adRecord.validTime = unionAdSlot.getValid_time();
						adRecord.wfSwitch = unionAdSlot.getWf_switch();
						adRecord.wfSort = unionAdSlot.getWf_sort();
						// isReady is set only on the interstitial record.
						adRecord.isReady = true;
						adRecord.extraInfo = unionAdSlot.getAd_online_staus();
						adRecord.startTime = System.currentTimeMillis() - unionAdSlot.getStartFetchTime();
						adRecord.reqCount = unionAdSlot.getReq_count();
						adRecord.retryCount = unionAdSlot.getRty_cn();
						adRecord.isForce = unionAdSlot.isIs_force();
						fullScreenAd.setAdInfo(adRecord);

						// The full-screen duplicate check compares the ATInterstitial stored on
						// the wrapper against material already cached for the slot.
						boolean sameAd = AdCacheHelper.isFullScreenAdDuplicate(unionAdSlot.getSlotId(), fullScreenAd.tpoAd);
						// A silent duplicate is reported as a same fill, the fallback handler gets
						// 60007, and nothing is delivered or cached.
						if (params.silent && sameAd) {
							AdEventReporter.reportFillSame(adRecord);
							if (params.fallbackHandler != null) {
								if (!params.fallbackHandler.onError(60007, "请求tpo全屏视频广告成功、存在相同的物料，不做缓存")) {
									params.fallbackHandler.onLoadFailed("tpo");
								}

							}

							return;
						}

						// reportFill sees the real fetch time, and the reset to 0 that follows
						// applies to later reports.
						AdEventReporter.reportFill(adRecord);
						//过滤首次填充的耗时时间
						adRecord.startTime = 0;
						if (!params.silent) {
							AdEventReporter.reportShow(adRecord);
						}

						// A preload with a fallback handler goes only to the handler. Otherwise
						// the full-screen listener gets the wrapper.
						if (params.fallbackHandler != null && params.silent) {
							params.fallbackHandler.onAdLoaded(fullScreenAd);
						} else if (params.fullScreenListener != null) {
							params.fullScreenListener.onLoad(fullScreenAd);
						}
					} else {
						// Here the no-data report comes before the fallback or listener call, the
						// reverse of the reward path's order.
						if (!params.silent) {
							AdEventReporter.reportError(unionAdSlot.getSlotId(), "tpo", 60008, "");
						}
						if (params.fallbackHandler != null && !params.fallbackHandler.isFinished()) {
							params.fallbackHandler.onLoadFailed("tpo");
						} else if (params.fullScreenListener != null) {
							// The error message has " isBuff:" and the silent flag appended, so a
							// preload ends in isBuff:true.
							params.fullScreenListener.onError(-1, "请求tpo全屏视频广告无返回数据 isBuff:" + params.silent);
						}
					}


				}

				/**
				 * 广告请求失败。
				 */
				@Override
				public void onInterstitialAdLoadFail(AdError adError) {
					// This try also covers Integer.parseInt on the SDK code. A code that isn't
					// numeric ends the handler without calling the fallback handler or the listener.
					try {
						if (!params.silent) {
							AdEventReporter.reportSlotError(unionAdSlot, "tpo", 60007, adError.getFullErrorInfo());
						}
						if (params.fallbackHandler != null) {
							if (!params.fallbackHandler.onError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo())) {
								params.fallbackHandler.onLoadFailed("tpo");
							}

						} else {
							if (params.fullScreenListener != null) {
								params.fullScreenListener.onError(Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
							}
						}
					} catch (Exception e) {

					}
				}

				/**
				 * 广告被点击。
				 */
				@Override
				public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
					AdEventReporter.reportClick(fullScreenAd.getAdInfo());
					if (fullScreenAd.getAdInteractionListener() != null) {
						fullScreenAd.getAdInteractionListener().onAdVideoBarClick();
					}
					if (fullScreenAd.getAdInfo() != null && fullScreenAd.getAdInfo().isApp) {
						if (!isClickReport) {
							AdEventReporter.reportDownloadStart(fullScreenAd.getAdInfo());
							AppInstallMonitor.watch(fullScreenAd.getAdInfo().packageName, fullScreenAd.getAdInfo());
							isClickReport = true;
						}
					}
				}

				/**
				 * 广告展现。
				 */
				@Override
				public void onInterstitialAdShow(ATAdInfo atAdInfo) {
					// showTime is taken before reporting, so exposure counts from this callback.
					showTime = System.currentTimeMillis();
					AdEventReporter.reportImpress(fullScreenAd.getAdInfo());
					if (fullScreenAd.getAdInteractionListener() != null) {
						fullScreenAd.getAdInteractionListener().onAdShow();
					}

				}

				/**
				 * 广告视频播放结束。
				 */
				@Override
				public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
					AdEventReporter.reportComplete(fullScreenAd.getAdInfo());
					if (fullScreenAd.getAdInteractionListener() != null) {
						fullScreenAd.getAdInteractionListener().onVideoComplete();
					}
				}

				/**
				 * 广告视频播放失败。
				 */
				@Override
				public void onInterstitialAdVideoError(AdError adError) {
					AdEventReporter.reportError(fullScreenAd.getAdInfo().slotId, "tpo", 60009, adError.getFullErrorInfo());
					if (fullScreenAd.getAdInteractionListener() != null) {
						fullScreenAd.getAdInteractionListener().onVideoError();
					}
				}

				/**
				 * 广告视频开始播放。
				 */
				@Override
				public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
					// The impression is reported again on video start, in addition to
					// onInterstitialAdShow. Keyboard checking starts here.
					AdEventReporter.reportImpress(fullScreenAd.getAdInfo());
					SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
					if (fullScreenAd.getAdInfo() != null) {
						AdVideoStarter.start(fullScreenAd.getAdInfo().trackId);
					}

				}
			});
			// Stored before load(), so the duplicate check in onInterstitialAdLoaded and the bid
			// notices can find this ATInterstitial.
			fullScreenAd.tpoAd = atInterstitial;
			atInterstitial.load();
		}
	}

	/**
	 * Tells the winning tpo ad's ADX handler the second price, which is a cpm times 100, and the
	 * loser's source name. The notice is sent only when the winner has ad info and its handler
	 * exists. Any exception is reported as a bidding error rather than thrown.
	 */
	public static void sendWinNotification(long slotId, Object winner, Object loser) {
		try {
			// Stays empty unless a loser of the same kind has ad info, so the handler may receive
			// an empty bidding name.
			String biddingName = "";
			if (winner instanceof UnionRewardVideoAd) {
				if (winner != null && ((UnionRewardVideoAd) winner).getAdInfo() != null) {
					double secondPrice;
					if (loser != null && loser instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) loser).getAdInfo() != null) {
						// The loser slot's lowest cpm is fetched before the cpm check but is used
						// only when the loser cpm is "1".
						int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) loser).getAdInfo().slotId);
						// A loser cpm of "1" is replaced by the loser slot's lowest cpm before
						// scaling. Loser cpm "3.5" gives 350.0, and lowest cpm 2 gives 200.0. A
						// cpm that isn't numeric throws and is reported by the catch below.
						secondPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) loser).getAdInfo().cpm)
								? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) loser).getAdInfo().cpm) * 100;
						BiddingReportData biddingReportData = BiddingReportBuilder.buildWinReport("tpo", (UnionRewardVideoAd) winner, (UnionRewardVideoAd) loser);
						if (!TextUtils.isEmpty(biddingReportData.getSource())) {
							// A report with a non-empty source overrides the price and writes it
							// back to the loser. Report cpm 4.5 gives 450.0 here, and floorPrice
							// becomes "4.5".
							secondPrice = biddingReportData.getReportCpm() * 100;
							((UnionRewardVideoAd) loser).getAdInfo().floorPrice = secondPrice / 100 + "";
							((UnionRewardVideoAd) loser).getAdInfo().costPrice = biddingReportData.getSource();
						}
						// bidding_name is the loser's source, whether or not a report overrode the
						// price.
						biddingName = ((UnionRewardVideoAd) loser).getAdInfo().adSource;
					} else {
						// With no usable loser, the slot's average cpm sets the price. An average
						// of 2.5 gives 250.0, and bidding_name stays empty.
						secondPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
					}
					// One extras map carries second_price and bidding_name to the ADX handler's
					// notifyWin.
					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("second_price", secondPrice);
					extras.put("bidding_name", biddingName);
					// The cast expects the winner to come from loadRewardVideoAd. Any other
					// UnionRewardVideoAd throws and ends in the catch, so no win notice is sent.
					ATRewardVideoAd winnerAd = ((RewardVideoAdImpl) winner).tpoAd;
					if (winnerAd != null && winnerAd.checkAdStatus() != null && winnerAd.checkAdStatus().getATTopAdInfo() != null && winnerAd.checkAdStatus().getATTopAdInfo().getAdxHandler() != null) {
						winnerAd.checkAdStatus().getATTopAdInfo().getAdxHandler().notifyWin(extras);
					}
					// reportThirdBidding runs whether or not a handler existed to notify.
					AdEventReporter.reportThirdBidding("tpo", slotId, ((UnionRewardVideoAd) winner).getAdInfo(), loser, "third_bidding_win");
				}

			} else if (winner instanceof UnionFullScreenVideoAd) {
				if (winner != null && ((UnionFullScreenVideoAd) winner).getAdInfo() != null) {
					// Starts from the default cpm and is replaced by the loser's cpm when there is
					// a full-screen loser. A result of zero or below falls back to the slot's
					// average cpm.
					double secondPrice = AdCacheChecker.getDefaultCpm() * 100;
					if (loser != null && loser instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) loser).getAdInfo() != null) {
						// Unlike the reward path, there is no "1" substitution or report override.
						// A loser cpm of "3.5" gives 350.0.
						secondPrice = Double.parseDouble(((UnionFullScreenVideoAd) loser).getAdInfo().cpm) * 100;
						biddingName = ((UnionFullScreenVideoAd) loser).getAdInfo().adSource;
					}
					// A loser cpm of "0" gives 0, so the slot's average cpm is used instead.
					if (secondPrice <= 0) {
						secondPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
					}

					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("second_price", secondPrice);
					extras.put("bidding_name", biddingName);
					// Cast to MultiSourceAdWrapper, the type loadFullScreenAd delivers. Any other
					// UnionFullScreenVideoAd throws into the catch, and no notice is sent.
					ATInterstitial winnerAd = ((MultiSourceAdWrapper) winner).tpoAd;

					if (winnerAd != null && winnerAd.checkAdStatus() != null && winnerAd.checkAdStatus().getATTopAdInfo() != null && winnerAd.checkAdStatus().getATTopAdInfo().getAdxHandler() != null) {
						winnerAd.checkAdStatus().getATTopAdInfo().getAdxHandler().notifyWin(extras);
					}
					AdEventReporter.reportThirdBidding("tpo", slotId, ((UnionFullScreenVideoAd) winner).getAdInfo(), loser, "third_bidding_win");
				}

			}
		} catch (Exception e) {
			// The failure is reported with only the exception message, and nothing is thrown to
			// the caller.
			AdEventReporter.reportThirdBiddingError("tpo", slotId, "third_bidding_win", e.getLocalizedMessage());
		}
	}

	/**
	 * Sends LOSS_TO_HIGHER_BID to the losing tpo ad's handler and then destroys it. It is picked
	 * as the reward path when either side is a reward ad. Failures are reported, not thrown.
	 */
	public static void sendLossNotification(long slotId, Object winner, Object loser) {
		try {
			// A pair where either side is a reward ad takes this branch, even if the other side is
			// a full-screen ad.
			if (winner instanceof UnionRewardVideoAd || loser instanceof UnionRewardVideoAd) {
				double secondPrice = 0;
				// The loser is cast to RewardVideoAdImpl before any branch. A null loser, or any
				// other type, throws here and goes straight to the catch, so no loss notice is
				// sent.
				ATRewardVideoAd loserAd = ((RewardVideoAdImpl) loser).tpoAd;
				// The loss extras carry only bidding_name. The price goes as notifyLose's own
				// argument.
				Map<String, Object> extras = new HashMap<String, Object>();
				// The winner is cast to UnionRewardVideoAd here, so a winner of another type
				// throws into the catch.
				if (winner != null && ((UnionRewardVideoAd) winner).getAdInfo() != null) {
					int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) winner).getAdInfo().slotId);
					// Same pricing as the win path, taken from the winner: cpm "3.5" gives 350.0,
					// and cpm "1" uses the winner slot's lowest cpm times 100. A non-empty report
					// source then overrides this value and writes it back onto the loser's record.
					secondPrice = Double.parseDouble("1".equals(((UnionRewardVideoAd) winner).getAdInfo().cpm)
							? String.valueOf(lowestCpm) : ((UnionRewardVideoAd) winner).getAdInfo().cpm) * 100;
					BiddingReportData biddingReportData = BiddingReportBuilder.buildLossReport("tpo", (UnionRewardVideoAd) winner, (UnionRewardVideoAd) loser);
					if (!TextUtils.isEmpty(biddingReportData.getSource())) {
						secondPrice = biddingReportData.getReportCpm() * 100;
						((UnionRewardVideoAd) loser).getAdInfo().floorPrice = secondPrice / 100 + "";
						((UnionRewardVideoAd) loser).getAdInfo().costPrice = biddingReportData.getSource();
					}
					// bidding_name is the winner's source.
					extras.put("bidding_name", ((UnionRewardVideoAd) winner).getAdInfo().adSource);
					if (loserAd != null && loserAd.checkAdStatus() != null && loserAd.checkAdStatus().getATTopAdInfo() != null && loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler() != null) {
						// The handler is notified first and destroyed after, so it cannot be used
						// for this ad again.
						loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().notifyLose(IATAdxHandler.LOSS_REASON.LOSS_TO_HIGHER_BID, secondPrice, extras);
						loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().destroy();
					}
					AdEventReporter.reportThirdBidding("tpo", slotId, ((UnionRewardVideoAd) winner).getAdInfo(), loser, "third_bidding_loss");
				} else if (winner == null && loser != null) {
					secondPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
					extras.put("bidding_name", "");
					if (loserAd != null && loserAd.checkAdStatus() != null && loserAd.checkAdStatus().getATTopAdInfo() != null && loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler() != null) {
						loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().notifyLose(IATAdxHandler.LOSS_REASON.LOSS_TO_HIGHER_BID, secondPrice, extras);
						loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().destroy();
					}
					// The report receives null as the winner info on this path.
					AdEventReporter.reportThirdBidding("tpo", slotId, null, loser, "third_bidding_loss");
				}


			} else if (winner instanceof UnionFullScreenVideoAd || loser instanceof UnionFullScreenVideoAd) {
				// Takes the larger of the default cpm and the winner's cpm, times 100. Default 2.0
				// with winner "3.5" gives 350.0. If both are zero or less, the slot's average cpm
				// is used.
				double secondPrice = AdCacheChecker.getDefaultCpm() * 100;
				AdRecord winnerInfo = null;
				if (winner != null && ((UnionFullScreenVideoAd) winner).getAdInfo() != null) {
					winnerInfo = ((UnionFullScreenVideoAd) winner).getAdInfo();
					// A winner cpm that isn't numeric throws into the catch, before any notice is
					// sent.
					if (secondPrice < Double.parseDouble(winnerInfo.cpm) * 100) {
						secondPrice = Double.parseDouble(winnerInfo.cpm) * 100;
					}
				}
				if (secondPrice <= 0) {
					secondPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
				}
				// With no winner, a placeholder record carries the price back as text. 350.0
				// becomes "3.5" for the bidding report.
				if (winnerInfo == null) {
					winnerInfo = new AdRecord();
					winnerInfo.cpm = secondPrice / 100 + "";
				}
				Map<String, Object> extras = new HashMap<String, Object>();
				// bidding_name is the winner's source, or the placeholder record's adSource when
				// there is no winner.
				extras.put("bidding_name", winnerInfo.adSource);
				// The loser is cast to MultiSourceAdWrapper, so a null loser or another type
				// throws into the catch before any notice.
				ATInterstitial loserAd = ((MultiSourceAdWrapper) loser).tpoAd;

				if (loserAd != null && loserAd.checkAdStatus() != null && loserAd.checkAdStatus().getATTopAdInfo() != null && loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler() != null) {
					loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().notifyLose(IATAdxHandler.LOSS_REASON.LOSS_TO_HIGHER_BID, secondPrice, extras);
					loserAd.checkAdStatus().getATTopAdInfo().getAdxHandler().destroy();
				}
				// The report receives either the winner's record or the placeholder that carries
				// the price as text.
				AdEventReporter.reportThirdBidding("tpo", slotId, winnerInfo, loser, "third_bidding_loss");
			}
		} catch (Exception e) {
			AdEventReporter.reportThirdBiddingError("tpo", slotId, "third_bidding_loss", e.getLocalizedMessage());
		}
	}

}
