/*
 * Fills the shared selection dialog with one entry per fuel type in ResourceHelper.fuelTypes. Each
 * entry is labelled from its type's string resource and carries the fuel key as its value. The
 * entry whose key equals the saved fuel type is marked selected, and the caller reads the chosen
 * key back through its result listener.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogFuelTypeFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change fuel_type
 */
public class SelectionDialogFuelTypeFragment extends SelectionDialogFragment {

    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogFuelTypeFragment
    public static SelectionDialogFuelTypeFragment newInstance(String title) {

        SelectionDialogFuelTypeFragment fragment = new SelectionDialogFuelTypeFragment();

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

        // Entries appear in the iteration order of the key set of fuelTypes, which sets their
        // order in the dialog.
        for (String fuelKey : ResourceHelper.fuelTypes.keySet()) {
            // The string key, not an index, is the value, so SettingsFragment reads it with
            // getStringValue. Calling equals on the key keeps the check false if the saved fuel
            // type is null.
            addToContainer(
                    getString(ResourceHelper.fuelTypes.get(fuelKey).getStringResource()),
                    fuelKey,
                    fuelKey.equals(SettingsManager.getInstance().getFuelType())
            );
        }

        // Called after the loop, once every fuel entry has been added.
        notifyAdapter();
    }
}
