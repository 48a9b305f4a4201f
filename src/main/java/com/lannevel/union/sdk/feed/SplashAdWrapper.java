/*
 * Wraps one splash ad from one of several ad networks behind the UnionSplashAd interface, holding
 * a network-specific ad object chosen by a source-type string. Constructors, setters or public
 * fields supply that ad object and the AdRecord metadata. render picks the branch whose type
 * matches and whose ad object is non-null, clears the container and reports a show through
 * AdEventReporter. It then either adds the network's view or hands the container to a per-network
 * helper, and for several networks it wires the network's callbacks to the caller's
 * InteractionListener and to event reporting. isValid and getCacheTime both measure age from
 * createTime, which is set at construction.
 */
package com.lannevel.union.sdk.feed;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.PkgInstallUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.ptg.adsdk.lib.interf.PtgAppDownloadListener;
import com.ptg.adsdk.lib.interf.PtgSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.sigmob.windad.Splash.WindSplashAD;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 开屏广告包装，按广告源类型分发渲染与有效性判断
 */
public final class SplashAdWrapper implements UnionSplashAd {
    /**
     * Metadata for the ad: price, unit, source, package, request id and validity. Most getters
     * here fall back to a default when it is null, while the reporting calls in render receive it
     * as it is.
     */
    AdRecord adInfo;
    private SplashAD gdtSplashAd;
    private CSJSplashAd ttSplashAd;
    private SplashAd bdSplashAd;
    private com.noah.api.SplashAd noahSplashAd;
    private KsSplashScreenAd ksSplashAd;
    private CSJSplashAd gromoreSplashAd;
    private View vivoSplashView;
    public PtgSplashAd ptgSplashAd;
    public WindSplashAD windSplashAd;
    private com.lannevel.adx.sdk.LiquidSplashAd liquidSplashAd;
    /**
     * Caller callback. The tt, gm, adx and mep branches of render copy it into a local when render
     * runs, so those callbacks do not see a listener set after render. The ks callbacks read this
     * field each time they fire.
     */
    private InteractionListener interactionListener;
    /**
     * Selects the branch in render and isValid; the values matched are "adx", "tt", "gm", "gdt",
     * "ssp", "smb", "ks", "noah" and "mep".
     */
    private String sourceType;
    /**
     * Construction time in epoch milliseconds, used as the baseline for the expiry check in
     * isValid and for the age in getCacheTime.
     */
    private long createTime = 0;
    private static AtomicInteger loadCounter = new AtomicInteger(0);
    private static AtomicInteger showCounter = new AtomicInteger(0);

    /**
     * Leaves adInfo null and sets no ad object, so the matching network object must be supplied
     * through a setter or public field before render can succeed; until then render returns false
     * for this type.
     */
    public SplashAdWrapper(String sourceType) {
        this.createTime = System.currentTimeMillis();
        this.adInfo = null;
        this.sourceType = sourceType;
    }

    /**
     * Fixes the type to "ks", so render and isValid take the ks branch.
     */
    public SplashAdWrapper(KsSplashScreenAd splashScreenAd, AdRecord adInfo) {
        this.createTime = System.currentTimeMillis();
        this.sourceType = "ks";
        this.ksSplashAd = splashScreenAd;
        this.adInfo = adInfo;
    }

    /**
     * Fixes the type to "tt", so render takes the tt branch; isValid has no tt check and relies on
     * age alone.
     */
    public SplashAdWrapper(CSJSplashAd splashAd, AdRecord adInfo) {
        this.createTime = System.currentTimeMillis();
        this.sourceType = "tt";
        this.ttSplashAd = splashAd;
        this.adInfo = adInfo;
    }

    /**
     * Fixes the type to "adx", so render uses the adx branch.
     */
    public SplashAdWrapper(com.lannevel.adx.sdk.LiquidSplashAd liquidSplashAd, AdRecord adInfo) {
        this.createTime = System.currentTimeMillis();
        this.sourceType = "adx";
        this.liquidSplashAd = liquidSplashAd;
        this.adInfo = adInfo;
    }

