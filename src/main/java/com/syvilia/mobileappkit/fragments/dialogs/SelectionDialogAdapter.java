/*
 * Renders SelectionDialogItem labels into item_selection rows, drawing the selected item in the
 * accent color and every other item in black_grey. Clicks are not handled here; the owning
 * SelectionDialogFragment listens for them on the list.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

public class SelectionDialogAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<SelectionDialogItem> mItems;

  public SelectionDialogAdapter(Context context, ArrayList<SelectionDialogItem> items) {
    mContext = context;
    mItems = items;
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public SelectionDialogItem getItem(int i) {
    return mItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids come from hashCode, so two items can share an id.
    return getItem(i).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final SelectionDialogItem item = getItem(position);

    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selection, parent, false);
    }

    TextView labelView = (TextView) convertView.findViewById(R.id.item_selection_label);
    labelView.setText(item.getLabel());
    // Both branches set a color, so a recycled row never keeps the highlight of the item it showed
    // before.
    if (item.isSelected()) {
      labelView.setTextColor(mContext.getResources().getColor(R.color.accent));
    } else {
      labelView.setTextColor(mContext.getResources().getColor(R.color.black_grey));
    }

    return convertView;
  }
}
