/*
 * Lets the user pick the city whose weather MainActivity shows. onCreate themes the screen by the
 * hour. When the intent carries reveal coordinates on a fresh start, it hides the root until
 * layout, plays a circular reveal from that point, then slides in the title, content and location
 * button. A typed term is lowercased, trimmed, saved through AppPrefs as a search entry and as the
 * current city, and sent to MainActivity; tapping a saved entry does the same without adding it
 * again. Back and the close view both go to MenuActivity with reveal coordinates and finish this
 * activity.
 */
package com.ralvilor.openweathermap.Activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.MainActivity;
import com.ralvilor.openweathermap.R;

import java.util.ArrayList;
import java.util.Calendar;

// this activity searches the city name when the search button pressed, opens MainActivity with the city name and short click of a saved search
public class CityActivity extends AppCompatActivity {

  /**
   * Center of the circular reveal in root-view pixels, taken from the intent extras; both stay 0
   * when the reveal path is skipped.
   */
  private int revealX;
  private int revealY;
  private View rootView;
  private View contentLayout;
  private View mainLayout;
  private View titleLayout;
  private EditText cityNameEdit;
  private ListView cityListView;
  private FloatingActionButton useLocationButton;
  private View closeView;
  private InterstitialAd interstitialAd;

  private void startCircularReveal(int cx, int cy, View rootView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The end radius is 1.1 times the larger side of the root, e.g. a 1080 by 1920 root grows
      // from radius 0 to 2112 pixels around (cx, cy) over 400 ms.
      Animator animator = ViewAnimationUtils.createCircularReveal(rootView, cx, cy, 0f, (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1));
      animator.setDuration(400);
      animator.setInterpolator(new AccelerateInterpolator());
      rootView.setVisibility(View.VISIBLE);
      animator.start();

      // The listener is attached after start(), but the end still arrives on a later frame, so
      // onAnimationEnd fires.
      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // mainLayout is only shown and animated once the reveal has finished, so the entrance
          // runs on a fully revealed screen.
          mainLayout.setVisibility(View.VISIBLE);
          animateEntrance();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });
    } else {
      finish();
    }
  }

  private void setupCircularReveal(Bundle savedInstanceState, View rootView) {
    Intent intent = getIntent();

    // The reveal runs only on a fresh start without saved state, on Lollipop or newer, and when
    // both coordinates were passed; in every other case the root is simply shown.
    if (savedInstanceState == null
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_X")
            && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_Y")) {

      // Invisible rather than gone, so the root is still measured and laid out, which the reveal
      // needs for its size.
      rootView.setVisibility(View.INVISIBLE);

      revealX = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
      revealY = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);

      ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
      if (viewTreeObserver.isAlive()) {
        // Before the first layout pass the root has zero size, so the reveal waits for this
        // callback to get real dimensions.
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                  @Override
                  public void onGlobalLayout() {
                    startCircularReveal(revealX, revealY, rootView);
                    // Removing the listener stops later layout passes from starting the reveal
                    // again.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
                });
      }
    } else {
      rootView.setVisibility(View.VISIBLE);
    }
  }

  private void openMainWithCity(String cityName) {
    Intent mainIntent = new Intent(this, MainActivity.class);
    mainIntent.putExtra("EXTRA_CITY_NAME_STRING", cityName);
    mainIntent.putExtra("EXTRA_TO_SHOW_POPUP", true);
    // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are removed
    // rather than a second copy being stacked on top.
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mainIntent);
  }

  void openMenu(View sharedElement) {
    // The reveal center is the element's midpoint in its parent's coordinates, e.g. a root at x 0
    // and y 0 sized 1080 by 1920 gives (540, 960).
    int coords[] = new int[]{
            (int) (sharedElement.getX() + sharedElement.getWidth() / 2),
            (int) (sharedElement.getY() + sharedElement.getHeight() / 2)
    };

    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElement, "titleTrans");
    Intent menuIntent = new Intent(this, MenuActivity.class);
    menuIntent.putExtra("EXTRA_CIRCULAR_REVEAL_X", coords[0]);
    menuIntent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", coords[1]);
    // MenuActivity reads this flag, and false makes it skip its tile animation and the
    // interstitial shown at that animation's end.
    menuIntent.putExtra("playAnimation", false);
    ContextCompat.startActivity(this, menuIntent, options.toBundle());
    // Finishing takes this screen off the back stack, so leaving the menu does not come back here.
    finish();
  }

  @Override
  public void onBackPressed() {
    openMenu(rootView);
  }

  private void animateEntrance() {
    int duration = 450;
    // Offsets are given in dp and converted for the screen density, e.g. at density 3.0 the 25 dp
    // rise becomes 75 px and the 100 dp rise becomes 300 px.
    int heightDeltaTitle = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
    int heightDeltaEntry = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

    AnimationSet titleSet = new AnimationSet(true);
    TranslateAnimation titleTranslation = new TranslateAnimation(0, 0, heightDeltaTitle, 0);
    AlphaAnimation titleAlpha = new AlphaAnimation(0, 1);
    titleSet.addAnimation(titleTranslation);
    titleSet.addAnimation(titleAlpha);
    titleSet.setInterpolator(new DecelerateInterpolator());
    // Start offsets stagger the pieces: title at 200 ms, content at 300 ms, and the location
    // button at 500 ms for 550 ms, so the entrance ends at 1050 ms.
    titleSet.setStartOffset(200);
    titleSet.setDuration(duration);
    titleLayout.startAnimation(titleSet);

    AnimationSet contentSet = new AnimationSet(true);
    TranslateAnimation contentTranslation = new TranslateAnimation(0, 0, heightDeltaTitle, 0);
    AlphaAnimation contentAlpha = new AlphaAnimation(0, 1);
    contentSet.addAnimation(contentTranslation);
    contentSet.addAnimation(contentAlpha);
    contentSet.setInterpolator(new DecelerateInterpolator());
    contentSet.setStartOffset(300);
    contentSet.setDuration(duration);
    contentLayout.startAnimation(contentSet);

    TranslateAnimation entryAnimation = new TranslateAnimation(0, 0, heightDeltaEntry, 0);
    entryAnimation.setDuration(550);
    entryAnimation.setStartOffset(500);
    entryAnimation.setInterpolator(new DecelerateInterpolator());
    useLocationButton.startAnimation(entryAnimation);
  }

  private void setupInterstitialAd() {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.weatherCityKey));
    // The first load starts at creation so an ad may be ready by the time the user searches.
    interstitialAd.loadAd(new AdRequest.Builder().build());
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        // load another interstitial so one is ready next time
        interstitialAd.loadAd(new AdRequest.Builder().build());
        super.onAdClosed();
      }
    });
  }

  private void bindViews() {
    mainLayout = findViewById(R.id.layoutMain);
    contentLayout = findViewById(R.id.layoutContent);
    titleLayout = findViewById(R.id.layoutTitle);
    useLocationButton = findViewById(R.id.useLocation);
    closeView = findViewById(R.id.viewClose);
  }

  private void showInterstitialAd() {
    // When no ad has loaded, the caller carries on anyway; only the ad is skipped.
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    } else {
      Log.d("TAG", "The interstitial wasn't loaded yet.");
    }
  }

  private void setupAdView() {
    final AdView adView = findViewById(R.id.adView);
    // The banner becomes visible only in onAdLoaded; after a failure it keeps its layout
    // visibility and the error code is logged.
    adView.loadAd(new AdRequest.Builder().build());
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.d("adView", "The ad is fail to load" + errorCode);
      }

      @Override
      public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
      }

    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Hours 0 to 5 and 19 to 23 count as night: hour 18 is still day and hour 19 is night.
    Calendar c = Calendar.getInstance();
    int currentHour = c.get(Calendar.HOUR_OF_DAY);
    boolean isNightMode = currentHour < 6 || currentHour > 18;

    if (isNightMode) {
      // The theme is set before setContentView so the inflated views use it.
      setTheme(R.style.AppTheme_Night);
    } else {
      setTheme(R.style.AppTheme_Day);
    }

    setContentView(R.layout.activity_city);
    rootView = findViewById(R.id.rootView);
    ImageView imageView = findViewById(R.id.imgBack);

    // bindViews has to run before setupCircularReveal, since the reveal's end callback and
    // animateEntrance use the views it binds.
    bindViews();
    setupCircularReveal(savedInstanceState, rootView);
    setupInterstitialAd();

    int imgId = isNightMode ? R.drawable.night : R.drawable.day;

    Glide.with(this).load(imgId).into(imageView);

    cityNameEdit = findViewById(R.id.edCityName);
    Button findCity = findViewById(R.id.findCity);
    findCity.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The raw text is checked before trimming; an empty field shows a toast, and nothing is
        // saved or opened.
        if (TextUtils.isEmpty(cityNameEdit.getText().toString())) {
          Toast.makeText(CityActivity.this, getResources().getString(R.string.enterCityNameFirst), Toast.LENGTH_SHORT).show();
        } else {
          // The interstitial is requested first, and navigation goes on right after whether or not
          // an ad was shown.
          showInterstitialAd();
          // Normalizing turns input such as "  Paris " into "paris" before it is saved and sent.
          String searchTerm = cityNameEdit.getText().toString().toLowerCase().trim();
          AppPrefs.addSearchTerm(CityActivity.this, searchTerm);
          AppPrefs.setCityName(CityActivity.this, searchTerm);
          openMainWithCity(searchTerm);
        }
      }
    });

    cityListView = findViewById(R.id.mListView);
    // The saved terms are copied into the list once, here, so terms added later only appear when
    // this activity is created again.
    ArrayList<String> arrayList = new ArrayList<>(AppPrefs.getSearchSet(this));
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrayList);
    cityListView.setAdapter(arrayAdapter);
    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A saved entry becomes the current city and is opened directly, with no ad and without
        // being added to the saved searches again.
        String itemValue = (String) cityListView.getItemAtPosition(i);
        AppPrefs.setCityName(CityActivity.this, itemValue);
        openMainWithCity(itemValue);
      }
    });

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openMenu(rootView);
      }
    });

    setupAdView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Glide.get(this).clearMemory();
  }

  // opens MainActivity with the location
  public void useLocationIntent(View view) {
    // The stored city name is cleared and only the location flag is sent, so no saved city goes
    // with this request; the View argument is unused.
    AppPrefs.clearCityName(this);
    Intent mainIntent = new Intent(this, MainActivity.class);
    mainIntent.putExtra("EXTRA_TO_USE_LOCATION", true);
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mainIntent);
  }
}
