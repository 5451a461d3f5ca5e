/*
 * Static helpers that read and write app state in two SharedPreferences stores. A private file
 * named "com.ralvilor.openweatherapp" holds cached responses, coordinates, the city, search terms
 * and the day name. The default preferences, edited by the settings screen, are read through keys
 * held in string resources. Each call looks up its store again, and every writer uses apply(), so
 * later reads in the process see the change at once while the disk write happens in the
 * background. Most getters of the private file return the text "empty" for a missing key, which
 * callers can test for.
 */
package com.ralvilor.openweathermap.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.ralvilor.openweathermap.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppPrefs
{
    /**
     * Stored under "response", the same key that observeResponse reads.
     */
    public static void setResponse(final Context context, final String data)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("response",data);
        prefsEditor.apply();
    }
    /**
     * Registers the listener and then returns the current value. SharedPreferences keeps listeners
     * only weakly, so the caller must hold a reference to it.
     */
    public static String observeResponse(final Context context, SharedPreferences.OnSharedPreferenceChangeListener prefListener)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        return prefs.getString("response","empty");
    }
    public static void saveCoordinates(final Context context,final String lat,final String lon)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("Lat",lat);
        // Longitude is kept under the key "len", which getLongitude reads back.
        prefsEditor.putString("len",lon);
        prefsEditor.apply();
    }
    public static String getLatitude(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        return prefs.getString("Lat","empty");
    }
    public static String getLongitude(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        return prefs.getString("len","empty");
    }
    public static void setCityName(final Context context, final String cityName)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("city_name",cityName);
        prefsEditor.apply();
    }
    public static void clearCityName(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // After removal, getCityName returns "empty" again.
        prefsEditor.remove("city_name");
        prefsEditor.apply();
    }
    public static String getCityName(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        return prefs.getString("city_name","empty");
    }
    public static void addSearchTerm(final Context context, final String term) {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> searchSet = new HashSet<>(getSearchSet(context));
        // Because it is a set, adding a term already present leaves it unchanged.
        searchSet.add(term);
        prefsEditor.putStringSet("search_set", searchSet);
        prefsEditor.apply();
    }
    public static Set<String> getSearchSet(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        // Gives an empty set when no term has been stored yet.
        return prefs.getStringSet("search_set", new HashSet<String>());
    }
    public static void clearSearchSet(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove("search_set");
        prefsEditor.apply();
    }
    public static String getTempUnit(final Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives "metric" until the user picks a unit in settings.
        return prefs.getString(context.getResources().getString(R.string.tempKey),"metric");
    }
    public static String getLanguage(final Context context, SharedPreferences.OnSharedPreferenceChangeListener prefListener)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        String language = prefs.getString(context.getResources().getString(R.string.languageKey),"--");
        // Only "en" and "ar" pass through; anything else, including an unset value ("--") or e.g.
        // "fr", yields "en".
        if(language.equals("en"))
        {
            return "en";
        }
        else if(language.equals("ar"))
        {
            return "ar";
        }
        return  "en";
    }
    public static void setCurrentResponse(Context context, String data)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Kept under a key separate from "response", so the two cached payloads do not overwrite
        // each other.
        prefsEditor.putString("CURRENT_KEY_RESPONSE",data);
        prefsEditor.apply();
    }
    public static String getCurrentResponse(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        return prefs.getString("CURRENT_KEY_RESPONSE","empty");
    }
    public static void applyLocale(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "en" when the language was never chosen.
        String lang = prefs.getString(context.getResources().getString(R.string.languageKey),"en");
        Locale locale = new Locale(lang);
        // This changes the default Locale for the whole process, not just this context.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Only the given context's resources are updated, so each activity calls this before
        // setContentView to inflate localized strings.
        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
    }
    public static void setCurrentDayName(Context context, String dayName)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Key "CURRENT_DAY_NAME_KET" is spelled as it stands and must match the one in
        // getCurrentDayName.
        prefsEditor.putString("CURRENT_DAY_NAME_KET",dayName);
        prefsEditor.apply();
    }
    public static String getCurrentDayName(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        // The default is an empty string here instead of "empty".
        return prefs.getString("CURRENT_DAY_NAME_KET","");
    }
    public static int getActivityMenuClick(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.ralvilor.openweatherapp",Context.MODE_PRIVATE);
        // Gives 0 when the key was never written.
        return prefs.getInt("ACTIVITY_MENU_CLICK",0);
    }
}
