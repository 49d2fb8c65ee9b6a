/*
 * Fills a list view with one row per Search in the given list, and each row shows only that
 * search's name. The list is kept by reference, not copied, so changes made to it by the owner
 * show up after notifyDataSetChanged is called on this adapter. getItem returns the Search itself,
 * so a click handler can use the chosen search directly.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Search;

import java.util.List;

/**
 * Rows of the saved location searches, newest first as DataManager lists them.
 */
public class FilterSearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Search> mItems;

    public FilterSearchHistoryAdapter(Context context, List<Search> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Search getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable: it points to a different search
        // once the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only new rows are inflated; passing
        // false leaves the row unattached until the list view adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_search_history_name)).setText(getItem(position).getName());
        return convertView;
    }
}
