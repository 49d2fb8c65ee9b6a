/*
 * Shows the detail screen for one station and loads its fuel prices. onCreate reads the id and
 * type that newInstance stored in the arguments. onCreateView looks the station up in DataManager
 * and builds the title, distance, brand rows and service rows, plus two action-bar buttons: one
 * toggles the favorite and one shows or hides an embedded map. onViewCreated asks the web service
 * for prices, filters them and swaps them into the pager, which starts with an empty adapter.
 * mStationId and mStationType must be set in onCreate before onCreateView, since the station
 * lookup, the map marker and the favorite key all depend on them.
 */
package com.syvilia.mobileappkit.fragments.stationdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.favorites.IFavoriteChanged;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Create it through newInstance so the id and type travel in the argument bundle, which the
 * framework keeps when the fragment is recreated.
 */
public class StationDetailFragment extends BaseFragment {

    /**
     * Argument keys; the type is stored as its int from getStationType and turned back into a
     * StationType with getTypeById.
     */
    private static final String ARG_STATION_ID = "stationid";
    private static final String ARG_STATION_TYPE = "stationtype";
    /**
     * Tag of the child map fragment, so later map toggles find the existing one instead of adding
     * another.
     */
    private static final String MAP_FRAGMENT = "map";
    private StationType mStationType;
    private IFavoriteChanged mFavoriteListener;
    /**
     * Resolved in onCreateView and read later by the click handlers and the map callback, so it
     * must not be null once the view exists.
     */
    private Station mStation;
    private String mStationId;
    private ViewPager mViewPager;
    private ProgressBar mProgressBar;

