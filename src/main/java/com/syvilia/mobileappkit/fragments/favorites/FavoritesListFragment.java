/*
 * Shows one page of favorites: either saved search filters, or favorite stations of one station
 * kind. Page 0 is sorted by name and any other page by newest added date. onCreateView loads the
 * items from DataManager, sorts them, and chooses the adapter and click handler for the kind. For
 * fuel stations with price display turned on, it also loads prices and enables swipe-to-refresh.
 * Clicking an item records a FavHistory entry and then opens the station detail or applies the
 * saved filter. Edit mode is passed through to the adapter, and favoriteChanged replaces the
 * adapter with fresh data and forwards the change to the listener.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class FavoritesListFragment extends BaseFragment implements IFavoritesEditMode, IFavoriteChanged {

	/**
	 * Argument key for the pager index that selects the sort order.
	 */
	private static final String PAGE_POSITION = "PAGE_POSITION";
	private static final String ARG_TYPE = "FAVORITE_TYPE";

	private SwipeRefreshLayout mSwipeLayout;
	private ListView mListView;
	private FavoriteType mType;

	private IFavoriteChanged mFavoriteListener;
	private List<Filter> mFilters;
	private List<FavoriteStation> mStations;

	/**
	 * The type is stored under its string form so onCreateView can read it back with valueOf. The
	 * listener is kept only in a field, not in the arguments, so a fragment re-created from its
	 * arguments has none until setFavoriteListener is called.
	 */
	public static FavoritesListFragment newInstance(int page, FavoriteType type, IFavoriteChanged listener) {
		FavoritesListFragment fragment = new FavoritesListFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE_POSITION, page);
		args.putString(ARG_TYPE, type.toString());
		fragment.setArguments(args);
		fragment.setFavoriteListener(listener);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mListView = (ListView) view.findViewById(R.id.list);
		// Requires the arguments written by newInstance; valueOf turns the stored string back into
		// the enum.
		mType = FavoriteType.valueOf(getArguments().getString(ARG_TYPE));
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// Swipe-to-refresh stays off unless the fuel price branch below turns it on.
		mSwipeLayout.setEnabled(false);

		if (mType == FavoriteType.SEARCHES) {
			mFilters = DataManager.getInstance().getFavoriteFilters(mActivity);

			Collections.sort(mFilters, new Comparator<Filter>() {

				@Override
				public int compare(Filter lhs, Filter rhs) {
					// The page index is read on each comparison: page 0 gives ascending names, any
					// other page gives newest date first, because rhs is compared to lhs.
					if (getArguments().getInt(PAGE_POSITION) == 0) {
						// sort by name
						return lhs.getName().compareTo(rhs.getName());
					} else {
						// sort by date
						return rhs.getAddedToFavoritesDate().compareTo(lhs.getAddedToFavoritesDate());
					}
				}
			});

			// The adapter keeps this same list instance, so rows it deletes also leave mFilters.
			mListView.setAdapter(new FavoritesSearchesListAdapter(mActivity, mFilters));
			mListView.setOnItemClickListener(getSearchClickListener());
		} else {
			StationType type;
			// Maps the favorites kind to a StationType; any other value falls back to fuel
			// stations.
			switch (mType) {
			case FUEL_STATIONS:
				type = StationType.FUEL_STATION;
				break;
			case WASH_STATIONS:
				type = StationType.WASH_STATION;
				break;
			case SERVICE_STATIONS:
				type = StationType.SERVICE_STATION;
				break;
			default:
				type = StationType.FUEL_STATION;
			}

			mStations = DataManager.getInstance().getFavoriteStations(mActivity, type);

			// Same rule as for searches: page 0 sorts by label, other pages put the latest time
			// first.
			Collections.sort(mStations, new Comparator<FavoriteStation>() {

				@Override
				public int compare(FavoriteStation lhs, FavoriteStation rhs) {
					if (getArguments().getInt(PAGE_POSITION) == 0) {
						// sort by name
						return lhs.getLabel().compareTo(rhs.getLabel());
					} else {
						// sort by date
						return rhs.getTime().compareTo(lhs.getTime());
					}
				}
			});

			final FavoritesStationsListAdapter adapter = new FavoritesStationsListAdapter(mActivity, mStations);
			mListView.setAdapter(adapter);
			// Prices are loaded only when settings show prices and the page lists fuel stations;
			// in all other cases the swipe layout stays disabled.
			if (SettingsManager.getInstance().isShowPrices() && type == StationType.FUEL_STATION) {
				mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						reloadPrices(mSwipeLayout);
					}
				});

				mSwipeLayout.setColorSchemeResources(R.color.accent);
				mSwipeLayout.setEnabled(true);

				// Initial price load when the page opens; on an error the list stays without
				// prices.
				DataManager.getInstance().loadPricesForStations(mActivity, mStations, new DataManager.PriceDataReadyCallback() {

					@Override
					public void onPriceDataReady(Vector<StationPrice> prices) {
						adapter.setPrices(prices);
					}

					@Override
					public void onPriceDataError(RuntimeException e) {
					}
				});
			}

			// Copied into a final local so the anonymous listener can use it, since type is
			// assigned inside a switch.
			final StationType stationType = type;
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TrackingHelper.trackCategory(mActivity, "Stationsfavorit (" + StationType.getTrackingName(stationType.getStationType(), false) + ") verwendet");

					// The item is read from the adapter currently set, which favoriteChanged may
					// have replaced.
					FavoriteStation station = (FavoriteStation) mListView.getAdapter().getItem(position);
					// save to FavHistory
					DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, mType.getTypeId(), new Date(), station.getStationId()));

					// Phones push the detail onto the main content, while other devices cast the
					// activity to TabletActivity and show it in the right pane. The detail gets
					// this fragment as its listener, so favorite changes made there come back
					// through favoriteChanged.
					if (DeviceHelper.isPhone()) {
						StationDetailFragment fragment = StationDetailFragment.newInstance(station.getStationId(), StationType.getTypeById(station.getType()));
						fragment.setFavoriteListener(FavoritesListFragment.this);
						mActivity.addFragmentToContent(fragment);
					} else {
						StationDetailFragment fragment = StationDetailFragment.newInstance(station.getStationId(), StationType.getTypeById(station.getType()));
						fragment.setFavoriteListener(FavoritesListFragment.this);
						((TabletActivity) mActivity).addFragmentToRightContentOnce(fragment);
					}
					mActivity.dismissFinishingActionBar();

					if (mFavoriteListener != null) {
						mFavoriteListener.favoriteChanged(mType);
					}
				}
			});
		}

		// The observer is attached only to the adapter set here; adapters set later by
		// favoriteChanged do not get one.
		if (mListView != null) {
			mListView.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					if (mFavoriteListener != null) {
						mFavoriteListener.favoriteChanged(mType);
					}
					// After the last row is deleted, any open finishing action bar from edit mode
					// is dismissed and a new FavoritesFragment is pushed.
					if (mListView.getAdapter().isEmpty()) {
						// go back after deleting last item
						if (((IFavoritesEditMode) mListView.getAdapter()).getEditMode()) {
							mActivity.dismissFinishingActionBar();
						}

						FavoritesFragment fragment = new FavoritesFragment();
						mActivity.pushFragmentToContent(fragment);
					}
				}

			});
		}

		return view;
	}

	/**
	 * A new listener is built on each call so setEditMode can detach it and later attach it again.
	 */
	private AdapterView.OnItemClickListener getSearchClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Filter filter = (Filter) mListView.getAdapter().getItem(position);

				TrackingHelper.trackCategory(mActivity, "Suchfavorit (" + StationType.getTrackingName(StationType.getTypeById(filter.getType()).getStationType(), true) + ") verwendet");
				// save to FavHistory
				DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, mType.getTypeId(), new Date(), filter.getId() + ""));

				// set actual filter
				FilterManager.getInstance().setFilter(filter);
				// make sure map isn't centered to user
				StateManager.getInstance().setFollowMode(false);

				StateManager.getInstance().setReloadCamera(true);

				MenuEntries.Entry menuEntry;
				// Chooses the menu section that matches the filter's station type; unknown types
				// go to fuel stations.
				switch (StationType.getTypeById(filter.getType())) {
				case SERVICE_STATION:
					menuEntry = MenuEntries.Entry.SERVICE_STATION;
					break;
				case WASH_STATION:
					menuEntry = MenuEntries.Entry.WASH_STATION;
					break;
				case FUEL_STATION:
				default:
					menuEntry = MenuEntries.Entry.FUEL_STATION;
					break;
				}

				// Navigates to the matching section if a different one is showing and the device
				// is a phone or a listener is set. Otherwise it presses back twice and notifies
				// FilterManager listeners of the new filter between the two presses.
				if (mActivity.getLastMenuEntry() != menuEntry && (DeviceHelper.isPhone() || mFavoriteListener != null)) {
					mActivity.onNavigationClick(menuEntry, null);
				} else {
					mActivity.onBackPressed();
					FilterManager.getInstance().notifyListeners();
					mActivity.onBackPressed();
				}

				if (mFavoriteListener != null) {
					mFavoriteListener.favoriteChanged(mType);
				}
			}
		};
	}

	@Override
	public void setEditMode(boolean on) {
		// Only search rows lose their click listener in edit mode, so tapping a row edits its name
		// instead of applying the filter; station rows keep theirs.
		if (mType == FavoriteType.SEARCHES) {
			if (on) {
				mListView.setOnItemClickListener(null);
			} else {
				mListView.setOnItemClickListener(getSearchClickListener());
			}
		}
		((IFavoritesEditMode) mListView.getAdapter()).setEditMode(on);
	}

	@Override
	public boolean getEditMode() {
		// Depends on the adapter implementing IFavoritesEditMode.
		return ((IFavoritesEditMode) mListView.getAdapter()).getEditMode();
	}

	/**
	 * Casts the adapter to the station adapter, so it only fits station pages; it is wired to the
	 * swipe layout for fuel pages only. It uses adapter.getItems() rather than mStations, and the
	 * refresh spinner is stopped on success and on error.
	 */
	public void reloadPrices(final SwipeRefreshLayout refreshLayout) {
		final FavoritesStationsListAdapter adapter = (FavoritesStationsListAdapter) mListView.getAdapter();
		DataManager.getInstance().loadPricesForStations(mActivity, adapter.getItems(), new DataManager.PriceDataReadyCallback() {

			@Override
			public void onPriceDataReady(Vector<StationPrice> prices) {
				adapter.setPrices(prices);
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onPriceDataError(RuntimeException e) {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	public void setFavoriteListener(IFavoriteChanged listener) {
		mFavoriteListener = listener;
	}

	/**
	 * Reloads the list for this page's own kind, whatever type is passed in, and then forwards the
	 * passed type upward. For SEARCHES stationType stays null, so only the filter adapter is
	 * replaced.
	 */
	@Override
	public void favoriteChanged(FavoriteType type) {
		// refresh list data
		if (mListView != null) {
			StationType stationType = null;

			switch (mType) {
			case SERVICE_STATIONS:
				stationType = StationType.SERVICE_STATION;
				break;
			case WASH_STATIONS:
				stationType = StationType.WASH_STATION;
				break;
			case FUEL_STATIONS:
				stationType = StationType.FUEL_STATION;
				break;
			case SEARCHES:
				mFilters = DataManager.getInstance().getFavoriteFilters(mActivity);
				mListView.setAdapter(new FavoritesSearchesListAdapter(mActivity, mFilters));
				break;
			}

			if (stationType != null) {
				mStations = DataManager.getInstance().getFavoriteStations(mActivity, stationType);
				mListView.setAdapter(new FavoritesStationsListAdapter(mActivity, mStations));
			}
		}

		if (mFavoriteListener != null) {
			mFavoriteListener.favoriteChanged(type);
		}
	}
}
