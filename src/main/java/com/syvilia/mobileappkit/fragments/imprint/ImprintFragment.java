/*
 * Shows the imprint page: onCreate titles the action bar, onCreateView records a tracking category
 * and inflates the layout, and onViewCreated loads the bundled imprint.html asset into the
 * layout's WebView.
 */
package com.syvilia.mobileappkit.fragments.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.TrackingHelper;

public class ImprintFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity.setActionBar(getString(R.string.ab_imprint));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracking fires every time the view is created, so returning to this fragment counts
        // again.
        TrackingHelper.trackCategory(mActivity, "Impressum betrachtet");

        return inflater.inflate(R.layout.fragment_imprint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webview = (WebView) view.findViewById(R.id.imprint_webview);
        webview.loadUrl("file:///android_asset/imprint.html");
    }
}