    /**
     * stationType must be non-null, because its int value is written into the arguments here.
     */
    public static StationDetailFragment newInstance(String stationId, StationType stationType) {
        StationDetailFragment fragment = new StationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        args.putInt(ARG_STATION_TYPE, stationType.getStationType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the switch on mStationType in onCreateView
        // would throw, so callers must go through newInstance.
        if (getArguments() != null) {
            mStationId = getArguments().getString(ARG_STATION_ID);

            //if a pattern matches like XEU-123_3 removes the last "_3"
            if (mStationId.matches(DataManager.PATTERN_ID_TYPE))
                mStationId = mStationId.replaceFirst(DataManager.PATTERN_TYPE_SUFFIX, "");

            mStationType = StationType.getTypeById(getArguments().getInt(ARG_STATION_TYPE));
            TrackingHelper.trackCategory(mActivity, "Stationsdetails (" + StationType.getTrackingName(mStationType.getStationType(), false) + ") aufgerufen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_station_detail, container, false);

        // Looks the station up by the id with its type suffix removed; every view built below
        // reads from mStation.
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);

        // Phones rely on normal back navigation, while other devices get a visible close button
        // that acts like back.
        if (!DeviceHelper.isPhone()) {
            View btnClose = rootView.findViewById(R.id.station_detail_close_button);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }

        final FrameLayout mapContainer = (FrameLayout) rootView.findViewById(R.id.station_detail_map_layout);

        // The title defaults to the single gas station string; only service and wash stations
        // override it.
        int title = R.string.ab_gas_station_single;
        switch (mStationType) {
            case SERVICE_STATION:
                title = R.string.ab_service_station;
                break;
            case WASH_STATION:
                title = R.string.menu_wash;
                break;
            case FUEL_STATION:
            default:
                break;
        }
        // Arguments are the title, the left (favorite) listener, the right (map) listener, then
        // the first icons: the left icon reflects whether the station is already a favorite.
        mActivity.setActionBar(getString(title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is for Favorite Button
                if (DataManager.getInstance().isStationFavored(mActivity, mStation)) {
                    // Removing a favorite asks for confirmation in a dialog, while adding one (the
                    // else branch) happens at once.
                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.dialog_remove_station)
                                    .setNegativeButton(R.string.btn_no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setPositiveButton(R.string.btn_yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // The favorite key is the id plus "_" plus the type
                                                    // number, e.g. "XEU-123" with type 3 gives
                                                    // "XEU-123_3", the same suffix form that onCreate
                                                    // strips.
                                                    DataManager.getInstance().deleteFavoriteStation(mActivity,
                                                            mStationId + "_" + mStationType.getStationType(),
                                                            FavoriteType.stationTypeToFavoriteType(mStationType));

                                                    mActivity.setLeftButtonImageRes(R.drawable.ico_fav_inactive);
                                                    // On removal the listener gets the favorite type; on
                                                    // adding, below, it gets null.
                                                    if (mFavoriteListener != null)
                                                        mFavoriteListener.favoriteChanged(FavoriteType.stationTypeToFavoriteType(mStationType));

                                                    dialog.cancel();
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    });
                } else {
                    DataManager.getInstance().markStationAsFavorite(mActivity, mStation);
                    mActivity.setLeftButtonImageRes(R.drawable.ico_fav_active);

                    if (mFavoriteListener != null)
                        mFavoriteListener.favoriteChanged(null);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden container means the tap should show the map; otherwise the else branch
                // hides it and restores the plain icon.
                if (mapContainer.getVisibility() == View.GONE) {
                    // The map fragment is created and added only once, then reused by its tag on
                    // later taps.
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT);
                    if (mapFragment == null) {
                        mapFragment = new SupportMapFragment();
                        getChildFragmentManager().beginTransaction().add(R.id.station_detail_map_layout, mapFragment, MAP_FRAGMENT).commit();
                    }

                    // A new ready-callback is registered each time the map is shown, so the camera
                    // is reset to the station on every open.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            UiSettings settings = googleMap.getUiSettings();
                            settings.setZoomControlsEnabled(true);
                            settings.setMapToolbarEnabled(false);

                            LatLng location = new LatLng(mStation.getLatitude(), mStation.getLongitude());

                            //Add a bound of 1km around station
                            double distancePadding = 500.0D;
                            // Offsets of 500 m at bearings 0, 90, 180 and 270 span a box about 1
                            // km across, centred on the station; newLatLngBounds fits it into the
                            // container's pixel size with no padding.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                                            .include(SphericalUtil.computeOffset(location, distancePadding, 0))
                                            .include(SphericalUtil.computeOffset(location, distancePadding, 90))
                                            .include(SphericalUtil.computeOffset(location, distancePadding, 180))
                                            .include(SphericalUtil.computeOffset(location, distancePadding, 270))
                                            .build(),
                                    mapContainer.getWidth(),
                                    mapContainer.getHeight(),
                                    0));

                            //Add marker
                            MarkerOptions marker = new MarkerOptions();
                            marker.position(location);
                            // The marker icon follows the station type, falling back to the
                            // gas-station pin.
                            int markerId = R.drawable.marker_gasstation;
                            switch (mStationType) {
                                case SERVICE_STATION:
                                    markerId = R.drawable.marker_servicestation;
                                    break;
                                case WASH_STATION:
                                    markerId = R.drawable.marker_carwash;
                                    break;
                                case FUEL_STATION:
                                default:
                                    break;
                            }
                            marker.icon(BitmapDescriptorFactory.fromResource(markerId));
                            // Anchoring at (0.5, 1) puts the bottom centre of the icon on the
                            // location, so the pin's tip marks the station.
                            marker.anchor(0.5f, 1);
                            googleMap.addMarker(marker);
                        }
                    });

                    // The container is shown right after the map is requested, and the right icon
                    // switches to its active form to show the map is open.
                    mapContainer.setVisibility(View.VISIBLE);

