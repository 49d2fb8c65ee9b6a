package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogSortingTypeFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change sorting_type
 */
public class SelectionDialogSortingTypeFragment extends SelectionDialogFragment {
    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogSortingTypeFragment
    public static SelectionDialogSortingTypeFragment newInstance(String title) {

        // Creates the dialog with its title in the arguments.
        SelectionDialogSortingTypeFragment fragment = new SelectionDialogSortingTypeFragment();

        // Sets the dialog arguments
        Bundle args = new Bundle();
        // Kept in the arguments so the title survives the fragment being recreated.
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

        // Loops through available sorting types and adds them to the selection list
        for (int i = 0; i < SettingsManager.SortingType.values().length; i++) {
            // The value is the enum ordinal, so the order of SortingType.values() decides what
            // each stored int means.
            addToContainer(
                    getString(SettingsManager.SortingType.values()[i].getLabelResource()),
                    i,
                    i == SettingsManager.getInstance().getSortingType().ordinal()
            );
        }

        // Refresh once, after all entries are added.
        notifyAdapter();
    }
}
