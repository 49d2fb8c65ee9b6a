/*
 * Shows the news list, with a progress indicator while NewsManager loads entries, and keeps each
 * row's bold state in step with unread counts. onResume asks NewsManager to load the news if
 * needed and then registers as its callback. onPause unregisters it, so state changes reach the
 * fragment only while it is resumed. Each delivery of entries replaces the adapter with a new one
 * over a fresh ArrayList copy.
 */
package com.syvilia.mobileappkit.fragments.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsFragment.
 */

public class NewsFragment extends BaseFragment implements NewsManager.NewsCallback {

    public static final String TAG = "NewsFragment";

    private ProgressBar mProgress;

    private NewsAdapter mNewsAdapter;

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.setActionBar(getString(R.string.ab_news));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        mListView = (ListView) rootView.findViewById(R.id.news_list);
        mProgress = (ProgressBar) rootView.findViewById(R.id.news_progress);
        TrackingHelper.trackCategory(mActivity, "News aufgerufen");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        NewsManager.getInstance().updateNewsIfNotAlreadyLoaded(getContext());
        NewsManager.getInstance().addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops the manager from calling into a paused fragment.
        NewsManager.getInstance().removeCallback(this);
    }

    @Override
    public void onNewsStateChanged(int state, List<NewsEntry> entries) {
        // State 0 shows the indicator, 1 only hides it, and 2 hides it and shows the delivered
        // entries. Other values change nothing.
        switch (state) {
            case 0:
                mProgress.setVisibility(View.VISIBLE);
                break;
            case 1:
                mProgress.setVisibility(View.GONE);
                break;
            case 2:
                mProgress.setVisibility(View.GONE);
                // The copy gives the adapter its own ArrayList, which its click handler casts to
                // when opening the pager. Later structural changes to the passed list then do not
                // reach the shown rows.
                mNewsAdapter = new NewsAdapter(getActivity(), new ArrayList<>(entries));
                mListView.setAdapter(mNewsAdapter);
            default:
                break;
        }
    }

    @Override
    public void onUnreadNewsCountChanged(int newCount) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebinding every row rereads each entry's read state, so headlines switch between
                // bold and normal. The call is posted to the UI thread, where list views must be
                // updated.
                mNewsAdapter.notifyDataSetChanged();
            }
        });
    }

}
