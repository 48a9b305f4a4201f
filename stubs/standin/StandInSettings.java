/*
 * Stand-in support, not a real SDK: the one settings class shared by the ad-network SDK stand-ins in stubs/.
 * It holds fill and price per unit id, read from a properties file ("<unitId>.fill=false" means no fill,
 * "<unitId>.price=<cents>" the price; "default.price" for the rest) or set by call, and hands out request ids.
 * An empty unit id never fills, as a network answers a request that names no unit.
 * "<unitId>.app=<package>" makes the unit's ads app ads of that package: a click on one downloads the app, and the
 * package is then in downloads, for the device to install.
 */
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class StandInSettings {
    private static final Properties settings = new Properties();
    private static final AtomicLong requestIds = new AtomicLong();
    private static Handler mainHandler;
    /** The packages of the app ads whose download finished, in order. */
    public static final List<String> downloads = new CopyOnWriteArrayList<>();

    public static synchronized void load(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
    }

    public static synchronized void set(String unitId, boolean fill, double priceCents) {
        settings.setProperty(unitId + ".fill", String.valueOf(fill));
        settings.setProperty(unitId + ".price", String.valueOf(priceCents));
    }

    public static synchronized void clear() {
        settings.clear();
        downloads.clear();
    }

    public static synchronized boolean fills(String unitId) {
        return unitId != null && !unitId.isEmpty() && !"false".equalsIgnoreCase(settings.getProperty(unitId + ".fill", "true").trim());
    }

    /** The price in cents (fen) for the unit id. */
    public static synchronized double price(String unitId) {
        String value = settings.getProperty(unitId + ".price", settings.getProperty("default.price", "100"));
        return Double.parseDouble(value.trim());
    }

    /** The package of the unit's ads if "<unitId>.app" makes them app ads, else null. */
    public static synchronized String app(String unitId) {
        String value = settings.getProperty(unitId + ".app", "").trim();
        return value.isEmpty() ? null : value;
    }

    /** A click on an app ad: later on the main thread the download runs its steps (its listener's), then is done. */
    public static void download(String pkg, Runnable... steps) {
        for (Runnable step : steps) post(step);
        post(() -> downloads.add(pkg));
    }

    public static String nextRequestId() {
        return "req-" + requestIds.incrementAndGet();
    }

    /** Runs the callback later on the main thread, as the SDKs answer their loads. */
    public static synchronized void post(Runnable callback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(callback);
    }

    /** Answers a load later on the main thread: loaded, or failed with the error when the unit does not fill. */
    public static void answer(String unitId, Runnable loaded, Consumer<String> failed) {
        post(() -> {
            if (fills(unitId)) loaded.run();
            else failed.accept("no fill for " + unitId);
        });
    }

    /** A plain view for an ad: its title in a TextView, clickable. */
    public static TextView view(Context context, String title, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setOnClickListener(onClick);
        return view;
    }
}
