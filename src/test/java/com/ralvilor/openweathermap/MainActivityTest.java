/*
 * Checks MainActivity end to end against the local WeatherServer: a saved city, an unknown city, a
 * location fix, the permission and provider prompts, offline runs with and without a cached reply,
 * units and language, and the tab triangle. Each test sets AppPrefs before building the activity,
 * then lets AppLauncher.idleUntil carry the network reply into the views before asserting. text,
 * rows and tabTitle are static so other test classes read screens the same way.
 */
package com.ralvilor.openweathermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Saved current-weather reply named Cached, so its use is told apart from the server's; its
     * temp 20.4 shows as 20°. MenuActivityTest reuses it.
     */
    static final String CACHED = "{\"name\":\"Cached\",\"weather\":[{\"id\":800,\"description\":\"clear sky\","
            + "\"icon\":\"01d\"}],\"main\":{\"temp\":20.4,\"humidity\":50},\"wind\":{\"speed\":2}}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AppLauncher.startServer();
    }

    /**
     * Saves the city before the activity is built, then waits until the name and all five forecast
     * rows show, or until the not-found layout appears for a city the server does not know.
     */
    private MainActivity startForCity(String city) throws Exception {
        AppPrefs.setCityName(app, city);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.idleUntil(() -> text(activity, R.id.cityName).length() > 0 && rows(activity, 1) == 5
                || activity.findViewById(R.id.layoutNotFound).getVisibility() == View.VISIBLE);
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int rows(MainActivity activity, int tab) {
        // getItemCount counts adapter items, including rows not laid out, unlike the child count
        // AppLauncher prints.
        return AppLauncher.list(activity, tab).getAdapter().getItemCount();
    }

    static String tabTitle(MainActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.mTab)).getTabAt(0).getText().toString();
    }

    @Test
    public void showsWeatherAndForecastForSavedCity() throws Exception {
        MainActivity activity = startForCity("paris");
        assertEquals("Paris", text(activity, R.id.cityName));
        assertTrue(text(activity, R.id.tvTemp).matches("-?\\d+°"));
        assertEquals("broken clouds", text(activity, R.id.weatherDescription));
        assertEquals("72", text(activity, R.id.humidity));
        assertEquals("3m/sec", text(activity, R.id.wind));
        assertTrue(text(activity, R.id.tvDayName).length() > 0);
        assertTrue(rows(activity, 0) > 0);
        assertEquals(5, rows(activity, 1));
        View row = AppLauncher.list(activity, 1).getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tvTemp)).getText().toString().endsWith("°"));
        // The key from OWM_APP_ID goes into the request as appid.
        assertTrue(System.getenv("OWM_APP_ID").length() > 0);
        // WeatherServer.lastQuery holds the query string of the latest request; the test needs
        // OWM_APP_ID set in the environment, or getenv gives null above and it fails.
        assertTrue(WeatherServer.lastQuery.contains("appid=" + System.getenv("OWM_APP_ID")));
    }

    @Test
    public void unknownCityShowsNotFoundAndClearsCity() throws Exception {
        // atlantis is a city the server does not find; the app then shows the not-found layout and
        // resets the saved city to "empty".
        MainActivity activity = startForCity("atlantis");
        ViewGroup notFound = activity.findViewById(R.id.layoutNotFound);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals("empty", AppPrefs.getCityName(app));
        // The child at index 1 of the not-found layout is the button that hides it and opens
        // CityActivity.
        notFound.getChildAt(1).performClick();
        assertEquals(View.GONE, notFound.getVisibility());
        assertEquals(CityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationFixFetchesWeatherAndSavesCoordinates() throws Exception {
        // Coarse location alone is enough for the network provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppPrefs.setCityName(app, "paris");
        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        // useLocation resets the saved city to "empty" and opens MainActivity; that intent is
        // handed to the MainActivity built next so it starts as CityActivity asked.
        city.findViewById(R.id.useLocation).performClick();
        Intent intent = shadowOf(city).getNextStartedActivity();
        assertEquals("empty", AppPrefs.getCityName(app));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLoading).getVisibility());
        // A later resume with no saved city or coordinates still leaves one listener.
        controller.pause().resume();
        // Exactly one listener must be registered; a resume that added another would make this 2.
        assertEquals(1, shadowOf(manager).getRequestLocationUpdateListeners().size());
        // The server answers these coordinates with Tokyo, and the app saves them as the strings
        // 35.7 and 139.7.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(139.7);
        shadowOf(manager).simulateLocation(location);
        AppLauncher.idleUntil(() -> text(activity, R.id.cityName).length() > 0);
        assertEquals("Tokyo", text(activity, R.id.cityName));
        assertEquals("35.7", AppPrefs.getLatitude(app));
        assertEquals("139.7", AppPrefs.getLongitude(app));
    }

    @Test
    public void locationWithoutPermissionOrProviderAsksAndOffersCitySearch() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity asks for location permission on start with request code 123; the result is
        // fed back under the same code, with grant result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        // The provider is switched off only after the permission result, and the dialog is read
        // after the looper runs, so the app finds location allowed but no provider and offers the
        // search-by-city dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppLauncher.idleUntil(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnByCityPopup).performClick();
        assertEquals(CityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsCachedWeatherWithToast() throws Exception {
        // The cache is saved and the server stopped before the activity starts, so its request
        // fails and it shows CACHED with the offLine toast; that toast is the signal idleUntil
        // waits for.
        AppPrefs.setCurrentResponse(app, CACHED);
        AppLauncher.stopServer();
        AppPrefs.setCityName(app, "paris");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cached", text(activity, R.id.cityName));
        assertEquals("20°", text(activity, R.id.tvTemp));
        assertEquals(app.getString(R.string.offLine), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithoutCacheShowsInternetDialogWhoseButtonRetries() throws Exception {
        AppLauncher.stopServer();
        AppPrefs.setCityName(app, "paris");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Having no btnByCityPopup tells this internet dialog apart from the location dialog of
        // the previous test.
        assertEquals(null, dialog.findViewById(R.id.btnByCityPopup));
        // The server is restarted before the tap, on its old port, so the retry from
        // btnTurnLocationOn reaches it and shows Paris.
        AppLauncher.startServer();
        dialog.findViewById(R.id.btnTurnLocationOn).performClick();
        AppLauncher.idleUntil(() -> text(activity, R.id.cityName).length() > 0);
        assertEquals("Paris", text(activity, R.id.cityName));
    }

    @Test
    public void imperialUnitsAndLanguageGoIntoRequestsAndLabels() throws Exception {
        // commit() writes synchronously, so the unit is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tempKey", "imperial").commit();
        AppPrefs.setCityName(app, "paris");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        AppLauncher.idleUntil(() -> rows(first, 0) > 0 && text(first, R.id.tvTemp).length() > 0);
        assertTrue(WeatherServer.lastQuery.contains("units=imperial"));
        assertTrue(text(first, R.id.tvTemp).endsWith("°F"));
        assertTrue(text(first, R.id.wind).endsWith("mph"));
        assertTrue(((TextView) AppLauncher.list(first, 0).getChildAt(0).findViewById(R.id.tvTemp)).getText().toString().endsWith("°F"));
        // A language change recreates the screen, which then asks in that language.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languageKey", "ar").commit();
        // No restart is called here: the preference change alone recreates the activity, so
        // controller.get() then returns a new instance while first keeps its old tab title.
        AppLauncher.idleUntil(() -> WeatherServer.lastQuery.contains("lang=ar"));
        assertNotSame(first, controller.get());
        assertNotEquals(tabTitle(first), tabTitle(controller.get()));
        assertTrue(WeatherServer.lastQuery.contains("lang=ar"));
    }

    @Test
    public void triangleFollowsSelectedTab() throws Exception {
        MainActivity activity = startForCity("paris");
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // false skips the scroll animation, so after idling the triangle sits at its final place.
        pager.setCurrentItem(1, false);
        AppLauncher.idleUntil(() -> true);
        // The TabLayout's first child is the strip holding one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mTab)).getChildAt(0);
        View tab = strip.getChildAt(1);
        View triangle = activity.findViewById(R.id.triangle);
        assertTrue(tab.getLeft() > 0);
        // The triangle is centred under the tab: x = left + width/2 - triangle width/2, within one
        // pixel; e.g. left 205, width 206 and a 20-wide triangle give 205 + 103 - 10 = 298.
        assertEquals(tab.getLeft() + tab.getWidth() / 2f - triangle.getWidth() / 2f, triangle.getX(), 1);
    }
}