    @Override
    public String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        } else {
            return "0";
        }
    }

    @Override
    public AdRecord getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdInfo(AdRecord adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public String getPkgName() {
        if (adInfo != null && PkgInstallUtils.isMatchPkgName(adInfo.packageName, adInfo.adSource)) {
            return adInfo.packageName;
        }
        return null;
    }

    @Override
    public com.bytedance.sdk.openadsdk.CSJSplashAd getTTSplashAd() {
        return ttSplashAd;
    }

    @Override
    public void setBdSplashAd(SplashAd bdSplashAd) {
        this.bdSplashAd = bdSplashAd;
    }

    @Override
    public SplashAd getBdSplashAd() {
        return bdSplashAd;
    }

    @Override
    public void setSplashAd(SplashAD splashAD) {
        this.gdtSplashAd = splashAD;
    }

    @Override
    public SplashAD getSplashAD() {
        return gdtSplashAd;
    }

    @Override
    public String getId() {
        return adInfo != null ? adInfo.unitId : "";
    }

    @Override
    public KsSplashScreenAd getKsSplashAd() {
        return ksSplashAd;
    }

    @Override
    public void setNoahSplashAd(com.noah.api.SplashAd splashAd) {
        this.noahSplashAd = splashAd;
    }

    @Override
    public com.noah.api.SplashAd getNoahSplashAd() {
        return noahSplashAd;
    }

    @Override
    public void setGromoreSplashAd(CSJSplashAd splashAd) {
        this.gromoreSplashAd = splashAd;
    }

    @Override
    public CSJSplashAd getGromoreSplashAd() {
        return gromoreSplashAd;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setVivoSplashAdView(View splashAdView) {
        this.vivoSplashView = splashAdView;
    }

    @Override
    public View getVivoSplashView() {
        return vivoSplashView;
    }

    @Override
    public boolean render(ViewGroup container) {
        if (container == null) {
            return false;
        }
        // The adx branch forwards the four ad callbacks to the listener and does no event
        // reporting of its own, unlike the tt and gm branches.
        if ("adx".equalsIgnoreCase(sourceType) && liquidSplashAd != null) {
            final InteractionListener interactionListener = this.interactionListener;
            if (liquidSplashAd != null) {
                liquidSplashAd.setInteractionListener(new com.lannevel.adx.sdk.LiquidSplashAd.InteractionListener() {
                    @Override
                    public void onAdShow(View view) {
                        if (null != interactionListener) {
                            interactionListener.onAdShow(view);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (null != interactionListener) {
                            interactionListener.onAdSkip();
                        }
                    }

                    @Override
                    public void onAdClick(View view) {
                        if (null != interactionListener) {
                            interactionListener.onAdClick(view);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (null != interactionListener) {
                            interactionListener.onAdTimeOver();
                        }
                    }
                });
            }
            container.removeAllViews();
            container.addView(liquidSplashAd.getView());
            return true;
        } else if ("tt".equalsIgnoreCase(sourceType)
                && ttSplashAd != null) {
            // The show event is reported when the view is attached. The impression is reported
            // separately, only when the network's onSplashAdShow fires.
            AdEventReporter.reportShow(adInfo);
            final InteractionListener interactionListener = this.interactionListener;
            if (ttSplashAd != null) {
                ttSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        AdEventReporter.reportImpress(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdShow(csjSplashAd.getSplashView());
                        }
                        // The request id is recorded only after a real impression, and only when
                        // metadata exists.
                        if (adInfo != null) {
                            AdCacheHelper.recordRecentRequestId(adInfo.requestId);
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        // Every close type is reported as time-over and forwarded to the listener
                        // as onAdTimeOver.
                        AdEventReporter.reportTimeOver(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdTimeOver();
                        }
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        AdEventReporter.reportClick(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdClick(csjSplashAd.getSplashView());
                        }
                    }
                });
                // 仅下载类广告监听下载进度
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flags, so the repeated progress and finish callbacks
                        // produce at most one download-start report and one install-start report.
                        private boolean activeReported;
                        private boolean finishReported;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // onDownloadActive fires repeatedly while bytes arrive; the flag
                            // limits the report to the first call.
                            if (!activeReported) {
                                AdEventReporter.reportDownloadStart(adInfo);
                                activeReported = true;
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
                            if (!finishReported) {
                                // The install-start report is always made, but the TtAdHandler
                                // notification with the package name is skipped when adInfo is
                                // null.
                                AdEventReporter.reportInstallStart(adInfo);
                                if (adInfo != null) {
                                    TtAdHandler.reportDownloadFinished(adInfo.packageName, adInfo);
                                }
                                finishReported = true;
                            }
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
            container.removeAllViews();
            container.addView(ttSplashAd.getSplashView());
            return true;

        } else if ("gm".equalsIgnoreCase(sourceType)
                && gromoreSplashAd != null) {
            // The best eCPM from the mediation manager is reported before the show event. The eCPM
            // of the ad actually shown is reported later, in onSplashAdShow.
            GromoreAdHelper.reportBestEcpm(gromoreSplashAd.getMediationManager(), adInfo);
            AdEventReporter.reportShow(adInfo);
            final InteractionListener interactionListener = this.interactionListener;
            if (gromoreSplashAd != null) {
                // The ad is captured as a final local so the callback reads the mediation manager
                // of the ad being rendered, even if the field is replaced later.
                final CSJSplashAd gromoreAd = gromoreSplashAd;
                gromoreSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        GromoreAdHelper.reportShowEcpm(gromoreAd.getMediationManager(), adInfo);
                        AdEventReporter.reportImpress(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdShow(csjSplashAd.getSplashView());
                        }
                        if (adInfo != null) {
                            AdCacheHelper.recordRecentRequestId(adInfo.requestId);
                        }

                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        // Unlike tt, a gm close is reported as a close event, though the listener
                        // still receives onAdTimeOver.
                        AdEventReporter.reportClose(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdTimeOver();
                        }
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        AdEventReporter.reportClick(adInfo);
                        if (null != interactionListener) {
                            interactionListener.onAdClick(csjSplashAd.getSplashView());
                        }
                    }
                });
            }
            container.removeAllViews();
            container.addView(gromoreSplashAd.getSplashView());
            return true;

        } else if ("gdt".equalsIgnoreCase(sourceType)
                && gdtSplashAd != null) {
            // This branch and the ssp, smb and noah branches set no callbacks in this class.
            // Showing is left to the network object or helper, which receives the cleared
            // container.
            AdEventReporter.reportShow(adInfo);
            container.removeAllViews();
            // Rendering is delegated to GdtAdHandler, which receives the cleared container.
            GdtAdHandler.startGdtSplash(container, gdtSplashAd, adInfo);
            return true;

        } else if ("ssp".equalsIgnoreCase(sourceType)
                && bdSplashAd != null) {
            AdEventReporter.reportShow(adInfo);
            container.removeAllViews();
            // bdSplashAd.show draws into the container itself, so no view is added here.
            bdSplashAd.show(container);
            return true;

        } else if ("smb".equalsIgnoreCase(sourceType)
                && windSplashAd != null) {
            AdEventReporter.reportShow(adInfo);
            container.removeAllViews();
            SmbAdHandler.showSplash(windSplashAd, container);
            return true;

        } else if ("ks".equalsIgnoreCase(sourceType)
                && ksSplashAd != null) {
            AdEventReporter.reportShow(adInfo);
            container.removeAllViews();
            // The ks view is built against the activity that is current at render time. Its
            // anonymous listener reads the interactionListener field on each callback.
            View view = ksSplashAd.getView(UnionActivityUtils.getInstance().getCurrentActivity(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {

                @Override
                public void onAdShowError(int code, String extra) {
                    AdEventReporter.reportError(adInfo.slotId, "ks", code, extra);
                    if (null != interactionListener) {
                        interactionListener.onAdSkip();
                    }
                }


                @Override
                public void onDownloadTipsDialogShow() {
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                }


                @Override
                public void onAdShowStart() {
                    AdEventReporter.reportImpress(adInfo);
                    if (null != interactionListener) {
                        // The ks callbacks carry no view, so the listener receives null here and
                        // in onAdClicked.
                        interactionListener.onAdShow(null);
                    }
                }

                @Override
                public void onAdShowEnd() {
                    AdEventReporter.reportTimeOver(adInfo);
                    if (null != interactionListener) {
                        interactionListener.onAdTimeOver();
                    }
                }

                @Override
                public void onAdClicked() {
                    AdEventReporter.reportClick(adInfo);
                    if (null != interactionListener) {
                        interactionListener.onAdClick(null);
                    }
                }

                @Override
                public void onSkippedAd() {
                    AdEventReporter.reportSkip(adInfo);
                    if (null != interactionListener) {
                        interactionListener.onAdSkip();
                    }
                }

                @Override
                public void onDownloadTipsDialogCancel() {
                }
            });
            // The view is made to fill the container in both directions before it is added.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            return true;

        } else if ("noah".equalsIgnoreCase(sourceType)
                && noahSplashAd != null) {
            AdEventReporter.reportShow(adInfo);
            container.removeAllViews();
            if (noahSplashAd != null) {
                noahSplashAd.showSplashAd(container);
            }
            return true;

        } else if ("mep".equalsIgnoreCase(sourceType)
                && ptgSplashAd != null) {
            AdEventReporter.reportShow(adInfo);
            // The mep callbacks only forward to the listener. No impression or click reporting
            // happens here, and onAdClose is ignored.
            final InteractionListener interactionListener = this.interactionListener;
            if (ptgSplashAd != null) {
                ptgSplashAd.setSplashInteractionListener(new PtgSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (null != interactionListener) {
                            interactionListener.onAdShow(null);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (null != interactionListener) {
                            interactionListener.onAdSkip();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (null != interactionListener) {
                            interactionListener.onAdClick(null);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (null != interactionListener) {
                            interactionListener.onAdTimeOver();
                        }
                    }

                    @Override
                    public void onAdClose() {
                    }
                });
                // Only the finish callback acts: it passes the package to TtAdHandler, as the tt
                // download listener does.
                ptgSplashAd.setDownloadListener(new PtgAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadStart() {
                    }

                    @Override
                    public void onDownloadProgress(boolean isInBackground, int totalBytes, int currBytes) {
                    }

                    @Override
                    public void onDownloadPause(boolean isInBackground, int totalBytes, int currBytes) {
                    }

                    @Override
                    public void onDownloadFail(boolean isInBackground, int totalBytes, int currBytes) {
                    }

                    @Override
                    public void onDownloadFinish(boolean isInBackground, int totalBytes) {
                        TtAdHandler.reportDownloadFinished(adInfo.packageName, adInfo);
                    }

                    @Override
                    public void onInstallStart(boolean isInBackground) {
                    }

                    @Override
                    public void onInstallFinish(boolean isInBackground) {
                    }
                });
            }
            container.removeAllViews();
            // MepAdManager receives the ad, the cleared container and the metadata, and performs
            // the show.
            MepAdManager.showSplashAd(ptgSplashAd, container, adInfo);
            return true;
        }
        return false;
    }

    @Override
    public String source() {
        // Returns null when there is no metadata.
        return adInfo != null ? adInfo.adSource : null;
    }

    @Override
    public String getWfSort() {
        // Returns an empty string when there is no metadata.
        return adInfo == null ? "" : adInfo.wfSort;
    }

    @Override
    public String getCacheTime() {
        // Gives the age in whole seconds as a string; integer division truncates, so 125900 ms
        // since creation gives "125".
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public boolean isValid() {
        // The default limit is 10 minutes (600000 ms), replaced by adInfo.validTime when that is
        // positive. For example, with validTime 30000 and an age of 45000 ms, 45000 >= 30000, so
        // the method returns false.
        long cacheExpire = 10 * 60 * 1000;
        if(adInfo != null && adInfo.validTime > 0){
            cacheExpire = adInfo.validTime;
        }
        long spendTimeMs = System.currentTimeMillis() - createTime;
        if (spendTimeMs >= cacheExpire) {
            return false;
        }

        // Type strings are compared with exact case here, while render ignores case.
        if ("gdt".equals(sourceType)) {
            if (gdtSplashAd != null) {
                return gdtSplashAd.isValid();
            }
        } else if ("ssp".equals(sourceType)) {
            if (bdSplashAd != null) {
                return bdSplashAd.isReady();
            }
        } else if ("noah".equals(sourceType)) {
            if (noahSplashAd != null) {
                return noahSplashAd.isValid();
            }
        } else if ("smb".equals(sourceType)) {
            if (windSplashAd != null) {
                return windSplashAd.isReady();
            }
        } else if ("ks".equals(sourceType)) {
            if (ksSplashAd != null) {
                return ksSplashAd.isAdEnable();
            }
        } else if ("gm".equals(sourceType)) {
            // For gm, readiness comes from the mediation manager; if the manager is null, the
            // check falls through to true.
            if (gromoreSplashAd != null && gromoreSplashAd.getMediationManager() != null) {
                return gromoreSplashAd.getMediationManager().isReady();
            }
        } else if ("mep".equals(sourceType)) {
            if (ptgSplashAd != null) {
                return ptgSplashAd.isReady();
            }
        }
        return true;
    }

}
