/*
 * Builds a flat, JSON-printable record of one loaded ad, with one static factory per ad source and
 * format, tagged in adSource as gdt, tt, op, noah, ks, ssp or smb. Each factory creates a record
 * with a fresh UUID, sets the source tag and an adType code, then copies the creative details out
 * of the SDK object: title, package, app name, link, image and video URLs, and duration. Most of
 * this is read from private fields through reflection, and public getters are used where the SDK
 * offers them. Shared helpers map whatever sits at the end of each reflection chain:
 * fillJsonFields for JSON payloads, and fillTtFields, fillKsAdInfo, fillNoahMap and fillProdFields
 * for the other object shapes. Most lookups sit in their own try blocks, so a failure usually
 * leaves the record with whatever was read before it, and several factories then pass the record
 * to AdInfoProbe.
 */
package com.lannevel.union.sdk.feed;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.noah.api.NativeAd;
import com.noah.api.RewardedVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A mutable holder with public fields and no synchronization. Factories and helpers write fields
 * one after another, so a later assignment silently replaces an earlier one. For example,
 * interactionType and isApp can each be set two or three times while one record is built.
 */
public final class AdRecord {

  public long slotId;
  public String adSource;
  private String appId;
  public String unitId;
  public int level;
  public int rank;
  /**
   * Set to a random UUID only by the two-argument constructor, which every factory uses. The
   * no-argument constructor leaves it null.
   */
  public String uuid;
  /**
   * These string fields start as empty strings, so toString writes them as empty values even when
   * no source fills them.
   */
  public String origin = "";

  public String appInfo = "";
  public String webInfo = "";

  /**
   * Derived differently per source. Most paths set it from a non-empty package name. The tt
   * factories first use interactionType == 4, and the ks interstitial and reward factories first
   * use == 1. A helper that reads a package name afterwards replaces that first value.
   */
  public boolean isApp;
  // resource
  public String packageName = "";
  public String appName = "";
  public String link = "";
  public String title = "";
  public String video = "";
  /**
   * Filled from a private field by the gdt interstitial video, gdt reward, op reward and
   * fillTtFields paths, and by no public getter.
   */
  public String demoUrl = "";
  /**
   * May hold several image URLs joined with ';', e.g. URLs a and b become "a;b". fillJsonFields
   * with real_adtype 11 appends the material images back to back instead.
   */
  public String img = "";
  public String ymbSource = "";
  /**
   * Has no default, so it stays null until a source provides an icon URL.
   */
  public String iconUrl;
  public String appCategory;

  public long validTime;
  public int cacheCount;
  public boolean isGm;
  public double discount = 0;
  public float bidRate;
  public boolean isForce;
  /**
   * Most paths multiply the source duration by 1000, e.g. 15 becomes 15000.0. ofSspNative stores
   * getDuration() unscaled.
   */
  public double videoDuration;

  public boolean isHighAd;
  public int retryCount;

  /**
   * Written only by the gdt factories, from the SDK's public getECPMLevel, alongside ecpm.
   */
  public String ecpmLevel = "";
  /**
   * Stays -1 until a tt factory reads an int pro_type from getMediaExtraInfo. A missing or
   * non-Integer value also leaves -1.
   */
  public int proType = -1;

  public long originSlotId = -1;
  public String tagId;
  public long endTime;
  /**
   * A format code chosen by each factory: 0, 2 or 3. ofTtNativeExpress and ofTtFullScreenVideo
   * take it from the caller, and the gdt express-view factory switches from 0 to 3 when isVideo is
   * true.
   */
  public int adType;
  public String actUrl;

  public int loadCount = 0;
  private double ratio = 0.0;
  /**
   * Set from request_id in the SDK extra info for gdt, tt and the ssp reward video, from llsid for
   * ks, and from getSessionId for noah.
   */
  public String requestId;
  public String extraInfo;

  public int ecpm;
  /**
   * Kept as text with "0" defaults. toString writes cpm but not bidPrice or floorPrice.
   */
  public String cpm = "0";
  public String bidPrice = "0";
  public String floorPrice = "0";

  /**
   * Defaults to "-1" and is written by toString under the key wf_sort.
   */
  public String wfSort = "-1";

  public String transId;
  public String costPrice = "0";

  public String developerName;
  public String appVersion;
  public String pageTag = "";
  public String sortWeight = "0";

  public int reqCount = 1;
  public String buttonText;
  public int sceneType;
  public boolean isTop;

  public String wfSwitch = "0";
  public String cacheTime = "0";

  public boolean isValid;
  /**
   * Holds JSON text built by fillKsAdInfo from creative, advertiser and material identifiers. It
   * stays null for other sources, and also when that helper fails before its last step.
   */
  public String bxInfo;
  public int sortIndex;
  public int showCount;
  public int position;

  public boolean isReady;
  /**
   * A source-specific code whose last assignment wins. For example, fillJsonFields stores
   * real_adtype here and ofGdtNative then replaces it with getAdPatternType.
   */
  public int interactionType;
  public int parseType = 0;
  public boolean hasCover;

  /**
   * Read from is_wechat_app_scheme with a default of 0, and serialized as is_wechat_app.
   */
  public int wechatScheme;
  /**
   * The name() of an enum constant read from the SDK object. It is set by the gdt interstitial
   * video, gdt reward and op reward factories.
   */
  public String gdtAdType;

  // load latency in ms (resp_time), zeroed after the fill report
  public long startTime;
  public boolean mixed;
  public String trackId;
  // set when a preload stores the ad in the cache
  public boolean cached;
  // AdCacheChecker.PRICE_* of the last bidding round
  public double price;
  public String template;
  public float expressViewWidth;
  public float expressViewHeight;

  /**
   * Leaves uuid null and every field at its declared default. No factory in this class uses it.
   */
  public AdRecord() {
  }

  /**
   * All factories go through this constructor, so each record carries its own random uuid. That
   * uuid is set before any SDK data is read.
   */
  public AdRecord(long slotId, String unitId) {
    this.slotId = slotId;
    this.unitId = unitId;
    this.uuid = UUID.randomUUID().toString();
  }

  /**
   * Maps a gdt native ad through the private chain a → e → superclass L to a JSONObject handled by
   * fillJsonFields. Unlike ofGdtNative, it does not read request_id. The ECPM getters and
   * getAdPatternType run after the reflection, so interactionType ends as the pattern type rather
   * than real_adtype.
   */
  public static AdRecord ofGdtNativeData(long slotId, String unitId, NativeUnifiedADData nadData) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adType = 0;
    adRecord.adSource = "gdt";
    if (nadData != null) {
      try {
        // Any missing field, or a null link in the chain, throws into the catch below. Nothing
        // from the payload is kept then, but the public getters after the catch still run.
        Field a = nadData.getClass().getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(nadData);

        Field e = aObj.getClass().getDeclaredField("e");
        e.setAccessible(true);
        Object eObj = e.get(aObj);

        // The lookup goes one class up because getDeclaredField does not search inherited fields.
        Field eL = eObj.getClass().getSuperclass().getDeclaredField("L");
        eL.setAccessible(true);
        JSONObject eObject = (JSONObject) eL.get(eObj);
        fillJsonFields(eObject, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }

      adRecord.interactionType = nadData.getAdPatternType();
      adRecord.ecpm = nadData.getECPM();
      adRecord.ecpmLevel = nadData.getECPMLevel();
    }
    return adRecord;
  }

