/*
 * Shows the stations of the current radius from DataManager in a ListView and opens a station's
 * detail when a row is tapped. onCreate sets the action bar: on phones with a favorite action and
 * a back action, on tablets with a title and the favorite action. In both cases the favorite icon
 * reflects whether the service-station filter is a favorite. onCreateView builds the adapter over
 * DataManager's current list and registers a callback that copies each new station list into the
 * adapter's list. Taps open StationDetailFragment in the content area on phones and in the right
 * pane of TabletActivity otherwise.
 */
package com.syvilia.mobileappkit.fragments.servicestationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FragmentHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ServiceStationListFragment
 * <p/>
 * Shows a list of the stations in the current radius, which are provided by the
 * DataManager.
 */
public class ServiceStationListFragment extends BaseFragment {
    /* ------ */
    /* LIFECYCLE */
    /* ------ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceHelper.isPhone()) {
            // Phone bar: no title, the favorite dialog listener, then a back listener. The
            // favorite icon is chosen once here from the filter's current flag and is not
            // recomputed by this fragment after the dialog closes.
            mActivity.setActionBar(
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.SERVICE_STATION);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.onBackPressed();
                        }
                    },
                    FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                    R.drawable.ico_list_active
            );
        } else {

            // Tablet bar: a title, then the favorite listener and icon, each one slot further
            // right than in the phone call. Null and -1 fill the slots they vacate.
            mActivity.setActionBar(
                    getString(R.string.ab_service_station),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.SERVICE_STATION);
                        }
                    },
                    -1,
                    FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // The adapter wraps the list DataManager returns at this moment; later updates reach it
        // through the callback below rather than through a new adapter.
        final ServiceStationListAdapter adapter = new ServiceStationListAdapter(mActivity, DataManager.getInstance().getStationsInCurrentRadius(), SettingsManager.SortingType.DISTANCE);

        // A new callback is registered each time the view is created. It is removed on the first
        // change notification after this fragment's UI is no longer active or its view was
        // replaced, so a stale callback can stay registered until then.
        DataManager.getInstance().addOnRadiusStationListChanged(new DataManager.RadiusStationsChangedCallback() {
            @Override
            public void onRadiusStationsChanged(List<Station> items) {
                // Updates only while the fragment's UI is active and this exact rootView is still
                // its view. After onCreateView runs again, the older callback sees a different
                // view and takes the else branch.
                if (FragmentHelper.isFragmentUiActive(ServiceStationListFragment.this) && getView() == rootView) {
                    ArrayList<Station> list = adapter.getItems();
                    // Clearing and refilling in place keeps the adapter, the ListView binding and
                    // the list reference unchanged.
                    list.clear();
                    list.addAll(items);
                    // Without this notification, the ListView would keep drawing rows for the old
                    // contents while getCount already reports the new size.
                    adapter.notifyDataSetChanged();
                } else {
                    // A stale callback therefore fires at most one more time after its view is
                    // gone, and unregisters itself on that call.
                    DataManager.getInstance().removeOnRadiusStationListChanged(this);
                }
            }
        });

        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The station id is read from the adapter at the tapped position. The tablet
                // branch casts the activity to TabletActivity, so on non-phones this fragment must
                // be hosted there.
                if(DeviceHelper.isPhone()) {
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(
                            ((Station) listView.getAdapter().getItem(position)).getStationId(),
                            StationType.SERVICE_STATION)
                    );
                }else{
                    // Tablet
                    ((TabletActivity)mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(
                            ((Station) listView.getAdapter().getItem(position)).getStationId(),
                            StationType.SERVICE_STATION)
                    );
                }
            }
        });


        return rootView;
    }
}
