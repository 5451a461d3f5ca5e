/*
 * Extends TabLayout so that other objects can react to two events: the tab strip scrolling
 * horizontally, and a ViewPager being attached. Listeners for each event are kept in their own
 * list. The attached pager is stored, so a setup listener registered late still learns about it.
 * Listeners are not de-duplicated, and they are called in the order they were added.
 */
package com.ralvilor.openweathermap.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * TabLayout that notifies listeners when it scrolls and when a ViewPager is attached.
 */
public class ListenableTabLayout extends TabLayout {

    public interface OnTabScrollListener {
        void onTabScrolled(ListenableTabLayout tabLayout, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
    public interface OnViewPagerSetupListener {
        void onViewPagerSetup(ListenableTabLayout tabLayout, ViewPager vp);
    }

    private final List<OnTabScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnViewPagerSetupListener> viewPagerSetupListeners = new ArrayList<>();
    private ViewPager viewPager;

    public ListenableTabLayout(Context context) {
        super(context);
    }

    public ListenableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * If setupWithViewPager has already run, the new listener is called at once with the stored
     * pager. Registering before or after setup therefore gives the same result. Adding the same
     * listener twice makes it fire twice per setup.
     */
    public void addViewPagerSetupListener(OnViewPagerSetupListener listener){
        viewPagerSetupListeners.add(listener);
        if(viewPager!=null){
            listener.onViewPagerSetup(this, viewPager);
        }
    }

    public void addTabScrollListener(OnTabScrollListener listener){
        scrollListeners.add(listener);
    }

    public void removeViewPagerSetupListener(OnViewPagerSetupListener listener){
        viewPagerSetupListeners.remove(listener);
    }

    public void removeTabScrollListener(OnTabScrollListener listener){
        scrollListeners.remove(listener);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Runs after the superclass has handled the scroll. Each listener gets both the new and
        // the previous offsets, so it can compute the change itself.
        for (OnTabScrollListener listener : scrollListeners) {
            if(listener!=null) listener.onTabScrolled(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // The pager is stored before the listeners are notified, so a listener calling
        // getViewPager sees the new pager.
        this.viewPager = viewPager;
        for(OnViewPagerSetupListener listener: viewPagerSetupListeners) listener.onViewPagerSetup(this, viewPager);
    }
}
