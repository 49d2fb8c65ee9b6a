/*
 * Shows one news entry's date, trimmed headline and trimmed text with a randomly chosen header
 * picture. When the page becomes visible to the user, it marks the entry read and sends a tracking
 * event. Visibility arrives through setUserVisibleHint, which a pager may call before the fragment
 * is added. In that case the hint is stored in mVisibleToUser and acted on in onCreate, once the
 * entry has been read from the arguments. The entry must be supplied through newInstance, because
 * onCreateView dereferences it without a check.
 */
package com.syvilia.mobileappkit.fragments.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.Random;

/**
 * NewsDetailFragment class.
 */
public class NewsDetailFragment extends BaseFragment {

    private static final String ARG_NEWS = "arg.news";

    private NewsEntry mEntry;
    /**
     * Holds the last visibility hint, so that onCreate can handle a hint that arrived before the
     * fragment was added.
     */
    private boolean mVisibleToUser;

    public static NewsDetailFragment newInstance(NewsEntry entry) {
        NewsDetailFragment view = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NEWS, entry);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEntry = getArguments().getParcelable(ARG_NEWS);
        }
        // Covers a page made visible before creation, when setUserVisibleHint skipped the work
        // because isAdded() was false.
        if (mVisibleToUser) {
            NewsManager.getInstance().markNewsAsRead(mActivity, mEntry.getId());
            TrackingHelper.trackCategory(mActivity, "Newsdetails aufgerufen");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        String dateString = mEntry.getFormattedTimeStamp();

        TextView newsDate = (TextView) rootView.findViewById(R.id.news_detail_date);
        newsDate.setText(dateString);

        TextView newsTitle = (TextView) rootView.findViewById(R.id.news_detail_headline);
        newsTitle.setText(mEntry.getHeadline().trim());

        TextView newsText = (TextView) rootView.findViewById(R.id.news_detail_text);
        newsText.setText(mEntry.getText().trim());

        Random random = new Random();

        try {
            // nextInt(8) yields 0 to 7, so the name runs from news1 to news8; for example, 3 gives
            // news4.
            String imageName = "news" + (random.nextInt(8) + 1);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.news_detail_image);
            // The drawable is looked up by name at runtime. Any exception here leaves the image
            // view as inflated.
            imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName()));
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once added, so that mActivity and mEntry are set. An earlier hint is only
        // recorded below.
        if (isVisibleToUser && isAdded()) {
            NewsManager.getInstance().markNewsAsRead(mActivity, mEntry.getId());
            TrackingHelper.trackCategory(mActivity, "Newsdetails aufgerufen");
        }
        mVisibleToUser = isVisibleToUser;
    }
}
