/*
 * Shows a list of open-source libraries, each of which opens its license text in WebActivity, on a
 * screen that can enter with a circular reveal and leaves back to MenuActivity. onCreate picks a
 * day or night theme from the current hour and binds the views. prepareCircularReveal then waits
 * for the first layout pass, and startCircularReveal expands the root from the point given in the
 * launching intent. When that reveal ends, animateLayoutsIn slides the title, content and bottom
 * sections in. Back press and the close view both call navigateToMenu, which hands the root's
 * center to the menu and finishes this activity.
 */
package com.ralvilor.openweathermap.Activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.ralvilor.openweathermap.Common.AppPrefs;
import com.ralvilor.openweathermap.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OpenSourceActivity extends AppCompatActivity
{
    /**
     * These views are null until bindViews runs in onCreate, and every animation and navigation
     * method reads them after that.
     */
    private View rootView, mainLayout, contentView, titleView, bottomView, closeView;
    /**
     * Reveal center in pixels, read from the launching intent's extras; they are set only when
     * prepareCircularReveal decides to animate.
     */
    private int revealX, revealY;
    /**
     * Set by applyTheme and read later in onCreate to pick the matching background drawable, so
     * applyTheme must run first.
     */
    private boolean isNightMode;

    //crate circle animation
    private void startCircularReveal(int x, int y, View viewRoot)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The radius is the longer side plus 10% so the circle covers the corners, e.g. a 1080
            // x 1920 root gives 1920 * 1.1 = 2112.
            float radius = (float) (Math.max(viewRoot.getWidth(), viewRoot.getHeight()) * 1.1);
            //create reveal radius
            Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, x, y, 0, radius);
            //add animation and add accceleration reate
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            // The root was made INVISIBLE in prepareCircularReveal; it must be visible again for
            // the reveal to show anything.
            viewRoot.setVisibility(View.VISIBLE);
            anim.start();
            // The listener is attached just after start(), and the end callback still arrives
            // because the 400 ms animation runs on later frames.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // mainLayout is shown only once the circle has fully opened, and its sections
                    // then slide in on top of the revealed background.
                    mainLayout.setVisibility(View.VISIBLE);
                    animateLayoutsIn();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        } else
            finish();
    }

    //prepare the animation
    private void prepareCircularReveal(Bundle savedInstanceState, final View viewRoot)
    {
        Intent intent = getIntent();
        // The reveal runs only on a fresh launch with both coordinates present; recreation after a
        // configuration change, or a launch without the extras, skips it.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_X") && intent.hasExtra("EXTRA_CIRCULAR_REVEAL_Y"))
        {
            // Hidden until the reveal starts, so the full screen does not flash before the circle
            // grows.
            viewRoot.setVisibility(View.INVISIBLE);
            revealX = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
            revealY = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);

            ViewTreeObserver viewTreeObserver = viewRoot.getViewTreeObserver();
            if (viewTreeObserver.isAlive())
            {
                // crate the animation
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The reveal needs the root's measured width and height, which exist only
                        // after layout; the listener removes itself so later layout passes do not
                        // start the reveal again.
                        startCircularReveal(revealX, revealY, viewRoot);
                        viewRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            // No reveal: the root is shown at once without animation.
            viewRoot.setVisibility(View.VISIBLE);
        }
    }

    //animate the layouts
    private void animateLayoutsIn()
    {
        // dp values are converted to pixels, e.g. at density 2.0 the 25 dp offset is 50 px and the
        // 100 dp bottom offset is 200 px.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, this.getResources().getDisplayMetrics());
        int bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,this.getResources().getDisplayMetrics());
        // Passing true makes the set's single interpolator apply to both the slide and the fade.
        AnimationSet titleSet = new AnimationSet(true);
        TranslateAnimation titleTranslation = new TranslateAnimation(0,0,offset,0);
        titleSet.addAnimation(titleTranslation);
        AlphaAnimation titleAlpha = new AlphaAnimation(0.0F, 1.0F);
        titleSet.addAnimation(titleAlpha);
        titleSet.setInterpolator(new DecelerateInterpolator());
        // The start offsets stagger the sections: title runs 200–650 ms, content 300–750 ms,
        // bottom 500–1050 ms.
        titleSet.setStartOffset(200);
        titleSet.setDuration(450);
        titleView.startAnimation(titleSet);
        //content animation
        AnimationSet contentSet = new AnimationSet(true);
        TranslateAnimation contentTranslation = new TranslateAnimation(0,0,offset,0);
        contentSet.addAnimation(contentTranslation);
        AlphaAnimation contentAlpha = new AlphaAnimation(0,1);
        contentSet.addAnimation(contentAlpha);
        contentSet.setInterpolator(new DecelerateInterpolator());
        contentSet.setStartOffset(300);
        contentSet.setDuration(450);
        contentView.startAnimation(contentSet);
        //bottom animation
        TranslateAnimation bottomAnim = new TranslateAnimation(0,0,bottomOffset,0);
        bottomAnim.setDuration(550);
        bottomAnim.setStartOffset(500);
        bottomAnim.setInterpolator(new DecelerateInterpolator());
        bottomView.startAnimation(bottomAnim);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply pops this activity; it always goes to the menu
        // through the transition.
        navigateToMenu(rootView);
    }

    //apply the theme
    private void applyTheme()
    {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Night means hours 0–5 and 19–23, e.g. 5 → night, 6 → day, 18 → day, 19 → night.
        isNightMode = currentHour < 6 || currentHour> 18;
        // setTheme must come before setContentView, which is why onCreate calls this first.
        setTheme(isNightMode ? R.style.AppTheme_Night:R.style.AppTheme_Day);
    }
    void navigateToMenu(View viewRoot)
    {
        // The center is in the parent's coordinates, e.g. x = 0 and width 1080 give cx = 540.
        int cx = (int)(viewRoot.getX()+(viewRoot.getWidth() / 2));
        int cy = (int)(viewRoot.getY() + (viewRoot.getHeight() / 2));
        // The root view is the shared element of the scene transition under the name "titleTrans".
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,viewRoot,"titleTrans");
        Intent intent = new Intent(this,MenuActivity.class);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X",cx);
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y",cy);
        intent.putExtra("playAnimation",false);
        ContextCompat.startActivity(this, intent, options.toBundle());
        // Finishing right after the start removes this activity, so back from the menu does not
        // return here.
        finish();
    }
    private void bindViews()
    {
        rootView = findViewById(R.id.rootView);
        mainLayout = findViewById(R.id.layoutMain);
        contentView = findViewById(R.id.layoutContent);
        titleView = findViewById(R.id.layoutTitle);
        bottomView = findViewById(R.id.layoutBottom);
        closeView = findViewById(R.id.viewClose);
    }
    //prepare the list view as array adapter
    private List<String> getLibraryNames()
    {
          // The order matters: the name at index n pairs with the license URL at index n in
          // getLicenseUrls, so both lists must grow together.
          List<String> libraries = new ArrayList<>();
          libraries.add("Glide");
          libraries.add("Loopj-android-async-http");
          libraries.add("Android-SpinKit");
          libraries.add("Material-components-android");
          libraries.add("ShapeOfView");
          return libraries;
    }
    private List<String> getLicenseUrls()
    {
        // Entries are parallel to getLibraryNames; a missing entry would make a click on the
        // matching row throw IndexOutOfBoundsException.
        List<String> urls = new ArrayList<>();
        urls.add("https://raw.githubusercontent.com/bumptech/glide/master/LICENSE");
        urls.add("https://raw.githubusercontent.com/loopj/android-async-http/master/NOTICE.txt");
        urls.add("https://raw.githubusercontent.com/ybq/Android-SpinKit/master/LICENSE");
        urls.add("https://raw.githubusercontent.com/material-components/material-components-android/master/LICENSE");
        urls.add("https://raw.githubusercontent.com/florent37/ShapeOfView/master/LICENSE");
        return urls;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and locale are set before setContentView so the inflated views use the chosen
        // style and language.
        applyTheme();
        AppPrefs.applyLocale(this);
        setContentView(R.layout.activity_open_source);
        ImageView backgroundImage = findViewById(R.id.imgBack);
        int backgroundRes = isNightMode ? R.drawable.night:R.drawable.day;
        Glide.with(this).load(backgroundRes).into(backgroundImage);
        bindViews();
        // This runs after bindViews because it needs rootView.
        prepareCircularReveal(savedInstanceState,rootView);
        ListView listView = findViewById(R.id.mListView);
        listView.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,getLibraryNames()));
        //handle the listItem
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OpenSourceActivity.this,WebActivity.class);
                // The clicked row's position indexes the parallel URL list, which is rebuilt on
                // each click.
                intent.putExtra("EXTRA_OPEN_SOURCE_URL",getLicenseUrls().get(position));
                startActivity(intent);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMenu(rootView);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This frees Glide's in-memory image cache, which holds the background bitmap loaded in
        // onCreate.
        Glide.get(this).clearMemory();
    }
}
