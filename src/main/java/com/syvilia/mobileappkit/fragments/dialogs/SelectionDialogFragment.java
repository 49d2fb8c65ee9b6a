/*
 * Abstract base for single-choice dialogs. Subclasses add items through the addToContainer
 * overloads and call notifyAdapter after changes. Tapping a row hands that item to the listener
 * and dismisses, and cancel dismisses without a callback.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

public abstract class SelectionDialogFragment extends DialogFragment {

  public static final String TAG = "SelectionDialogFragment";

  protected static final String ARG_TITLE = "title";
  private String mTitle;
  private SelectionDialogAdapter mAdapter;
  private ArrayList<SelectionDialogItem> mItems;
  private OnSelectionResultListener mListener;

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
    View content = inflater.inflate(R.layout.fragment_selection_dialog, container, false);

    ListView listView = (ListView) content.findViewById(R.id.filter_dialog_list);
    mAdapter = new SelectionDialogAdapter(getActivity(), mItems);
    listView.setAdapter(mAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SelectionDialogItem item = mAdapter.getItem(i);

        // The null check guards against a null entry in the list; only a real item is reported and
        // closes the dialog.
        if (item != null) {
          processSelection(item);
          dismiss();
        }
      }
    });

    // setting title
    TextView title = (TextView) content.findViewById(R.id.filter_dialog_title);
    title.setText(mTitle);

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

  /**
   * The full form; the two overloads below fill in an empty label or an icon resource of 0.
   */
  protected void addToContainer(String tag, int resource, String label, boolean selected) {
    mItems.add(new SelectionDialogItem(tag, resource, label, selected));
  }

  protected void addToContainer(String tag, int resource, boolean selected) {
    addToContainer(tag, resource, "", selected);
  }

  protected void addToContainer(String tag, String label, boolean selected) {
    addToContainer(tag, 0, label, selected);
  }

  /**
   * Without a listener the selection is silently dropped, though the dialog still dismisses.
   */
  private void processSelection(SelectionDialogItem item) {
    if (mListener != null) {
      mListener.onSelectionResult(item);
    }
  }

  /**
   * mAdapter is set only in onCreateView, so calling this earlier throws NullPointerException.
   */
  protected void notifyAdapter() {
    mAdapter.notifyDataSetChanged();
  }

  public SelectionDialogFragment setListener(OnSelectionResultListener listener) {
    mListener = listener;
    return this;
  }

  public interface OnSelectionResultListener {
    void onSelectionResult(SelectionDialogItem result);
  }
}
