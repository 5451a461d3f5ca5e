/*
 * Drives CityActivity through a typed search, an empty field, a tap on a saved search and its
 * banner ad, reading each outcome from AppPrefs and from the intent Robolectric records instead of
 * starting it.
 */
package com.ralvilor.openweathermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void findSavesTheTermAndOpensMainForIt() {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edCityName)).setText(" Paris ");
        activity.findViewById(R.id.findCity).performClick();
        // The typed " Paris " is saved as paris, trimmed and lowercased, both in the search set
        // and as the city name.
        assertEquals(Collections.singleton("paris"), AppPrefs.getSearchSet(app));
        assertEquals("paris", AppPrefs.getCityName(app));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXTRA_TO_SHOW_POPUP", false));
    }

    @Test
    public void emptyFieldIsRefusedWithToast() {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        activity.findViewById(R.id.findCity).performClick();
        // An empty field starts nothing and leaves the city name at "empty", the value AppPrefs
        // gives when none is saved.
        assertEquals(app.getString(R.string.enterCityNameFirst), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("empty", AppPrefs.getCityName(app));
    }

    @Test
    public void savedSearchOpensMainForIt() {
        AppPrefs.addSearchTerm(app, "tokyo");
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        // Only tokyo is saved, so the row at position 0 is tokyo.
        shadowOf((ListView) activity.findViewById(R.id.mListView)).performItemClick(0);
        assertEquals("tokyo", AppPrefs.getCityName(app));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsAfterItsAdLoads() throws Exception {
        // Only create() runs first, so the banner is checked as GONE before resume loads the ad;
        // it turns VISIBLE only once the load callback posted to the main looper runs, which
        // idleUntil drives.
        ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class).create();
        View banner = controller.get().findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        controller.start().resume().visible();
        AppLauncher.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
