/*
 * Shows, binds and hides the tab strip found under R.id.list_pager_tabs inside a given view,
 * linking it to a ViewPager. A static flag shared by all calls records whether tabs are set up;
 * updateTabs refreshes the strip only while it is set, and unsetNavigationTabs clears it.
 */
package com.syvilia.mobileappkit.helpers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.syvilia.mobileappkit.R;

public class NavigationHelper {

    private static boolean mNavTabActive;

    public static void setNavigationTabs(View view, ViewPager pager) {
        setNavigationTabs(view, pager, null);

    }

    public static void setNavigationTabs(View view, ViewPager pager, ViewPager.OnPageChangeListener listener) {
        final PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) view.findViewById(R.id.list_pager_tabs);
        tabsi.setVisibility(View.VISIBLE);
        tabsi.setViewPager(pager);
        // The page listener is set in a posted runnable, so it is attached on a later pass of the
        // UI thread, after setViewPager has run.
        tabsi.post(new Runnable() {
            @Override
            public void run() {
                tabsi.setOnPageChangeListener(listener);
            }
        });
        mNavTabActive = true;
    }

    public static void updateTabs(View view) {
        if (mNavTabActive) {
            final PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) view.findViewById(R.id.list_pager_tabs);
            // Posted so the refresh runs on the UI thread after the current message has finished.
            tabsi.post(new Runnable() {
                @Override
                public void run() {
                    tabsi.notifyDataSetChanged();
                }
            });
        }
    }

    public static void unsetNavigationTabs(View view) {
        PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) view.findViewById(R.id.list_pager_tabs);
        tabsi.setOnPageChangeListener(null);
        tabsi.setVisibility(View.GONE);
        mNavTabActive = false;
    }
}
