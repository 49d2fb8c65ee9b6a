/*
 * Fills the selection dialog with one entry per SettingsManager.PriceDisplay constant, in
 * declaration order, each labelled from the constant's label resource. Each entry's value is the
 * constant's ordinal, and the entry whose ordinal matches the saved price display is marked
 * selected.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogPriceDisplayFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change price_display
 */
public class SelectionDialogPriceDisplayFragment extends SelectionDialogFragment {
    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogPriceDisplayFragment
    public static SelectionDialogPriceDisplayFragment newInstance(String title) {

        SelectionDialogPriceDisplayFragment fragment = new SelectionDialogPriceDisplayFragment();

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

        // The loop index equals the constant's ordinal, so the value sent back is an ordinal and
        // depends on the enum's declaration order.
        for (int i = 0; i < SettingsManager.PriceDisplay.values().length; i++) {
            // Comparing with the ordinal of getPriceDisplay() selects exactly one entry, since
            // every constant has a distinct ordinal.
            addToContainer(
                    getString(SettingsManager.PriceDisplay.values()[i].getLabelResource()),
                    i,
                    i == SettingsManager.getInstance().getPriceDisplay().ordinal()
            );
        }

        // Called once, after every constant has been added.
        notifyAdapter();
    }
}
