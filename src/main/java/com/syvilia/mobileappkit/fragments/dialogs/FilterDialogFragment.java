/*
 * Abstract base for multi-choice filter dialogs. Subclasses fill the list through addToContainer
 * and call notifyAdapter when the list changes. Submit collects the tags of the checked items,
 * hands them to the listener and dismisses. The "all" button unchecks every item first and then
 * submits, and cancel dismisses without calling the listener.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.ResourceHelper;

import java.util.ArrayList;

public abstract class FilterDialogFragment extends DialogFragment {

  public static final String TAG = "FilterDialogFragment";

  /**
   * Argument key read in onCreate for the dialog title; a missing bundle leaves the title null.
   */
  protected static final String ARG_TITLE = "title";
  private String mTitle;
  private FilterDialogAdapter mAdapter;
  private ArrayList<FilterDialogItem> mItems;
  private OnFilterResultListener mListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_TITLE, R.style.DialogStyle);

    if (getArguments() != null) {
      mTitle = getArguments().getString(ARG_TITLE);
    }

    // The list exists from onCreate on, so addToContainer must not run before onCreate.
    mItems = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Defining the layout file as a View object
    View content = inflater.inflate(R.layout.fragment_filter_dialog, container, false);

    ListView listView = (ListView) content.findViewById(R.id.filter_dialog_list);
    // The adapter shares this very list, so checks made in rows are seen by processFilter.
    mAdapter = new FilterDialogAdapter(getActivity(), mItems);
    listView.setAdapter(mAdapter);

    // setting title
    TextView title = (TextView) content.findViewById(R.id.filter_dialog_title);
    title.setText(mTitle);

    // set listener
    View all = content.findViewById(R.id.filter_dialog_all);
    all.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // With every item unchecked, processFilter delivers an empty list.
        for (FilterDialogItem item : mItems) {
          item.setChecked(false);
        }

        processFilter();
      }
    });

    // set listener
    View submit = content.findViewById(R.id.filter_dialog_submit);
    submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        processFilter();
      }
    });

    // set listener
    View cancel = content.findViewById(R.id.filter_dialog_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    return content;
  }

  protected void addToContainer(String tag, String label, int resource, boolean checked) {
    mItems.add(new FilterDialogItem(tag, label, resource, checked));
  }

  /**
   * Looks up the label text and icon from the resource pair, then adds the item like the first
   * overload.
   */
  protected void addToContainer(String tag, ResourceHelper.Resources resources, boolean checked) {
    addToContainer(tag, getString(resources.getStringResource()), resources.getDrawableResource(), checked);
  }

  /**
   * mAdapter is set only in onCreateView, so calling this earlier throws NullPointerException.
   */
  protected void notifyAdapter() {
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Tags are collected in list order: items A checked, B unchecked and C checked give [A, C].
   */
  private void processFilter() {
    ArrayList<String> result = new ArrayList<>();

    for (FilterDialogItem item : mItems) {
      if (item.isChecked()) {
        result.add(item.getTag());
      }
    }

    // The listener is optional; without one the dialog just dismisses.
    if (mListener != null) {
      mListener.onFilterResult(result);
    }

    dismiss();
  }

  /**
   * Returns this so the listener can be set in the same expression that creates the dialog.
   */
  public FilterDialogFragment setListener(OnFilterResultListener listener) {
    mListener = listener;
    return this;
  }

  public interface OnFilterResultListener {
    void onFilterResult(ArrayList<String> result);
  }
}