  /**
   * Reads request_id first, then walks a → d → M to the JSON payload. M may be declared on d's
   * class or on its superclass.
   */
  public static AdRecord ofGdtNative(long slotId, String unitId, NativeUnifiedADData nadData) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adType = 0;
    adRecord.adSource = "gdt";
    if (nadData != null) {
      try {
        // getExtraInfo
        if (nadData.getExtraInfo() != null) {
          // The value is cast to String. A non-String request_id throws ClassCastException, which
          // skips the whole reflection block below.
          adRecord.requestId = (String) nadData.getExtraInfo().get("request_id");
        }

        Field a = nadData.getClass().getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(nadData);

        Field d = aObj.getClass().getDeclaredField("d");
        d.setAccessible(true);
        Object dObj = d.get(aObj);

        Field M;
        try {
          // Tries d's own class first and falls back to its superclass only when no M is declared
          // there.
          M = dObj.getClass().getDeclaredField("M");
          M.setAccessible(true);
        } catch (Exception e) {
          M = dObj.getClass().getSuperclass().getDeclaredField("M");
          M.setAccessible(true);
        }
        JSONObject MObject = (JSONObject) M.get(dObj);
        // If the M found holds null, the M declared on the superclass is read instead. When M
        // already came from the superclass, this reads the same null again, and fillJsonFields
        // then ignores it.
        if (MObject == null) {
          M = dObj.getClass().getSuperclass().getDeclaredField("M");
          M.setAccessible(true);
          MObject = (JSONObject) M.get(dObj);
        }
        fillJsonFields(MObject, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // These calls sit outside the try, so they run after a failed chain too, and they replace
      // the interactionType that fillJsonFields stored.
      adRecord.interactionType = nadData.getAdPatternType();
      adRecord.ecpm = nadData.getECPM();
      adRecord.ecpmLevel = nadData.getECPMLevel();
    }
    return adRecord;
  }

  /**
   * Express-view variant that sets adType 0, or 3 when isVideo is true. It walks e → c →
   * superclass d → superclass L to the JSON payload.
   */
  public static AdRecord ofGdtNative(long slotId, String unitId,
      NativeExpressADView nativeExpressADView, boolean isVideo) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adType = 0;
    adRecord.adSource = "gdt";
    if (isVideo) {
      adRecord.adType = 3;
    }
    try {
      // Runs before the null check. A null view throws here and is caught, and the method then
      // returns the record with source and type only.
      adRecord.requestId = (String) nativeExpressADView.getExtraInfo().get("request_id");
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (nativeExpressADView != null) {
      try {
        // If any hop is missing, the catch hands the view to AdInfoProbe, but only when
        // isProbeNeeded approves the record as filled so far. The stack trace is printed after the
        // probe.
        Field e = nativeExpressADView.getClass().getDeclaredField("e");
        e.setAccessible(true);
        Object eObj = e.get(nativeExpressADView);

        Field c = eObj.getClass().getDeclaredField("c");
        c.setAccessible(true);
        Object cObj = c.get(eObj);

        Field d = cObj.getClass().getSuperclass().getDeclaredField("d");
        d.setAccessible(true);
        Object dObj = d.get(cObj);

        Field L = dObj.getClass().getSuperclass().getDeclaredField("L");
        L.setAccessible(true);
        JSONObject LObject = (JSONObject) L.get(dObj);
        fillJsonFields(LObject, adRecord);
      } catch (Exception e) {
        if (AdInfoProbe.isProbeNeeded(adRecord)) {
          AdInfoProbe.probe(nativeExpressADView, adRecord);
        }
        e.printStackTrace();
      }

      // getBoundData is called outside any try, so an exception here propagates to the caller
      // instead of being swallowed.
      adRecord.interactionType = nativeExpressADView.getBoundData().getAdPatternType();
      adRecord.ecpm = nativeExpressADView.getBoundData().getECPM();
      adRecord.ecpmLevel = nativeExpressADView.getBoundData().getECPMLevel();
    }
    return adRecord;
  }

  /**
   * Sets adType 2 and starts the chain two classes above SplashAD's runtime class, following a → a
   * → a → t → superclass M. No ECPM getter is read for splash ads.
   */
  public static AdRecord ofGdtSplash(long slotId, String unitId, SplashAD splashAD) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adType = 2;
    adRecord.adSource = "gdt";
    if (splashAD != null) {
      try {
        // The first field is declared on the grandparent class, so the lookup goes up twice before
        // calling getDeclaredField.
        Field a = splashAD.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(splashAD);

        Field a2 = aObj.getClass().getDeclaredField("a");
        a2.setAccessible(true);
        Object a2Obj = a2.get(aObj);

        Field a3 = a2Obj.getClass().getDeclaredField("a");
        a3.setAccessible(true);
        Object a3Obj = a3.get(a2Obj);

        Field t = a3Obj.getClass().getDeclaredField("t");
        t.setAccessible(true);
        Object tObj = t.get(a3Obj);

        Field M = tObj.getClass().getSuperclass().getDeclaredField("M");
        M.setAccessible(true);
        JSONObject mObject = (JSONObject) M.get(tObj);
        fillJsonFields(mObject, adRecord);
      } catch (Exception e) {
        if (AdInfoProbe.isProbeNeeded(adRecord)) {
          AdInfoProbe.probe(splashAD, adRecord);
        }
        e.printStackTrace();
      }

    }

    return adRecord;
  }

  /**
   * Sets adType 0 and walks the longest chain in the class, nine hops ending at superclass M. No
   * getAdPatternType call follows, so interactionType keeps the real_adtype value from
   * fillJsonFields.
   */
  public static AdRecord ofGdtBanner(long slotId, String unitId, UnifiedBannerView bannerView) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "gdt";
    adRecord.adType = 0;
    if (bannerView != null) {
      try {
        Field a = bannerView.getClass().getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(bannerView);

        Field a2 = aObj.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
        a2.setAccessible(true);
        Object a2Obj = a2.get(aObj);

        Field c = a2Obj.getClass().getDeclaredField("c");
        c.setAccessible(true);
        Object cObj = c.get(a2Obj);

        Field d = cObj.getClass().getDeclaredField("d");
        d.setAccessible(true);
        Object dObj = d.get(cObj);

        Field e = dObj.getClass().getDeclaredField("e");
        e.setAccessible(true);
        Object eObj = e.get(dObj);

        Field b = eObj.getClass().getDeclaredField("b");
        b.setAccessible(true);
        Object bObj = b.get(eObj);

        Field a3 = bObj.getClass().getDeclaredField("a");
        a3.setAccessible(true);
        Object a3Obj = a3.get(bObj);

        Field j = a3Obj.getClass().getDeclaredField("j");
        j.setAccessible(true);
        Object jObj = j.get(a3Obj);

        Field M = jObj.getClass().getSuperclass().getDeclaredField("M");
        M.setAccessible(true);
        JSONObject jsonObject = (JSONObject) M.get(jObj);
        fillJsonFields(jsonObject, adRecord);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // Runs even when the chain failed, because it sits after the catch and inside the null
      // check.
      adRecord.ecpm = bannerView.getECPM();
      adRecord.ecpmLevel = bannerView.getECPMLevel();
    }
    return adRecord;
  }

  /**
   * Sets adType 3 in both branches. isVideo selects which internal chain is walked, and it is also
   * passed on to AdInfoProbe.
   */
  public static AdRecord ofGdtInterstitial(long slotId, String unitId,
      UnifiedInterstitialAD interstitialAD, boolean isVideo) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "gdt";
    adRecord.adType = 3;

    if (interstitialAD != null) {
      try {
        if (interstitialAD.getExtraInfo() != null) {
          adRecord.requestId = (String) interstitialAD.getExtraInfo().get("request_id");
        }

        Field a = interstitialAD.getClass().getSuperclass().getSuperclass()
            .getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(interstitialAD);

        Field aInObj = aObj.getClass().getDeclaredField("a");
        aInObj.setAccessible(true);

        if (isVideo) {
          // Video chain: a → a → a → c → a → c → B, where the B object holds the enum type, the
          // demo URL and the JSON payload.
          Object aObj2 = aInObj.get(aObj);
          Field c2 = aObj2.getClass().getDeclaredField("a");
          c2.setAccessible(true);
          Object c2Obj = c2.get(aObj2);

          Field c3 = c2Obj.getClass().getDeclaredField("c");
          c3.setAccessible(true);
          Object c3Obj = c3.get(c2Obj);

          Field a4 = c3Obj.getClass().getDeclaredField("a");
          a4.setAccessible(true);
          Object a4Obj = a4.get(c3Obj);

          Field c4 = a4Obj.getClass().getDeclaredField("c");
          c4.setAccessible(true);
          Object c4Obj = c4.get(a4Obj);

          Field B = c4Obj.getClass().getDeclaredField("B");
          B.setAccessible(true);
          Object BObj = B.get(c4Obj);
          // A nested try makes gdtAdType and demoUrl optional, so their failure does not stop the
          // payload read below. If c holds null, name() throws and demoUrl is skipped too.
          try {
            Field c5 = BObj.getClass().getDeclaredField("c");
            c5.setAccessible(true);
            adRecord.gdtAdType = ((Enum<?>) c5.get(BObj)).name();

            Field B2 = BObj.getClass().getDeclaredField("B");
            B2.setAccessible(true);
            adRecord.demoUrl = (String) B2.get(BObj);
          } catch (Exception ex) {
          }

          Field M;
          try {
            M = BObj.getClass().getSuperclass().getDeclaredField("M");
            M.setAccessible(true);
          } catch (Exception e) {
            M = BObj.getClass().getDeclaredField("I");
            M.setAccessible(true);
          }
          JSONObject jsonObject = (JSONObject) M.get(BObj);
          fillJsonFields(jsonObject, adRecord);

        } else {
          // Non-video chain: a → a → d → y → superclass L.
          Object aObj2 = aInObj.get(aObj);

          Field d = aObj2.getClass().getDeclaredField("d");
          d.setAccessible(true);
          Object dObj = d.get(aObj2);

          Field y = dObj.getClass().getDeclaredField("y");
          y.setAccessible(true);
          Object yObj = y.get(dObj);

          Field L = yObj.getClass().getSuperclass().getDeclaredField("L");
          L.setAccessible(true);
          JSONObject jsonObject = (JSONObject) L.get(yObj);
          fillJsonFields(jsonObject, adRecord);
        }

      } catch (Exception e) {
        // Runs only when some hop or the mapping threw, and only if isProbeNeeded approves the
        // record as filled so far.
        if (AdInfoProbe.isProbeNeeded(adRecord)) {
          AdInfoProbe.probe(interstitialAD, adRecord, isVideo);
        }
        e.printStackTrace();
      }
    }

