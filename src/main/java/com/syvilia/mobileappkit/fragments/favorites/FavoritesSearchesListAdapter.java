/*
 * List adapter for saved search filters with a normal mode and an edit mode. In normal mode each
 * row shows name and date, and the icon is highlighted for the filter currently active for its
 * station type. In edit mode the name becomes an EditText and the icon deletes the filter. Edited
 * names collect in mChangedItems by filter id, and setEditMode(false) checks them and saves the
 * accepted ones through FilterManager. onFilterChanged reloads the list from DataManager.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesSearchesListAdapter extends BaseAdapter implements IFavoritesEditMode, FilterManager.OnFilterChangedListener {

	private MainActivity mContext;
	private List<Filter> mItems;

	private boolean mEditMode;
	/**
	 * Maps a filter id to the latest edited text, filled by the text watchers. The Editable itself
	 * is stored and read with toString when saving.
	 */
	private Map<Long, CharSequence> mChangedItems;
	/**
	 * The watcher last added for each filter id, so normal-mode rendering can remove it.
	 */
	private Map<Long, TextWatcher> mTextWatchers;

	/**
	 * The list is kept as given, so removals here also change the caller's list.
	 */
	public FavoritesSearchesListAdapter(MainActivity context, List<Filter> items) {
		mContext = context;
		mItems = items;

		mChangedItems = new HashMap<>();
		mTextWatchers = new HashMap<>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Filter getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids come from Filter.hashCode, not from getId.
		return getItem(i).hashCode();
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		final Filter item = getItem(position);

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, container, false);
		}

		final TextView name = (TextView) view.findViewById(R.id.item_favorite_label);
		final EditText edit = (EditText) view.findViewById(R.id.item_favorite_label_edit);
		final LinearLayout labelLayout = (LinearLayout) view.findViewById(R.id.item_favorite_label_layout);
		ImageView arrow = (ImageView) view.findViewById(R.id.item_favorite_icon);
		// A reused row still carries the watcher of the filter it showed before.
		edit.removeTextChangedListener((TextWatcher) edit.getTag());

		if (mEditMode) {
			// edit mode
			name.setVisibility(View.GONE);

			edit.setVisibility(View.VISIBLE);
			edit.setEnabled(true);

			// add remove button
			arrow.setImageResource(R.drawable.ico_delete);
			arrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Deletes from the database, then from the list, then redraws; the redraw
					// reaches any registered data set observer.
					DataManager.getInstance().deleteFavoriteLocation(mContext, item.getId(), StationType.getTypeById(item.getType()));
					mItems.remove(item);
					notifyDataSetChanged();

					// reset actual set filter, if it was just deleted
					if (item.getId().equals(FilterManager.getInstance().getFilter(StationType.getTypeById(item.getType())).getId())) {
						FilterManager.getInstance().reset(mContext);
					}
				}
			});

			// activate EditText
			labelLayout.setClickable(true);
			labelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The row listener is not cleared in normal mode, only made non-clickable, so
					// this check keeps taps from starting an edit.
					if (mEditMode) {
						edit.requestFocus();
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
						// Puts the cursor after the last character.
						edit.setSelection(edit.getText().length());
						edit.setCursorVisible(true);
					}
				}
			});

			// text change listener
			addListeners(item.getName(), item.getId(), edit, position);
		} else {
			// normal mode

			// search icon, highlighted if this is the active filter
			StationType type = StationType.getTypeById(item.getType());
			// Compares against the filter FilterManager currently holds for this station type.
			if (item.getId().equals(FilterManager.getInstance().getFilter(type).getId())) {
				arrow.setImageResource(R.drawable.ico_search_red);
			} else {
				arrow.setImageResource(R.drawable.ico_search_dark_b);
			}

			// deactivate EditText
			labelLayout.setClickable(false);

			arrow.setOnClickListener(null);
			edit.setEnabled(false);
			edit.setVisibility(View.GONE);
			edit.removeTextChangedListener(mTextWatchers.get(item.getId()));
			name.setVisibility(View.VISIBLE);
		}

		// In edit mode the watcher is already attached here, but setText passes the original name,
		// so afterTextChanged records nothing.
		edit.setText(item.getName());

		name.setText(item.getName());

		TextView dateTxt = (TextView) view.findViewById(R.id.item_favorite_date);
		dateTxt.setText(DateHelper.formatDateForFavoritesList(item.getAddedToFavoritesDate()));

		return view;
	}

	/**
	 * Attaches the keyboard, back-press and text-change handling for one row's EditText.
	 */
	private void addListeners(final String itemOrigName, final long id, final EditText edit, int position) {
		// done click listener
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as Done, closes the keyboard, and returning true
				// consumes it.
				closeKeyboard(edit);

				return true;
			}
		});

		// key back click listener
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus, back closes the keyboard instead of leaving the
				// screen; losing focus removes that handling.
				if (hasFocus) {
					mContext.setOnBackPressedListener(new MainActivity.OnBackPressedListener() {

						@Override
						public void execOnBackPress() {
							closeKeyboard(edit);
						}
					});
				} else {
					mContext.setOnBackPressedListener(null);
				}
			}
		});

		// textChanged listener
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text that differs from the stored name is recorded. Typing the original
				// name back leaves the earlier entry, which setEditMode then skips by its equality
				// check.
				if (!itemOrigName.equals(s.toString())) {
					// name was changed, so put it in changed items list
					mChangedItems.put(id, s);
				}
			}
		};

		mTextWatchers.put(id, textWatcher);
		edit.addTextChangedListener(textWatcher);
		// The tag holds the watcher so the next getView on this recycled row can remove it.
		edit.setTag(textWatcher);
	}

	private void closeKeyboard(EditText edit) {
		// Clearing focus fires the focus listener, which removes the back-press handler.
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	public void setEditMode(boolean on) {
		// The mode is set first, so the notifyDataSetChanged at the end redraws the rows in the
		// new mode.
		mEditMode = on;

		// if names were changed - check for unique names and save to DB
		if (!on && mChangedItems.size() > 0) {
			FilterManager filterMgr = FilterManager.getInstance();
			// The loop walks mItems, so edits for filters deleted in this session are not saved.
			for (Filter item : mItems) {
				// only the items in mChangedItems can be checked
				if (mChangedItems.containsKey(item.getId())) {
					String newName = mChangedItems.get(item.getId()).toString();
					// check saved name equals new one
					if (newName.equals(item.getName())) {
						continue;
					}
					// check for empty name
					if (newName.length() == 0) {
						filterMgr.showNameIsMissingDialog(mContext);
						continue;
					}

					// check if DB contains name
					if (DataManager.getInstance().getFilter(mContext, newName) != null) {
						if (!DataManager.getInstance().getFilter(mContext, newName).getId().equals(item.getId())) {
							// name already exists
							filterMgr.showNameAlreadyExistsDialog(mContext);
							continue;
						}
					}

					// Tracks the change, then renames the in-memory Filter and saves it through
					// updateFilter.
					TrackingHelper.trackCategory(mContext, "Suchfavorit (" + StationType.getTrackingName(item.getType(), true) + ") geändert");
					// save changes
					item.setName(newName);
					filterMgr.updateFilter(mContext, item);
				}
			}
			// Saved or refused, the edits of this session are done with.
			mChangedItems.clear();
		}

		notifyDataSetChanged();
	}

	@Override
	public boolean getEditMode() {
		return mEditMode;
	}

	@Override
	public void onFilterChanged() {
		// Replaces the list with a new one from DataManager, so it is no longer the list passed to
		// the constructor.
		mItems = DataManager.getInstance().getFavoriteFilters(mContext);
		notifyDataSetChanged();
	}

}
