/*
 * Keeps one working search filter per StationType as a singleton, seeded from each type's stored
 * default filter or an empty filter. Screens read the working filter with getFilter and change it
 * with setFilter, either by copying fields into the existing object or by replacing it.
 * saveCurrentFilter persists the working filter as a favorite through the application's DAO
 * session, and showFavoriteDialog either opens the save screen or removes the favorite.
 * getInstance() needs init or getInstance(Context) to have run first, and construction needs
 * SettingsManager to be initialized because reset reads default filter ids from its preferences.
 * Changes reach the single registered listener only when notifyListeners is called.
 */
package com.syvilia.mobileappkit.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.filter.SaveFilterFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FilterManager {

    private static final String TAG = FilterManager.class.getSimpleName();
    /**
     * Created by init or getInstance(Context); init always builds a new instance, which discards
     * the current working filters.
     */
    private static FilterManager ourInstance;
    /**
     * After reset this holds an entry for each StationType, so getFilter finds a filter for every
     * type.
     */
    private Map<StationType, FilterEx> mFilters;
    /**
     * Only one listener is kept; setListener replaces the previous one.
     */
    private OnFilterChangedListener mListener;

    public static boolean isInitializationNecessary() {
        return ourInstance == null;
    }

    /**
     * Unlike getInstance(Context), this replaces an existing instance instead of reusing it.
     */
    public static void init(Context context) {
        ourInstance = new FilterManager(context);
    }

    /**
     * Throws IllegalStateException until init or getInstance(Context) has created the instance.
     */
    public static FilterManager getInstance() {
        if (ourInstance == null) {
            throw new IllegalStateException("call init first");
        }
        return ourInstance;
    }

    public static FilterManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FilterManager(context);
        }
        return ourInstance;
    }

    private FilterManager(Context context) {
        reset(context);
    }

    /**
     * Rebuilds the map from scratch, so FilterEx objects handed out earlier are no longer the
     * manager's working filters. For each type, a stored default id loads that filter from
     * DataManager. A stored value of NO_DEFAULT_FILTER (-1) gives an empty filter with only its
     * type code set.
     */
    public void reset(Context context) {
        mFilters = new HashMap<>();
        for (StationType type : StationType.values()) {
            long defaultFilter = SettingsManager.getInstance().getDefaultFilter(type);
            if (defaultFilter != SettingsManager.NO_DEFAULT_FILTER) {
                mFilters.put(type, new FilterEx(DataManager.getInstance().getFilterById(context, defaultFilter)));
            } else {
                FilterEx filter = new FilterEx();
                filter.setType(type.getStationType());
                mFilters.put(type, filter);
            }
        }
    }

    /**
     * The copy loses its favorite flag, so it can be edited and saved as a new favorite. It
     * replaces the map entry for its type, and the favorite icon is set to inactive: the left
     * button on phones, the right one on tablets.
     */
    public void cloneFilter(MainActivity activity, StationType stationType) {
        FilterEx filter = mFilters.get(stationType).clone();
        filter.setIsFavorite(false);
        setFilter(filter);
        if (DeviceHelper.isPhone()) {
            activity.setLeftButtonImageRes(R.drawable.ico_fav_inactive);
        } else {
            activity.setRightButtonImageRes(R.drawable.ico_fav_inactive);
        }
    }

    public FilterEx getFilter(StationType stationType) {
        return mFilters.get(stationType);
    }

    /**
     * A null filterId makes insertOrReplace add a new row. A non-null id overwrites that row. The
     * id the DAO returns is then written back into the working filter, together with the favorite
     * flag and the name. A later showFavoriteDialog therefore offers removal instead of saving.
     */
    public void saveCurrentFilter(Context context, String filterName, StationType stationType, @Nullable Long filterId) {
        FilterEx currentFilter = mFilters.get(stationType);
        Filter filter = new Filter();
        filter.setId(filterId);
        filter.setSearchRadius(currentFilter.getSearchRadius());
        filter.setName(filterName);
        filter.setLocationName(currentFilter.getLocationName());
        filter.setLatitude(currentFilter.getLatitude());
        filter.setLongitude(currentFilter.getLongitude());
        filter.setType(currentFilter.getType());
        filter.setIsFavorite(true);
        filter.setAddedToFavoritesDate(new Date());
        filter.setServiceFilterArray(currentFilter.getServiceFilterArray());
        filter.setFuelFilterArray(currentFilter.getFuelFilterArray());
        filter.setBrandFilterArray(currentFilter.getBrandFilterArray());
        filter.setFuelStationTypeFilterArray(currentFilter.getFuelStationTypeFilterArray());
        long id = ((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().insertOrReplace(filter);

        currentFilter.setId(id);
        currentFilter.setIsFavorite(true);
        currentFilter.setName(filterName);
        TrackingHelper.trackCategory(context, "Suche nach " + StationType.getTrackingName(stationType.getStationType(), true) + " als Favorit gespeichert");

    }

    /**
     * Neither setFilter overload nor saveCurrentFilter calls this, so callers that change filters
     * must call it themselves.
     */
    public void notifyListeners() {
        if (mListener != null) {
            mListener.onFilterChanged();
        }
    }

    /**
     * Returns a new list, so changing it does not change the map; the HashMap gives no fixed order
     * of types.
     */
    public ArrayList<FilterEx> getFilterArray() {
        return new ArrayList<>(mFilters.values());
    }

    public void setListener(OnFilterChangedListener listener) {
        mListener = listener;
    }

    /**
     * True when DataManager finds no stored filter with this name.
     */
    public boolean checkNameAvailability(Context context, String filterName) {
        return DataManager.getInstance().getFilter(context, filterName) == null;
    }

    /**
     * The dialog has a single OK button that only dismisses it.
     */
    public void showNameIsMissingDialog(Context activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_no_name)
                .setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void showNameAlreadyExistsDialog(Context activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.filter_error_duplicate_name)
                .setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * If a default is already stored for this type, the user must confirm before it is
     * overwritten, and the id is read from the working filter only when Yes is clicked. Otherwise
     * the working filter's id is stored at once.
     */
    public void setDefaultFilter(Context context, final StationType type) {
        if (SettingsManager.getInstance().getDefaultFilter(type) != SettingsManager.NO_DEFAULT_FILTER) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_overwrite_default_filter)
                    .setNegativeButton(R.string.btn_no, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // if this button is clicked, just
                                    // close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            }).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsManager.getInstance().setDefaultFilter(mFilters.get(type).getId(), type);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            SettingsManager.getInstance().setDefaultFilter(mFilters.get(type).getId(), type);
        }
    }

    /**
     * Writes the entity through the DAO's update; the working filters in the map are not touched.
     */
    public void updateFilter(Context context, Filter filter) {
        ((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().update(filter);
    }

    /**
     * Copies every field into the existing FilterEx of the filter's type, so any code that holds
     * that FilterEx sees the new values. The other overload swaps in a different object instead.
     */
    public void setFilter(Filter filter) {
        FilterEx ex = mFilters.get(StationType.getTypeById(filter.getType()));
        ex.setBrandFilterArray(filter.getBrandFilterArray());
        ex.setFuelFilterArray(filter.getFuelFilterArray());
        ex.setSearchRadius(filter.getSearchRadius());
        ex.setLatitude(filter.getLatitude());
        ex.setLongitude(filter.getLongitude());
        ex.setName(filter.getName());
        ex.setIsFavorite(filter.getIsFavorite());
        ex.setLocationName(filter.getLocationName());
        ex.setFuelStationTypeFilterArray(filter.getFuelStationTypeFilterArray());
        ex.setServiceFilterArray(filter.getServiceFilterArray());
        ex.setId(filter.getId());
        ex.setType(filter.getType());
        ex.setAddedToFavoritesDate(filter.getAddedToFavoritesDate());
    }

    /**
     * The map key comes from the filter's own type code, so the replaced entry is the one for that
     * type.
     */
    public void setFilter(FilterEx filter) {
        mFilters.put(StationType.getTypeById(filter.getType()), filter);
    }

    /**
     * Uses the current working filter of the given type.
     */
    public void showFavoriteDialog(MainActivity activity, StationType type) {
        showFavoriteDialog(activity, type, getFilter(type));
    }

    /**
     * A filter that is not a favorite opens SaveFilterFragment, prefilled with its location name.
     * A favorite gets a removal dialog built on the UI thread, with the message built as the
     * filter name, ": " and the removal text. Yes deletes the stored favorite through DataManager,
     * clears the flag and resets the favorite icon.
     */
    public void showFavoriteDialog(final MainActivity activity, final StationType type, final Filter filter) {
        if (!filter.getIsFavorite()) {
            activity.addFragmentToContent(SaveFilterFragment.newInstance(type, filter.getLocationName()));
        } else {
            final String msg = filter.getName().concat(": ").concat(activity.getString(R.string.dialog_remove_filter));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            }).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataManager.getInstance().deleteFavoriteLocation(activity, filter.getId(), type);
                            filter.setIsFavorite(false);
                            // Phones show the favorite icon on the left button, tablets on the
                            // right one.
                            if (DeviceHelper.isPhone()) {
                                activity.setLeftButtonImageRes(R.drawable.ico_fav_inactive);
                            } else {
                                activity.setRightButtonImageRes(R.drawable.ico_fav_inactive);
                            }
                            filter.setIsFavorite(false);
                            dialog.cancel();
                            // Filters are reset only when the removed favorite is the active
                            // filter of this type. The reset reloads every type, not just this
                            // one. Listeners hear of the change after it.
                            if (filter.getId().equals(getFilter(type).getId())) {
                                reset(activity);
                            }
                            notifyListeners();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
        }
    }


    /**
     * Receives a call from notifyListeners after filters change.
     */
    public interface OnFilterChangedListener {

        void onFilterChanged();
    }
}
