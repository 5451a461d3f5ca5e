/*
 * Runs MainActivity under Robolectric against a local HttpServer from WeatherServer, prints the
 * texts and list rows on screen and draws the window into a PNG under target. The static members
 * are shared: the other test classes call startServer, stopServer, idleUntil and list, and server
 * and port live for the whole JVM, so one caller's stop affects the next. startServer must run
 * before any activity is built, because it sets the owm.api system property to the server's
 * address.
 */
package com.ralvilor.openweathermap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvilor.openweathermap.Common.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import weather.WeatherServer;

/**
 * Starts the app under Robolectric, its host here, with the weather stand-in on 127.0.0.1: saves
 * the city given as -Dcity as CityActivity does, creates MainActivity as the launcher intent
 * would, prints what the screen shows and writes target/CITY.png. The tests use its host helpers.
 * Run: mvn -B test -Dtest=AppLauncher -Dcity=paris
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class AppLauncher {
    private static HttpServer server;
    /**
     * 0 until the first start, then the port the server actually bound, handed back to
     * WeatherServer.start so a restart keeps the owm.api address valid.
     */
    private static int port;

    /** Starts the stand-in (again on the same port after stopServer) and points the app at it. */
    public static void startServer() throws IOException {
        if (server != null) return;
        server = WeatherServer.start(port);
        port = server.getAddress().getPort();
        System.setProperty("owm.api", "http://127.0.0.1:" + port);
    }

    public static void stopServer() {
        // Needs a running server, since after a stop server is null here; stop(0) gives open
        // exchanges no time to finish.
        server.stop(0);
        server = null;
    }

    /** Runs the main looper, as the device would, until done holds or ten seconds pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the paused main looper 50 ms and runs what is due, then sleeps 50 ms of
        // real time so network threads can post back; 200 rounds cap both at ten seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs even after a timeout, so callers must still assert; with done already true, as in
        // idleUntil(() -> true), the call just runs two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The list of the given tab (0 today, 1 five days). */
    public static RecyclerView list(MainActivity activity, int tab) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>; the fragment and its view must already exist, or this throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab)
                .getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void start() throws Exception {
        startServer();
        // Lowercased and trimmed as CityActivity stores a typed name, so -Dcity=" Paris " saves
        // paris.
        String city = System.getProperty("city", "paris").toLowerCase().trim();
        AppPrefs.addSearchTerm(RuntimeEnvironment.getApplication(), city);
        AppPrefs.setCityName(RuntimeEnvironment.getApplication(), city);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TextView name = activity.findViewById(R.id.cityName);
        View notFound = activity.findViewById(R.id.layoutNotFound);
        idleUntil(() -> name.length() > 0 || notFound.getVisibility() == View.VISIBLE);
        if (notFound.getVisibility() == View.VISIBLE) System.out.println("City not found: " + city);
        for (int id : new int[]{R.id.cityName, R.id.tvTemp, R.id.weatherDescription, R.id.humidity, R.id.wind, R.id.tvDayName}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        // getChildCount counts only rows laid out in the 1000dp-high window, so long lists print
        // just their visible part.
        for (int tab = 0; tab < 2; tab++) {
            System.out.println("Tab " + activity.<com.google.android.material.tabs.TabLayout>findViewById(R.id.mTab).getTabAt(tab).getText() + ":");
            ViewGroup rows = list(activity, tab);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                System.out.println("  " + ((TextView) row.findViewById(R.id.tvTime)).getText() + "  " + ((TextView) row.findViewById(R.id.tvTemp)).getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + city + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + city + ".png");
        stopServer();
    }
}
