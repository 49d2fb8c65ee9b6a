/*
 * Filter dialog page for choosing fuel station types. It always works on the FUEL_STATION filter,
 * so the arguments carry only the title. Each key in ResourceHelper.fuelStationTypes becomes one
 * row. A row is preselected when its key is already in the filter's fuel-station-type list, and
 * notifyAdapter then refreshes the list.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filter dialog -- choose fuel station types
 */

public class FilterDialogFuelStationTypesFragment extends FilterDialogFragment {

    public static FilterDialogFuelStationTypesFragment newInstance(String title) {
        FilterDialogFuelStationTypesFragment fragment = new FilterDialogFuelStationTypesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preselection compares keys exactly, so a key is ticked only if the stored filter holds
        // the identical string.
        List<String> stationTypes = new ArrayList<>();
        // preselect items
        Collections.addAll(stationTypes,
                FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getFuelStationTypeFilterList());

        // add static station types to the filter
        for (String k : ResourceHelper.fuelStationTypes.keySet()) {
            ResourceHelper.Resources s = ResourceHelper.fuelStationTypes.get(k);
            // The map key is the filter value and the mapped resources give the label shown.
            addToContainer(k, s, stationTypes.contains(k));
        }

        // Refreshes the list after every type has been added.
        notifyAdapter();
    }
}
