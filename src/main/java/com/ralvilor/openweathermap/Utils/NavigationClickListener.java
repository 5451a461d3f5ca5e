/*
 * Acts as one click handler shared by several navigation buttons and dispatches on the clicked
 * view's id. Depending on the id, it starts an app activity, hands a web page to a viewing app,
 * clears the stored searches with a toast, or opens the system location settings. Three
 * destinations go through startRevealActivity, which adds a shared-element transition and passes
 * the button's centre as extras. Every action uses the activity given to the constructor as its
 * context.
 */
package com.ralvilor.openweathermap.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Activities.OpenSourceActivity;
import com.ralvilor.openweathermap.Activities.SettingsActivity;
import com.ralvilor.openweathermap.Activities.WebActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;

public class NavigationClickListener implements View.OnClickListener {

    private Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    // Starts the activity with a shared-element transition, passing the view's centre for a circular reveal.
    private void startRevealActivity(Activity activity, View btn, Class destination) {
        // The centre is the view's position in its parent plus half its size. The division is
        // integer division before the float add. For example, x 40 and width 101 give 40 + 50 =
        // 90.
        final int x = (int) (btn.getX() + btn.getWidth() / 2);
        final int y = (int) (btn.getY() + btn.getHeight() / 2);
        // The shared element is the clicked button itself, under the transition name "titleTrans".
        // The transition only pairs up with a view in the destination layout that carries the same
        // name.
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, btn, "titleTrans");
        Intent intent = new Intent(activity, destination);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", x);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", y);
        ContextCompat.startActivity(activity, intent, activityOptions.toBundle());
    }

    @Override
    public void onClick(View view) {
        // Only reads and logs the stored menu-click count. Nothing here changes it.
        Log.d("countTag", "click count" + AppPrefs.getActivityMenuClick(activity));
        // An id that matches no case falls through and does nothing.
        switch (view.getId()) {
            case R.id.btnImage:
                // Loads a bundled HTML asset in WebActivity using a plain start with no
                // transition.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("EXTRA_OPEN_SOURCE_URL", "file:///android_asset/image_.html");
                activity.startActivity(intent);
                break;
            case R.id.btnOpen:
                startRevealActivity(activity, view, OpenSourceActivity.class);
                break;
            case R.id.btnCity:
                startRevealActivity(activity, view, CityActivity.class);
                break;

            case R.id.btnPrivacy:
                // ACTION_VIEW with an https Uri lets the system choose an app to show the page. If
                // no app can handle it, startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://weather-app.example/privacy_policy.html")));
                break;
            case R.id.btnOurApp:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://weather-app.example/our_app.html")));
                break;
            case R.id.btnSettings:
                startRevealActivity(activity, view, SettingsActivity.class);
                break;
            case R.id.btnByCityPopup:
                // Opens the same CityActivity as btnCity, but without the reveal transition or the
                // centre extras.
                activity.startActivity(new Intent(activity, CityActivity.class));
                break;
            case R.id.btnClearSearch:
                // The stored searches are cleared first. The toast then confirms it, using the
                // searchClear string.
                AppPrefs.clearSearchSet(activity);
                Toast.makeText(activity, activity.getResources().getString(R.string.searchClear), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnTurnLocationOn:
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
        }
    }
}