    return adRecord;

  }

  /**
   * Sets adType 3, reads request_id, then walks a (two classes up) → a → m to an object holding
   * the enum type, the demo URL and the JSON payload.
   */
  public static AdRecord ofGdtRewardVideo(long slotId, String unitId, RewardVideoAD rewardAD) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "gdt";
    adRecord.adType = 3;

    if (rewardAD != null) {
      try {
        if (rewardAD.getExtraInfo() != null) {
          adRecord.requestId = (String) rewardAD.getExtraInfo().get("request_id");
        }

        Field a = rewardAD.getClass().getSuperclass().getSuperclass()
            .getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(rewardAD);

        Field a3 = aObj.getClass().getDeclaredField("a");
        a3.setAccessible(true);
        Object a3Obj = a3.get(aObj);

        Field m;
        // m is looked up on a3Obj's own class first, then on its superclass.
        try {
          m = a3Obj.getClass().getDeclaredField("m");
          m.setAccessible(true);
        } catch (Exception e) {
          m = a3Obj.getClass().getSuperclass().getDeclaredField("m");
          m.setAccessible(true);
        }

        try {
          // a3Obj is replaced by m's value before f1 is read. If f1 or V0 then fails, a3Obj keeps
          // the new value and the M lookup below uses it. The previous object is used only when
          // m.get itself throws.
          a3Obj = m.get(a3Obj);
          Field f1 = a3Obj.getClass().getDeclaredField("f1");
          f1.setAccessible(true);
          adRecord.gdtAdType = ((Enum<?>) f1.get(a3Obj)).name();

          Field V0 = a3Obj.getClass().getDeclaredField("V0");
          V0.setAccessible(true);
          adRecord.demoUrl = (String) V0.get(a3Obj);

        } catch (Exception ex) {

        }

        // M on the superclass is tried first. When it holds null, L on the same superclass is read
        // instead.
        Field M = a3Obj.getClass().getSuperclass().getDeclaredField("M");
        M.setAccessible(true);
        JSONObject jsonObject = (JSONObject) M.get(a3Obj);
        if (jsonObject == null) {
          M = a3Obj.getClass().getSuperclass().getDeclaredField("L");
          M.setAccessible(true);
          jsonObject = (JSONObject) M.get(a3Obj);
        }

        fillJsonFields(jsonObject, adRecord);

      } catch (Exception e) {
        e.printStackTrace();
      }

      // The probe check runs after the try, whether reflection succeeded or not.
      if (AdInfoProbe.isProbeNeeded(adRecord)) {
        AdInfoProbe.probe(rewardAD, adRecord);
      }
      adRecord.ecpm = rewardAD.getECPM();
      adRecord.ecpmLevel = rewardAD.getECPMLevel();
    }
    return adRecord;
  }

  /**
   * adType comes from the caller. isApp starts as interactionType == 4 and can be replaced by
   * fillTtFields once it finds a package name.
   */
  public static AdRecord ofTtNativeExpress(long slotId, String unitId, int adType,
      TTNativeExpressAd express) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "tt";
    adRecord.adType = adType;
    if (express != null) {
      adRecord.interactionType = express.getInteractionType();
      adRecord.isApp = (adRecord.interactionType == 4);

      //read pro_type from map
      Map<String, Object> mapInfo = express.getMediaExtraInfo();
      try {
        // Casting the Object to int unboxes an Integer. Any other type throws ClassCastException,
        // which is also swallowed.
        adRecord.proType = (int) mapInfo.get("pro_type");
      } catch (Exception e) {
        //quite
      }

      //read request_id and tag_id from map
      try {
        adRecord.requestId = (String) express.getMediaExtraInfo().get("request_id");
        adRecord.tagId = (String) express.getMediaExtraInfo().get("tag_id");
        // There are two routes to the info object: h → bj, or else mk → a field u declared two
        // classes above mk's runtime class. If the fallback throws, control jumps to the outer
        // catch and fillTtFields is skipped.
        Object bjInfo = null;
        try {
          Field h = express.getClass().getDeclaredField("h");
          h.setAccessible(true);
          Object hObj = h.get(express);

          Field bj = hObj.getClass().getDeclaredField("bj");
          bj.setAccessible(true);
          bjInfo = bj.get(hObj);
        } catch (Exception e) {
          Field mk = express.getClass().getDeclaredField("mk");
          mk.setAccessible(true);
          Object mkObj = mk.get(express);

          Field u = mkObj.getClass().getSuperclass().getSuperclass().getDeclaredField("u");
          u.setAccessible(true);
          bjInfo = u.get(mkObj);

        }

        // fillTtFields can throw from its final unguarded block. Fields it set before that point
        // stay set, and the catch may then run the probe.
        fillTtFields(bjInfo, adRecord);

      } catch (Exception e) {
        if (AdInfoProbe.isProbeNeeded(adRecord)) {
          AdInfoProbe.probe(express, adRecord);
        }
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Sets adType 0. Reflection runs first, and the public getters after the null block fill only
   * the fields it left empty.
   */
  public static AdRecord ofTtFeed(long slotId, String unitId, TTFeedAd feedAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "tt";
    adRecord.adType = 0;

    if (feedAd != null) {
      adRecord.interactionType = feedAd.getInteractionType();
      adRecord.isApp = (adRecord.interactionType == 4);
      // 从map里读取pro_type等信息
      Map<String, Object> mapInfo = feedAd.getMediaExtraInfo();
      try {
        adRecord.proType = (int) mapInfo.get("pro_type");
      } catch (Exception e) {
        // 静默
      }
      try {
        adRecord.requestId = (String) feedAd.getMediaExtraInfo().get("request_id");
        adRecord.tagId = (String) feedAd.getMediaExtraInfo().get("tag_id");

        // Three attempts to read jp: on a's own class, on a's superclass, and as a field declared
        // two classes above feedAd's class, read from a's value. If all three fail, jpInfo stays
        // null and fillTtFields does nothing.
        Object jpInfo = null;
        try {
          Field a = feedAd.getClass().getDeclaredField("a");
          a.setAccessible(true);
          Object aObj = a.get(feedAd);

          Field jp = aObj.getClass().getDeclaredField("jp");
          jp.setAccessible(true);
          jpInfo = jp.get(aObj);
        } catch (Exception e) {
          try {
            Field a = feedAd.getClass().getDeclaredField("a");
            a.setAccessible(true);
            Object aObj = a.get(feedAd);

            Field jp = aObj.getClass().getSuperclass().getDeclaredField("jp");
            jp.setAccessible(true);
            jpInfo = jp.get(aObj);
          } catch (Exception e2) {
            try {
              Field a = feedAd.getClass().getDeclaredField("a");
              a.setAccessible(true);
              Object aObj = a.get(feedAd);

              Field jp = feedAd.getClass().getSuperclass().getSuperclass()
                  .getDeclaredField("jp");
              jp.setAccessible(true);
              jpInfo = jp.get(aObj);
            } catch (Exception ne) {

            }
          }
        }

        fillTtFields(jpInfo, adRecord);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    // These getters only fill fields the reflection left empty. They run outside the null check:
    // with a null feedAd, each throws NullPointerException inside its own try, so the defaults
    // stay.
    try {
      if (TextUtils.isEmpty(adRecord.title)) {
        adRecord.title = feedAd.getTitle();
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      if (TextUtils.isEmpty(adRecord.buttonText)) {
        adRecord.buttonText = feedAd.getButtonText();
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      if (TextUtils.isEmpty(adRecord.iconUrl)) {
        TTImage iconTt = feedAd.getIcon();
        if (iconTt != null && !TextUtils.isEmpty(iconTt.getImageUrl())) {
          adRecord.iconUrl = iconTt.getImageUrl();
        }
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      // Joins the non-empty image URLs with ';' and skips null entries, e.g. [a, null, b] gives
      // "a;b". img is left unchanged when no URL survives.
      if (TextUtils.isEmpty(adRecord.img)) {
        List<TTImage> listTt = feedAd.getImageList();
        if (listTt != null && !listTt.isEmpty()) {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < listTt.size(); i++) {
            String imgUrl = null;
            if (listTt.get(i) != null) {
              imgUrl = listTt.get(i).getImageUrl();
            }
            if (!TextUtils.isEmpty(imgUrl)) {
              if (sb.length() > 0) {
                sb.append(";");
              }
              sb.append(imgUrl);
            }
          }
          if (sb.length() > 0) {
            adRecord.img = sb.toString();
          }
        }
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      // Replaces only a non-positive duration, and scales getVideoDuration by 1000, e.g. 12.5
      // becomes 12500.0.
      if (adRecord.videoDuration <= 0) {
        adRecord.videoDuration = feedAd.getVideoDuration() * 1000;
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      if (TextUtils.isEmpty(adRecord.video)) {
        TTFeedAd.CustomizeVideo customizeVideo = feedAd.getCustomVideo();
        if (customizeVideo != null && !TextUtils.isEmpty(customizeVideo.getVideoUrl())) {
          adRecord.video = customizeVideo.getVideoUrl();
        }
      }
    } catch (Exception e) {
      // 静默
    }

    try {
      // Compliance info fills only an empty app name, version or developer. A throw inside this
      // block skips whichever of the three come after it.
      ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
      if (complianceInfo != null) {
        if (TextUtils.isEmpty(adRecord.appName)) {
          adRecord.appName = complianceInfo.getAppName();
        }
        if (TextUtils.isEmpty(adRecord.appVersion)) {
          adRecord.appVersion = complianceInfo.getAppVersion();
        }
        if (TextUtils.isEmpty(adRecord.developerName)) {
          adRecord.developerName = complianceInfo.getDeveloperName();
        }
      }
    } catch (Exception e) {
      // 静默
    }

    return adRecord;
  }

  /**
   * Sets adType 2 and walks a → superclass fg to the tt info object.
   */
  public static AdRecord ofTtSplash(long slotId, String unitId, CSJSplashAd splashAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "tt";
    adRecord.adType = 2;

    if (splashAd != null) {
      adRecord.interactionType = splashAd.getInteractionType();
      adRecord.isApp = (adRecord.interactionType == 4);
      //read pro_type from map
      Map<String, Object> mapInfo = splashAd.getMediaExtraInfo();
      try {
        adRecord.proType = (int) mapInfo.get("pro_type");
      } catch (Exception e) {
        //quite
      }
      try {
        adRecord.requestId = (String) splashAd.getMediaExtraInfo().get("request_id");
        adRecord.tagId = (String) splashAd.getMediaExtraInfo().get("tag_id");

        Field a = splashAd.getClass().getDeclaredField("a");
        a.setAccessible(true);
        Object adSplashObj = a.get(splashAd);

        Field b = adSplashObj.getClass().getSuperclass().getDeclaredField("fg");
        b.setAccessible(true);
        Object bObj = b.get(adSplashObj);
        fillTtFields(bObj, adRecord);

      } catch (Exception e) {
        // On failure the probe may run here, and then again at the end if isProbeNeeded still
        // approves the record after the first call.
        e.printStackTrace();
        if (AdInfoProbe.isProbeNeeded(adRecord)) {
          AdInfoProbe.probe(splashAd, adRecord);
        }
      }
    }

    // Also runs after a successful read, and when splashAd is null, in which case the probe
    // receives a null SDK object.
    if (AdInfoProbe.isProbeNeeded(adRecord)) {
      AdInfoProbe.probe(splashAd, adRecord);
    }
    return adRecord;
  }


  /**
   * Sets adType 3 and tries three routes to the info object: a → fg, then a → a → bj, then u →
   * superclass nr. The third route has no catch of its own, so its failure reaches the outer catch
   * and fillTtFields is skipped.
   */
  public static AdRecord ofTtRewardVideo(long slotId, String unitId, TTRewardVideoAd rewardVideoAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "tt";
    adRecord.adType = 3;

    if (rewardVideoAd != null) {
      adRecord.interactionType = rewardVideoAd.getInteractionType();
      adRecord.isApp = (adRecord.interactionType == 4);
      //read pro_type from map
      Map<String, Object> mapInfo = rewardVideoAd.getMediaExtraInfo();
      try {
        adRecord.proType = (int) mapInfo.get("pro_type");
      } catch (Exception e) {
        //quite
      }

      try {
        adRecord.requestId = (String) rewardVideoAd.getMediaExtraInfo().get("request_id");
        adRecord.tagId = (String) rewardVideoAd.getMediaExtraInfo().get("tag_id");
        Object fgInfo = null;
        try {
          Field a = rewardVideoAd.getClass().getDeclaredField("a");
          a.setAccessible(true);
          Object adSplashObj = a.get(rewardVideoAd);

          Field b = adSplashObj.getClass().getDeclaredField("fg");
          b.setAccessible(true);
          fgInfo = b.get(adSplashObj);

        } catch (Exception e) {
          try {
            Field h = rewardVideoAd.getClass().getDeclaredField("a");
            h.setAccessible(true);
            Object hObj = h.get(rewardVideoAd);

            Field a = hObj.getClass().getDeclaredField("a");
            a.setAccessible(true);
            Object aObj = a.get(hObj);

            Field bj = aObj.getClass().getDeclaredField("bj");
            bj.setAccessible(true);
            fgInfo = bj.get(aObj);
          } catch (Exception e2) {
            Field u = rewardVideoAd.getClass().getDeclaredField("u");
            u.setAccessible(true);
            Object uObj = u.get(rewardVideoAd);

            Field nr = uObj.getClass().getSuperclass().getDeclaredField("nr");
            nr.setAccessible(true);
            fgInfo = nr.get(uObj);
          }
        }
        fillTtFields(fgInfo, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Runs whether or not the info object was found, and also when rewardVideoAd is null.
    if (AdInfoProbe.isProbeNeeded(adRecord)) {
      AdInfoProbe.probe(rewardVideoAd, adRecord);
    }
    return adRecord;
  }

  /**
   * Single route a → fg to the info object, with adType taken from the caller. Any missing hop
   * skips fillTtFields, and the probe check still runs afterwards.
   */
  public static AdRecord ofTtFullScreenVideo(long slotId, String unitId, int adType,
      TTFullScreenVideoAd fullScreenAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "tt";
    adRecord.adType = adType;

    if (fullScreenAd != null) {
      adRecord.interactionType = fullScreenAd.getInteractionType();
      adRecord.isApp = (adRecord.interactionType == 4);
      //read pro_type from map
      Map<String, Object> mapInfo = fullScreenAd.getMediaExtraInfo();
      try {
        adRecord.proType = (int) mapInfo.get("pro_type");
      } catch (Exception e) {
        //quite
      }

      try {
        adRecord.requestId = (String) fullScreenAd.getMediaExtraInfo().get("request_id");
        adRecord.tagId = (String) fullScreenAd.getMediaExtraInfo().get("tag_id");

        Field a = fullScreenAd.getClass().getDeclaredField("a");
        a.setAccessible(true);
        Object aObj = a.get(fullScreenAd);

        Field fg = aObj.getClass().getDeclaredField("fg");
        fg.setAccessible(true);
        Object fgObj = fg.get(aObj);

        fillTtFields(fgObj, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (AdInfoProbe.isProbeNeeded(adRecord)) {
      AdInfoProbe.probe(fullScreenAd, adRecord);
    }
    return adRecord;
  }

  /**
   * Sets source op and adType 3, and walks mRewardVideoAdImpl → b → o, where o is declared on b's
   * class or on its superclass. The JSON payload is then read from that object.
   */
  public static AdRecord ofOpRewardVideo(long slotId, String unitId,
      com.heytap.msp.mobad.api.ad.RewardVideoAd rewardVideoAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "op";
    adRecord.adType = 3;
    if (rewardVideoAd != null) {
      try {
        Field c = rewardVideoAd.getClass().getDeclaredField("mRewardVideoAdImpl");
        c.setAccessible(true);
        Object cObj = c.get(rewardVideoAd);

        Field b = cObj.getClass().getDeclaredField("b");
        b.setAccessible(true);
        Object bObj = b.get(cObj);
        Field c2;
        try {
          c2 = bObj.getClass().getDeclaredField("o");
          c2.setAccessible(true);
        } catch (Exception e) {
          c2 = bObj.getClass().getSuperclass().getDeclaredField("o");
          c2.setAccessible(true);
        }
        // c2Obj starts as b's value, so if reading o fails, the payload lookup below runs on b
        // itself. Once o has been read, a failure at a1 or V0 keeps c2Obj as o's value.
        Object c2Obj = bObj;
        try {
          c2Obj = c2.get(bObj);
          Field a1 = c2Obj.getClass().getDeclaredField("a1");
          a1.setAccessible(true);
          adRecord.gdtAdType = ((Enum<?>) a1.get(c2Obj)).name();

          Field v0 = c2Obj.getClass().getDeclaredField("V0");
          v0.setAccessible(true);
          adRecord.demoUrl = (String) v0.get(c2Obj);

        } catch (Exception ex) {
        }

        // L on the superclass is tried first. When it holds null, the field switches to K, and
        // fillJsonFields receives K's value.
        Field L = c2Obj.getClass().getSuperclass().getDeclaredField("L");
        L.setAccessible(true);
        JSONObject l = (JSONObject) L.get(c2Obj);
        if (l == null) {
          L = c2Obj.getClass().getSuperclass().getDeclaredField("K");
          L.setAccessible(true);
        }
        fillJsonFields((JSONObject) L.get(c2Obj), adRecord);

      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Public getters supply requestId and the download app info. A private chain, mRewardRemote →
   * mSdkAssets (two classes up) → a → a → a, ends at an Integer-keyed map that fillNoahMap reads.
   */
  public static AdRecord ofNoahRewardVideo(long slotId, String unitId, RewardedVideoAd videoAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "noah";
    adRecord.adType = 3;

    if (videoAd != null) {
      try {
        adRecord.requestId = videoAd.getSessionId();
        // The four app fields come from getDownloadApkInfo, and fillNoahMap may later overwrite
        // any of them from the content JSON.
        if (videoAd.getDownloadApkInfo() != null) {
          adRecord.appName = videoAd.getDownloadApkInfo().appName;
          adRecord.appVersion = videoAd.getDownloadApkInfo().versionName;
          adRecord.iconUrl = videoAd.getDownloadApkInfo().iconUrl;
          adRecord.developerName = videoAd.getDownloadApkInfo().authorName;
        }

        Field a = videoAd.getClass().getDeclaredField("mRewardRemote");
        a.setAccessible(true);
        Object aObj = a.get(videoAd);

        Field b = aObj.getClass().getSuperclass().getSuperclass().getDeclaredField("mSdkAssets");
        b.setAccessible(true);
        Object bObj = b.get(aObj);

        Field a2 = bObj.getClass().getDeclaredField("a");
        a2.setAccessible(true);
        Object a2Obj = a2.get(bObj);

        Field a3 = a2Obj.getClass().getDeclaredField("a");
        a3.setAccessible(true);
        Object a3Obj = a3.get(a2Obj);

        Field a4 = a3Obj.getClass().getDeclaredField("a");
        a4.setAccessible(true);
        // The cast checks only that the value is a HashMap. Key and value types are not verified
        // until fillNoahMap reads them.
        HashMap<Integer, Object> aMap = (HashMap<Integer, Object>) a4.get(a3Obj);
        fillNoahMap(aMap, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Same getters as the reward factory, but the chain is mSplashAssets → mAssets → a → bX → mMap.
   */
  public static AdRecord ofNoahSplash(long slotId, String unitId, com.noah.api.SplashAd splashAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "noah";
    adRecord.adType = 2;

    if (splashAd != null) {
      try {
        adRecord.requestId = splashAd.getSessionId();
        if (splashAd.getDownloadApkInfo() != null) {
          adRecord.appName = splashAd.getDownloadApkInfo().appName;
          adRecord.appVersion = splashAd.getDownloadApkInfo().versionName;
          adRecord.iconUrl = splashAd.getDownloadApkInfo().iconUrl;
          adRecord.developerName = splashAd.getDownloadApkInfo().authorName;
        }

        Field a = splashAd.getClass().getDeclaredField("mSplashAssets");
        a.setAccessible(true);
        Object aObj = a.get(splashAd);

        Field b = aObj.getClass().getDeclaredField("mAssets");
        b.setAccessible(true);
        Object bObj = b.get(aObj);

        Field a2 = bObj.getClass().getDeclaredField("a");
        a2.setAccessible(true);
        Object a2Obj = a2.get(bObj);

        Field a3 = a2Obj.getClass().getDeclaredField("bX");
        a3.setAccessible(true);
        Object a3Obj = a3.get(a2Obj);

        Field a4 = a3Obj.getClass().getDeclaredField("mMap");
        a4.setAccessible(true);
        HashMap<Integer, Object> aMap = (HashMap<Integer, Object>) a4.get(a3Obj);
        fillNoahMap(aMap, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Follows the splash chain shape starting at mNativeAssets, and sets adType 2 as ofNoahSplash
   * does.
   */
  public static AdRecord ofNoahNative(long slotId, String unitId, NativeAd nativeAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "noah";
    adRecord.adType = 2;

    if (nativeAd != null) {
      try {
        adRecord.requestId = nativeAd.getSessionId();
        if (nativeAd.getDownloadApkInfo() != null) {
          adRecord.appName = nativeAd.getDownloadApkInfo().appName;
          adRecord.appVersion = nativeAd.getDownloadApkInfo().versionName;
          adRecord.iconUrl = nativeAd.getDownloadApkInfo().iconUrl;
          adRecord.developerName = nativeAd.getDownloadApkInfo().authorName;
        }

        Field a = nativeAd.getClass().getDeclaredField("mNativeAssets");
        a.setAccessible(true);
        Object aObj = a.get(nativeAd);

        Field b = aObj.getClass().getDeclaredField("mAssets");
        b.setAccessible(true);
        Object bObj = b.get(aObj);

        Field a2 = bObj.getClass().getDeclaredField("a");
        a2.setAccessible(true);
        Object a2Obj = a2.get(bObj);

        Field a3 = a2Obj.getClass().getDeclaredField("bX");
        a3.setAccessible(true);
        Object a3Obj = a3.get(a2Obj);

        Field a4 = a3Obj.getClass().getDeclaredField("mMap");
        a4.setAccessible(true);
        HashMap<Integer, Object> aMap = (HashMap<Integer, Object>) a4.get(a3Obj);
        fillNoahMap(aMap, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * interactionType comes from the public getter. fillKsAdInfo runs only when mAdInfo is exactly
   * the named AdInfo class, because the check compares class names, so a subclass does not match.
   */
  public static AdRecord ofKsFeed(long slotId, String unitId, KsFeedAd feedAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 0;

    if (feedAd != null) {
      try {
        adRecord.interactionType = feedAd.getInteractionType();

        Object mAdInfo = getFieldValue(feedAd, "mAdInfo");
        // getFieldValue returns null when the field is missing, and getClass() on that null then
        // throws into the catch.
        if (mAdInfo.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
          fillKsAdInfo(mAdInfo, adRecord);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        // When llsid is present, it becomes requestId through toString, whatever its type. A null
        // extra-info map throws here and is swallowed.
        Object mExtraInfo = feedAd.getMediaExtraInfo().get("llsid");
        if (mExtraInfo != null) {
          adRecord.requestId = mExtraInfo.toString();
        }
      } catch (Exception e) {
      }

    }
    return adRecord;
  }

  /**
   * Uses the AdTemplate and AdInfo classes directly instead of fillKsAdInfo. Only the first
   * adInfoList entry is read, and get(0) on an empty list throws into the catch.
   */
  public static AdRecord ofKsDraw(long slotId, String unitId, KsDrawAd drawAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 0;

    if (drawAd != null) {
      try {
        adRecord.interactionType = drawAd.getInteractionType();

        Field mAdTemplate = drawAd.getClass().getDeclaredField("mAdTemplate");
        mAdTemplate.setAccessible(true);
        Object adTemplateObj = mAdTemplate.get(drawAd);
        if (adTemplateObj instanceof AdTemplate) {
          AdInfo mAdInfo = ((AdTemplate) adTemplateObj).adInfoList.get(0);
          if (mAdInfo != null && mAdInfo.adBaseInfo != null) {
            adRecord.title = mAdInfo.adBaseInfo.adDescription;
            adRecord.packageName = mAdInfo.adBaseInfo.appPackageName;
            adRecord.isApp = !TextUtils.isEmpty(mAdInfo.adBaseInfo.appPackageName);
            adRecord.appName = mAdInfo.adBaseInfo.appName;
            // adOperationType replaces the value that getInteractionType gave above.
            adRecord.interactionType = mAdInfo.adBaseInfo.adOperationType;
            adRecord.appCategory = mAdInfo.adBaseInfo.appCategory;
            adRecord.appVersion = mAdInfo.adBaseInfo.appVersion;
            adRecord.developerName = mAdInfo.adBaseInfo.corporationName;
            adRecord.iconUrl = mAdInfo.adBaseInfo.appIconUrl;
          }
          if (mAdInfo != null && mAdInfo.adConversionInfo != null) {
            adRecord.link = mAdInfo.adConversionInfo.appDownloadUrl;
          }
          if (mAdInfo != null && mAdInfo.adMaterialInfo != null) {
            if (mAdInfo.adMaterialInfo.materialFeatureList != null
                && mAdInfo.adMaterialInfo.materialFeatureList.size() > 0) {
              // Only the first material feature is used, and its videoDuration is scaled by 1000.
              adRecord.img = mAdInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
              adRecord.video = mAdInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
              adRecord.videoDuration =
                  mAdInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  public static AdRecord ofKsInterstitial(long slotId, String unitId,
      KsInterstitialAd interstitialAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 0;

    if (interstitialAd != null) {
      try {
        adRecord.interactionType = interstitialAd.getInteractionType();
        // This first isApp value is replaced by fillKsAdInfo whenever that helper reaches
        // adBaseInfo.
        adRecord.isApp = (interstitialAd.getInteractionType() == 1);
        Object mAdTemplate = getFieldValue(interstitialAd, "mAdTemplate");
        if (mAdTemplate.getClass().getName().equals("com.kwad.sdk.core.response.model.AdTemplate")) {
          Field mAdInfo = mAdTemplate.getClass().getDeclaredField("adInfoList");
          mAdInfo.setAccessible(true);
          ArrayList<Object> adInfoList = (ArrayList<Object>) mAdInfo.get(mAdTemplate);
          if (adInfoList != null && !adInfoList.isEmpty()) {
            // Every non-null entry is mapped in turn, so with several entries the last one's
            // values stand for each field it sets.
            for (Object obj : adInfoList) {
              if (obj != null) {
                fillKsAdInfo(obj, adRecord);
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        Object mExtraInfo = interstitialAd.getMediaExtraInfo().get("llsid");
        if (mExtraInfo != null) {
          adRecord.requestId = mExtraInfo.toString();
        }
      } catch (Exception e) {
      }

    }
    return adRecord;
  }

  /**
   * Public getters only. A single try covers all of them, so a throw at any getter leaves the
   * later fields unset.
   */
  public static AdRecord ofKsNative(long slotId, String unitId, KsNativeAd nativeAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 0;

    if (nativeAd != null) {
      try {
        adRecord.interactionType = nativeAd.getInteractionType();
        adRecord.title = nativeAd.getAdDescription();
        adRecord.packageName = nativeAd.getAppPackageName();
        adRecord.isApp = !TextUtils.isEmpty(nativeAd.getAppPackageName());
        adRecord.appName = nativeAd.getAppName();
        adRecord.iconUrl = nativeAd.getAppIconUrl();
      } catch (Exception e) {
      }
      try {
        Object mExtraInfo = nativeAd.getMediaExtraInfo().get("llsid");
        if (mExtraInfo != null) {
          adRecord.requestId = mExtraInfo.toString();
        }
      } catch (Exception e) {
      }

    }
    return adRecord;
  }

  public static AdRecord ofKsRewardVideo(long slotId, String unitId, KsRewardVideoAd rewardVideoAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 3;

    if (rewardVideoAd != null) {
      try {
        adRecord.interactionType = rewardVideoAd.getInteractionType();
        // The first isApp value is replaced by fillKsAdInfo whenever that helper reaches
        // adBaseInfo.
        adRecord.isApp = (rewardVideoAd.getInteractionType() == 1);
        Object mAdInfo = getFieldValue(rewardVideoAd, "mAdInfo");
        if (mAdInfo.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
          fillKsAdInfo(mAdInfo, adRecord);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        Object mExtraInfo = rewardVideoAd.getMediaExtraInfo().get("llsid");
        if (mExtraInfo != null) {
          adRecord.requestId = mExtraInfo.toString();
        }
      } catch (Exception e) {
      }
    }

    return adRecord;
  }

  /**
   * Mirrors ofKsDraw with adType 2, reading the first adInfoList entry from the splash ad's
   * mAdTemplate.
   */
  public static AdRecord ofKsSplash(long slotId, String unitId, KsSplashScreenAd splashScreenAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ks";
    adRecord.adType = 2;

    if (splashScreenAd != null) {
      try {
        adRecord.interactionType = splashScreenAd.getInteractionType();
        Field mAdTemplate = splashScreenAd.getClass().getDeclaredField("mAdTemplate");
        mAdTemplate.setAccessible(true);
        Object adTemplateObj = mAdTemplate.get(splashScreenAd);
        if (adTemplateObj instanceof AdTemplate) {
          AdInfo mAdInfo = ((AdTemplate) adTemplateObj).adInfoList.get(0);
          if (mAdInfo != null && mAdInfo.adBaseInfo != null) {
            adRecord.title = mAdInfo.adBaseInfo.adDescription;
            adRecord.packageName = mAdInfo.adBaseInfo.appPackageName;
            adRecord.appName = mAdInfo.adBaseInfo.appName;
            adRecord.isApp = !TextUtils.isEmpty(mAdInfo.adBaseInfo.appPackageName);
            adRecord.interactionType = mAdInfo.adBaseInfo.adOperationType;
            adRecord.appCategory = mAdInfo.adBaseInfo.appCategory;
            adRecord.appVersion = mAdInfo.adBaseInfo.appVersion;
            adRecord.developerName = mAdInfo.adBaseInfo.corporationName;
            adRecord.iconUrl = mAdInfo.adBaseInfo.appIconUrl;
          }
          if (mAdInfo != null && mAdInfo.adConversionInfo != null) {
            adRecord.link = mAdInfo.adConversionInfo.appDownloadUrl;
          }
          if (mAdInfo != null && mAdInfo.adMaterialInfo != null) {
            if (mAdInfo.adMaterialInfo.materialFeatureList != null
                && mAdInfo.adMaterialInfo.materialFeatureList.size() > 0) {
              adRecord.img = mAdInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
              adRecord.video = mAdInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
              adRecord.videoDuration =
                  mAdInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        Object mExtraInfo = splashScreenAd.getMediaExtraInfo().get("llsid");
        if (mExtraInfo != null) {
          adRecord.requestId = mExtraInfo.toString();
        }
      } catch (Exception e) {
      }
    }
    return adRecord;
  }

  /**
   * Maps one JSON payload onto the record; a null object is ignored. Fields are overwritten, not
   * merged, so values set earlier by the caller are replaced; only link stays when the payload has
   * neither ext nor customized_invoke_url.
   */
  private static void fillJsonFields(JSONObject jsonObject, AdRecord adRecord) {
    if (jsonObject != null) {
      // ext is read first because it decides both the package fields and the isApp value.
      JSONObject ext = jsonObject.optJSONObject("ext");
      try {
        // With org.json's optString, a missing key yields the given default, so desc and
        // button_txt always overwrite title and buttonText.
        adRecord.title = jsonObject.optString("desc", "");
        adRecord.buttonText = jsonObject.optString("button_txt", "");
      } catch (Exception e) {
      }

      if (ext != null) {
        adRecord.packageName = ext.optString("pkg_name", "");
        adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);
        adRecord.appName = ext.optString("appname", "");
        adRecord.link = ext.optString("pkgurl", "");
      } else {
        // Without ext there is no package info, so isApp is reset to false. packageName, appName
        // and link keep any values set earlier.
        adRecord.isApp = false;
      }
      try {
        adRecord.wechatScheme = jsonObject.optInt("is_wechat_app_scheme", 0);
        // customized_invoke_url replaces the link taken from ext; when it is absent the ext link
        // stays.
        adRecord.link = jsonObject.optString("customized_invoke_url", adRecord.link);
      } catch (Exception e) {
      }

      try {
        // optString without a default gives an empty string for a missing key, never null.
        adRecord.developerName = jsonObject.optString("corporation_name");
      } catch (Exception e) {
      }
      // real_adtype selects the image source: 3 reads the img_list array, 11 reads materials, and
      // anything else reads the single img field. It is also stored as interactionType.
      int adType = jsonObject.optInt("real_adtype", 0);
      adRecord.interactionType = adType;
      StringBuilder imgs = new StringBuilder();
      if (adType == 3) {
        JSONArray imgList = jsonObject.optJSONArray("img_list");
        if (imgList != null && imgList.length() > 0) {
          for (int i = 0; i < imgList.length(); i++) {
            imgs.append(imgList.optString(i));
            // The separator goes between entries only, e.g. [u1, u2, u3] gives "u1;u2;u3", and a
            // single entry gives "u1".
            if (imgList.length() == 1 || i == imgList.length() - 1) {
            } else {
              imgs.append(";");
            }
          }
        }
      } else if (adType == 11) {
        JSONArray imgList = jsonObject.optJSONArray("materials");
        StringBuilder title = new StringBuilder();
        if (imgList != null && imgList.length() > 0) {
          for (int i = 0; i < imgList.length(); i++) {
            // Each material's txt and img are appended back to back, e.g. images m1 and m2 give
            // "m1m2". Null entries are skipped.
            JSONObject object = imgList.optJSONObject(i);
            if (object != null) {
              title.append(object.optString("txt"));
              imgs.append(object.optString("img"));
            }
          }
        }
        // The text from the materials becomes the title only when desc left it empty.
        if (TextUtils.isEmpty(adRecord.title)) {
          adRecord.title = title.toString();
        }
      } else {
        imgs.append(jsonObject.optString("img", ""));
      }
      // img is always replaced, so an empty list or a missing img clears any earlier value.
      adRecord.img = imgs.toString();
      adRecord.video = jsonObject.optString("video", "");
      // A missing video_duration gives 0, and a present one is scaled by 1000, e.g. 6.5 becomes
      // 6500.0.
      adRecord.videoDuration = jsonObject.optDouble("video_duration", 0) * 1000;
      adRecord.appCategory = jsonObject.optString("appcategoryname");
    }
  }

  /**
   * Reads the tt info object in independent try blocks, so a missing field skips only its own
   * group. The final video block has no try, so its failures, including a null hj value, propagate
   * to the caller. A null innerDataObj does nothing.
   */
  private static void fillTtFields(Object innerDataObj, AdRecord adRecord)
      throws NoSuchFieldException, IllegalAccessException {
    if (innerDataObj != null) {
      try {
        // o gives the title and l the button text. If o is missing, buttonText is skipped as well.
        Field o = innerDataObj.getClass().getDeclaredField("o");
        o.setAccessible(true);
        adRecord.title = (String) o.get(innerDataObj);
        Field l = innerDataObj.getClass().getDeclaredField("l");
        l.setAccessible(true);
        adRecord.buttonText = (String) l.get(innerDataObj);
      } catch (Exception e) {

      }

      try {
        // The p object supplies package name, app name and link. isApp is updated only when all
        // three reads succeed.
        Field p = innerDataObj.getClass().getDeclaredField("p");
        p.setAccessible(true);
        Object pObj = p.get(innerDataObj);
        if (pObj != null) {
          Field n = pObj.getClass().getDeclaredField("n");
          n.setAccessible(true);
          adRecord.packageName = (String) n.get(pObj);

          Field fg = pObj.getClass().getDeclaredField("fg");
          fg.setAccessible(true);
          adRecord.appName = (String) fg.get(pObj);

          Field a = pObj.getClass().getDeclaredField("a");
          a.setAccessible(true);
          adRecord.link = (String) a.get(pObj);
          adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);
        }
      } catch (Exception e) {

      }

      try {
        // lh is used only when the link is still empty after the p group.
        if (TextUtils.isEmpty(adRecord.link)) {
          Field lh = innerDataObj.getClass().getDeclaredField("lh");
          lh.setAccessible(true);
          adRecord.link = (String) lh.get(innerDataObj);
        }
      } catch (Exception e) {

      }

      try {
        // The dw object supplies the app version and the developer name, in that order.
        Field dw = innerDataObj.getClass().getDeclaredField("dw");
        dw.setAccessible(true);
        Object dwObj = dw.get(innerDataObj);
        if (dwObj != null) {
          Field a2 = dwObj.getClass().getDeclaredField("a");
          a2.setAccessible(true);
          adRecord.appVersion = (String) a2.get(dwObj);

          Field n2 = dwObj.getClass().getDeclaredField("n");
          n2.setAccessible(true);
          adRecord.developerName = (String) n2.get(dwObj);
        }
      } catch (Exception e) {

      }

      try {
        Field u = innerDataObj.getClass().getDeclaredField("u");
        u.setAccessible(true);
        ArrayList<Object> uList = (ArrayList<Object>) u.get(innerDataObj);
        if (uList != null) {
          StringBuilder sb = new StringBuilder();
          // Joins each element's z value with ';'. A null element, or one without z, aborts the
          // loop, and img then keeps its earlier value.
          for (int i = 0; i < uList.size(); i++) {
            Object innerO = uList.get(i);
            Field z = innerO.getClass().getDeclaredField("z");
            z.setAccessible(true);
            sb.append((String) z.get(innerO));
            if (uList.size()==1||i==uList.size()-1){}else{
              sb.append(";");
            }
          }
          adRecord.img = sb.toString();
        }
      } catch (Exception e) {

      }

      try {
        // The ck object supplies the icon URL.
        Field ck = innerDataObj.getClass().getDeclaredField("ck");
        ck.setAccessible(true);
        Object ckObj = ck.get(innerDataObj);
        if (ckObj != null) {
          Field a3 = ckObj.getClass().getDeclaredField("a");
          a3.setAccessible(true);
          adRecord.iconUrl = (String) a3.get(ckObj);
        }
      } catch (Exception e) {

      }

      // Outside any try, so a missing hj field, a null hj value or a missing a field throws out of
      // this method.
      Field hj = innerDataObj.getClass().getDeclaredField("hj");
      hj.setAccessible(true);
      Object hjObj = hj.get(innerDataObj);

      Field a = hjObj.getClass().getDeclaredField("a");
      a.setAccessible(true);
      Object aObj = a.get(hjObj);

      if (aObj != null) {
        try {
          // The video URL has its own try, so its failure does not stop the demo URL and duration
          // reads below.
          Field c = aObj.getClass().getDeclaredField("c");
          c.setAccessible(true);
          adRecord.video = (String) c.get(aObj);
        } catch (Exception e) {

        }

        // Unguarded. The cast to double requires a boxed Double, and t is scaled by 1000. A
        // failure here reaches the caller after video has been set.
        Field ck = aObj.getClass().getDeclaredField("ck");
        ck.setAccessible(true);
        adRecord.demoUrl = (String) ck.get(aObj);

        Field t = aObj.getClass().getDeclaredField("t");
        t.setAccessible(true);
        adRecord.videoDuration = (double) t.get(aObj) * 1000;
      }
    }
  }

  /**
   * Reads ks AdInfo fields by name through getFieldValue and gathers identifiers into a JSON
   * string for bxInfo. One try wraps everything, so the first failure, such as unboxing a null
   * adOperationType or videoDuration, ends the method and bxInfo is not written.
   */
  private static void fillKsAdInfo(Object mAdInfo, AdRecord adRecord) {
    try {
      JSONObject mJson = new JSONObject();
      Object adBaseInfo = getFieldValue(mAdInfo, "adBaseInfo");
      if (adBaseInfo != null) {
        adRecord.title = (String) getFieldValue(adBaseInfo, "adDescription");
        adRecord.packageName = (String) getFieldValue(adBaseInfo, "appPackageName");
        adRecord.isApp = !TextUtils.isEmpty((String) getFieldValue(adBaseInfo, "appPackageName"));
        adRecord.appName =  (String) getFieldValue(adBaseInfo, "appName");
        adRecord.interactionType = (int) getFieldValue(adBaseInfo, "adOperationType");
        adRecord.appCategory =  (String) getFieldValue(adBaseInfo, "appCategory");
        // String.valueOf turns null into the text "null", so a missing identifier appears as that
        // text instead of being left out.
        mJson.put("creativeId", String.valueOf(getFieldValue(adBaseInfo, "creativeId")));
        mJson.put("corporationName", String.valueOf(getFieldValue(adBaseInfo, "corporationName")));
        adRecord.appVersion =  (String) getFieldValue(adBaseInfo, "appVersion");
        adRecord.developerName = (String) getFieldValue(adBaseInfo, "corporationName");
        adRecord.iconUrl = (String) getFieldValue(adBaseInfo, "appIconUrl");
      }

      Object adConversionInfo = getFieldValue(mAdInfo, "adConversionInfo");
      if (adConversionInfo != null) {
        adRecord.link = (String) getFieldValue(adConversionInfo, "appDownloadUrl");
      }

      Object advertiserInfo = getFieldValue(mAdInfo, "advertiserInfo");
      if (advertiserInfo != null) {
        mJson.put("rawUserName", String.valueOf(getFieldValue(advertiserInfo, "rawUserName")));
        mJson.put("bx_userId", String.valueOf(getFieldValue(advertiserInfo, "userId")));
      }

      Object adMaterialInfo = getFieldValue(mAdInfo, "adMaterialInfo");
      if (adMaterialInfo != null) {
        List<Object> materialFeatureList =
            (List<Object>) getFieldValue(adMaterialInfo, "materialFeatureList");
        if (materialFeatureList != null && !materialFeatureList.isEmpty()) {
          Object material = materialFeatureList.get(0);
          adRecord.img = (String) getFieldValue(material, "coverUrl");
          adRecord.video = (String) getFieldValue(material, "materialUrl");
          // The cast needs a boxed Integer. The value is scaled by 1000, e.g. 30 becomes 30000.
          adRecord.videoDuration = (int) getFieldValue(material, "videoDuration") * 1000;
          mJson.put("photoId", String.valueOf(getFieldValue(material, "photoId")));
          mJson.put("webpCoverUrl", String.valueOf(getFieldValue(material, "webpCoverUrl")));
        }
      }

      adRecord.bxInfo = mJson.toString();
    } catch (Exception e) {
    }

  }

  /**
   * The value under 1021 is parsed as JSON text holding an ad_content object. buttonText comes
   * from 102, but only after that parse succeeds. A null map does nothing.
   */
  private static void fillNoahMap(HashMap<Integer, Object> aMap, AdRecord adRecord) {
    if (aMap != null) {
      try {
        String contentStr = (String) aMap.get(1021);
        // A missing 1021 value makes the JSONObject constructor throw, so nothing is set, not even
        // buttonText.
        JSONObject contentJson = new JSONObject(contentStr).optJSONObject("ad_content");
        adRecord.buttonText = (String) aMap.get(102);
        if (contentJson != null) {
          adRecord.title = contentJson.optString("title");
          adRecord.iconUrl = contentJson.optString("app_logo");
          adRecord.developerName = contentJson.optString("developer");
          adRecord.appName = contentJson.optString("app_name");
          adRecord.packageName = contentJson.optString("package_name");
          // isApp is only ever set to true here, and never reset to false.
          if (!TextUtils.isEmpty(adRecord.packageName)) {
            adRecord.isApp = true;
          }
          adRecord.img = contentJson.optString("img_1");
          // Assigned after app_logo, so logo_url wins; when it is missing the app_logo value stays.
          adRecord.iconUrl = contentJson.optString("logo_url", adRecord.iconUrl);
          adRecord.appVersion = contentJson.optString("version_name");
          // This value is itself JSON text. When it is missing or is not an object, the parse
          // throws, and video, duration and link stay unset.
          String videoUrl = contentJson.optString("1_video_aliyun");
          JSONObject videoJson = new JSONObject(videoUrl);
          adRecord.video = videoJson.optString("LD");
          // parseDouble also throws when the duration is missing, and link is then left unset.
          adRecord.videoDuration =
              Double.parseDouble(contentJson.optString("1_video_duration")) * 1000;
          adRecord.link = contentJson.optString("site_url");
        }
      } catch (Exception e) {
      }

    }
  }

  /**
   * Public getters only, each in its own try that catches Throwable, so one failing getter does
   * not block the others.
   */
  public static AdRecord ofSspNative(long slotId, String unitId, NativeResponse nativeAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ssp";
    adRecord.adType = 3;

    if (nativeAd != null) {
      try {
        String title = nativeAd.getTitle();
        String desc = nativeAd.getDesc();
        // Falls back to the description, e.g. a null title with desc "Spring sale" gives "Spring
        // sale". When both are empty, the title is an empty string.
        if (TextUtils.isEmpty(title)) {
          if (!TextUtils.isEmpty(desc)) {
            title = desc;
          } else {
            title = "";
          }
        }
        adRecord.title = title;
      } catch (Throwable t) {
      }

      try {
        adRecord.packageName = nativeAd.getAppPackage();
        adRecord.isApp = !TextUtils.isEmpty(nativeAd.getAppPackage());
      } catch (Throwable t) {
      }
      try {
        adRecord.appName = nativeAd.getBrandName();
      } catch (Throwable t) {
      }
      try {
        adRecord.img = nativeAd.getImageUrl();
      } catch (Throwable t) {
      }
      try {
        adRecord.iconUrl = nativeAd.getIconUrl();
      } catch (Throwable t) {
      }
      try {
        String videoUrl = nativeAd.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
          adRecord.video = videoUrl;
          // The duration is stored unscaled, and only alongside a non-empty video URL.
          adRecord.videoDuration = nativeAd.getDuration();
        }
      } catch (Throwable t) {
      }
      try {
        adRecord.interactionType = nativeAd.getAdActionType();
      } catch (Throwable t) {
      }
    }
    return adRecord;
  }

  public static AdRecord ofSspInterstitial(long slotId, String unitId,
      ExpressInterstitialAd interstitialAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ssp";
    adRecord.adType = 3;

    if (interstitialAd != null) {
      Object mNativeInterstitialAdProd = null;
      // D is looked up on the superclass of the product holder's runtime class first, then on the
      // class itself. If both fail, the record is returned with only uuid, source and type.
      try {
        Field c = interstitialAd.getClass().getDeclaredField("mNativeInterstitialAdProd");
        c.setAccessible(true);
        Object cObj = c.get(interstitialAd);

        Field d = cObj.getClass().getSuperclass().getDeclaredField("D");
        d.setAccessible(true);
        mNativeInterstitialAdProd = d.get(cObj);
      } catch (Exception e) {
        try {
          Field c = interstitialAd.getClass().getDeclaredField("mNativeInterstitialAdProd");
          c.setAccessible(true);
          Object cObj = c.get(interstitialAd);

          Field d = cObj.getClass().getDeclaredField("D");
          d.setAccessible(true);
          mNativeInterstitialAdProd = d.get(cObj);
        } catch (Exception exception) {
          exception.printStackTrace();
          return adRecord;
        }

      }

      if (mNativeInterstitialAdProd != null) {
        try {
          // The k field supplies the title in its own try.
          Field k = mNativeInterstitialAdProd.getClass().getDeclaredField("k");
          k.setAccessible(true);
          adRecord.title = (String) k.get(mNativeInterstitialAdProd);
        } catch (Exception e) {
        }

        try {
          // This group sets package name, isApp, app name and link together. A missing y skips all
          // four.
          Field y = mNativeInterstitialAdProd.getClass().getDeclaredField("y");
          y.setAccessible(true);
          adRecord.packageName = (String) y.get(mNativeInterstitialAdProd);
          adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);

          Field q = mNativeInterstitialAdProd.getClass().getDeclaredField("q");
          q.setAccessible(true);
          adRecord.appName = (String) q.get(mNativeInterstitialAdProd);

          Field f = mNativeInterstitialAdProd.getClass().getDeclaredField("F");
          f.setAccessible(true);
          adRecord.link = (String) f.get(mNativeInterstitialAdProd);
        } catch (Exception e) {

        }

        try {
          // The n field gives the image and m gives the icon. A missing n skips both.
          Field n = mNativeInterstitialAdProd.getClass().getDeclaredField("n");
          n.setAccessible(true);
          adRecord.img = (String) n.get(mNativeInterstitialAdProd);

          Field m = mNativeInterstitialAdProd.getClass().getDeclaredField("m");
          m.setAccessible(true);
          adRecord.iconUrl = (String) m.get(mNativeInterstitialAdProd);
        } catch (Exception e) {

        }

        try {
          // z gives the video URL, and J must hold a boxed Integer, which is scaled by 1000.
          Field k = mNativeInterstitialAdProd.getClass().getDeclaredField("z");
          k.setAccessible(true);
          adRecord.video = (String) k.get(mNativeInterstitialAdProd);

          Field l = mNativeInterstitialAdProd.getClass().getDeclaredField("J");
          l.setAccessible(true);
          adRecord.videoDuration = (int) l.get(mNativeInterstitialAdProd) * 1000;
        } catch (Exception e) {

        }
      }
    }
    return adRecord;
  }

  /**
   * Reads act_url and request_id through the public getAdDataForKey, and walks mAdProd → B to a
   * product object that fillProdFields maps.
   */
  public static AdRecord ofSspRewardVideo(long slotId, String unitId, RewardVideoAd rewardVideoAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ssp";
    adRecord.adType = 3;

    if (rewardVideoAd != null) {
      try {
        adRecord.actUrl = (String) rewardVideoAd.getAdDataForKey("act_url");
      } catch (Exception e) {
      }

      try {
        Field c = rewardVideoAd.getClass().getDeclaredField("mAdProd");
        c.setAccessible(true);
        Object cObj = c.get(rewardVideoAd);

        Field d = cObj.getClass().getDeclaredField("B");
        d.setAccessible(true);
        Object dObj = d.get(cObj);
        fillProdFields(dObj, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        // A null request_id makes toString throw NullPointerException, which is swallowed, so
        // requestId stays null.
        adRecord.requestId = rewardVideoAd.getAdDataForKey("request_id").toString();
      } catch (Exception e) {
      }

    }
    return adRecord;
  }

  /**
   * Sets adType 2 and walks mAdProd → Q to the product object mapped by fillProdFields.
   */
  public static AdRecord ofSspSplash(long slotId, String unitId, SplashAd splashAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ssp";
    adRecord.adType = 2;
    if (splashAd != null) {
      try {
        Field c = splashAd.getClass().getDeclaredField("mAdProd");
        c.setAccessible(true);
        Object cObj = c.get(splashAd);

        Field d = cObj.getClass().getDeclaredField("Q");
        d.setAccessible(true);
        Object dObj = d.get(cObj);
        fillProdFields(dObj, adRecord);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Sets adType 3 and reads the ah JSONObject behind field h. The package name can then fall back
   * to the public getAdData.
   */
  public static AdRecord ofSspExpress(long slotId, String unitId, ExpressResponse expressAd) {
    AdRecord adRecord = new AdRecord(slotId, unitId);
    adRecord.adSource = "ssp";
    adRecord.adType = 3;
    if (expressAd != null) {
      try {
        Field c = expressAd.getClass().getDeclaredField("h");
        c.setAccessible(true);
        Object cObj = c.get(expressAd);

        Field ah = cObj.getClass().getDeclaredField("ah");
        ah.setAccessible(true);
        JSONObject ahObject = (JSONObject) ah.get(cObj);
        if (ahObject != null) {
          // Joins tit and desc with ':', e.g. "Sale" and "Today only" give "Sale:Today only". When
          // both are missing, the title is just ":".
          adRecord.title = ahObject.optString("tit", "") + ":" + ahObject.optString("desc", "");
          adRecord.packageName = ahObject.optString("apk_name", "");
          adRecord.appName = ahObject.optString("appname", "");
          adRecord.link = ahObject.optString("curl", "");
          adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);

          adRecord.img = ahObject.optString("w_picurl", "");

          adRecord.video = ahObject.optString("vurl", "");
          // A missing duration gives 0, and a present one is scaled by 1000.
          adRecord.videoDuration = ahObject.optDouble("duration", 0) * 1000;
        }

        // The public getter is used only when the JSON gave no package name.
        if (expressAd.getAdData() != null && TextUtils.isEmpty(adRecord.packageName)) {
          adRecord.packageName = expressAd.getAdData().getAppPackage();
          adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return adRecord;
  }

  /**
   * Maps the ssp product object in grouped try blocks, with the same layout as the interstitial
   * block but taking the duration from O. A missing first field in a group skips the whole group,
   * e.g. a missing y leaves packageName, isApp, appName and link untouched.
   */
  private static void fillProdFields(Object prod, AdRecord adRecord) {
    if (prod != null) {
      try {
        Field l = prod.getClass().getDeclaredField("l");
        l.setAccessible(true);
        adRecord.title = (String) l.get(prod);
      } catch (Exception e) {
      }

      try {
        Field y = prod.getClass().getDeclaredField("y");
        y.setAccessible(true);
        adRecord.packageName = (String) y.get(prod);
        adRecord.isApp = !TextUtils.isEmpty(adRecord.packageName);

        Field q = prod.getClass().getDeclaredField("q");
        q.setAccessible(true);
        adRecord.appName = (String) q.get(prod);

        Field f = prod.getClass().getDeclaredField("F");
        f.setAccessible(true);
        adRecord.link = (String) f.get(prod);
      } catch (Exception e) {

      }

      try {
        Field n = prod.getClass().getDeclaredField("n");
        n.setAccessible(true);
        adRecord.img = (String) n.get(prod);

        Field m = prod.getClass().getDeclaredField("m");
        m.setAccessible(true);
        adRecord.iconUrl = (String) m.get(prod);
      } catch (Exception e) {

      }

      try {
        Field k = prod.getClass().getDeclaredField("z");
        k.setAccessible(true);
        adRecord.video = (String) k.get(prod);

        Field k1 = prod.getClass().getDeclaredField("O");
        k1.setAccessible(true);
        adRecord.videoDuration = (int) k1.get(prod) * 1000;
      } catch (Exception e) {

      }


    }
  }

  /**
   * Searches the object's own class, then its immediate superclass only. It returns null for a
   * null object, a field found on neither class, or a failed read. The first miss prints a stack
   * trace even when the superclass lookup then succeeds.
   */
  private static Object getFieldValue(Object object, String fieldName) {
    Object result = null;
    if (object != null) {
      Field field = null;
      try {
        field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
      } catch (Exception e) {
        try {
          field = object.getClass().getSuperclass().getDeclaredField(fieldName);
          field.setAccessible(true);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        e.printStackTrace();
      }

      try {
        if (field != null) {
          result = field.get(object);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * Fills an existing record instead of creating one, replacing its adSource and setting adType to
   * 0. The chain is e → c → superclass K → a → superclass M. The outer try swallows getBoundData
   * failures, and with a null adRecord it returns that null.
   */
  public static AdRecord fillGdtExpress(AdRecord adRecord, NativeExpressADView nativeExpressADView) {

    try{
      adRecord.adSource = "gdt";
      adRecord.adType = 0;

      if (nativeExpressADView != null) {
        try {
          Field e = nativeExpressADView.getClass().getDeclaredField("e");
          e.setAccessible(true);
          Object eObj = e.get(nativeExpressADView);

          Field c = eObj.getClass().getDeclaredField("c");
          c.setAccessible(true);
          Object cObj = c.get(eObj);

          Field K = cObj.getClass().getSuperclass().getDeclaredField("K");
          K.setAccessible(true);
          Object KObj = K.get(cObj);

          Field a = KObj.getClass().getDeclaredField("a");
          a.setAccessible(true);
          Object aObj = a.get(KObj);

          Field M = aObj.getClass().getSuperclass().getDeclaredField("M");
          M.setAccessible(true);
          JSONObject jsonObject = (JSONObject) M.get(aObj);

          fillJsonFields(jsonObject, adRecord);
        } catch (Exception ex) {
          if (AdInfoProbe.isProbeNeeded(adRecord)) {
            AdInfoProbe.probe(nativeExpressADView, adRecord);
          }
          ex.printStackTrace();
        }
        // These calls run after a failed chain too, and they replace the interactionType that
        // fillJsonFields stored.
        adRecord.interactionType = nativeExpressADView.getBoundData().getAdPatternType();
        adRecord.ecpm = nativeExpressADView.getBoundData().getECPM();
        adRecord.ecpmLevel = nativeExpressADView.getBoundData().getECPMLevel();
      }
    }catch (Exception e){

    }

    return adRecord;
  }

  /**
   * Reads no SDK object and returns just the uuid, source smb and adType 2.
   */
  public static AdRecord ofSmb(long slotId, String unitID) {
    AdRecord adRecord = new AdRecord(slotId, unitID);
    adRecord.adSource = "smb";
    adRecord.adType = 2;
    return adRecord;
  }

  @Override
  public final String toString() {
    // Key names mix camelCase and snake_case as written. org.json drops a key whose value is null,
    // so unset fields such as bxInfo do not appear. An exception stops the puts, but the keys
    // written so far are still returned.
    JSONObject json = new JSONObject();
    try {
      json.put("slotId", slotId);
      json.put("source", adSource);
      json.put("appId", appId);
      json.put("unitId", unitId);
      json.put("uuid", uuid);
      json.put("origin", origin);
      json.put("appInfo", appInfo);
      json.put("webInfo", webInfo);
      json.put("title", title);
      json.put("link", link);
      json.put("packageName", packageName);
      json.put("appName", appName);
      json.put("isApp", isApp);
      json.put("img", img);
      json.put("video", video);
      json.put("videoDuration", videoDuration);
      json.put("cpm", cpm);
      json.put("valid_time", validTime);
      json.put("wf_sort", wfSort);
      json.put("bx_info", bxInfo);
      json.put("demo_url", demoUrl);
      json.put("gdt_ad_type", gdtAdType);
      json.put("is_wechat_app", wechatScheme);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return json.toString();
  }
}
