/*
 * Main weather screen that decides on each resume whether to fetch fresh data or redraw the
 * current weather cached in AppPrefs, then fills the header views and the tab pager. A fetch is
 * keyed by the saved city name, the saved coordinates or a live network-provider location, in that
 * order, and issues a forecast request and a current-weather request with the same parameters.
 * Successful responses are stored as JSON strings and drawn. Failures fall back to the cache or
 * show the internet error dialog; a 404 clears the saved city and shows the not-found layout. The
 * flags locationPending, makeNewWebCall, showPopup and useLocation, plus units and language, are
 * shared by the lifecycle methods and the async callbacks, so onCreate must build dialogs and bind
 * views before onResume starts any request.
 */
package com.ralvilor.openweathermap;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.florent37.shapeofview.shapes.TriangleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvilor.openweathermap.Activities.CityActivity;
import com.ralvilor.openweathermap.Activities.MenuActivity;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.Common.Constant;
import com.ralvilor.openweathermap.Utils.ListenableTabLayout;
import com.ralvilor.openweathermap.Utils.TabIndicatorBinder;
import com.ralvilor.openweathermap.adapter.FragmentTabAdapter;
import com.ralvilor.openweathermap.model.CurrentWeather;
import com.ralvilor.openweathermap.model.ForecastResponse;
import com.ralvilor.openweathermap.ui.FiveDaysFragment;
import com.ralvilor.openweathermap.ui.TodayFragment;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preference callback only reacts to the language key, by recreating the activity so onCreate
 * reads the new language again.
 */
public class MainActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {


    private ListenableTabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton settingsFab;

    //Binding displaying views
    private TextView cityNameView;
    private TextView temperatureView;
    private TextView dayNameView;
    private TextView descriptionView;
    private TextView humidityView;
    private TextView windView;
    private ImageView iconView;

    private InterstitialAd interstitialAd;

    private ImageView backgroundView;
    private TriangleView triangleView;
    private View fetchingLayout;
    private View viewPagerLayout;
    private View loadingLayout;
    /**
     * Starts true and is cleared only when loadWeather issues a request from saved data or when
     * location permission is denied, so onResume keeps asking for a live location until one of
     * those happens.
     */
    private boolean locationPending = true;
    /**
     * Read from the launching intent, default true; false makes onResume redraw the cached current
     * weather instead of loading.
     */
    private boolean makeNewWebCall;
    private boolean providerEnabled;

    /**
     * When both this and makeNewWebCall are true, a failed request ignores the cache and shows the
     * internet error dialog instead.
     */
    private boolean showPopup;

    // To record preferences
    private String units;
    private String language;



    /**
     * Both dialogs are created in onCreate and are not cancelable, so only their buttons or the
     * code can dismiss them; the fetch and location callbacks call show and dismiss on them
     * directly.
     */
    private AlertDialog internetErrorDialog;
    private AlertDialog locationOffDialog;


    private LocationManager locationManager;
    private LocationListener locationListener;

    private Resources resources;
    /**
     * Set by applyThemeByTime and read by loadBackground, so the theme and the background image
     * always agree.
     */
    private boolean isNight;
    /**
     * Consumed once by onResume, then cleared, so a later resume goes through the normal load
     * path.
     */
    private boolean useLocation;

    //-------------------------------------Animations--------------------------------------------

    /*This method is used to show animation on given view*/
    private void animateIn(View layout) {
        // Grows from half size to full size while fading in; the overshoot interpolator makes the
        // view briefly pass full size before settling.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator in = ObjectAnimator.ofPropertyValuesHolder(layout, pvhX, pvhY, pvhA);
        in.setInterpolator(new OvershootInterpolator());
        in.start();

    }

    /*This method is used to hide animation on given view*/
    private void animateOut(View layout) {
        // Scale stays at 1, so only the alpha changes; the view stays in the layout at zero alpha
        // until animateIn shows it again.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1f);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);
        ObjectAnimator out = ObjectAnimator.ofPropertyValuesHolder(layout, pvhX, pvhY, pvhA);
        out.setInterpolator(new OvershootInterpolator());
        out.start();


    }

    /*It opens new activity with given view*/
    private void openActivityWithReveal(View v, Class className) {
        // get the center for the clipping circle
        int cx = (int) (v.getX() + v.getWidth() / 2);
        // Center of the view in its parent's coordinates, with integer division of the size; for
        // example x 100 and width 56 give cx 128.
        int cy = (int) (v.getY() + v.getHeight() / 2);

        // Shared-element transition under the name "transition", combined with the reveal center
        // passed as extras below.
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, v, "transition");
        Intent i = new Intent(this, className);

