/*
 * Checks MenuActivity's tiles and links, the clear-search tile, going back to MainActivity from
 * cache, and the open-source, web and settings screens. The helpers chain a click to the intent it
 * started: Robolectric queues started intents, and each getNextStartedActivity call takes the
 * oldest one off, so every assertion reads the intent of the click just made.
 */
package com.ralvilor.openweathermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Activities.MenuActivity;
import com.ralvilor.openweathermap.Activities.OpenSourceActivity;
import com.ralvilor.openweathermap.Activities.SettingsActivity;
import com.ralvilor.openweathermap.Activities.WebActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AppLauncher.startServer();
    }

    private static Intent next(Activity activity) {
        // Gives null when nothing was started, as the clear-search test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        return next(activity);
    }

    private static String screen(Intent intent) {
        // Throws on a null intent, so a tile that starts nothing fails the test here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreensAndPages() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(CityActivity.class.getName(), screen(click(menu, menu.findViewById(R.id.btnCity))));
        assertEquals(SettingsActivity.class.getName(), screen(click(menu, menu.findViewById(R.id.btnSettings))));
        assertEquals(OpenSourceActivity.class.getName(), screen(click(menu, menu.findViewById(R.id.btnOpen))));
        Intent image = click(menu, menu.findViewById(R.id.btnImage));
        assertEquals(WebActivity.class.getName(), screen(image));
        // The image tile opens WebActivity on a page bundled in the app's assets, passed in
        // EXTRA_OPEN_SOURCE_URL.
        assertEquals("file:///android_asset/image_.html", image.getStringExtra("EXTRA_OPEN_SOURCE_URL"));
        for (int id : new int[]{R.id.btnPrivacy, R.id.btnOurApp}) {
            Intent page = click(menu, menu.findViewById(id));
            // Privacy and our-app tiles hand an https address to whatever app handles ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith("https://"));
        }
        View site = menu.findViewById(R.id.tvOpenWeather);
        // The site link keeps its address as its content description, and the click opens exactly
        // that.
        assertEquals(site.getContentDescription().toString(), click(menu, site).getDataString());
    }

    @Test
    public void clearSearchEmptiesTheList() {
        AppPrefs.addSearchTerm(app, "paris");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Clearing starts no screen; it empties the set and confirms with the searchClear toast.
        assertNull(click(menu, menu.findViewById(R.id.btnClearSearch)));
        assertTrue(AppPrefs.getSearchSet(app).isEmpty());
        assertEquals(app.getString(R.string.searchClear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAndBackShowCachedWeatherWithoutNewCall() throws Exception {
        // The cache and a city are saved so MainActivity can show weather without the server.
        AppPrefs.setCurrentResponse(app, MainActivityTest.CACHED);
        AppPrefs.setCityName(app, "paris");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.onBackPressed();
        assertEquals(MainActivity.class.getName(), screen(next(menu)));
        // The tile at index 1 of tileLayout is the close tile; its intent carries
        // EXTRA_MAKE_NEW_WEB_CALL false.
        Intent intent = click(menu, ((ViewGroup) menu.findViewById(R.id.tileLayout)).getChildAt(1));
        assertFalse(intent.getBooleanExtra("EXTRA_MAKE_NEW_WEB_CALL", true));
        // Cleared so that null afterwards proves the MainActivity built from that intent sent no
        // request and drew the cached reply.
        WeatherServer.lastQuery = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppLauncher.idleUntil(() -> true);
        assertEquals("Cached", MainActivityTest.text(main, R.id.cityName));
        assertNull(WeatherServer.lastQuery);
    }

    @Test
    public void openSourceRowOpensItsLicenceAndCloseGoesToMenu() {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mListView);
        // Five licences are listed; the first row points at the glide page.
        assertEquals(5, list.getCount());
        shadowOf(list).performItemClick(0);
        Intent web = next(activity);
        assertEquals(WebActivity.class.getName(), screen(web));
        assertTrue(web.getStringExtra("EXTRA_OPEN_SOURCE_URL").contains("glide"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView loads exactly the address passed in the extra.
        assertEquals(web.getStringExtra("EXTRA_OPEN_SOURCE_URL"), shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals(MenuActivity.class.getName(), screen(click(activity, activity.findViewById(R.id.viewClose))));
        // Close finishes the list screen as well as opening the menu.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangeRestartsScreenAndBackGoesToMenu() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The up arrow is shown, and selecting android.R.id.home reports handled and opens the
        // menu.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
        assertEquals(MenuActivity.class.getName(), screen(next(activity)));
        for (String key : new String[]{"tempKey", "languageKey"}) {
            ListPreference preference = fragment.findPreference(key);
            // Picking the second value of each list is accepted and restarts SettingsActivity so
            // the change shows; after the loop the activity is finishing.
            assertTrue(preference.callChangeListener(preference.getEntryValues()[1]));
            assertEquals(SettingsActivity.class.getName(), screen(next(activity)));
        }
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(MenuActivity.class.getName(), screen(next(activity)));
    }
}
