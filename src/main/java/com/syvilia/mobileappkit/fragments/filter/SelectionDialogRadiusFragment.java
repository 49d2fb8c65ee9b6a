/*
 * Shows a selection dialog of the search radii from the radii resource array and marks the one
 * equal to the current filter radius for the given station type.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.FilterManager;

public class SelectionDialogRadiusFragment extends SelectionDialogFragment {

    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";

    public static SelectionDialogRadiusFragment newInstance(String title, StationType stationType) {
        SelectionDialogRadiusFragment myFragment = new SelectionDialogRadiusFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_STATION_TYPE, stationType.toString());
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each raw radius value becomes the entry id. The label uses integer division by 1000, so
        // 5000 becomes "5" followed by the unit. The third argument is true only when the value
        // equals the filter's current search radius, so a radius outside the array leaves nothing
        // selected. The filter is looked up again for each value.
        int[] availableRadius = getResources().getIntArray(R.array.radii);
        String radiusUnit = getString(R.string.radius_unit);

        for (int radius : availableRadius) {
            addToContainer((radius / 1000) + " " + radiusUnit, radius,
                    radius == FilterManager.getInstance().getFilter(StationType.valueOf(getArguments().getString(ARG_STATION_TYPE)))
                            .getSearchRadius());
        }

        // Called once after the loop, so all radius entries appear together.
        notifyAdapter();


    }
}