                    mActivity.setRightButtonImageRes(R.drawable.ico_map_active);
                } else {
                    mapContainer.setVisibility(View.GONE);
                    mActivity.setRightButtonImageRes(R.drawable.ico_map_white);
                }
            }
        }, DataManager.getInstance().isStationFavored(mActivity, mStation) ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive, R.drawable.ico_map_white);

        TextView title2 = (TextView) rootView.findViewById(R.id.station_detail_title);
        // The header reads "name, street, zip city".
        title2.setText(mStation.getName() + ", " + mStation.getStreet() + ", " + mStation.getZipCode() + " " + mStation.getCity());

        // Distance is measured from the filter's reference position for this station type; a
        // result of 0 or less is shown as "--" plus the unit.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(mStationType).getLatLng(), mStation);

        if (distance > 0) {
            title2 = (TextView) rootView.findViewById(R.id.station_detail_distance);
            title2.setText(FormatHelper.formatDistance(distance) + " " + getString(R.string.radius_unit));
        } else {
            title2 = (TextView) rootView.findViewById(R.id.station_detail_distance);
            title2.setText("-- " + getString(R.string.radius_unit));
        }

        rootView.findViewById(R.id.station_detail_distance_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the distance opens a maps URL with daddr set to "lat,lng" (e.g.
                // "48.1,11.5"), leaving route planning to whatever app handles it.
                String destination = mStation.getLatitude() + "," + mStation.getLongitude();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + destination));
                startActivity(intent);
            }
        });

        mViewPager = (ViewPager) rootView.findViewById(R.id.station_detail_prices_pager);
        // An empty adapter lets the page indicator attach now; the success callback replaces it
        // with the real prices.
        mViewPager.setAdapter(new StationDetailPricesAdapter(mActivity, new ArrayList<FuelStationPrice>()));

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.station_detail_prices_indicator);
        indicator.setViewPager(mViewPager);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.station_detail_prices_progress);

        // Add the brands of service stations
        if (mStationType == StationType.SERVICE_STATION) {
            LinearLayout l = (LinearLayout) rootView.findViewById(R.id.station_detail_brands);
            final String[] brands = mStation.getBrands().split("/");
            View root;
            for (int i = 0; i < brands.length; i = i + 2) {
                root = inflater.inflate(R.layout.item_station_detail_brand, null);

                for (int x = 0; x < 2; x++) {
                    if ((i + x) < brands.length) {
                        // Label views are found by the id names "item_station_detail_brand_label0"
                        // and "...label1", so the row layout must define both.
                        TextView txtBrand = (TextView) root.findViewById(getResources().getIdentifier("item_station_detail_brand_label" + x, "id", mActivity.getPackageName()));
                        txtBrand.setText(brands[i + x].trim());
                    }
                }

                l.addView(root);
                // A divider is added only when another row follows, so none ends up after the last
                // row.
                if ((i + 2) < brands.length)
                    l.addView(inflater.inflate(R.layout.view_divider, null));
            }

            rootView.findViewById(R.id.station_detail_brands_layout).setVisibility(View.VISIBLE);
        }

        LinearLayout l = (LinearLayout) rootView.findViewById(R.id.station_detail_services);
        // Service codes are split on "," and looked up in the feature map, which is the
        // service-station one for service stations and the fuel one otherwise; an unknown code
        // leaves its cell empty but still takes a slot in the row.
        final String[] services = mStation.getServices().split(",");
        View root;
        ResourceHelper.Resources resources;
        ResourceHelper.LowerLinkedHashMap featureStrings = ResourceHelper.fuelStationFeatures;
        if (mStationType == StationType.SERVICE_STATION) {
            featureStrings = ResourceHelper.serviceStationFeatures;
        }
        for (int i = 0; i < services.length; i = i + 2) {
            root = inflater.inflate(R.layout.item_station_detail_service, null);

            for (int x = 0; x < 2; x++) {
                if ((i + x) < services.length) {
                    resources = featureStrings.get(services[i + x]);
                    if (resources != null) {
                        ImageView img = (ImageView) root.findViewById(getResources().getIdentifier("item_station_detail_service_icon" + x, "id", mActivity.getPackageName()));
                        img.setImageResource(resources.getDrawableResource());

                        TextView txtService = (TextView) root.findViewById(getResources().getIdentifier("item_station_detail_service_label" + x, "id", mActivity.getPackageName()));
                        txtService.setText(resources.getStringResource());
                    }
                }
            }

            l.addView(root);
            if ((i + 2) < services.length)
                l.addView(inflater.inflate(R.layout.view_divider, null));
        }

        // The edit button is always hidden on this screen.
        rootView.findViewById(R.id.station_edit_btn).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The price section stays visible only while a fuel-station price request is in flight;
        // every other outcome hides it.
        final View priceLayout = view.findViewById(R.id.station_detail_prices_layout);

        if (SettingsManager.getInstance().isShowPrices() && mStationType == StationType.FUEL_STATION) {
            final StationsWebservice service = WebserviceFactory.createService(StationsWebservice.class);
            // The cleaned id is sent wrapped in commas (",XEU-123,"), together with the price age
            // and currency from the settings.
            service.getPrices("," + mStationId + ",", SettingsManager.getInstance().getPriceAge(), SettingsManager.getInstance().getCurrency(), true, "YOUR_API_USER", "YOUR_API_PASSWORD", new Callback<ArrayList<FuelStationPrice>>() {

                @Override
                public void success(ArrayList<FuelStationPrice> prices, Response response) {
                    if (prices.size() > 0) {
                        Date nowDate = new Date();

                        int defaultPosition = 0;
                        int pos = 0;

                        // Filters the list in place, so the positions counted here match pager
                        // pages; e.g. with [A kept, B removed, C kept and of the user's fuel
                        // type], C becomes page 1 and is preselected.
                        Iterator<FuelStationPrice> iter = prices.iterator();
                        while (iter.hasNext()) {
                            boolean remove = false;

                            FuelStationPrice p = iter.next();

                            // A price that is zero for the current display mode (gross or net) is
                            // dropped.
                            if ((SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS && p.getPriceGross() == 0)
                                    || SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.NET && p.getPriceNet() == 0) {
                                remove = true;
                            }

                            // A price older than the configured age in days is dropped, e.g. an
                            // age of 3 removes a 5-day-old price.
                            if (!remove && p.getTimeStamp() != null) {
                                Date priceDate = DateHelper.formatApiStringToDate(p.getTimeStamp());

                                long daysBetween = DateHelper.getDifferenceInDays(priceDate, nowDate);
                                if (daysBetween > SettingsManager.getInstance().getPriceAge()) {
                                    remove = true;
                                }
                            }

                            // A price stays only if its station id resolves to a known fuel
                            // station and its category is a known fuel type.
                            Station station = DataManager.getInstance().getStationById(mActivity, p.getStationId().trim(), StationType.FUEL_STATION);

                            String category = p.getCategory();
                            if (ResourceHelper.fuelTypes.get(category) != null && station != null) {
                                // The preselected page is the kept price whose lowercased category
                                // equals the fuel type in the settings; if several match the last
                                // one wins, and if none match it stays 0.
                                if (!remove && category.toLowerCase().equals(SettingsManager.getInstance().getFuelType()))
                                    defaultPosition = pos;
                            } else {
                                if (!remove)
                                    remove = true;
                            }

                            // Positions only count the prices that stay in the list
                            if (remove)
                                iter.remove();
                            else
                                pos++;
                        }

                        // The filtered list goes into a new adapter that replaces the placeholder;
                        // setCurrentItem then jumps to the preferred fuel.
                        mViewPager.setAdapter(new StationDetailPricesAdapter(mActivity, prices));
                        mViewPager.setCurrentItem(defaultPosition);

                    } else {
                        priceLayout.setVisibility(View.GONE);
                    }


                    // Filtering can remove every price, in which case the section is hidden here
                    // too.
                    if (prices.size() == 0)
                        priceLayout.setVisibility(View.GONE);

                    // The spinner is hidden only in the success path.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // The section is hidden only while the fragment is still attached to its
                    // activity.
                    if (isAdded())
                        priceLayout.setVisibility(View.GONE);
                }
            });
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is told from the favorite button handlers whenever the favorite state changes.
     */
    public void setFavoriteListener(IFavoriteChanged mFavoriteListener) {
        this.mFavoriteListener = mFavoriteListener;
    }
}
