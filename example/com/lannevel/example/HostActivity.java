/*
 * Plays the host app: onCreate loads StandInSettings and a BackendServer from files named by
 * system properties, then inits the union SDK against the backend's URL with an app id per source.
 * show maps a kind to a slot id and calls the matching AdCacheStore load, with listeners built by
 * on, a dynamic proxy that prints every callback and runs a follow-up step for the callbacks it
 * matches. The volatile done flag is the handshake with the runner: show clears it, and a close,
 * time-over, skip, error or timeout callback, or leavePage, sets it. Ads added to the page go into
 * adViews and a release action, so the runner can tap and release them.
 */
package com.lannevel.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.MicroRewardFeedAdUtils;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRetryReward;
import com.lannevel.union.sdk.UnionRetryTaskInfo;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.AdRecord;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import backend.BackendServer;
import standin.StandInSettings;

/** The host app's page: inits the SDK against the backend stand-in, then loads and shows the kinds of ad it is told. */
public class HostActivity extends Activity {
    /**
     * The order fixes the slot ids: show uses 1001 plus the index, so reward is 1001 and feedlist
     * 1010; reordering or inserting kinds shifts the ids that the slot config must contain.
     */
    static final String[] KINDS = {"reward", "fullscreen", "splash", "interaction", "feed", "draw", "banner", "micro", "retry",
            "feedlist"};
    /**
     * Created in onCreate; the runner reads its eventLogs and stops it at the end.
     */
    public BackendServer backend;
    /**
     * Set inside SDK callbacks and polled by the runner's pump conditions; volatile so a write
     * from whichever thread runs a callback is seen by the polling loop.
     */
    public volatile boolean done;
    /** The views of the ads put on the page, for the user to tap before leaving the page. */
    public final List<View> adViews = new ArrayList<>();
    /**
     * Set only by the feed, draw and banner loads; leavePage runs it.
     */
    private Runnable release;
    private LinearLayout page;
    /**
     * The kind now shown; it also prefixes every printed line.
     */
    private String kind;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        setContentView(page);
        try {
            // Both paths can be overridden with -Dexample.standin and -Dexample.config; failing to
            // read either file aborts onCreate with an IllegalStateException.
            StandInSettings.load(System.getProperty("example.standin", "example/standin.properties"));
            backend = BackendServer.fromFile(System.getProperty("example.config", "example/slot-config.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> appIds = new HashMap<>();
        // Each of these sources gets the id "app-" plus its name, for example "app-adx"; mep is
        // given its own string.
        for (String source : new String[]{"adx", "tt", "gm", "smb", "wbl", "tpo"}) appIds.put(source, "app-" + source);
        appIds.put("mep", "app-mep&secret");
        // The install callback prints the package from package_name, falling back to
        // download_pkg_name when that key is absent.
        AdUnionTool.init(this, backend.getBaseUrl(), appIds, null, (type, source, info) -> print(
                "InstallCallbackListener.onAdEvent(" + type + ", " + source + ", package " + (info.containsKey("package_name")
                        ? info.get("package_name") : info.get("download_pkg_name")) + ")"));
    }

    /** Loads the kind of ad from its slot (1001 for reward ... 1010 for feedlist, in KINDS order) and shows it. */
    public void show(String kind) {
        this.kind = kind;
        // Reset for each kind, so a done left over from the previous kind does not end the next
        // wait at once, and old views are not tapped.
        done = false;
        adViews.clear();
        // For example "splash" is at index 2 and gets slot 1003; an unknown kind gives index -1,
        // but the switch's default throws before any load starts.
        long slotId = 1001 + Arrays.asList(KINDS).indexOf(kind);
        AdCacheStore ads = AdUnionTool.getAdTool().getAdManager();
        // Every slot is built with slot type 1; only feed asks for 3 ads, the rest for 1.
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(1)
                .setAdCount("feed".equals(kind) ? 3 : 1).build();
        switch (kind) {
            case "reward":
            case "retry":
                loadReward(ads, slot);
                break;
            case "feedlist": // the feed-list slots' cards, cached a second before, may outbid the reward slot's ad
                ads.preloadFeedListWf(0);
                // postDelayed runs on the main looper, so the reward load starts only once the
                // runner's pump has advanced that clock by a second.
                page.postDelayed(() -> loadReward(ads, slot), 1000);
                break;
            case "fullscreen":
                ads.loadFullScreenVideo(slot, on(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, "onLoad",
                        this::showFullScreen));
                break;
            case "interaction": // an interstitial shows as a full-screen video does
                ads.loadInteraction(slot, on(UnionInteractionAd.UnionInteractionAdListener.class, "onLoad",
                        o -> showFullScreen(((List<?>) o).get(0))));
                break;
            case "splash":
                FrameLayout container = new FrameLayout(this);
                // The container spans the page's width (-1) and is 1600 px high, so the splash has
                // room to render.
                page.addView(container, -1, 1600);
                ads.loadSplash(slot, on(UnionSplashAd.UnionSplashAdListener.class, "onLoad", o -> {
                    UnionSplashAd ad = (UnionSplashAd) o;
                    // The splash has no close callback here; the regex matches either full
                    // callback name, and either one ends the kind.
                    ad.setInteractionListener(on(UnionSplashAd.InteractionListener.class, "onAdTimeOver|onAdSkip",
                            x -> done = true));
                    print("render(container) " + ad.render(container));
                }), 3000);
                break;
            case "feed":
                ads.loadFeed(slot, on(UnionFeedAd.UnionFeedAdListener.class, "onLoad", o -> {
                    List<UnionFeedAd> list = (List<UnionFeedAd>) o;
                    for (UnionFeedAd ad : list) {
                        // A null pattern makes the listener only print its callbacks; errors and
                        // timeouts still end the kind.
                        ad.setInteractionListener(on(UnionFeedAd.InteractionListener.class, null, null));
                        ad.setDislikeCallback(on(UnionFeedAd.DislikeCallback.class, null, null));
                        ad.render();
                        page.addView(ad.getFeedAdView());
                        adViews.add(ad.getFeedAdView());
                    }
                    // These kinds set done only through leavePage, which the runner calls after
                    // tapping the views added here.
                    release = () -> list.forEach(UnionFeedAd::release);
                }));
                break;
            case "draw":
                ads.loadDrawVideo(slot, on(UnionDrawVideoAd.UnionDrawVideoAdListener.class, "onLoad", o -> {
                    List<UnionDrawVideoAd> list = (List<UnionDrawVideoAd>) o;
                    for (UnionDrawVideoAd ad : list) {
                        ad.setInteractionListener(on(UnionDrawVideoAd.InteractionListener.class, null, null));
                        ad.setVideoListener(on(UnionDrawVideoAd.VideoListener.class, null, null));
                        ad.render();
                        page.addView(ad.getDrawView(), -1, 1600);
                        adViews.add(ad.getDrawView());
                    }
                    release = () -> list.forEach(UnionDrawVideoAd::release);
                }));
                break;
            case "banner":
                ads.loadBanner(slot, on(UnionBannerAd.UnionBannerAdListener.class, "onLoad", o -> {
                    page.addView(((UnionBannerAd) o).getBannerView());
                    adViews.add(((UnionBannerAd) o).getBannerView());
                    release = () -> { };
                }));
                break;
            case "micro":
                // The unit id is the one the adx config gives slot 1008 for source wbl, so it is
                // "" while no slot config has loaded.
                MicroRewardFeedAdUtils.loadRewardFeedAd(slotId, AdTool.getAdTool().getAdxManager().getAdUnitId(slotId,
                        "wbl"), 10, 0, "", on(MicroRewardFeedAdUtils.LoadCallback.class, "onLoad", o -> {
                    MicroRewardFeedAdUtils.MicroAdHolder ad = (MicroRewardFeedAdUtils.MicroAdHolder) o;
                    ad.setInteractionListener(on(MicroRewardFeedAdUtils.InteractionCallback.class, "onAdClose",
                            x -> done = true));
                    ad.show();
                }));
                break;
            default:
                // Thrown before any state but kind, done and adViews has changed, and before any
                // load starts.
                throw new IllegalArgumentException("kind: one of " + Arrays.toString(KINDS));
        }
    }

    /** Loads a reward video and shows it, or the full-screen ad the slot may answer with. */
    private void loadReward(AdCacheStore ads, UnionAdSlot slot) {
        // Two listeners: the first shows the reward video it gets; the second takes a full-screen
        // ad, which the slot may answer with instead.
        ads.loadRewardVideo(slot, on(UnionRewardVideoAd.UnionRewardVideoAdListener.class, "onLoad", o -> {
            UnionRewardVideoAd ad = (UnionRewardVideoAd) o;
            ad.setUnionRewardAdInteractionListener(on(UnionRewardVideoAd.UnionRewardAdInteractionListener.class,
                    "onAdClose", x -> closed()));
            ad.showRewardVideoAd(this);
        }), on(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, "onLoad", this::showFullScreen));
    }

    /**
     * Shared by the fullscreen, interaction and reward kinds; closing the ad leads to closed,
     * which decides whether the kind is over.
     */
    private void showFullScreen(Object o) {
        UnionFullScreenVideoAd ad = (UnionFullScreenVideoAd) o;
        ad.setFullScreenVideoAdInteractionListener(on(UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener.class,
                "onAdClose", x -> closed()));
        ad.showFullScreenVideoAd(this);
    }

    /** After the reward video, the retry kind loads the Kuaishou retry tasks and converts the first. */
    private void closed() {
        // For every kind but retry, the ad's close ends the kind.
        if (!"retry".equals(kind)) {
            done = true;
            return;
        }
        UnionRetryReward.loadAllTasks(this, on(UnionRetryReward.OnRetryTaskLoadListener.class, "onTasksLoaded", o -> {
            List<UnionRetryTaskInfo> tasks = (List<UnionRetryTaskInfo>) o;
            // With no tasks the kind ends at once; otherwise only the first task is converted, and
            // any callback whose name starts with onConvert ends the kind.
            if (tasks.isEmpty()) {
                done = true;
            } else {
                UnionRetryReward.convertTask(this, tasks.get(0),
                        on(UnionRetryReward.OnRetryTaskConvertListener.class, "onConvert.*", x -> done = true));
            }
        }));
    }

    /** The user leaves the page the ads were put on: the host releases them. */
    public void leavePage() {
        // Assumes a feed, draw or banner load has set release; the runner calls this only after it
        // found ad views on the page.
        release.run();
        adViews.clear();
        print("page closed");
        done = true;
    }

    /** A listener that prints each callback; an error ends the run, a callback matching pattern goes on to then. */
    @SuppressWarnings("unchecked")
    private <T> T on(Class<T> type, String pattern, Consumer<Object> then) {
        // One proxy answers every method of the interface, so any callback the SDK makes is
        // printed, even those the host does not handle.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String m = method.getName();
            // Methods declared by Object, such as toString or hashCode, are neither printed nor
            // matched against the pattern.
            if (method.getDeclaringClass() == Object.class) return method.invoke(type, args);
            StringBuilder s = new StringBuilder(type.getSimpleName()).append('.').append(m).append('(');
            for (int i = 0; args != null && i < args.length; i++) s.append(i > 0 ? ", " : "").append(describe(args[i]));
            print(s.append(')').toString());
            // onError and onTimeout end the kind for every listener and are checked first, so no
            // pattern can route them to then.
            if (m.equals("onError") || m.equals("onTimeout")) done = true;
            else if (pattern != null && m.matches(pattern)) then.accept(args == null ? null : args[0]);
            // A null cannot be unboxed into a primitive boolean, so boolean callbacks answer
            // false; void and object-returning callbacks get null.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    private void print(String line) {
        System.out.println("[host] " + kind + ": " + line);
    }

    private static Object describe(Object o) {
        // Lists are described element by element inside brackets; s.length() > 1 means an element
        // already follows the "[".
        if (o instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object e : (List<?>) o) s.append(s.length() > 1 ? ", " : "").append(describe(e));
            return s.append(']');
        }
        try { // an ad: its network, unit and cpm
            // Any object with a public getAdInfo returning an AdRecord is printed as its source,
            // unit id and "cpm" value; a null record prints the class name instead.
            AdRecord r = (AdRecord) o.getClass().getMethod("getAdInfo").invoke(o);
            return r == null ? o.getClass().getSimpleName() : r.adSource + " " + r.unitId + " cpm " + r.cpm;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return o instanceof UnionRetryTaskInfo ? "task " + ((UnionRetryTaskInfo) o).getLlsid()
                    : o instanceof View ? o.getClass().getSimpleName() : o;
        }
    }
}
