package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogDisplayTypeFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change display_type
 */
public class SelectionDialogDisplayTypeFragment extends SelectionDialogFragment{

    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogDisplayTypeFragment
    public static SelectionDialogDisplayTypeFragment newInstance(String title) {

        // Creates the dialog with its title in the arguments.
        SelectionDialogDisplayTypeFragment fragment = new SelectionDialogDisplayTypeFragment();

        // Sets the dialog arguments
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the title survives the fragment being
        // recreated.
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

        // Loops through available display types and adds them to the selection list
        for (int i = 0; i < SettingsManager.DisplayType.values().length; i++) {
            // Each entry's value is the enum ordinal, so the order of DisplayType.values() decides
            // which int means which display type. The current type is marked as selected.
            addToContainer(
                    getString(SettingsManager.DisplayType.values()[i].getLabelResource()),
                    i,
                    i == SettingsManager.getInstance().getDisplayType().ordinal()
            );
        }

        // Refresh once, after all entries are added.
        notifyAdapter();
    }
}
