/*
 * Filter dialog page for choosing fuel types on the FUEL_STATION filter, with only the title
 * passed in the arguments. Every key in ResourceHelper.fuelTypes becomes one row. A row is ticked
 * when the current filter's fuel list contains that exact key, and notifyAdapter then refreshes
 * the list.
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
 * Filter dialog -- choose fuel types
 */

public class FilterDialogFuelTypesFragment extends FilterDialogFragment {

    public static FilterDialogFuelTypesFragment newInstance(String title) {
        FilterDialogFuelTypesFragment fragment = new FilterDialogFuelTypesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Copies the stored fuel selection so the contains check can run per key.
        List<String> fuels = new ArrayList<>();
        // preselect items
        Collections.addAll(fuels, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getFuelFilterList());

        // add static fuel types to the filter
        for (String k : ResourceHelper.fuelTypes.keySet()) {
            ResourceHelper.Resources s = ResourceHelper.fuelTypes.get(k);
            // The map key is the filter value and the mapped resources give the label shown.
            addToContainer(k, s, fuels.contains(k));
        }

        // Refreshes the list once all fuel types are in.
        notifyAdapter();
    }
}
