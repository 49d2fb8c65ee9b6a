/*
 * Fills the selection dialog with the search radii from the radii integer array resource. Each
 * entry shows the radius divided by 1000 followed by the radius unit, and carries the undivided
 * radius as its value. The entry equal to the saved search radius is marked selected.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogRadiusFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change search_radius
 */
public class SelectionDialogRadiusFragment extends SelectionDialogFragment {
    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogRadiusFragment
    public static SelectionDialogRadiusFragment newInstance(String title) {

        SelectionDialogRadiusFragment fragment = new SelectionDialogRadiusFragment();

        // Sets the dialog arguments
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    /* ------ */
    /* LIFECYCLE */
    /* ------ */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The array and the unit string are read once, before the loop, rather than for every
        // entry.
        int[] radii = getResources().getIntArray(R.array.radii);
        String radiusUnit = getString(R.string.radius_unit);

        for (int radius : radii) {
            // Integer division drops any remainder: 5000 shows as "5" plus the unit and 2500 as
            // "2", while the stored value stays 2500. Two radii within the same thousand therefore
            // get the same label.
            addToContainer(
                    radius / 1000 + " " + radiusUnit,
                    radius,
                    radius == SettingsManager.getInstance().getSearchRadius()
            );
        }

        // Called once, after every radius has been added.
        notifyAdapter();
    }
}
