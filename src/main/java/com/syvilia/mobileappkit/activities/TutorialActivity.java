/*
 * Shows a swipeable tutorial of NUM_PAGES pages with a circle page indicator under the pager.
 * Orientation is fixed to portrait on phones and landscape otherwise, and the close view simply
 * finishes the activity.
 */
package com.syvilia.mobileappkit.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.tutorial.TutorialFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends FragmentActivity {

  public static final int TUTORIAL_VERSION = 1;
  public static final int NUM_PAGES = 7;

  View mCancelView;

  private ViewPager pager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutorial);

    // The orientation request follows setContentView and comes before the pager is wired, so any
    // recreation it triggers happens early.
    if (DeviceHelper.isPhone()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    pager = (ViewPager) findViewById(R.id.pager);
    // A state pager adapter lets off-screen pages be destroyed and rebuilt from their position.
    pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));

    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    // The indicator must be bound after the pager has its adapter, since it reads the page count
    // from it.
    indicator.setViewPager(pager);

    mCancelView = findViewById(R.id.tutorial_close);
    mCancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Supplies one TutorialFragment per position, from 0 to NUM_PAGES - 1 (0 to 6 with the value 7).
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // The page index is the only input each tutorial page gets.
      return new TutorialFragment().newInstance(position);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }
  }
}
