/*
 * Drives the host page through a whole ad session inside Robolectric and prints what the backend
 * logged for each kind. run waits for the slot config, then for each kind calls HostActivity.show
 * and keeps pumping the main looper while playing the user: it opens started Activities, dismisses
 * dialogs, taps the ads on the page and broadcasts installs, until the host sets done. Every wait
 * goes through pump, which advances the Robolectric main looper in 50 ms steps so SDK callbacks
 * and posted timers fire. printEvents reads the backend's shared event list from an index, so each
 * kind prints only its own events.
 */
package com.lannevel.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.ui.FeedListAdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs HostActivity under Robolectric for the kind of ad in -Dexample.kind (all: each in turn), printing after each
 * the events the backend stand-in received. It also plays the device and the user: it starts the Activities the SDK
 * asks for and closes them once their count-down is over, taps each ad put on the host's page once, and installs the
 * apps the ad networks downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    public static void main(String[] args) {
        // Runs the test as a plain program; the exit code is 0 only when JUnit reports no failure,
        // and each failure's trace is printed first.
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // Taken before setup, so the wait below notices the load that onCreate starts rather than
        // any earlier one.
        long loaded = AdTool.getLastLoadAdSlotConfigTime();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Gives up after 10 s of wall-clock time and only notes it; the run goes on with whatever
        // config the SDK has.
        if (!pump(() -> AdTool.getLastLoadAdSlotConfigTime() != loaded, 10000)) System.out.println("[host] no slot config");
        printEvents(host, "init", 0);
        String kind = System.getProperty("example.kind", "all");
        for (String k : kind.equals("all") ? HostActivity.KINDS : new String[]{kind}) {
            // The event log is shared by all kinds; remembering its size here lets printEvents
            // skip the init events and those of earlier kinds.
            int from = host.backend.eventLogs.size();
            host.show(k);
            // Each step plays the user once, in this order; the loop ends as soon as a host
            // callback sets done, or after 20 s.
            if (!pump(() -> {
                openStartedPage(host);
                leaveDialog();
                tapAds(host);
                installDownloads(host);
                return host.done;
            }, 20000)) System.out.println("[host] " + k + ": no further callback");
            printEvents(host, k, from);
        }
        host.backend.stop();
    }

    /** Starts the Activity the SDK asked for, if any, as Android does; the user waits for its close and taps it. */
    private static void openStartedPage(Activity host) {
        // The SDK may start its page from the host Activity or from the application, so both
        // shadows are checked; getNextStartedActivity takes the intent off the queue, so each page
        // is opened only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) intent = shadowOf(host.getApplication()).getNextStartedActivity();
        if (intent == null) return;
        ActivityController<? extends Activity> controller;
        try {
            // Builds the Activity class the intent names and runs it through create, start and
            // resume, handing it the same intent Android would deliver.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity page = controller.get();
        String name = "[user] " + page.getClass().getSimpleName() + ": ";
        // The two pages have different layouts: the feed-list page has cards and
        // feed_list_close_btn, the other a guide prompt and tv_countdown_skip.
        boolean feedList = page instanceof FeedListAdActivity;
        if (feedList) {
            ViewGroup cards = page.findViewById(R.id.feed_list_container);
            for (int i = 0; i < cards.getChildCount(); i++) System.out.println(name + "card " + texts(cards.getChildAt(i)));
        } else { // the native page's guide comes up first; the user goes on watching
            // Waits up to 5 s for the guide's continue button; if it never appears, this step is
            // skipped and the count-down is watched directly.
            if (pump(() -> find(page, R.id.tv_prompt_continue_play) != null, 5000)) {
                System.out.println(name + "guide " + texts(find(page, R.id.tv_prompt_hint)) + ", taps continue");
                find(page, R.id.tv_prompt_continue_play).performClick();
            }
        }
        TextView close = (TextView) find(page, feedList ? R.id.feed_list_close_btn : R.id.tv_countdown_skip);
        List<String> shown = new ArrayList<>();
        pump(() -> {
            String text = close.getText().toString();
            // Records a label only when it differs from the last one recorded, so a text that
            // stays the same over many 50 ms steps prints once.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
            // Stops when the page finishes by itself, or when the label no longer starts with a
            // digit (the count-down is over) and the button is enabled; after 30 s it gives up
            // either way.
            return page.isFinishing() || !text.matches("\\d.*") && close.isEnabled();
        }, 30000);
        // One more second of looper time, so whatever the SDK does when the count-down ends has
        // run before the tap.
        pump(() -> false, 1000);
        System.out.println(name + "close " + shown + ", taps it");
        close.performClick();
        // After the close tap the native page may show a prompt asking to stay; its exit view is
        // tapped only when it exists.
        if (!feedList && find(page, R.id.tv_retention_exit) != null) { // the native page asks to stay
            System.out.println(name + "asked " + texts(find(page, R.id.tv_retention_msg)) + ", taps exit");
            find(page, R.id.tv_retention_exit).performClick();
        }
        // Only a page that finished is taken through pause, stop and destroy, so its lifecycle
        // callbacks run as on a device; a page that stays open is left alive and reported.
        if (page.isFinishing()) controller.pause().stop().destroy();
        else System.out.println(name + "does not close");
    }

    /** A dialog the SDK shows an ad in full screen has no close button: the user looks at it a second, then goes back. */
    private static void leaveDialog() {
        // Only the latest dialog Robolectric recorded is checked; once it is dismissed isShowing
        // is false, and later steps return at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return;
        pump(() -> false, 1000);
        System.out.println("[user] dialog " + texts(dialog.getWindow().getDecorView()) + ": presses back");
        dialog.onBackPressed();
    }

    /** The user taps each ad on the host's page once, and leaves the page a second later. */
    private static void tapAds(HostActivity host) {
        // Returns before anything when no ad is on the page, so leavePage, which sets done, runs
        // only for kinds that added ad views.
        if (host.adViews.isEmpty()) return;
        for (View ad : host.adViews) {
            // A tap goes to the ad view itself or, failing that, to the first descendant with a
            // click listener in depth-first order.
            View target = clickable(ad);
            System.out.println("[user] taps the ad " + texts(ad) + (target == null ? " (nothing answers)" : ""));
            if (target != null) target.performClick();
        }
        // For one second, keeps installing any downloads the taps may have finished.
        pump(() -> {
            installDownloads(host);
            return false;
        }, 1000);
        host.leavePage();
    }

    /** The device installs each app whose download finished and tells the apps so. */
    private static void installDownloads(Activity host) {
        // Each package is removed before its broadcast, so a later call does not install it again.
        for (String pkg : StandInSettings.downloads) {
            StandInSettings.downloads.remove(pkg);
            System.out.println("[device] installed " + pkg);
            // The broadcast carries the package in a "package:" URI, as Android's
            // ACTION_PACKAGE_ADDED does, so registered receivers can read which app arrived.
            host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
    }

    /** Where a tap on the view lands: the view, else the first of its views that answers clicks. */
    private static View clickable(View view) {
        // Depth-first: a view with its own listener wins over its children, and the first child
        // subtree with one wins over later siblings.
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) return child;
        }
        return null;
    }

    private static View find(Activity page, int id) {
        return page.getWindow().getDecorView().findViewById(id);
    }

    /** The texts shown in the view, " | " between them. */
    private static String texts(View view) {
        // Views that are not VISIBLE add nothing; empty results are skipped below, so the
        // separator only ever joins non-empty texts.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\n', ' ');
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(text);
        }
        return s.toString();
    }

    /** Once no event has come for a second, prints those from the index on. */
    private static void printEvents(HostActivity host, String kind, int from) {
        List<JSONObject> events = host.backend.eventLogs;
        // n starts at -1, so at least one second is pumped; the loop ends after the first second
        // in which the log size did not change.
        for (int n = -1; n != events.size(); pump(() -> false, 1000)) n = events.size();
        System.out.println("[backend] " + kind + ": events received:");
        for (JSONObject e : events.subList(from, events.size())) {
            System.out.println("    " + e.optString("event") + " " + brief(e.optJSONObject("params")));
        }
    }

    /** The params that tell the events apart, else all. */
    private static String brief(JSONObject params) {
        StringBuilder s = new StringBuilder();
        // Only these keys are printed, in this fixed order; optString returns "" for a missing
        // key, so absent keys are skipped. For example {"slot_id":1001,"cpm":5} prints
        // "slot_id=1001 cpm=5 ", and params holding none of the keys print as whole JSON.
        for (String key : new String[]{"slot_id", "source", "unitId", "unitId_list", "cpm", "request_id", "init_success",
                "error_code", "exposure_time"}) {
            if (!params.optString(key).isEmpty()) s.append(key).append('=').append(params.optString(key)).append(' ');
        }
        return s.length() > 0 ? s.toString() : params.toString();
    }

    /** Runs the main looper and its clock (as SdkTestBase.waitFor) until the condition holds or ms have passed. */
    private static boolean pump(BooleanSupplier until, long ms) {
        // The deadline is wall-clock time, while each step advances the looper's clock 50 ms and
        // sleeps 5 ms of real time so background threads can make progress; looper time therefore
        // runs up to about ten times faster than the deadline.
        long end = System.currentTimeMillis() + ms;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked once more, so a condition that became true at the deadline still counts as met.
        return until.getAsBoolean();
    }
}
