/*
 * Checks rules that need no server: how CurrentWeather and ForecastResponse turn JSON into shown
 * values, which forecast entries each tab keeps, the day or night theme, the search set and the
 * language fallback. Each test builds its JSON or preferences itself; activities are started with
 * EXTRA_MAKE_NEW_WEB_CALL false so they draw the saved response instead of sending a request.
 */
package com.ralvilor.openweathermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;

import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Activities.MenuActivity;
import com.ralvilor.openweathermap.Activities.OpenSourceActivity;
import com.ralvilor.openweathermap.Activities.SettingsActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.model.CurrentWeather;
import com.ralvilor.openweathermap.model.ForecastResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * One forecast entry with the given dt_txt and temperature; the rest is fixed, with icon 10n.
     */
    private static String entry(String dateTime, double temp) {
        return "{\"dt_txt\":\"" + dateTime + "\",\"main\":{\"temp\":" + temp + ",\"humidity\":50},"
                + "\"weather\":[{\"icon\":\"10n\",\"description\":\"rain\"}],\"wind\":{\"speed\":1}}";
    }

    @Test
    public void currentWeatherRoundsAndRefusesMissingFields() throws Exception {
        String json = "{\"name\":\"Oslo\",\"weather\":[{\"id\":600,\"description\":\"snow\",\"icon\":\"13d\"}],"
                + "\"main\":{\"temp\":%s,\"humidity\":86},\"wind\":{\"speed\":3.9}}";
        CurrentWeather weather = CurrentWeather.fromJson(new JSONObject(String.format(json, "21.5")));
        // Ties round to even: 21.5 gives 22 while 20.5 gives 20, and -3.7 gives -4.
        assertEquals("22", weather.getTemp());
        // Wind 3.9 becomes 3, so speed is cut to an int, not rounded.
        assertEquals(3, weather.getWindSpeed());
        // The icon gets a leading underscore, giving a name Android allows for a resource, since
        // those cannot start with a digit.
        assertEquals("_13d", weather.getIconResource());
        assertEquals("20", CurrentWeather.fromJson(new JSONObject(String.format(json, "20.5"))).getTemp());
        assertEquals("-4", CurrentWeather.fromJson(new JSONObject(String.format(json, "-3.7"))).getTemp());
        // Dropping the name field makes fromJson return null instead of a partial object.
        assertNull(CurrentWeather.fromJson(new JSONObject(String.format(json, "1").replace("\"name\":\"Oslo\",", ""))));
    }

    @Test
    public void forecastResponseParsesEntriesAndEmptyList() throws Exception {
        ForecastResponse response = new ForecastResponse(new JSONObject("{\"list\":[" + entry("2026-01-02 09:00:00", 1.5)
                + "," + entry("2026-01-02 12:00:00", -0.4) + "]}"));
        // getDateTime gives the first entry's dt_txt, and null for an empty list.
        assertEquals("2026-01-02 09:00:00", response.getDateTime());
        assertEquals(2, response.getItems().size());
        assertEquals("2", response.getItems().get(0).getTemp());
        // -0.4 shows as 0, with no minus sign.
        assertEquals("0", response.getItems().get(1).getTemp());
        assertEquals("10n", response.getItems().get(1).getIcon());
        ForecastResponse empty = new ForecastResponse(new JSONObject("{\"list\":[]}"));
        assertTrue(empty.getItems().isEmpty());
        assertNull(empty.getDateTime());
    }

    @Test
    public void tabsKeepTodaysEntriesAndNoonEntries() throws Exception {
        // Today's date in the dt_txt format, so two entries fall on today; the far-future day adds
        // one 12:00 and one 15:00 entry.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AppPrefs.setResponse(app, "{\"list\":[" + entry(today + " 09:00:00", 5) + "," + entry(today + " 12:00:00", 6)
                + "," + entry("2099-01-01 12:00:00", 7) + "," + entry("2099-01-01 15:00:00", 8) + "]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_MAKE_NEW_WEB_CALL", false)).setup().get();
        // Tab 0 keeps today's 09:00 and 12:00 entries; tab 1 keeps the 12:00 ones, today's and the
        // far-future one, and drops the 15:00.
        assertEquals(2, MainActivityTest.rows(activity, 0));
        assertEquals(2, MainActivityTest.rows(activity, 1));
    }

    @Test
    public void everyScreenTakesTheThemeOfTheHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night is before 6 or after 18: hour 5 or 19 picks primaryNight, hour 6 or 18 primaryDay.
        // The hour is read once here, so a run across an hour change may disagree with the
        // screens.
        int expected = app.getColor(hour < 6 || hour > 18 ? R.color.primaryNight : R.color.primaryDay);
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, CityActivity.class, MenuActivity.class,
                OpenSourceActivity.class, SettingsActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("EXTRA_MAKE_NEW_WEB_CALL", false)).setup().get();
            TypedValue value = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            // The screen name is the assertion message, so a failure names the activity with the
            // wrong colour.
            assertEquals(screen.getName(), expected, value.data);
        }
    }

    @Test
    public void searchSetKeepsEachTermOnceUntilCleared() {
        AppPrefs.addSearchTerm(app, "paris");
        AppPrefs.addSearchTerm(app, "paris");
        AppPrefs.addSearchTerm(app, "tokyo");
        // paris twice plus tokyo leaves two terms.
        assertEquals(2, AppPrefs.getSearchSet(app).size());
        AppPrefs.clearSearchSet(app);
        assertTrue(AppPrefs.getSearchSet(app).isEmpty());
    }

    @Test
    public void languageFallsBackToEnglish() {
        assertEquals("en", AppPrefs.getLanguage(app, null));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languageKey", "fr").commit();
        // fr is not accepted and falls back to en, while ar is kept.
        assertEquals("en", AppPrefs.getLanguage(app, null));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languageKey", "ar").commit();
        assertEquals("ar", AppPrefs.getLanguage(app, null));
    }
}
