package com.syvilia.mobileappkit.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.syvilia.mobileappkit.activities.MainActivity;

/**
 * Base of the app's screens: gives them their hosting MainActivity (or TabletActivity), which is
 * set on attach, before onCreate runs.
 */
public class BaseFragment extends Fragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }
}
