/*
 * Lists the wash stations inside the current search radius and opens a station's detail when it is
 * tapped. onCreate sets up the action bar differently for phones and tablets. onCreateView builds
 * the adapter from DataManager's stations in radius and registers a callback that refills the
 * adapter whenever that set changes. A tap builds a StationDetailFragment from the station id and
 * shows it in the phone's content area or in the tablet's right pane.
 */
package com.syvilia.mobileappkit.fragments.washstationlist;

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

public class WashStationListFragment extends BaseFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones and tablets pass their listeners and icons to setActionBar in different argument
        // slots. The favorite icon reflects the filter's favorite flag only as it is when onCreate
        // runs.
        if (DeviceHelper.isPhone())
        {
            mActivity.setActionBar(
            null,
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.WASH_STATION);
                }
            },
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mActivity.onBackPressed();
                }
            },
            FilterManager.getInstance().getFilter(StationType.WASH_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
            R.drawable.ico_list_active
                              );
        }
        else
        {
            mActivity.setActionBar(
            getString(R.string.ab_wash_station),
            null,
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.WASH_STATION);
                }
            },
            -1,
            FilterManager.getInstance().getFilter(StationType.WASH_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive
                              );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_list, container, false);

        final WashStationListAdapter adapter = new WashStationListAdapter(mActivity, DataManager.getInstance().getStationsInCurrentRadius(), SettingsManager.SortingType.DISTANCE);

        // A new callback is registered on every onCreateView. It removes itself only when it fires
        // while this fragment's UI is no longer active or its view was replaced, so an inactive
        // fragment stays registered until the next radius change.
        DataManager.getInstance().addOnRadiusStationListChanged(
        new DataManager.RadiusStationsChangedCallback()
        {
            @Override
            public void onRadiusStationsChanged(List<Station> stationInRadius)
            {
                // Comparing getView() with v ties each callback to the view it was created with. A
                // callback left over from an earlier onCreateView therefore never refills the
                // current screen.
                if (FragmentHelper.isFragmentUiActive(WashStationListFragment.this) && getView() == v)
                {
                    // The adapter's own list is cleared and refilled in place, because the adapter
                    // has no setter; notifyDataSetChanged then redraws the rows.
                    ArrayList<Station> stations = adapter.getItems();
                    stations.clear();
                    stations.addAll(stationInRadius);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    DataManager.getInstance().removeOnRadiusStationListChanged(this);
                }
            }
        });

        final ListView listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // On devices other than phones, the host activity must be a TabletActivity, or the
                // cast in the else branch throws ClassCastException.
                if (DeviceHelper.isPhone())
                {
                    // The station is read back from the list's adapter by position. The detail
                    // fragment receives only the station id and the wash-station type.
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(), StationType.WASH_STATION));
                }
                else
                {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(), StationType.WASH_STATION));
                }
            }
        });

        return v;
    }


}
