/*
 * Lets the user edit the search filter for one station type: the location (typed text, the current
 * GPS position or a past search), the radius, and the brand, fuel, station-type and service
 * selections. The filter object comes from FilterManager and is shared, so each selection dialog
 * writes into it at once, while the radius waits in mCurrentRadius until submit. Focusing the
 * query field swaps the filter form for a search-history list, and clearing focus swaps it back.
 * The submit handler picks how to resolve the location, geocoding free text through a web service
 * when needed. submitFilter then saves the search, closes the screen and notifies the filter
 * listeners.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogItem;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesPagerFragment;
import com.syvilia.mobileappkit.helpers.LocationHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TelephonyHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.models.webservices.GeoLocation;
import com.syvilia.mobileappkit.webservices.GeoWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterFragment extends BaseFragment
{
    public static final String TAG = FilterFragment.class.getSimpleName();
    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";
    /**
     * Read from the arguments in onCreate; it decides which form rows are shown and which history
     * and dialogs are used.
     */
    private StationType mStationType;
    /**
     * The same instance that FilterManager hands out for the station type, so writes here change
     * the live filter even if the user leaves without submitting.
     */
    private FilterEx mFilter;
    private View mSubmitButton;

    // search subfragment fields
    private View mFilterLayout;
    private View mSearchLayout;
    /**
     * Lists past searches for this station type, with the current-position row as a fixed header;
     * prepareSearchHistory replaces its adapter each time the field gains focus.
     */
    private ListView mSearchHistory;

    // filter fields
    private EditText mQueryView;
    private View mRadiusView;
    private TextView mChosenRadiusView;
    private View mFavoritesView;
    private View mFuelStationTypesView;
    private TextView mChosenFuelStationTypesView;
    private View mBrandsView;
    private TextView mChosenBrandsView;
    private View mFuelTypesView;
    private TextView mChosenFuelTypesView;
    private View mServicesView;
    private TextView mChosenServicesView;
    /**
     * The radius chosen on this screen; only submitFilter writes it into the filter, so leaving by
     * back keeps the previous radius.
     */
    private int mCurrentRadius;
    private String mStringChosen;
    private String mStringAllChosen;
    private ProgressBar mProgress;
    private boolean mQueryChanged;
    /**
     * True only after a history entry was picked and before any further typing; it tells the
     * submit handler to use mNewLocation instead of geocoding the text.
     */
    private boolean mHistoryQuery;
    /**
     * Coordinates of the picked history entry, read by the submit handler while mHistoryQuery is
     * true.
     */
    private LatLng mNewLocation;

    public static FilterFragment newInstance(StationType stationTypeId)
    {
        FilterFragment fragment = new FilterFragment();

        Bundle args = new Bundle();
        // The enum is stored as a string and turned back with valueOf in onCreate, so the round
        // trip works only while StationType.toString returns the constant name, as the default
        // enum toString does.
        args.putString(ARG_STATION_TYPE, stationTypeId.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
        this.mFilter = FilterManager.getInstance().getFilter(this.mStationType);
        mActivity.setActionBar(this.getString(R.string.ab_filter));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layoutView = inflater.inflate(R.layout.fragment_filter, container, false);

        // search subfragment fields
        this.mFilterLayout = layoutView.findViewById(R.id.filter_layout);
        this.mSearchLayout = layoutView.findViewById(R.id.filter_search_layout);
        this.mSearchHistory = (ListView) layoutView.findViewById(R.id.filter_search_history);

        // Inflated with no parent because it becomes the header row of the history list, above the
        // saved searches.
        View currentPositionButton = inflater.inflate(R.layout.item_list_filter_current_position, null);
        currentPositionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without active GPS the tap does nothing; the progress dialog shown next is
                // dismissed only inside the location callback.
                if (LocationHelper.isGPSActive(FilterFragment.this.mActivity))
                {
                    final ProgressDialog progressDialog = ProgressDialog.show(FilterFragment.this.mActivity, null, getString(R.string.loading_current_position));
                    LocationHelper.getLastKnownLocationAsync(FilterFragment.this.mActivity, new LocationHelper.LocationReady()
                    {
                        @Override
                        public void obtainLocation(Location location)
                        {
                            // closeSearch must run before updateLocation. It puts the
                            // current-position label into the field, and updateLocation reads the
                            // field and stores that label as the location name, so no earlier
                            // place name stays with the current position.
                            FilterFragment.this.closeSearch(FilterFragment.this.getString(R.string.filter_current_postion));
                            FilterFragment.this.updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
        this.mSearchHistory.addHeaderView(currentPositionButton);

        // filter fields
        this.mQueryView = (EditText) layoutView.findViewById(R.id.filter_query);
        // The text is set before addListeners runs, so this initial value does not reach the text
        // watcher.
        this.mQueryView.setText(this.mFilter.getLocationName());
        this.mRadiusView = layoutView.findViewById(R.id.filter_radius);
        this.mChosenRadiusView = (TextView) layoutView.findViewById(R.id.filter_chosen_radius);
        this.setRadius(this.mFilter.getSearchRadius());
        this.mFavoritesView = layoutView.findViewById(R.id.filter_favorites);
        this.mStringChosen = getString(R.string.filter_chosen);
        // This label is shown when a category has zero selections, meaning no restriction; see
        // setChosen.
        this.mStringAllChosen = getString(R.string.filter_select_all) + " " + this.mStringChosen;
        this.mFuelStationTypesView = layoutView.findViewById(R.id.filter_fuelstation_type);
        this.mChosenFuelStationTypesView = (TextView) layoutView.findViewById(R.id.filter_chosen_fuelstation_type);
        // Each counter shows either the number of stored entries or the all label when the count
        // is zero.
        this.setChosen(this.mChosenFuelStationTypesView, this.mFilter.getFuelStationTypeFilterCount());
        this.mBrandsView = layoutView.findViewById(R.id.filter_brands);
        this.mChosenBrandsView = (TextView) layoutView.findViewById(R.id.filter_chosen_brand);
        this.setChosen(this.mChosenBrandsView, this.mFilter.getBrandFilterArrayCount());
        this.mFuelTypesView = layoutView.findViewById(R.id.filter_fuel_types);
        this.mChosenFuelTypesView = (TextView) layoutView.findViewById(R.id.filter_chosen_fuel_type);
        this.setChosen(this.mChosenFuelTypesView, this.mFilter.getFuelFilterArrayCount());
        this.mServicesView = layoutView.findViewById(R.id.filter_services);
        this.mChosenServicesView = (TextView) layoutView.findViewById(R.id.filter_chosen_services);
        this.setChosen(this.mChosenServicesView, this.mFilter.getServiceFilterArrayCount());
        this.mSubmitButton = layoutView.findViewById(R.id.filter_submit);
        this.mProgress = (ProgressBar) layoutView.findViewById(R.id.filter_progress);

        // Service and wash stations both hide the fuel station type row, the fuel type row and
        // both dividers. Every other type shows the station type row and leaves fuel types as the
        // layout sets them, and brands and services stay visible for all types.
        if (this.mStationType == StationType.SERVICE_STATION)
        {
            this.mFuelStationTypesView.setVisibility(View.GONE);
            this.mFuelTypesView.setVisibility(View.GONE);
            layoutView.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
            layoutView.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
        }

        if (this.mStationType != StationType.SERVICE_STATION)
        {
            this.mFuelStationTypesView.setVisibility(View.VISIBLE);
            if (this.mStationType == StationType.WASH_STATION)
            {
                layoutView.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
                this.mFuelStationTypesView.setVisibility(View.GONE);
                this.mFuelTypesView.setVisibility(View.GONE);
                layoutView.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
            }
        }

        this.addListeners();
        return layoutView;
    }

    private void addListeners()
    {
        this.mQueryView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any keyboard action, such as done or enter, only closes the keyboard, and
                // returning true consumes it; closing clears focus, which sends the focus listener
                // back to the filter form.
                FilterFragment.this.closeKeyboard();
                return true;
            }
        });
        this.mQueryView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // While the field has focus the history replaces the form, and both the action bar
                // finish button and the back key are redirected to closeKeyboard, so back leaves
                // search mode instead of the screen.
                if (hasFocus)
                {
                    FilterFragment.this.prepareSearchHistory();
                    FilterFragment.this.mFilterLayout.setVisibility(View.GONE);
                    FilterFragment.this.mSearchLayout.setVisibility(View.VISIBLE);
                    FilterFragment.this.mActivity.setFinishingActionBar(new MainActivity.FinishOnClickListener()
                    {
                        @Override
                        public boolean onFinishClick(View v)
                        {
                            FilterFragment.this.closeKeyboard();
                            return true;
                        }
                    });
                    FilterFragment.this.mActivity.setOnBackPressedListener(new MainActivity.OnBackPressedListener()
                    {
                        @Override
                        public void execOnBackPress()
                        {
                            FilterFragment.this.closeKeyboard();
                        }
                    });
                }
                else
                {
                    // Reached through the clearFocus in closeKeyboard; it undoes both redirections
                    // so back works normally again.
                    FilterFragment.this.mFilterLayout.setVisibility(View.VISIBLE);
                    FilterFragment.this.mSearchLayout.setVisibility(View.GONE);
                    FilterFragment.this.mActivity.dismissFinishingActionBar();
                    FilterFragment.this.mActivity.setOnBackPressedListener(null);
                }
            }
        });
        this.mQueryView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                FilterFragment.this.mQueryChanged = true;
                // Typing after a history pick asks for a new place.
                FilterFragment.this.mHistoryQuery = false;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        this.mSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Search search = (Search) FilterFragment.this.mSearchHistory.getAdapter().getItem(position);
                FilterFragment.this.mNewLocation = new LatLng(search.getLatitude(), search.getLongitude());
                FilterFragment.this.mActivity.dismissFinishingActionBar();
                // closeSearch puts the entry's name into the field, which fires the text watcher
                // and clears mHistoryQuery, so the flag must be set after this call or it would
                // end up false.
                FilterFragment.this.closeSearch(search.getName());
                FilterFragment.this.mHistoryQuery = true;
            }
        });

        this.mRadiusView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The chosen item's value becomes the new radius and is shown at once, but it
                // reaches the filter only on submit.
                SelectionDialogRadiusFragment.newInstance(FilterFragment.this.getString(R.string.filter_search_radius), FilterFragment.this.mStationType)
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener()
                        {
                            @Override
                            public void onSelectionResult(SelectionDialogItem dialogItem)
                            {
                                FilterFragment.this.setRadius(dialogItem.getValue());
                            }
                        })
                        .show(FilterFragment.this.getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // The favourite count is read once, when the view is built; with none saved, the row is
        // dimmed to 0.6 alpha and gets no click handler, so tapping it does nothing.
        int numberOfSearchButtons = DataManager.getInstance().getFavoriteFilters(this.mActivity).size();
        if (numberOfSearchButtons > 0)
        {
            this.mFavoritesView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    FilterFragment.this.mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.SEARCHES, null));
                }
            });
        }
        else
        {
            this.mFavoritesView.setAlpha(0.6f);
        }

        this.mFuelStationTypesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FilterDialogFuelStationTypesFragment.newInstance(FilterFragment.this.getString(R.string.filter_fuel_station_types))
                        .setListener(new FilterDialogFragment.OnFilterResultListener()
                        {
                            @Override
                            public void onFilterResult(ArrayList<String> filterSelection)
                            {
                                // Each selection dialog writes straight into the shared filter as
                                // a comma-joined string; an empty selection becomes null through
                                // convertListToString and shows the all label, since its size is
                                // zero.
                                FilterFragment.this.mFilter.setFuelStationTypeFilterArray(FilterFragment.this.convertListToString(filterSelection));
                                FilterFragment.this.setChosen(FilterFragment.this.mChosenFuelStationTypesView, filterSelection.size());
                            }
                        })
                        .show(FilterFragment.this.getFragmentManager(), FilterDialogFragment.TAG);
            }
        });
        this.mBrandsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FilterDialogBrandsFragment.newInstance(FilterFragment.this.getString(R.string.filter_brand), FilterFragment.this.mStationType)
                        .setListener(new FilterDialogFragment.OnFilterResultListener()
                        {
                            @Override
                            public void onFilterResult(ArrayList<String> filterSelection)
                            {
                                FilterFragment.this.mFilter.setBrandFilterArray(FilterFragment.this.convertListToString(filterSelection));
                                FilterFragment.this.setChosen(FilterFragment.this.mChosenBrandsView, filterSelection.size());
                            }
                        })
                        .show(FilterFragment.this.getFragmentManager(), FilterDialogFragment.TAG);
            }
        });
        this.mFuelTypesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FilterDialogFuelTypesFragment.newInstance(FilterFragment.this.getString(R.string.filter_fuel_type))
                        .setListener(new FilterDialogFragment.OnFilterResultListener()
                        {
                            @Override
                            public void onFilterResult(ArrayList<String> filterSelection)
                            {
                                FilterFragment.this.mFilter.setFuelFilterArray(FilterFragment.this.convertListToString(filterSelection));
                                FilterFragment.this.setChosen(FilterFragment.this.mChosenFuelTypesView, filterSelection.size());
                            }
                        })
                        .show(FilterFragment.this.getFragmentManager(), FilterDialogFragment.TAG);
            }
        });
        this.mServicesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FilterDialogServicesFragment.newInstance(FilterFragment.this.getString(R.string.filter_services), FilterFragment.this.mStationType, null)
                        .setListener(new FilterDialogFragment.OnFilterResultListener()
                        {
                            @Override
                            public void onFilterResult(ArrayList<String> filterSelection)
                            {
                                FilterFragment.this.mFilter.setServiceFilterArray(FilterFragment.this.convertListToString(filterSelection));
                                FilterFragment.this.setChosen(FilterFragment.this.mChosenServicesView, filterSelection.size());
                            }
                        })
                        .show(FilterFragment.this.getFragmentManager(), FilterDialogFragment.TAG);
            }
        });

        this.setSubmitListener();
    }

    private void setSubmitListener()
    {
        this.mSubmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checked in order: an empty field, the current-position label, a history pick,
                // and any other text, which is geocoded. An empty field resets to the default
                // coordinates from FilterEx, and updateLocation also stores the empty text as the
                // location name. The current-position label needs no lookup because the GPS
                // callback already wrote the coordinates, but text typed to match that label
                // submits whatever location the filter already held.
                String location = FilterFragment.this.mQueryView.getText().toString();
                if (location.equals(""))
                {
                    // no location given
                    FilterFragment.this.updateLocation(FilterEx.generateDefaultLatLng());
                    FilterFragment.this.submitFilter();
                }
                else if (location.equals(FilterFragment.this.getString(R.string.filter_current_postion)))
                {
                    // current position has been selected
                    // simply update filter
                    FilterFragment.this.submitFilter();
                }
                else if (FilterFragment.this.mHistoryQuery)
                {
                    // a search history entry was picked: its stored position is used
                    FilterFragment.this.updateLocation(FilterFragment.this.mNewLocation);
                    // The stored name is the field text, which closeSearch set to the history
                    // entry's name.
                    FilterFragment.this.submitFilter();
                }
                else
                {
                    // The listener is removed so repeated taps cannot start more lookups while the
                    // request runs; the success callback reinstalls it, and the failure callback
                    // submits instead.
                    view.setOnClickListener(null);
                    FilterFragment.this.processFilter(true);
                }
            }
        });
    }

    /**
     * Setting the text fires the text watcher, so every call clears mHistoryQuery; closeKeyboard
     * then clears focus and the form returns.
     */
    private void closeSearch(String query)
    {
        this.mQueryView.setText(query);
        this.closeKeyboard();
    }

    private void prepareSearchHistory()
    {
        // Rebuilt from DataManager on every focus, so searches saved by submitFilter show up on
        // the next visit.
        this.mSearchHistory.setAdapter(new FilterSearchHistoryAdapter(this.mActivity, DataManager.getInstance().getLocationSearch(this.mActivity, this.mStationType)));
    }

    private void setRadius(int radius)
    {
        this.mCurrentRadius = radius;
        // Integer division truncates: 2500 shows as 2, and any value below 1000 shows as 0, before
        // the unit label.
        this.mChosenRadiusView.setText((radius / 1000) + " " + getString(R.string.radius_unit));
    }

    private void setChosen(TextView chosenView, int count)
    {
        // Zero selections show the select-all label followed by the chosen label; three selections
        // show "3 " followed by the chosen label.
        if (count == 0) chosenView.setText(this.mStringAllChosen);
        else chosenView.setText(count + " " + this.mStringChosen);
    }

    private void processFilter(final boolean startSearchAfterSelection)
    {
        this.mProgress.setVisibility(View.VISIBLE);
        // A new service is built for each lookup against a fixed public geocoding host; the field
        // text and the device locale are sent, and the answer arrives through the Retrofit
        // callback.
        GeoWebservice geoWebservice = WebserviceFactory.createService(GeoWebservice.class, "https://nominatim.openstreetmap.org");
        geoWebservice.decodeQuery(this.mQueryView.getText().toString(), Locale.getDefault().toString(), new Callback<ArrayList<GeoLocation>>()
        {
            @Override
            public void success(ArrayList<GeoLocation> geoLocationResults, Response response)
            {
                // The progress bar is hidden and the submit handler reinstalled before the results
                // are examined, so the button works again whether or not a location is found.
                FilterFragment.this.mProgress.setVisibility(View.GONE);
                FilterFragment.this.setSubmitListener();

                // filters the results by their bounding boxes
                final ArrayList<GeoLocation> geoLocations = GeoLocation.checkBoundingBoxes(geoLocationResults);
                if (geoLocations.size() > 0)
                {
                    // The first remaining result is stored right away, so even if the multi-result
                    // dialog is dismissed without a choice, the filter already points there.
                    GeoLocation firstGeoLocation = geoLocations.get(0);
                    LatLng latLng = new LatLng(firstGeoLocation.getLatitude(), firstGeoLocation.getLongitude());
                    // With one result and startSearchAfterSelection false, the location is stored
                    // but nothing is submitted; the only call in this class passes true.
                    FilterFragment.this.updateLocation(latLng);

                    // With exactly one result, the search is submitted with that location at once;
                    // with several, the selection made in the multi-result dialog submits it.
                    if (geoLocations.size() == 1 && startSearchAfterSelection)
                    {
                        FilterFragment.this.submitFilter();
                    }
                    else if (geoLocations.size() > 1)
                    {
                        SelectionDialogLocationsFragment.newInstance("", geoLocations)
                                .setListener(new SelectionDialogFragment.OnSelectionResultListener()
                                {
                                    @Override
                                    public void onSelectionResult(SelectionDialogItem dialogItem)
                                    {
                                        // The dialog item's value is an index into geoLocations,
                                        // the filtered list the dialog was built from.
                                        GeoLocation chosenGeoLocation = geoLocations.get(dialogItem.getValue());
                                        LatLng latLng = new LatLng(chosenGeoLocation.getLatitude(), chosenGeoLocation.getLongitude());
                                        FilterFragment.this.updateLocation(latLng);
                                        FilterFragment.this.mQueryView.setText(chosenGeoLocation.getAddress().getAddress());

                                        if (startSearchAfterSelection)
                                        {
                                            FilterFragment.this.submitFilter();
                                        }
                                    }
                                })
                                .show(FilterFragment.this.getFragmentManager(), SelectionDialogLocationsFragment.TAG);
                    }
                }
                else
                {
                    // Nothing usable was found and nothing was updated, so dismissing the alert
                    // submits the location the filter held before.
                    FilterFragment.this.showNoLocationFoundAlert();
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                // On a request failure the no-wifi dialog is shown, and the search is still
                // submitted with the location the filter already held.
                TelephonyHelper.showNoWifiDialog(FilterFragment.this.mActivity);

                FilterFragment.this.submitFilter();
            }
        });
        // Runs as soon as the request is queued, not when it answers, so the flag is already false
        // when either callback runs.
        this.mHistoryQuery = false;
    }

    private void updateLocation(LatLng latLng)
    {
        // The location name is the field text at call time, so callers set the field first when
        // the name should change, as the GPS callback does through closeSearch.
        this.updateLocation(latLng, this.mQueryView.getText().toString());
    }

    private void updateLocation(LatLng latLng, String query)
    {
        // A null position changes nothing, not even follow mode.
        if (latLng != null)
        {
            // disable follow mode if location was updated
            StateManager.getInstance().setFollowMode(false);

            this.mFilter.setLatitude(latLng.latitude);
            this.mFilter.setLongitude(latLng.longitude);
            // A null query leaves the name unchanged. An empty query does overwrite it with "".
            if (query != null) this.mFilter.setLocationName(query);
            LogHelper.d(this.getClass().getSimpleName(), "search new location: " + query);
        }
    }

    private void showNoLocationFoundAlert()
    {
        new AlertDialog.Builder(this.mActivity)
                .setMessage(R.string.filter_no_loc_found)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // The dialog can outlive the fragment; submitting is skipped once the
                        // fragment is no longer added, since submitFilter uses its views and
                        // activity.
                        if (FilterFragment.this.isAdded())
                            FilterFragment.this.submitFilter();
                    }
                })
                .setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The only button cancels the dialog, which runs the cancel listener
                        // above, so tapping it and dismissing with back both lead to a submit.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    private void submitFilter()
    {
        // The radius from this screen is applied here, and the favourite flag is cleared so the
        // filter counts as a plain search.
        this.mFilter.setSearchRadius(this.mCurrentRadius);
        this.mFilter.setIsFavorite(false);
        // Saved with the filter's stored name and coordinates; this feeds the history list for
        // this station type.
        DataManager.getInstance().saveLocationSearch(this.mActivity, new Search(null, this.mFilter.getLocationName(), this.mFilter.getLatitude(), this.mFilter.getLongitude(), this.mStationType.getStationType()));
        TrackingHelper.trackCategory(this.mActivity, "Suche nach " + StationType.getTrackingName(this.mStationType.getStationType(), true) + " durchgeführt");
        this.mProgress.setVisibility(View.GONE);
        // closeKeyboard runs before onBackPressed: clearing focus makes the focus listener drop
        // the search-mode back handler, so this back press is not redirected to closeKeyboard.
        this.closeKeyboard();
        this.mActivity.onBackPressed();
        // Listeners are notified last, once the filter holds the final radius and location.
        FilterManager.getInstance().notifyListeners();
    }

    private void resetFilter()
    {
        // Restores the default radius from settings and clears all four selection arrays; a null
        // array shows as the all label, which matches the null that convertListToString returns
        // for an empty list.
        this.mFilter.setSearchRadius(SettingsManager.getInstance().getSearchRadius());
        this.setRadius(this.mFilter.getSearchRadius());

        this.mFilter.setFuelStationTypeFilterArray(null);
        this.setChosen(this.mChosenFuelStationTypesView, 0);

        this.mFilter.setBrandFilterArray(null);
        this.setChosen(this.mChosenBrandsView, 0);

        this.mFilter.setFuelFilterArray(null);
        this.setChosen(this.mChosenFuelTypesView, 0);

        this.mFilter.setServiceFilterArray(null);
        this.setChosen(this.mChosenServicesView, 0);
    }

    private void closeKeyboard()
    {
        // Clearing focus fires the focus listener, which restores the filter form and normal back
        // handling before the keyboard is hidden.
        this.mQueryView.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mQueryView.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String convertListToString(ArrayList<String> list)
    {
        // Each entry is followed by a comma, so ["a", "b"] gives "a,b," with a trailing comma; an
        // empty list leaves the builder empty and returns null, meaning no restriction.
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : list)
        {
            stringBuilder.append(s).append(",");
        }
        String tempString = stringBuilder.toString();
        return tempString.equals("") ? null : tempString;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
