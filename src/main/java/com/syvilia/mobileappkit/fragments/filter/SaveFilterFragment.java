/*
 * Lets the user save the current filter for one station type under a name and optionally make it
 * the default. The station type and a suggested title arrive as arguments and are read back in
 * onCreate and onViewCreated. onViewCreated builds a finish listener and hands it to the
 * activity's action bar, then fills summary rows from the current filter held by FilterManager.
 * The finish listener saves the filter, applies the default flag, leaves the screen and notifies
 * listeners, in that order.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

public class SaveFilterFragment extends BaseFragment {

    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";
    public static final String ARG_TITLE = "ARG_TITLE";

    private MainActivity.FinishOnClickListener mFinishClicker;
    private String mStringAllChosen, mStringChosen;
    private CheckBox mCheckBox;
    private StationType mStationType;

    /**
     * The type is stored as its toString text and read back with StationType.valueOf in onCreate,
     * so this relies on toString yielding the constant name.
     */
    public static SaveFilterFragment newInstance(StationType type, String title) {
        SaveFilterFragment fragment = new SaveFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STATION_TYPE, type.toString());
        bundle.putString(ARG_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so the title is in place as soon as the fragment is
        // created.
        mActivity.setActionBar(getString(R.string.ab_filter));
        mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_save_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText nameView = (EditText) view.findViewById(R.id.filter_name);
        nameView.setText(getArguments().getString(ARG_TITLE));

        // Returning false keeps the screen open so the user can correct the name; true reports a
        // completed save.
        mFinishClicker = new MainActivity.FinishOnClickListener() {

            @Override
            public boolean onFinishClick(View view) {
                final String name = nameView.getText().toString();
                FilterManager filterManager = FilterManager.getInstance();

                // Name is empty
                if (name.length() == 0) {
                    // The dialog is shown and nothing is saved; the same happens for a taken name
                    // in the last branch.
                    filterManager.showNameIsMissingDialog(mActivity);
                    return false;
                } else if (filterManager.checkNameAvailability(mActivity, name)) {
                    // Name is still free
                    filterManager.saveCurrentFilter(mActivity, nameView.getText().toString(), mStationType, null);

                    // The default flag is applied only after saving, so setDefaultFilter acts on a
                    // filter that already exists under this name.
                    if (mCheckBox.isChecked()) {
                        filterManager.setDefaultFilter(mActivity, mStationType);
                    }

                    // Leaves the screen before notifyListeners, then switches follow mode off, so
                    // the map no longer follows the user after a filter change.
                    mActivity.onBackPressed();
                    filterManager.notifyListeners();
                    StateManager.getInstance().setFollowMode(false);
                    return true;
                } else {
                    filterManager.showNameAlreadyExistsDialog(mActivity);
                    return false;
                }
            }
        };

        mCheckBox = (CheckBox) view.findViewById(R.id.save_filter_checkbox);
        // The whole row toggles the checkbox, so tapping the label works as well as tapping the
        // box.
        view.findViewById(R.id.filter_set_default_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });

        // detail nastaveni filtru
        FilterEx filter = FilterManager.getInstance().getFilter(mStationType);

        // The radius text below uses integer division by 1000, so a search radius of 2500 is shown
        // as "2" followed by the unit.
        mActivity.setFinishingActionBar(mFinishClicker);
        ((TextView) view.findViewById(R.id.filter_chosen_radius)).setText((filter
                .getSearchRadius() / 1000) + " " + getString(R.string.radius_unit));

        mStringChosen = getString(R.string.filter_chosen);
        // Label for an unrestricted category, built from the select-all text followed by the
        // chosen text.
        mStringAllChosen = getString(R.string.filter_select_all) + " " + mStringChosen;

        View fuelTypeLayout = view.findViewById(R.id.filter_fuelstation_type);
        setChosen((TextView) view.findViewById(R.id.filter_chosen_fuelstation_type), filter.getFuelStationTypeFilterCount());
        setChosen((TextView) view.findViewById(R.id.filter_chosen_brand), filter.getBrandFilterArrayCount());
        View fuelLayout = view.findViewById(R.id.filter_fuel_types);
        setChosen((TextView) view.findViewById(R.id.filter_chosen_fuel_type), filter.getFuelFilterArrayCount());
        setChosen((TextView) view.findViewById(R.id.filter_chosen_services), filter.getServiceFilterArrayCount());

        // Service stations have no fuel-type or station-type criteria, so those rows and their
        // dividers are hidden.
        if (mStationType == StationType.SERVICE_STATION) {
            fuelTypeLayout.setVisibility(View.GONE);
            fuelLayout.setVisibility(View.GONE);
            view.findViewById(R.id.filter_divider1).setVisibility(View.GONE);
            view.findViewById(R.id.filter_divider2).setVisibility(View.GONE);
        }

        // Puts the cursor in the name field, because entering a name is the only input required to
        // save.
        nameView.requestFocus();

    }

    /**
     * A count of zero means no restriction and shows the "all" label; a count of 3 shows "3 "
     * followed by the chosen text.
     */
    private void setChosen(TextView tv, int count) {
        if (count == 0) {
            tv.setText(mStringAllChosen);
        } else {
            tv.setText(count + " " + mStringChosen);
        }
    }
}
