/*
 * Shows the favorites hub: four category rows (saved searches, fuel, wash and service stations)
 * above a list of recently used favorites. A row opens a FavoritesPagerFragment for its category
 * only when DataManager reports at least one favorite of that kind, and is drawn at 0.6 alpha
 * otherwise. Tapping a history entry stamps it with the current time, saves it, and then either
 * applies the saved filter and navigates, or opens the station's detail view. The pager and detail
 * fragments get this fragment as their IFavoriteChanged listener, so changes there call
 * favoriteChanged to rebuild the list and update a row's dimming.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

import java.util.Date;

public class FavoritesFragment extends BaseFragment implements IFavoriteChanged
{

    /**
     * Kept as a field because favoriteChanged and the item click handler both replace its adapter
     * after the view is built.
     */
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity.setActionBar(getString(R.string.ab_favourites));
    
        // On any non-phone device the host is cast to TabletActivity and its right-hand pane is
        // emptied, so the screen starts with no detail view beside it.
        if (!DeviceHelper.isPhone())
        {
            ((TabletActivity) mActivity).clearRightContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        View llSearches = view.findViewById(R.id.favorites_searches);
        llSearches.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The count is read again at click time rather than taken from when the view was
                // built, so favorites added or removed since then count. With none, the click does
                // nothing.
                if(DataManager.getInstance().getFavoriteFilters(mActivity).size() > 0)
                {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.SEARCHES,
                            FavoritesFragment.this));
                }
            }
        });

        // Dimmed to 0.6 alpha when there are no saved searches; favoriteChanged sets it back to
        // 1.0 once one exists.
        if(DataManager.getInstance().getFavoriteFilters(mActivity).size() <= 0)
        {
            llSearches.setAlpha(0.6f);
        }
        
        View llStations = view.findViewById(R.id.favorites_fuel_stations);
        llStations.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() > 0)
                {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.FUEL_STATIONS,
                            FavoritesFragment.this));
                }
            }
        });

        if(DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() <= 0)
        {
            llStations.setAlpha(0.6f);
        }
        
        View llWash = view.findViewById(R.id.favorites_wash_stations);
        // The wash row and its divider are forced visible in code, whatever visibility the layout
        // gives them.
        llWash.setVisibility(View.VISIBLE);
        view.findViewById(R.id.favorites_wash_stations_divider).setVisibility(View.VISIBLE);
        llWash.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size() > 0)
                {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.WASH_STATIONS,
                            FavoritesFragment.this));
                }
            }
        });

        if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size() <= 0)
        {
            llWash.setAlpha(0.6f);
        }

        View llServices = view.findViewById(R.id.favorites_service_stations);
        llServices.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(DataManager.getInstance().getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() > 0)
                {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.SERVICE_STATIONS,
                            FavoritesFragment.this));
                }
            }
        });

        if(DataManager.getInstance().getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() <= 0)
        {
            llServices.setAlpha(0.6f);
        }
        
        mListView = (ListView) view.findViewById(R.id.favorites_history_list);

        // Must run after mListView is assigned, since favoriteChanged sets its adapter. The null
        // type fills the list the first time and skips the per-row alpha updates that the checks
        // above already made.
        favoriteChanged(null);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FavHistory item = (FavHistory) mListView.getAdapter().getItem(position);
                
                // Stamping the entry with the current time and saving it records this use in the
                // history before acting on it.
                item.setTime(new Date());
                
                DataManager.getInstance().saveFavHistory(mActivity, item);
               
                // Kept as the target if the filter's station type matches none of the cases below.
                MenuEntries.Entry entry = MenuEntries.Entry.FUEL_STATION;
                
                if(FavoriteType.getById(item.getType()) == FavoriteType.SEARCHES)
                {
                    // For a search entry, relatedId holds the filter id as a decimal string;
                    // Long.parseLong throws if it is not numeric.
                    Filter filter = DataManager.getInstance().getFilterById(mActivity, Long.parseLong(item.getRelatedId()));

                    TrackingHelper.trackCategory(mActivity, "Suchfavorit ("+StationType.getTrackingName((StationType.getTypeById(filter.getType()).getStationType()), true)+") verwendet");

                    // The saved filter becomes the active one, follow mode is switched off and the
                    // camera is flagged for reload, all before navigation, so the section opened
                    // below starts from these states.
                    FilterManager.getInstance().setFilter(filter);
                    StateManager.getInstance().setFollowMode(false);
                    StateManager.getInstance().setReloadCamera(true);

                    // Maps the filter's station type to a menu entry; for example, a filter of
                    // type WASH_STATION navigates to MenuEntries.Entry.WASH_STATION.
                    switch(StationType.getTypeById(filter.getType()))
                    {
                        case FUEL_STATION:
                            entry = MenuEntries.Entry.FUEL_STATION;
                            break;
                        case SERVICE_STATION:
                            entry = MenuEntries.Entry.SERVICE_STATION;
                            break;
                        case WASH_STATION:
                            entry = MenuEntries.Entry.WASH_STATION;
                            break;
                        default:
                            break;
                    }

                    mActivity.onNavigationClick(entry, null);
                }
                else
                {
                    TrackingHelper.trackCategory(mActivity, "Stationsfavorit ("+StationType.getTrackingName(FavoriteType.favoriteTypeToStationType(item.getType()).getStationType(), false)+") verwendet");

                    // The list is rebuilt at once from fresh data, so it shows the entry just
                    // re-saved with its new time.
                    mListView.setAdapter(new FavoritesHistoryListAdapter(mActivity, DataManager.getInstance()
                            .getFavHistory(mActivity)));

                    // Phones push the detail fragment onto the main content, while tablets place
                    // it in the right pane through addFragmentToRightContentOnce. In both cases
                    // this fragment is the favorite listener, so changing the favorite there calls
                    // favoriteChanged.
                    if (DeviceHelper.isPhone())
                    {
                        StationDetailFragment fragment = StationDetailFragment.newInstance(item.getRelatedId(), FavoriteType.favoriteTypeToStationType(item.getType()));
                        fragment.setFavoriteListener(FavoritesFragment.this);
                        mActivity.addFragmentToContent(fragment);
                    }
                    else
                    {
                        StationDetailFragment fragment = StationDetailFragment.newInstance(item.getRelatedId(), FavoriteType.favoriteTypeToStationType(item.getType()));
                        fragment.setFavoriteListener(FavoritesFragment.this);
                        ((TabletActivity) mActivity).addFragmentToRightContentOnce(fragment);
                    }
                }
            }
        });
        
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void favoriteChanged(FavoriteType type)
    {
        // Runs for every call, whatever the type, so even a null type reloads the history into a
        // new adapter.
        mListView.setAdapter(new FavoritesHistoryListAdapter(mActivity, DataManager.getInstance().getFavHistory(mActivity)));
        
        if(type != null)
        {   
            // Rows are looked up through the activity rather than a stored view. If the fuel row
            // is not in the activity's hierarchy, for example after this fragment's view was
            // removed, the alpha update is skipped.
            if(mActivity.findViewById(R.id.favorites_fuel_stations) == null) return;
            
            // Only the row for the changed type is re-evaluated: alpha 1.0 when it has at least
            // one favorite, 0.6 when it has none.
            switch(type)
            {
                case SEARCHES:
                    mActivity.findViewById(R.id.favorites_searches).setAlpha(DataManager.getInstance().getFavoriteFilters(mActivity).size() > 0 ? 1.0f : 0.6f);
                    break;
                case WASH_STATIONS:
                    mActivity.findViewById(R.id.favorites_wash_stations).setAlpha(DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size() > 0 ? 1.0f : 0.6f);
                    break;
                case FUEL_STATIONS:
                    mActivity.findViewById(R.id.favorites_fuel_stations).setAlpha(DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() > 0 ? 1.0f : 0.6f);
                    break;
                case SERVICE_STATIONS:
                    mActivity.findViewById(R.id.favorites_service_stations).setAlpha(DataManager.getInstance().getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() > 0 ? 1.0f : 0.6f);
                    break;
            }
        }
    }

}
