/*
 * Shows a selection dialog listing the addresses of the geo locations passed in as a parcelable
 * argument, with each distinct address listed once.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.models.webservices.GeoLocation;

import java.util.ArrayList;

public class SelectionDialogLocationsFragment extends SelectionDialogFragment {

    private static final String ARG_LOCATIONS = "ARR_LOC";

    private ArrayList<GeoLocation> mItems;

    public static SelectionDialogLocationsFragment newInstance(String title, ArrayList<GeoLocation> locations) {
        SelectionDialogLocationsFragment myFragment = new SelectionDialogLocationsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_LOCATIONS, locations);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The index i advances for every location, including skipped duplicates, so each entry's
        // id is its position in mItems. For example, addresses [A, B, A, C] add A with 0, B with 1
        // and C with 3. Every address is recorded after the check, so only its first occurrence is
        // added.
        mItems = getArguments().getParcelableArrayList(ARG_LOCATIONS);
        ArrayList<String> mTexts = new ArrayList<>(mItems.size());
        int i = 0;
        for (GeoLocation item : mItems) {
            if (!mTexts.contains(item.getAddress().getAddress()))
                addToContainer(item.getAddress().getAddress(), i, false);
            i++;
            mTexts.add(item.getAddress().getAddress());
        }

        // Called once after all entries are added, so the list refreshes a single time.
        notifyAdapter();


    }
}
