/*
 * Filter dialog page where the user picks station brands. The station type travels through the
 * arguments as its enum string and is read back in onCreate. onViewCreated then ticks every brand
 * already in FilterManager's filter for that type. Service stations get two fixed brands, and
 * every other type lists ResourceHelper.brands. After all rows are added, notifyAdapter refreshes
 * the list.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filter dialog -- choose brands
 */

public class FilterDialogBrandsFragment extends FilterDialogFragment {

    /**
     * Holds type.toString(). onCreate parses it with StationType.valueOf, which throws
     * IllegalArgumentException unless the string equals a constant name.
     */
    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";
    private StationType mStationType;

    public static FilterDialogBrandsFragment newInstance(String title, StationType type) {
        FilterDialogBrandsFragment fragment = new FilterDialogBrandsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_STATION_TYPE, type.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only by newInstance, so the fragment must be created through it.
        mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A copy of the current brand filter, used only for exact-match contains checks against
        // each brand key.
        List<String> brands = new ArrayList<>();
        Collections.addAll(brands,
                FilterManager.getInstance().getFilter(mStationType).getBrandFilterList());

        // Service stations offer only these two hard-coded brand keys, each preselected when its
        // key is already in the filter.
        if (mStationType == StationType.SERVICE_STATION) {
        	// service station brands
        	addToContainer("euromaster", "Euromaster", R.drawable.brandlogo_euromaster, brands.contains("euromaster"));
        	addToContainer("scheibendoktor", "Scheiben-Doktor", R.drawable.brandlogo_scheibendoktor, brands.contains("scheibendoktor"));
        } else {
            // fuel station brands
            // add static brands to the filter
            for (String k : ResourceHelper.brands.keySet()) {
                ResourceHelper.Resources b = ResourceHelper.brands.get(k);
                // skip "cleanline" (wash) if fuel station requested
                if (b.getStringResource() == R.string.brand_cleanline && mStationType == StationType.FUEL_STATION) continue;
                // A drawable resource of -1 means the brand has no logo, so a transparent color is
                // used instead.
                addToContainer(k, getString(b.getStringResource()), b.getDrawableResource() == -1 ? R.color.transparent : b.getDrawableResource(), brands.contains(k));
            }
        }

        // Called once, after all rows are added, so the list refreshes a single time.
        notifyAdapter();
    }
}
