/*
 * Hosts a horizontal pager of news detail pages over a list of entries, opening at a given index.
 * newInstance stores the list and the start index in the arguments. onCreate reads them and builds
 * the page adapter on the child fragment manager, then onCreateView attaches that adapter and
 * jumps to the start index. Each page is a NewsDetailFragment, created per position on first
 * request and cached.
 */
package com.syvilia.mobileappkit.fragments.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsPagerFragment.
 */

public class NewsPagerFragment extends BaseFragment {

    private static final String ARG_POS = "args.pos";
    private static final String ARG_ENTRIES = "args.entries";

    private ViewPager mPager;
    private int mInitialPos;
    private FragmentPagerAdapter mPagerAdapter;
    private View mRootView;

    /**
     * The list and start index travel in the arguments, so they are available again when the
     * fragment is recreated from them.
     */
    public static NewsPagerFragment newInstance(ArrayList<NewsEntry> entries, int currentItem) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ENTRIES, entries);
        args.putInt(ARG_POS, currentItem);
        NewsPagerFragment fragment = new NewsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<NewsEntry> entries = args.getParcelableArrayList(ARG_ENTRIES);
            // Uses the child fragment manager because the pages are fragments nested inside this
            // one.
            mPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), entries);
            mInitialPos = args.getInt(ARG_POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_pager, container, false);
        mRootView = view;
        mPager = (ViewPager) view.findViewById(R.id.list_pager_viewpager);
        mPager.setAdapter(mPagerAdapter);
        // Must follow setAdapter, because the pager needs the adapter to know how many pages
        // exist.
        mPager.setCurrentItem(mInitialPos);

        mActivity.setActionBar(getString(R.string.ab_news));

        return view;
    }

    private static class NewsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Caches page fragments by position, so a repeated getItem call for a position returns the
         * instance made the first time.
         */
        private final SparseArray<Fragment> mFragments = new SparseArray<>();
        private final List<NewsEntry> mEntries;

        public NewsPagerAdapter(FragmentManager fm, List<NewsEntry> entries) {
            super(fm);
            mEntries = entries;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the page for a position on its first request; for example, position 2 builds
            // a detail fragment for the third entry.
            if (mFragments.get(position) == null) {
                NewsDetailFragment fragment = NewsDetailFragment.newInstance(mEntries.get(position));
                mFragments.append(position, fragment);
            }
            return mFragments.get(position);

        }

        @Override
        public int getCount() {
            return mEntries.size();
        }
    }

}
