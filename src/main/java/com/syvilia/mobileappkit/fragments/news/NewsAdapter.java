/*
 * Binds news entries to list rows that show each headline in bold until the entry counts as read,
 * and opens a swipeable detail pager at the tapped row. The adapter keeps a reference to the
 * caller's list and makes no copy. The click handler casts that list to ArrayList, so callers must
 * pass an ArrayList. The context must be a MainActivity on phones and a TabletActivity otherwise,
 * because the click handler casts it to one or the other.
 */
package com.syvilia.mobileappkit.fragments.news;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsAdapter class.
 */
public class NewsAdapter extends BaseAdapter {

    private List<NewsEntry> mItems;
    private Context mContext;

    public NewsAdapter(Context context, List<NewsEntry> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NewsEntry getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes whenever entries move within the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewsEntry item = getItem(position);

        final View rootView;
        // A recycled row still carries the previous entry's text and style, so both are rewritten
        // below.
        if (convertView != null) {
            rootView = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rootView = inflater.inflate(R.layout.item_news, parent, false);
        }

        final TextView headline = (TextView) rootView.findViewById(R.id.item_news_headline);
        headline.setText(item.getHeadline());

        boolean isRead = DataManager.getInstance().isNewsRead(mContext, item.getId());
        // Both branches set the style. Without the normal case, a recycled row that last showed an
        // unread entry would stay bold.
        if (!isRead) {
            headline.setTypeface(null, Typeface.BOLD);
        } else {
            headline.setTypeface(null, Typeface.NORMAL);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceHelper.isPhone()) {
                    MainActivity mainActivity = (MainActivity) mContext;
                    // The whole list goes to the pager together with the tapped position, so the
                    // pager opens at that entry and the user can swipe to its neighbours.
                    mainActivity.addFragmentToContent(NewsPagerFragment.newInstance((ArrayList<NewsEntry>) mItems, position));
                } else {
                    TabletActivity tabletActivity = (TabletActivity) mContext;
                    tabletActivity.pushFragmentToRightContent(NewsPagerFragment.newInstance((ArrayList<NewsEntry>) mItems, position));
                }
                // The row is unbolded at once, without waiting for a rebind. The detail page
                // itself marks the entry read through NewsManager.
                headline.setTypeface(null, Typeface.NORMAL);
            }
        });

        return rootView;
    }

}
