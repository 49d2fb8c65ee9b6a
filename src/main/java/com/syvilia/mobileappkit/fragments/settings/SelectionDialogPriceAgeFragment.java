/*
 * Fills the selection dialog with the price ages from the price_ages integer array resource, in
 * array order. An age of 0 is labelled with the unlimited string and any other age with its
 * number. The entry equal to the saved price age is marked selected.
 */
package com.syvilia.mobileappkit.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

/**
 * The Class SelectionDialogPriceAgeFragment
 * <p/>
 * Using SelectionDialogFragment, this fragment is needed to change price_age
 */
public class SelectionDialogPriceAgeFragment extends SelectionDialogFragment {

    /* ------ */
    /* STATICS */
    /* ------ */

    // Creates a new instance of the SelectionDialogPriceAgeFragment
    public static SelectionDialogPriceAgeFragment newInstance(String title) {

        SelectionDialogPriceAgeFragment fragment = new SelectionDialogPriceAgeFragment();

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

        // The array is read from resources on each view creation, so the choices come from
        // resources and not from code.
        for (int age : getResources().getIntArray(R.array.price_ages)) {
            // The integer itself is the value: 0 gives label "unlimited" and value 0, while 30
            // gives label "30" and value 30. If the saved age is missing from the array, no entry
            // is selected.
            addToContainer(
                    age == 0 ? getString(R.string.unlimited) : age + "",
                    age,
                    age == SettingsManager.getInstance().getPriceAge()
            );
        }

        // Called once, after every age has been added.
        notifyAdapter();
    }
}
