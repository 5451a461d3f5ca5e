/*
 * Keeps a separate indicator view aligned under the tabs of a ListenableTabLayout. It does this
 * with two listeners that it registers on the layout. Scrolling the tab strip sets the indicator's
 * translationX to the strip's scroll. Once a ViewPager is attached, page scrolling positions the
 * indicator under the tab at the interpolated page position. Because the setup listener fires at
 * once when a pager is already attached, bind works either before or after setupWithViewPager.
 */
package com.ralvilor.openweathermap.Utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class TabIndicatorBinder {
    private View indicatorView;
    private ViewPager viewPager;
    private ListenableTabLayout tabLayout;

    /**
     * The binder is not returned. It stays reachable only through the listeners that the layout
     * holds.
     */
    public static void bind(ListenableTabLayout tabLayout, View indicator) {
        TabIndicatorBinder binder = new TabIndicatorBinder().attachTo(tabLayout);
        binder.setIndicator(indicator);
    }

    private final ListenableTabLayout.OnTabScrollListener scrollListener = new ListenableTabLayout.OnTabScrollListener() {
        @Override
        public void onTabScrolled(ListenableTabLayout tabLayout, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // For example, a strip scrolled to scrollX 120 moves the indicator 120 px along its
            // own x axis.
            if(indicatorView!=null) indicatorView.setTranslationX(scrollX);
        }
    };

    private final ListenableTabLayout.OnViewPagerSetupListener pagerListener = new ListenableTabLayout.OnViewPagerSetupListener() {
        @Override
        public void onViewPagerSetup(ListenableTabLayout layout, ViewPager vp) {
            viewPager = vp;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
                    // These checks cover the window where the pager is attached but setIndicator
                    // has not yet run. That happens when the pager existed before bind was called.
                    if (indicatorView == null || tabLayout == null || viewPager == null) return;
                    super.onPageScrolled(position, positionOffset, positionOffsetPx);
                    if (tabLayout.getTabCount() == 0) {
                        return;
                    }

                    // Ensure the indicator stays underneath the selected tab.
                    View selectedTitle = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position);
                    int selectedWidth = selectedTitle.getWidth();
                    // haloX moves from the current tab's left edge towards the next one. With left
                    // 200, width 100 and offset 0.5 it is 250.
                    float haloX = selectedTitle.getLeft() + positionOffset * selectedWidth;
                    // This centres the indicator on a span the size of the tab. Continuing the
                    // example, with an indicator width of 40: 250 + (50 − 20) = 280.
                    float offset = haloX + ((float) selectedWidth / 2 - (float) indicatorView.getWidth() / 2);
                    indicatorView.setX(offset);
                }
            });
        }
    };

    private TabIndicatorBinder(){}

    /**
     * Removes both listeners from any previously attached layout, so one binder never drives the
     * indicator from two layouts. Here it only runs on a fresh instance, where tabLayout is null.
     */
    private TabIndicatorBinder attachTo(ListenableTabLayout tabLayout){
        if(this.tabLayout!=null){
            this.tabLayout.removeTabScrollListener(scrollListener);
            this.tabLayout.removeViewPagerSetupListener(pagerListener);
        }
        this.tabLayout = tabLayout;
        this.tabLayout.addTabScrollListener(scrollListener);
        this.tabLayout.addViewPagerSetupListener(pagerListener);
        return this;
    }

    private void setIndicator(View indicatorView) {
        this.indicatorView = indicatorView;
    }
}
