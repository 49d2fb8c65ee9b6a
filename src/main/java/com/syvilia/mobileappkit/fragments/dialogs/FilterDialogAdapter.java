/*
 * Binds a list of FilterDialogItem objects to item_filter rows holding icon, label and checkbox. A
 * tap anywhere on the row flips both the checkbox and the item's checked state, and that item
 * state is what FilterDialogFragment reads on submit. Every icon gets the same width, taken from
 * one reference drawable and measured once.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

public class FilterDialogAdapter extends BaseAdapter {

  /**
   * Static cache shared by all adapter instances; -1 means not measured yet, and after the first
   * getView the value is reused for the rest of the process.
   */
  private static int width = -1;
  private Context mContext;
  private ArrayList<FilterDialogItem> mItems;

  public FilterDialogAdapter(Context context, ArrayList<FilterDialogItem> items) {
    mContext = context;
    mItems = items;
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public FilterDialogItem getItem(int i) {
    return mItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id comes from the item's hashCode, so two items can share an id.
    return getItem(i).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final FilterDialogItem item = getItem(position);

    // Recycled rows are reused as they are; every field below is set again so no earlier row's
    // data remains.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
    }

    ImageView imageView = (ImageView) convertView.findViewById(R.id.item_filter_image);
    imageView.setImageResource(item.getIconResource());

    if (width == -1) {
      width = mContext.getResources().getDrawable(R.drawable.brandlogo_jet).getMinimumWidth();
    }

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    // The margin is 16 raw pixels, not density-scaled units.
    params.rightMargin = 16;
    params.width = width;
    imageView.setLayoutParams(params);

    TextView labelView = (TextView) convertView.findViewById(R.id.item_filter_label);
    labelView.setText(item.getLabel());

    final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_filter_checkbox);
    // Removing any change listener first keeps the restored checked state from triggering a
    // callback.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(item.isChecked());

    // The click flips the checkbox and writes the same value into the item, keeping view and data
    // in step.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean checked = !checkBox.isChecked();
        checkBox.setChecked(checked);
        item.setChecked(checked);
      }
    });

    return convertView;
  }
}
