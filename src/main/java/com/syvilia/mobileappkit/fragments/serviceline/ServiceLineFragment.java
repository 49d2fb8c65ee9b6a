/*
 * Shows the service line screen. onCreate sets the action bar title, and onViewCreated wires the
 * phone rows to the dialer and sends a tracking event. The first card gets a dial handler but is
 * then hidden together with its divider. Only the emergency row, with its heading and number,
 * stays shown and tappable.
 */
package com.syvilia.mobileappkit.fragments.serviceline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.TelephonyHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;

public class ServiceLineFragment extends BaseFragment {

    public static final String TAG = "ServiceLineFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.setActionBar(getString(R.string.ab_service_lines));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_line, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler stays attached even though the card is hidden just below, and takes effect
        // only if the card is shown again.
        view.findViewById(R.id.service_line_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyHelper.dial(getActivity(), getString(R.string.dkv_phone));
            }
        });

        // Disable DKV-Servicenummer
        view.findViewById(R.id.service_line_card).setVisibility(View.GONE);
        view.findViewById(R.id.service_line_divider_dkv).setVisibility(View.GONE);

        TextView tvHeading = (TextView) view.findViewById(R.id.service_line_emergency_text);
        tvHeading.setText(R.string.service_line);

        TextView tvNumber = (TextView) view.findViewById(R.id.service_line_emergency_number);
        view.findViewById(R.id.service_line_emergency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row dials the same string resource that tvNumber displays, so the shown
                // number and the dialed number always match.
                TelephonyHelper.dial(getActivity(), getString(R.string.novofleet_phone));
            }
        });
        tvNumber.setText(getString(R.string.novofleet_phone));

        // The event is sent from onViewCreated, so a new event goes out each time the view is
        // rebuilt.
        TrackingHelper.trackCategory(mActivity, "ServiceLine aufgerufen");
    }

}
