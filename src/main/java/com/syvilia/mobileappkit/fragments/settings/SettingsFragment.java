/*
 * Builds the settings screen. Each setting row shows its current value from SettingsManager, and
 * tapping a row either toggles a checkbox or opens the matching selection dialog. Dialog results
 * are written to SettingsManager and shown in the row's value view, and a new search radius is
 * also pushed to every filter from FilterManager. onCreateView binds every view before
 * addListeners runs, since the listeners use those fields. The settings are saved in onPause.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogItem;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

public class SettingsFragment extends BaseFragment {
    /* ------ */
    /* PRIVATE MEMBERS */
    /* ------ */

    // The settings manager
    private SettingsManager mManager;

    /**
     * Clickable row containers. mDisplayTypeView stays null on tablets, which is how addListeners
     * knows to skip that row.
     */
    private View mSearchRadiusView;
    private View mDisplayTypeView;
    private View mFuelTypeView;
    private View mShowPricesView;
    private View mPriceDisplayView;
    private View mLocalCurrencyView;
    private View mPriceAgeView;
    private View mSortingTypeView;

    /**
     * Views showing each current value. Text rows are updated from the label of the chosen dialog
     * entry, and the two checkboxes are flipped by a click on their row.
     */
    private TextView mChosenSearchRadiusView;
    private TextView mChosenDisplayTypeView;
    private TextView mChosenFuelTypeView;
    private CheckBox mChosenShowPricesView;
    private TextView mChosenPriceDisplayView;
    private CheckBox mChosenLocalCurrencyView;
    private TextView mChosenPriceAgeView;
    private TextView mChosenSortingTypeView;

    /* ------ */
    /* LIFECYCLE */
    /* ------ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set in onCreate, before the view exists, and is the same on phones and
        // tablets.
        mActivity.setActionBar(getString(R.string.ab_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Fetched on each view creation; every listener below writes through this same instance.
        mManager = SettingsManager.getInstance();

        mSearchRadiusView = rootView.findViewById(R.id.settings_search_radius);
        mChosenSearchRadiusView = (TextView) rootView.findViewById(R.id.settings_chosen_search_radius);

        // setRadius writes into mChosenSearchRadiusView, so that field must be bound before this
        // call.
        setRadius(mManager.getSearchRadius());

        // Only phones bind the display type row. On tablets the row and the first divider are
        // hidden, and the fields stay null.
        if(DeviceHelper.isPhone()) {
            mDisplayTypeView = rootView.findViewById(R.id.settings_display_type);
            mChosenDisplayTypeView = (TextView) rootView.findViewById(R.id.settings_chosen_display_type);
            mChosenDisplayTypeView.setText(mManager.getDisplayType().getLabelResource());
        }else{
            rootView.findViewById(R.id.settings_display_type).setVisibility(View.GONE);
            rootView.findViewById(R.id.settings_first_divider).setVisibility(View.GONE);
        }

        mFuelTypeView = rootView.findViewById(R.id.settings_fuel_type);
        mChosenFuelTypeView = (TextView) rootView.findViewById(R.id.settings_chosen_fuel_type);
        // The saved fuel key must be a key of fuelTypes, because the looked-up entry is
        // dereferenced directly.
        mChosenFuelTypeView.setText(ResourceHelper.fuelTypes.get(mManager.getFuelType()).getStringResource());

        mShowPricesView = rootView.findViewById(R.id.settings_show_prices);
        mChosenShowPricesView = (CheckBox) rootView.findViewById(R.id.settings_chosen_show_prices);
        // The checkbox starts from the stored flag; clicks on the row flip it from here.
        mChosenShowPricesView.setChecked(mManager.isShowPrices());

        mPriceDisplayView = rootView.findViewById(R.id.settings_price_display);
        mChosenPriceDisplayView = (TextView) rootView.findViewById(R.id.settings_chosen_price_display);
        mChosenPriceDisplayView.setText(mManager.getPriceDisplay().getLabelResource());

        mLocalCurrencyView = rootView.findViewById(R.id.settings_local_currency);
        mChosenLocalCurrencyView = (CheckBox) rootView.findViewById(R.id.settings_chosen_local_currency);
        mChosenLocalCurrencyView.setChecked(mManager.isUseLocalCurrency());

        mPriceAgeView = rootView.findViewById(R.id.settings_price_age);
        mChosenPriceAgeView = (TextView) rootView.findViewById(R.id.settings_chosen_price_age);
        // Same labelling rule as the price age dialog: 0 shows the unlimited string and any other
        // age shows its number.
        mChosenPriceAgeView.setText(mManager.getPriceAge() == 0 ? getString(R.string.unlimited) : mManager.getPriceAge() + "");

        mSortingTypeView = rootView.findViewById(R.id.settings_sorting);
        mChosenSortingTypeView = (TextView) rootView.findViewById(R.id.settings_chosen_sorting);
        mChosenSortingTypeView.setText(mManager.getSortingType().getLabelResource());

        // Runs only after every view field above is bound, because the listeners dereference them.
        addListeners();

        //Tracking
        TrackingHelper.trackCategory(mActivity, "Einstellungen aufgerufen");

        return rootView;
    }

    private void addListeners() {
        mSearchRadiusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here and for display type, line breaks in the title are removed with no space.
                // The other dialogs replace them with a space.
                SelectionDialogRadiusFragment.newInstance(
                        getString(R.string.settings_search_radius).replace("\n", ""))
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                            @Override
                            public void onSelectionResult(SelectionDialogItem item) {
                                // The radius goes to SettingsManager and to each filter from
                                // getFilterArray, so existing filters also search with it.
                                mManager.setSearchRadius(item.getValue());

                                for(FilterEx filter : FilterManager.getInstance().getFilterArray()){
                                    filter.setSearchRadius(item.getValue());
                                }

                                // Refreshes the row from the raw value: 10000 shows as "10" plus
                                // the unit.
                                setRadius(item.getValue());
                            }
                        })
                        .show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        // Null on tablets, where the display type row is hidden, so no listener is attached.
        if(mDisplayTypeView != null) {
            mDisplayTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectionDialogDisplayTypeFragment.newInstance(
                            getString(R.string.settings_fav_display_type_headline).replace("\n", ""))
                            .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                                @Override
                                public void onSelectionResult(SelectionDialogItem item) {
                                    // The dialog's value is the enum ordinal, and the row shows
                                    // the dialog's label, so no second resource lookup is needed.
                                    mManager.setDisplayType(item.getValue());

                                    mChosenDisplayTypeView.setText(item.getLabel());
                                }
                            })
                            .show(getFragmentManager(), SelectionDialogFragment.TAG);
                }
            });
        }

        mFuelTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogFuelTypeFragment.newInstance(
                        getString(R.string.settings_fav_fuel_type_headline).replace("\n", " "))
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                            @Override
                            public void onSelectionResult(SelectionDialogItem item) {
                                // Fuel entries carry a string key, so getStringValue is read
                                // instead of getValue.
                                mManager.setFuelType(item.getStringValue());

                                mChosenFuelTypeView.setText(item.getLabel());
                            }
                        })
                        .show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        mShowPricesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is derived from the checkbox itself, for example checked becomes
                // false, and is then written to both the checkbox and SettingsManager.
                final boolean newState = !mChosenShowPricesView.isChecked();
                mChosenShowPricesView.setChecked(newState);
                mManager.setShowPrices(newState);
            }
        });

        mPriceDisplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogPriceDisplayFragment.newInstance(
                        getString(R.string.settings_fav_currency_type_headline).replace("\n", " "))
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                            @Override
                            public void onSelectionResult(SelectionDialogItem item) {
                                // Stores the ordinal of the chosen PriceDisplay constant.
                                mManager.setPriceDisplay(item.getValue());

                                mChosenPriceDisplayView.setText(item.getLabel());
                            }
                        })
                        .show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        mLocalCurrencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern as show prices, applied to the local currency flag.
                final boolean newState = !mChosenLocalCurrencyView.isChecked();
                mChosenLocalCurrencyView.setChecked(newState);
                mManager.setUseLocalCurrency(newState);
            }
        });

        mPriceAgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogPriceAgeFragment.newInstance(
                        getString(R.string.settings_search_price_age).replace("\n", " "))
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                            @Override
                            public void onSelectionResult(SelectionDialogItem item) {
                                // Stores the age as an int. The row takes the dialog label, so 0
                                // shows the unlimited string here too.
                                mManager.setPriceAge(item.getValue());

                                mChosenPriceAgeView.setText(item.getLabel());
                            }
                        })
                        .show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });

        mSortingTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialogSortingTypeFragment.newInstance(
                        getString(R.string.settings_fav_sorting_headline).replace("\n", " "))
                        .setListener(new SelectionDialogFragment.OnSelectionResultListener() {
                            @Override
                            public void onSelectionResult(SelectionDialogItem item) {
                                // Stores the ordinal of the chosen SortingType constant and
                                // mirrors its label in the row.
                                mManager.setSortingType(item.getValue());

                                mChosenSortingTypeView.setText(item.getLabel());
                            }
                        })
                        .show(getFragmentManager(), SelectionDialogFragment.TAG);
            }
        });
    }

    /**
     * Integer division by 1000, so 1500 becomes "1" plus the unit. Used on view creation and after
     * each radius choice.
     */
    private void setRadius(int radius) {
        mChosenSearchRadiusView.setText(radius / 1000 + " " + getString(R.string.radius_unit));
    }

    @Override
    public void onPause() {
        super.onPause();

        // None of the setters in the listeners is followed by save(), so this call in onPause is
        // the one point where this fragment saves the changes made on the screen.
        SettingsManager.getInstance().save();
    }
}
