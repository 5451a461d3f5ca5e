/*
 * Shows the app's menu over a day or night background chosen by the hour, with the AppPrefs locale
 * applied before the layout is inflated. When the intent carries reveal coordinates on a fresh
 * start, the root stays hidden until layout and a circular reveal grows from that point. After the
 * reveal, unless the intent's playAnimation flag is false, the tiles slide in and an interstitial
 * is shown when the last slide ends. Each child of the content layout navigates through
 * NavigationClickListener, and back or closeMenu return to MainActivity with a reveal centered on
 * the root. The preference change callback has an empty body.
 */
package com.ralvilor.openweathermap.Activities;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.MainActivity;
import com.ralvilor.openweathermap.R;
import com.ralvilor.openweathermap.Utils.NavigationClickListener;

import java.util.Calendar;

// this activity manages the menu layout and options.
public class MenuActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  private TextView openWeatherText;
  private LinearLayout bottomLayout;
  private ImageView backgroundImage;
  private LinearLayout contentLayout;
  private RelativeLayout tileLayout;
  private int revealX;
  private int revealY;
  private View rootView;
  /**
   * Set by applyTheme and read by loadBackground, so applyTheme must run first.
   */
  private boolean isNightMode;
  private InterstitialAd interstitialAd;
  /**
   * Defaults to false and is only read from the intent on the reveal path, so the tile animation
   * and its interstitial run only after a circular reveal.
   */
  private boolean shouldPlayAnimation;

  // reveals the activity from the given point of the screen like ripple
  private void startCircularReveal(int cx, int cy, View rootView) {

    // Check if the runtime version is at least Lollipop
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // get the final radius for the clipping circle
      Animator animator = ViewAnimationUtils.createCircularReveal(rootView, cx, cy, 0f, (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1));

      animator.setDuration(400);
      animator.setInterpolator(new AccelerateInterpolator());
      rootView.setVisibility(View.VISIBLE);
      animator.start();

      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // mainContent stays hidden until the reveal ends; when the tiles are not animated, as
          // after CityActivity's openMenu, it just appears.
          findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
          if (shouldPlayAnimation) {
            animateTiles();
          }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });

    }
    // if Lollipop or newer version is not found just finishes the activity
    else {
      finish();
    }
  }

  // checks if this activity should start with circular reveal and starts it once the layout is done
  private void setupCircularReveal(Bundle savedInstanceState, View rootView) {
    Intent intent = getIntent();

    if (savedInstanceState == null
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_X")
            && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_Y")) {

      // Make it invisible until the content view has been drawn or the setup of the views are completed
      rootView.setVisibility(View.INVISIBLE);

      // Read from the intent
      revealX = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
      revealY = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
      // A missing flag counts as true; CityActivity passes false.
      shouldPlayAnimation = intent.getBooleanExtra("playAnimation", true);

      ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
      if (viewTreeObserver.isAlive()) {
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                  @Override
                  public void onGlobalLayout() {
                    startCircularReveal(revealX, revealY, rootView);
                    // Removed after the first callback so the reveal starts only once.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
                });
      }

    } else {
      rootView.setVisibility(View.VISIBLE);
    }
  }

  private void animateTiles() {
    int duration = 450;
    int heightDeltaTitle = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
    // Tiles and content rise 25 dp and the bottom layout rises 65 dp, e.g. 75 px and 195 px at
    // density 3.0.
    int heightDeltaEntry = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());

    AnimationSet titleSet = new AnimationSet(true);
    TranslateAnimation titleTranslation = new TranslateAnimation(0, 0, heightDeltaTitle, 0);
    AlphaAnimation titleAlpha = new AlphaAnimation(0, 1);
    titleSet.addAnimation(titleTranslation);
    titleSet.addAnimation(titleAlpha);
    titleSet.setInterpolator(new DecelerateInterpolator());
    // Tiles start at 200 ms, content at 300 ms, and the bottom layout at 500 ms for 550 ms.
    titleSet.setStartOffset(200);
    titleSet.setDuration(duration);
    tileLayout.startAnimation(titleSet);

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
    bottomLayout.startAnimation(entryAnimation);
    // The listener is attached after startAnimation, which only schedules the animation, so it
    // still receives the end callback.
    entryAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The interstitial appears when the bottom layout lands, about 1050 ms after the tiles
        // begin.
        showInterstitialAd();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  // opens the website address kept in the TextView's content description when clicked
  private void setupOpenWeatherLink() {
    openWeatherText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The link target is the view's content description, so changing that text in the layout
        // changes where the link opens.
        String url = openWeatherText.getContentDescription().toString();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });
  }

  // setup the click events for the sub menu
  private void setupTileClicks() {
    // Each direct child of contentLayout gets its own NavigationClickListener bound to this
    // activity; views nested deeper are not visited.
    for (int i = 0; i < contentLayout.getChildCount(); i++) {
      contentLayout.getChildAt(i).setOnClickListener(new NavigationClickListener(this));
    }
  }

  private void setupInterstitialAd() {
    interstitialAd = new InterstitialAd(this);
    // Uses the same ad unit string resource as CityActivity.
    interstitialAd.setAdUnitId(getResources().getString(R.string.weatherCityKey));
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
    rootView = findViewById(R.id.rootView);
    openWeatherText = findViewById(R.id.tvOpenWeather);
    bottomLayout = findViewById(R.id.bottomLayout);
    contentLayout = findViewById(R.id.contentLayout);
    tileLayout = findViewById(R.id.tileLayout);
    backgroundImage = findViewById(R.id.imgBack);
  }

  private void showInterstitialAd() {
    // If no ad has loaded yet, the tile animation just ends with nothing shown.
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    } else {
      Log.d("TAG", "The interstitial wasn't loaded yet.");
    }
  }

  private void loadBackground() {
    int imgId = isNightMode ? R.drawable.night : R.drawable.day;
    Glide.with(this).load(imgId).into(backgroundImage);
  }

  private void applyTheme() {
    // 6 AM to 6 PM set to day theme all others to evening or night theme
    Calendar c = Calendar.getInstance();
    int currentHour = c.get(Calendar.HOUR_OF_DAY);
    // The test is strictly greater than 18, so hour 18 still counts as day and hour 19 as night.
    isNightMode = currentHour < 6 || currentHour > 18;

    if (isNightMode) {
      setTheme(R.style.AppTheme_Night);
    } else {
      setTheme(R.style.AppTheme_Day);
    }
  }

  private void setupAdView() {
    final AdView adView = findViewById(R.id.adView);
    // The banner only becomes visible after a successful load; a failure is logged with its error
    // code.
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
    // Theme and locale are applied before setContentView so the inflated layout picks them up.
    applyTheme();
    AppPrefs.applyLocale(this);
    setContentView(R.layout.activity_menu);
    // bindViews must come before setupCircularReveal and the later setup calls, which all use the
    // fields it fills.
    bindViews();
    setupCircularReveal(savedInstanceState, rootView);
    setupTileClicks();
    setupOpenWeatherLink();
    // Reads isNightMode, which applyTheme has already set.
    loadBackground();
    setupAdView();
    setupInterstitialAd();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Glide.get(this).clearMemory();
  }

  void openMainActivity(View sharedElement) {
    // Integer midpoint of the element in its parent's coordinates, e.g. a root at 0,0 sized 1080
    // by 1920 gives (540, 960).
    int coords[] = new int[]{
            (int) (sharedElement.getX() + sharedElement.getWidth() / 2),
            (int) (sharedElement.getY() + sharedElement.getHeight() / 2)
    };

    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElement, "transition");
    Intent mainActivityIntent = new Intent(this, MainActivity.class);
    mainActivityIntent.putExtra("EXTRA_CIRCULAR_REVEAL_X", coords[0]);
    mainActivityIntent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", coords[1]);
    mainActivityIntent.putExtra("EXTRA_MAKE_NEW_WEB_CALL", false);
    // Unlike CityActivity's openMenu, this does not call finish(); with CLEAR_TOP, if MainActivity
    // is already in the task, this menu is cleared from above it.
    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    ContextCompat.startActivity(this, mainActivityIntent, options.toBundle());
  }

  public void closeMenu(View view) {
    // The View argument is ignored, and the reveal is centered on the root view instead.
    openMainActivity(rootView);
  }

  @Override
  public void onBackPressed() {
    // Back takes the same path as closeMenu.
    openMainActivity(rootView);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

}
