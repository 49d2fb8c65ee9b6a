/*
 * Routes navigation menu choices into a two-pane tablet layout: list or page fragments go into the
 * left content container, and station map fragments go into the right one. The three map fragments
 * are created lazily and kept in inherited fields, so later picks of the same entry reuse them.
 * The push methods replace content, and pushFragmentToContent calls clearBackstack first. The add
 * methods stack fragments on the back stack, switch the menu icon and lock the sliding pane. The
 * right-pane fragment carries the tag "RIGHT" so clearRightContent can find it, and "ONCE" marks a
 * stacked right-pane fragment that is allowed only once.
 */
package com.syvilia.mobileappkit.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment;
import com.syvilia.mobileappkit.fragments.servicestationlist.ServiceStationListFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.fragments.washstationlist.WashStationListFragment;

public class TabletActivity extends MainActivity {

  @Override
  public void onNavigationClick(MenuEntries.Entry entry, View view) {
    switch (entry) {

      case FUEL_STATION:
        // The map is built only on the first pick of this entry and stays in the field, so
        // returning here shows the same map instance again.
        if (mFuelStationFragment == null) {
          mFuelStationFragment = MapFragment.newInstance(StationType.FUEL_STATION);
        }

        // The map goes to the right pane first; the list that follows is always a fresh instance.
        pushFragmentToRightContent(mFuelStationFragment);

        pushFragmentToContent(new FuelStationListPagerFragment());

        break;

      case SERVICE_STATION:
        if (mServiceStationFragment == null) {
          mServiceStationFragment = MapFragment.newInstance(StationType.SERVICE_STATION);
        }

        pushFragmentToRightContent(mServiceStationFragment);

        pushFragmentToContent(new ServiceStationListFragment());
        break;

      case WASH_STATION:
        if (mWashStationFragment == null) {
          mWashStationFragment = MapFragment.newInstance(StationType.WASH_STATION);
        }

        pushFragmentToRightContent(mWashStationFragment);

        pushFragmentToContent(new WashStationListFragment());
        break;

      case NEWS:
        pushFragmentToContent(new NewsFragment());
        // Only the "RIGHT"-tagged map is removed; the right container stays visible because the
        // one-argument push sets it VISIBLE.
        clearRightContent();
        break;

      case SERVICE_LINES:
        pushFragmentToContent(new ServiceLineFragment());
        clearRightContent();
        break;

      case FAVOURITES:
        pushFragmentToContent(new FavoritesFragment());
        clearRightContent();
        break;

      case TORCH:
        handleTorch(view);
        break;

      case SETTINGS:
        // Passing true hides the whole right container while settings are shown.
        pushFragmentToContent(new SettingsFragment(), true);
        clearRightContent();
        break;

      case IMPRINT:
        // No clearRightContent here, so any map already in the right pane stays beside the
        // imprint.
        pushFragmentToContent(new ImprintFragment());
        break;
    }

    // The torch entry acts in place and leaves the sliding menu open; every other entry closes it.
    if (entry != MenuEntries.Entry.TORCH) {
      closeSlidingMenu();
    }
  }

  @Override
  public void pushFragmentToContent(Fragment f) {
    pushFragmentToContent(f, false);
  }

  /**
   * Passing the very fragment that is already current does nothing, but onNavigationClick always
   * passes new list instances, so the guard does not block those.
   */
  public void pushFragmentToContent(Fragment f, boolean removeRightContainer) {
    if (mCurrentFragment == f) {
      return;
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The back stack is cleared before the replace so that fragments stacked by the add methods do
    // not stay above the new content.
    clearBackstack(fragmentManager);

    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(R.id.activity_standard_content, f);

    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

    // False here and true in the add methods, so the icon reflects whether a stacked fragment is
    // showing.
    toggleMenuIcon(false);

    // The right container's visibility is set on every push, so a hide from the settings entry is
    // undone by the next ordinary push.
    if (removeRightContainer) {
      findViewById(R.id.activity_right_container).setVisibility(View.GONE);
    } else {
      findViewById(R.id.activity_right_container).setVisibility(View.VISIBLE);
    }

    // Committing with state loss allowed lets navigation run even after the activity state was
    // saved, at the price of the change being lost on restore.
    ft.commitAllowingStateLoss();

    mCurrentFragment = f;
    // Current fragment and the cleared action bar configs are updated only after the commit call,
    // so both describe the new content.
    mActionBarConfigs.clear();
  }

  @Override
  public void addFragmentToContent(Fragment f) {
    // Unlike a push, the fragment is added on top and kept on the back stack, so back returns to
    // the content below.
    mBackStacking = true;

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.activity_standard_content, f);
    ft.addToBackStack(null);
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

    toggleMenuIcon(true);

    mSlidingPaneLayout.setLocked(true);

    ft.commitAllowingStateLoss();
  }

  public void pushFragmentToRightContent(Fragment f) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The "RIGHT" tag is what clearRightContent looks up; fragments added by the two add methods
    // below are untagged or tagged "ONCE" and so survive clearRightContent.
    ft.replace(R.id.activity_right_content, f, "RIGHT");
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    ft.commitAllowingStateLoss();
  }

  public void addFragmentToRightContent(Fragment f) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.activity_right_content, f);
    ft.addToBackStack(null);
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

    toggleMenuIcon(true);

    mBackStacking = true;

    mSlidingPaneLayout.setLocked(true);

    ft.commitAllowingStateLoss();
  }

  public void addFragmentToRightContentOnce(Fragment f) {
    // If an earlier "ONCE" fragment exists, onBackPressed is called before the new one is added,
    // so the back handling can remove the earlier one first.
    if(getSupportFragmentManager().findFragmentByTag("ONCE") != null) {
      onBackPressed();
    }

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.activity_right_content, f, "ONCE");
    ft.addToBackStack(null);
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

    toggleMenuIcon(true);

    mBackStacking = true;

    mSlidingPaneLayout.setLocked(true);

    ft.commitAllowingStateLoss();
  }

  public void clearRightContent() {
    FragmentManager fm = getSupportFragmentManager();
    Fragment f = fm.findFragmentByTag("RIGHT");

    // Nothing tagged "RIGHT" means there is nothing to remove, for example on the first
    // non-station entry.
    if (f == null) {
      return;
    }

    FragmentTransaction ft = fm.beginTransaction();
    ft.remove(f);
    ft.commitAllowingStateLoss();
  }
}
