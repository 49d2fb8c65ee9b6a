/*
 * Filter dialog page for choosing amenities for the station type passed in the arguments.
 * Preselection uses the services array from newInstance when one is given, and otherwise the
 * current filter's service list for that type. Service stations list serviceStationFeatures. Fuel
 * and wash stations list fuelStationFeatures, but wash stations show only the "car wash" entry.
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
 * Filter dialog -- choose amenities (services)
 */

public class FilterDialogServicesFragment extends FilterDialogFragment {

    /**
     * Optional preset selection. It may be null, in which case the stored filter decides what is
     * preselected.
     */
    private static final String ARG_SERVICES = "ARG_SERVICES";
    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";
    private StationType mStationType;
    private String[] mServices;

    public static FilterDialogServicesFragment newInstance(String title, StationType type, @Nullable String[] services) {
        FilterDialogServicesFragment fragment = new FilterDialogServicesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_STATION_TYPE, type.toString());
        // A null services array is stored as null, so getStringArray returns null and
        // onViewCreated falls back to the filter.
        args.putStringArray(ARG_SERVICES, services);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
        mServices = getArguments().getStringArray(ARG_SERVICES);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filled from the given array when present, otherwise from FilterManager's service list
        // for mStationType.
        List<String> services = new ArrayList<>();
        // preselect items
        Collections.addAll(services, mServices == null ? FilterManager.getInstance().getFilter(mStationType).getServiceFilterList() : mServices);

        // add static items to the filter
        if (mStationType == StationType.SERVICE_STATION) {
        	// service station
        	for (String k : ResourceHelper.serviceStationFeatures.keySet()) {
                // Service-station feature keys are matched exactly against the selection.
                addToContainer(k, ResourceHelper.serviceStationFeatures.get(k), services.contains(k));
            }
        } else {
            // fuel station or wash station
	        for (String k : ResourceHelper.fuelStationFeatures.keySet()) {
                // hide other amenities if wash station is requested
                if (mStationType == StationType.WASH_STATION && !k.equals("car wash")) continue;
	            // The fuelStationFeatures key is lowercased before the check, so a key containing
	            // capitals is ticked only when its lowercase form is selected.
	            addToContainer(k, ResourceHelper.fuelStationFeatures.get(k), services.contains(k.toLowerCase()));
	        }
        }
        // Refreshes the list once, after all amenities are added.
        notifyAdapter();
    }
}