        // pass the center coordinates to the next activity
        i.putExtra("EXTRA_CIRCULAR_REVEAL_X", cx);
        i.putExtra("EXTRA_CIRCULAR_REVEAL_Y", cy);

        ContextCompat.startActivity(this, i, options.toBundle());
    }




    /**
     * Requests current weather with the parameters shared with fetchForecast; both calls run at
     * the same time and their callbacks may arrive in any order.
     */
    private void fetchCurrentWeather(RequestParams params) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get( Constant.API_URL + "/data/2.5/weather", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                // The raw JSON string is stored before drawing, and showCachedWeather and both
                // failure handlers rebuild the screen from it later.
                CurrentWeather currentWeather = CurrentWeather.fromJson(response);

                AppPrefs.setCurrentResponse(MainActivity.this, response.toString());

                // Throws if fromJson returns null, which stops this callback before the pager is
                // revealed.
                showCurrentWeather(Objects.requireNonNull(currentWeather));

                // Brings back the pager that fetchForecast faded out when the request started.
                animateIn(viewPagerLayout);

                // Dismisses the error dialog in case this success follows a retry from it.
                internetErrorDialog.dismiss();
            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (statusCode == 404) {

                    // City not found: forget the saved city name
                    AppPrefs.clearCityName(MainActivity.this);

                    findViewById(R.id.layoutNotFound).setVisibility(View.VISIBLE);

                } else {
                    // If any popup or home activity, we check if any cached response is available,
                    // we show last response from default preferences
                    boolean ignoreCache = makeNewWebCall && showPopup;
                    // Stays false when the cache is skipped or holds the "empty" marker, which
                    // leads to the error dialog.
                    boolean cachedDataAvailable = false;
                    String cachedWeatherData = AppPrefs.getCurrentResponse(MainActivity.this);

                    if (!ignoreCache && cachedWeatherData != null && !cachedWeatherData.equals("empty")) {
                        cachedDataAvailable = true;
                        showCachedWeather();
                        fetchingLayout.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.offLine), Toast.LENGTH_SHORT).show();
                    }
                    if (!cachedDataAvailable) {
                        internetErrorDialog.show();
                    }
                }
                // The fetching overlay is hidden on every failure path, including the 404 one.
                fetchingLayout.setVisibility(View.GONE);
            }


        });
    }


    /*Shows the given current weather, with the temperature unit chosen in the preferences*/
    private void showCurrentWeather(CurrentWeather currentWeather) {
        // Show interstitial every time when ever any city is requested
        showInterstitialAd();

        // For example a temperature of 21 shows "21°" in metric and "21°F" otherwise.
        if (units.equals("metric"))
            temperatureView.setText(String.format("%s\u00B0", currentWeather.getTemp()));
        else temperatureView.setText(String.format("%s\u00B0"+"F", currentWeather.getTemp()));

        // Setting description, city name, wind speed, humidty
        descriptionView.setText(currentWeather.getDescription());

        cityNameView.setText(currentWeather.getName());

        windView.setText(String.format(units.equals("metric") ? "%sm/sec" : "%smph", String.valueOf(currentWeather.getWindSpeed())));
        humidityView.setText(String.valueOf(currentWeather.getHumidity()));

        // Setting background image according to weather Icon
        int id = getResources().getIdentifier(currentWeather.getIconResource(), "drawable", getPackageName());
        iconView.setBackgroundResource(id);
        // The day name comes from preferences, written by showDate, so a cached redraw shows the
        // date of the last successful forecast.
        dayNameView.setText(AppPrefs.getCurrentDayName(this));
    }

    /**
     * Shows the fetching overlay, which the callbacks of either request hide again.
     */
    private void fetchWeatherByCity(String name) {
        fetchingLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();

        params.put("q", name);
        params.put("units", units);
        params.put("lang", language);
        params.put("appid", Constant.APP_ID);

        fetchForecast(params);
        fetchCurrentWeather(params);
    }


    /*Builds the dialog shown when the user's location is turned off*/
    private void buildLocationOffDialog(final Activity activity) {

        // The transparent window background lets the inflated layout's own shape show instead of
        // the standard dialog frame.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.error_location_off, null);
        builder.setView(dialogView);
        locationOffDialog = builder.create();
        locationOffDialog.setCancelable(false);
        Objects.requireNonNull(locationOffDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Button turnLocationButton = dialogView.findViewById(R.id.btnTurnLocationOn);
        turnLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationOffDialog.dismiss();
                // Opens the system location settings; when the user returns, onResume runs the
                // load decision again.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }
        });
        Button useCityNameButton = dialogView.findViewById(R.id.btnByCityPopup);
        useCityNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityWithReveal(v, CityActivity.class);
                locationOffDialog.dismiss();
            }
        });

    }



    /*This methods helps user to get forecast weather information*/
    private void fetchForecast(RequestParams params) {

                // Fades the pager out before the request; it becomes visible again only when
                // current weather succeeds or the cache fallback below runs.
                animateOut(viewPagerLayout);
                AsyncHttpClient client = new AsyncHttpClient();
                client.get( Constant.API_URL + "/data/2.5/forecast?", params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                ForecastResponse forecastResponse =
                                        new ForecastResponse(response);

                                // Stored under a key separate from the current-weather response
                                // written by fetchCurrentWeather.
                                AppPrefs.setResponse(MainActivity.this, response.toString());

                                // Setting up date and day name
                                showDate(forecastResponse.getDateTime());


                                // Hide loading text
                                loadingLayout.setVisibility(View.GONE);
                                // Hides both overlays and dismisses the error dialog, since a
                                // forecast success ends both the location wait and the fetch.
                                fetchingLayout.setVisibility(View.GONE);
                                internetErrorDialog.dismiss();
                            }


                            @Override
                            public void onFailure(final int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                if (statusCode == 404) {
                                    AppPrefs.clearCityName(MainActivity.this);
                                    // Showing "not found" layout if given city not found on server
                                    findViewById(R.id.layoutNotFound).setVisibility(View.VISIBLE);
                                } else {
                                    // This early return skips the last line, so the fetching
                                    // overlay stays visible behind the error dialog.
                                    if (makeNewWebCall && showPopup) {
                                        internetErrorDialog.show();
                                        return;
                                    } else {
                                        String cachedWeatherData = AppPrefs.getCurrentResponse(MainActivity.this);
                                        // Whether the fallback applies depends on the cached
                                        // current-weather response, not on the forecast cache.
                                        if (cachedWeatherData != null && !cachedWeatherData.equals("empty")) {
                                            showCachedWeather();
                                            fetchingLayout.setVisibility(View.GONE);
                                            animateIn(viewPagerLayout);
                                        } else {
                                            internetErrorDialog.show();
                                        }
                                    }
                                }
                                fetchingLayout.setVisibility(View.GONE);

                            }

                        });


    }

    /*Getting date from forecast response and showing on Layout according to the format*/
    private void showDate(String dateTime) {
        // Converting String Date to Java Date for better formatting
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = formatter.parse(dateTime);
            // getting Day name,
            String dayName = (String) DateFormat.format("EEEE", date);
            // getting Numerical day of month
            String day = (String) DateFormat.format("dd", date);
            // getting month name in 3 characters i.e Dec, Jan, Feb etc
            String month = (String) DateFormat.format("MMM", date);

            dayNameView.setText(String.format("%s %s %s", dayName, month, day));
            // Saved so showCurrentWeather can show the same text on later redraws; on a parse
            // failure neither the view nor the saved value changes.
            AppPrefs.setCurrentDayName(this, String.format("%s %s %s", dayName, month, day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /*Opens the menu activity when the settings button is pressed*/
    private void setupSettingsButton() {
        settingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityWithReveal(settingsFab, MenuActivity.class);
            }
        });
    }

    /*It is helpful in setting up viewpager adapter, and load fragments according to their title*/
    private void setupTabs() {
        // Tab order is fixed as today then five days, titled from resources, which onCreate must
        // assign before this runs.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new TodayFragment(), resources.getString(R.string.today));
        adapter.addFragment(new FiveDaysFragment(), resources.getString(R.string.fivdDay));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);



        TabIndicatorBinder.bind(tabLayout, triangleView);
    }


    /**
     * Priority is a saved city name, then saved coordinates, and only if neither exists a live
     * location; "empty" is the marker for an absent value.
     */
    private void loadWeather() {
        String savedLatitude = AppPrefs.getLatitude(this);
        String savedLongitude = AppPrefs.getLongitude(this);
        String cityName = AppPrefs.getCityName(this);

        if (!cityName.equals("empty")) {
            fetchWeatherByCity(cityName);
        } else if (savedLatitude.equals("empty") || savedLongitude.equals("empty")) {
            startLocationUpdates();
            // Returns before clearing locationPending, so onResume also calls
            // startLocationUpdates; that second call replaces this listener.
            return;
        } else {
            RequestParams params = new RequestParams();
            params.put("lat", savedLatitude);
            params.put("lon", savedLongitude);
            params.put("units", units);
            params.put("lang", language);
            params.put("appid", Constant.APP_ID);

            fetchForecast(params);
            fetchCurrentWeather(params);
        }
        // Reached only by the two branches that have issued both requests from saved data.
        locationPending = false;
    }






    private void readIntentExtras() {
        // Defaults apply when an extra is absent: load fresh data, no error popup, no forced
        // location lookup.
        makeNewWebCall = getIntent().getBooleanExtra("EXTRA_MAKE_NEW_WEB_CALL", true);
        showPopup = getIntent().getBooleanExtra("EXTRA_TO_SHOW_POPUP", false);
        useLocation = getIntent().getBooleanExtra("EXTRA_TO_USE_LOCATION", false);

    }



    private void startLocationUpdates() {
        // The loading overlay stays visible until a location arrives or the provider is reported
        // disabled.
        loadingLayout.setVisibility(View.VISIBLE);
        // A listener from an earlier start is removed first, so onPause can remove the only one.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update that passes the time and distance limits sends both requests again
                // and overwrites the saved coordinates, which loadWeather uses on later starts
                // when no city name is saved.
                locationOffDialog.dismiss();
                String longitude = String.valueOf(location.getLongitude());
                String latitude = String.valueOf(location.getLatitude());

                RequestParams params = new RequestParams();
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("units", units);
                params.put("lang", language);
                params.put("appid", Constant.APP_ID);

                fetchForecast(params);
                fetchCurrentWeather(params);

                AppPrefs.saveCoordinates(MainActivity.this, latitude, longitude);

                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                // Shows the loading overlay again while the newly enabled provider waits for a
                // first fix.
                loadingLayout.setVisibility(View.VISIBLE);
                locationOffDialog.dismiss();
                providerEnabled = true;
            }

            @Override
            public void onProviderDisabled(String provider) {
                loadingLayout.setVisibility(View.GONE);
                // A disabled provider replaces the loading overlay with the location-off dialog,
                // whose buttons open settings or the city screen.
                locationOffDialog.show();
                providerEnabled = false;
            }


        };

        int fineLocationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Permission is requested only when both fine and coarse are denied; with coarse alone
        // granted, the method goes on to the network provider.
        if (fineLocationPermissionResult != PackageManager.PERMISSION_GRANTED) {
            boolean coarseLocationPermissionDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            if (coarseLocationPermissionDenied) {
                // Request code 123 is matched in onRequestPermissionsResult, which starts the
                // updates again after a grant.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 123);
                return;
            }
        }
        // Network provider with at least 5000 ms and 1000 m between updates; updates continue
        // until onPause removes the listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1000, locationListener);
    }

    private void setupAds() {

        // The first ad is loaded at creation, and each close loads the next, so showInterstitialAd
        // usually finds one ready.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.weatherUpdateKey));
// Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
// Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }
        });
    }

    private void initLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void bindViews() {
        // Must run after setContentView; every field bound here is used by async callbacks that
        // may fire after onResume.
        backgroundView = findViewById(R.id.mainBackground);
        cityNameView = findViewById(R.id.cityName);
        temperatureView = findViewById(R.id.tvTemp);
        dayNameView = findViewById(R.id.tvDayName);
        descriptionView = findViewById(R.id.weatherDescription);
        humidityView = findViewById(R.id.humidity);
        windView = findViewById(R.id.wind);
        iconView = findViewById(R.id.imgIcon);
        tabLayout = findViewById(R.id.mTab);
        viewPager = findViewById(R.id.mViewPager);
        triangleView = findViewById(R.id.triangle);
        settingsFab = findViewById(R.id.fabSetting);
        viewPagerLayout = findViewById(R.id.layoutViewPager);
        loadingLayout = findViewById(R.id.layoutLoading);
        fetchingLayout = findViewById(R.id.layoutFetching);
    }

    private void showInterstitialAd() {
        // When no ad is loaded yet this only logs, and the weather is still drawn by the caller.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void showCachedWeather() {
        try {
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            // The "empty" marker is not valid JSON, so with nothing cached this throws
            // JSONException and the catch below loads fresh data.
            JSONObject savedObject = new JSONObject(AppPrefs.getCurrentResponse(this));
            CurrentWeather cachedWeather = CurrentWeather.fromJson(savedObject);

            showCurrentWeather(cachedWeather);
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is cached yet, so the weather is fetched as on a normal start.
            loadWeather();
        }
    }

    /*It manage to find the stored preferences of user by using AppPrefs, like chosen language,
    language code, and unit type according to their language.*/
    private void loadPreferences() {
        // Runs in onCreate before setContentView; units and language are read once per activity
        // instance, and a language change recreates it.
        AppPrefs.applyLocale(this);
        units = AppPrefs.getTempUnit(MainActivity.this);
        language = AppPrefs.getLanguage(this, MainActivity.this);
    }

    private void loadBackground() {
        // Must run after applyThemeByTime has set isNight and after bindViews has bound
        // backgroundView.
        int backgroundRes = isNight ? R.drawable.night : R.drawable.day;
        Glide.with(this)
                .load(backgroundRes)
                .into(backgroundView);
    }

    /**
     * Set application theme - change colors according to the time of the day.
     */
    private void applyThemeByTime() {
        Calendar currentTime = Calendar.getInstance();
        int hrOfDay = currentTime.get(Calendar.HOUR_OF_DAY);

        // Hours 0 to 5 and 19 to 23 count as night; for example 18:59 is day and 19:00 is night.
        isNight = hrOfDay < 6 || hrOfDay > 18;

        // setTheme must come before setContentView so the inflated views use the chosen theme.
        setTheme(isNight ? R.style.AppTheme_Night : R.style.AppTheme_Day);
    }

    /*Builds the dialog shown to the user when no internet is available*/
    public void buildInternetErrorDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.error_internet_connection, null);
        builder.setView(dialogView);
        internetErrorDialog = builder.create();
        internetErrorDialog.setCancelable(false);
        Objects.requireNonNull(internetErrorDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // The retry button uses the btnTurnLocationOn id inside the internet error layout.
        Button retryButton = dialogView.findViewById(R.id.btnTurnLocationOn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetErrorDialog.dismiss();
                // Calls onResume directly so a retry runs the same useLocation, load or cache
                // decision as a real resume.
                onResume();

            }
        });


    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and preferences are applied before setContentView so inflation uses them.
        applyThemeByTime();
        loadPreferences();
        resources = getResources();
        setContentView(R.layout.activity_main);
        // Dialogs are built before any request or location callback can show or dismiss them.
        buildLocationOffDialog(this);
        buildInternetErrorDialog(this);
        initLocationManager();
        bindViews();
        setupAds();

        setupTabs();
        setupSettingsButton();

        // Intent flags are read before the first onResume, which decides from them what to load.
        readIntentExtras();
        loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache, which holds the background image loaded by loadBackground.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover a pause before startLocationUpdates has ever run; onResume
        // registers updates again when they are still needed.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // On a grant, startLocationUpdates builds a new listener and registers it,
                // replacing the one that was never registered.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    // Permission denied: stop waiting for a location
                    locationPending = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A forced location lookup skips loadWeather entirely, so the saved city name is not used
        // for this resume.
        if (useLocation) {
            startLocationUpdates();
            useLocation = false;
            return;
        }

        if (makeNewWebCall) {
            loadWeather();
            // True when loadWeather found no saved city or coordinates; loadWeather has then
            // already started updates, and this call replaces that listener.
            if (locationPending) {
                startLocationUpdates();
            }
        } else {
            showCachedWeather();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys, such as the unit setting, take effect only the next time the activity is
        // created.
        if (key.equals("languageKey")) {
            recreate();
        }
    }

    /**
     * Public with one View parameter, the signature that an android:onClick handler in a layout
     * needs.
     */
    public void useCityName(View v) {
        openActivityWithReveal(v, CityActivity.class);
    }

    public void useCityName2(View v) {
        // Hides the not-found layout first so it is gone when the user returns from the city
        // screen.
        findViewById(R.id.layoutNotFound).setVisibility(View.GONE);
        openActivityWithReveal(v, CityActivity.class);
    }

    public void useLocationIntent2(View v) {
        // Hides the not-found layout and looks up a live location instead of a city name.
        findViewById(R.id.layoutNotFound).setVisibility(View.GONE);
        startLocationUpdates();
    }


}
