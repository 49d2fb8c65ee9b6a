/*
 * Hosts a ViewPager with one FavoritesListFragment per FavoritesSortingType value, all showing the
 * FavoriteType given to newInstance. onCreate restores that type from the arguments. onViewCreated
 * builds the pager adapter on the child fragment manager and sets the action bar title from the
 * type. It also wires the edit icon to put the current page into edit mode until the finishing
 * action bar is closed. The listener given to newInstance is handed on to each page fragment the
 * adapter creates.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

public class FavoritesPagerFragment extends BaseFragment {

	private static final String ARG_TYPE = "FAVORITE_TYPE";

	private FavoriteType mType;
	private View mRootView;
	private SwipeRefreshLayout mSwipeLayout;

	private IFavoriteChanged mFavoriteListener;

	public static FavoritesPagerFragment newInstance(FavoriteType type, IFavoriteChanged listener) {

		FavoritesPagerFragment fragment = new FavoritesPagerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, type.toString());
		fragment.setArguments(args);
		fragment.setFavoriteListener(listener);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments come from newInstance; without them mType stays null, and onViewCreated
		// reads it for the title.
		if (getArguments() != null) {
			mType = FavoriteType.valueOf(getArguments().getString(ARG_TYPE));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_pager_pull_to_refresh, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView = view;

		// load pager
		final ViewPager pager = (ViewPager) view.findViewById(R.id.list_pager_viewpager);
		// load PageAdapter
		final FavoritesFragmentAdapter pagerAdapter = new FavoritesFragmentAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Tapping the edit icon turns edit mode on for the page shown at that moment. The
		// finishing click turns it off on that same fragment instance and returns true.
		mActivity.setActionBar(getString(mType.getStringId()), null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// set list in edit mode
				final FavoritesListFragment fragment = (FavoritesListFragment) pagerAdapter.getItem(pager.getCurrentItem());
				fragment.setEditMode(true);

				mActivity.setFinishingActionBar(new MainActivity.FinishOnClickListener() {

					@Override
					public boolean onFinishClick(View v) {
						fragment.setEditMode(false);
						return true;
					}
				});

			}
		}, -1, R.drawable.ico_edit);

		// The progress view is hidden at once, because the pages read their lists directly in
		// onCreateView.
		view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
	}

	/**
	 * Caches page fragments by position so the edit button reaches the instance the pager actually
	 * shows.
	 */
	private class FavoritesFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * There is one page per sorting type; FavoritesListFragment sorts page 0 by name and every
		 * other page by date.
		 */
		private int mCount = SettingsManager.FavoritesSortingType.values().length;
		private SparseArray<Fragment> mFragments;

		public FavoritesFragmentAdapter(FragmentManager fm) {
			super(fm);

			mFragments = new SparseArray<>();
		}

		@Override
		public Fragment getItem(int position) {
			if (mFragments.get(position) == null) {
				if (mFragments.get(position) == null) {
					// Each new page gets its position, the shared type and the listener.
					mFragments.append(position, FavoritesListFragment.newInstance(position, mType, mFavoriteListener));
				}

				return mFragments.get(position);
			}

			return mFragments.get(position);
		}

		/**
		 * Pages that the fragment manager restored are not made by getItem, so the cache takes the
		 * page that is shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the values array; for example, with two values,
			// position 3 maps to index 1.
			return getString(SettingsManager.FavoritesSortingType.values()[position % mCount].getLabelResource());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must be set before the pages are created, since only pages built afterwards receive it.
	 */
	public void setFavoriteListener(IFavoriteChanged listener) {
		mFavoriteListener = listener;
	}
}
