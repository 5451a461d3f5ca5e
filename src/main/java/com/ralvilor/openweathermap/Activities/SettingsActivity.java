/*
 * Hosts the preference screen in a fragment, after it sets an hour-based theme and the saved
 * locale. A change to the language or temperature preference finishes and restarts the activity,
 * so the rebuilt screen shows the new theme, locale and values. Back and the up arrow both lead to
 * MenuActivity.
 */
package com.ralvilor.openweathermap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;

import java.util.Calendar;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity
{
    private void applyTheme()
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Same hour rule as the other screens, e.g. 18 → SettingDay, 19 → SettingNight.
        boolean isNightMode = hour < 6 || hour > 18;
        setTheme(isNightMode ? R.style.SettingNight : R.style.SettingDay);
    }
    /**
     * super is not called and the activity does not finish itself; back always starts
     * MenuActivity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SettingsActivity.this, MenuActivity.class);
        // With CLEAR_TOP, an existing MenuActivity in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppPrefs.applyLocale(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment fills the activity's content root, so no layout file is inflated.
        transaction.add(android.R.id.content, new SettingsFragment());
        transaction.commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment receives no onOptionsItemSelected callbacks, and the up
            // arrow would not be handled here.
            setHasOptionsMenu(true);

        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey)
        {
            setPreferencesFromResource(R.xml.pref_general, rootKey);
            // The keys must exist in pref_general; if findPreference returns null, requireNonNull
            // throws NullPointerException.
            Preference languagePreference = findPreference("languageKey");
            Objects.requireNonNull(languagePreference).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Intent intent = new Intent(getActivity(),SettingsActivity.class);
                    // Restarting the activity runs applyTheme and applyLocale again so the change
                    // shows at once.
                    Objects.requireNonNull(getActivity()).finish();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    // Returning true lets the preference store the new value.
                    return true;
                }
            });
            Preference tempPreference = findPreference("tempKey");
            Objects.requireNonNull(tempPreference).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same restart as for the language preference, so the screen is rebuilt after
                    // a unit change.
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    Objects.requireNonNull(getActivity()).finish();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            int id = item.getItemId();
            // android.R.id.home is the up arrow; it is routed to the activity's back handling,
            // which opens MenuActivity.
            if (id == android.R.id.home)
            {
                Objects.requireNonNull(getActivity()).onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
