/*
 * Shows the stations of one StationType on a Google map, clustering their markers and overlaying
 * up to three numbered markers ranked by price. Control runs from onViewCreated, which requests
 * the map asynchronously, to initMap, which configures it, to initClusterer, which wires the
 * listeners, and then to initMapData, which asks DataManager for stations around the filter's
 * position and radius and receives the results through callbacks. A camera-change listener is the
 * only code that adds markers to the cluster manager; it does this on a background task, and both
 * station callbacks trigger it. Location fixes, filter changes, a local broadcast and the position
 * button all lead back into initMapData, while the filter position, follow mode and saved camera
 * positions live in the shared FilterManager and StateManager singletons.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.filter.FilterFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.fragments.servicestationlist.ServiceStationListFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.fragments.washstationlist.WashStationListFragment;
import com.syvilia.mobileappkit.helpers.CustomLocationSource;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.views.TouchDetectionOverlay;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Receives filter changes only while resumed, and receives follow-mode changes from the first
 * onResume onward.
 */
public class MapFragment extends BaseFragment implements FilterManager.OnFilterChangedListener, StateManager.FollowModeListener {

    public static final String TAG = "MapFragment";
    public static final String ARG_STATION_TYPE = "ARG_STATION_TYPE";
    /**
     * The filter position treated as "not yet set"; onCreate replaces it with a handed-over
     * position, and centerInLocation falls back to it when there is no fix.
     */
    public static final LatLng DEFAULT_LATLNG = new LatLng(FilterEx.DEFAULT_LAT, FilterEx.DEFAULT_LON);

    /**
     * The request code decides what onRequestPermissionsResult does afterwards; only
     * REQUEST_PERMISSION_CENTER_CLICKED also centers the map.
     */
    private static final int REQUEST_PERMISSION_INITIAL = 2222;
    private static final int REQUEST_PERMISSION_CENTER_CLICKED = 1234;

    /**
     * A static handoff filled by setCurrentPosition before the fragment is created; onCreate
     * consumes it once and resets it to null.
     */
    private static Location sCurrentPosition;

    private GoogleMap mGoogleMap;
    /**
     * Holds every station marker of the current result. The DataManager callbacks, the background
     * reclustering task and addTopMarkers all touch it, so each iteration runs inside synchronized
     * (mMarkers).
     */
    private final Vector<MapMarker> mMarkers = new Vector<>();
    private ClusterManager<MapMarker> mClusterManager;
    private GoogleMap.OnCameraChangeListener mCameraChangeListener;
    /**
     * Only one of the two algorithms is installed at a time, and mTreeInUse records which one;
     * onPostExecute switches between them by item count.
     */
    private TreeAlgorithm<MapMarker> mTreeAlgorithm;
    private GridAlgorithm<MapMarker> mGridAlgorithm;
    private boolean mTreeInUse;
    /**
     * Stays false until the first radius result has been handled on the UI thread; until then the
     * camera listener skips reclustering.
     */
    private boolean mReady = false;
    /**
     * The price-ranked markers, drawn directly on the map outside the clusterer. Their ids take
     * the form "stationId_typeCode", so clustering can leave the same stations out.
     */
    private final ArrayList<TopMarker> mTopMarkers = new ArrayList<>();
    private ProgressBar mProgress;
    private TouchDetectionOverlay mTouchDetector;
    /**
     * A plain map marker drawn over the cluster item the user tapped. mClickedId keeps that item
     * out of clustering, and mClickedInfoWindowsOpened records that its info window has been
     * shown, so a later camera change can drop the marker once the window is closed.
     */
    private Marker mClickedMarker;
    private String mClickedId;
    private boolean mClickedInfoWindowsOpened;
    private Circle mCircle;
    private StationType mStationType;
    private TextView mFavoritesName;
    private ImageView mButtonTraffic;
    private ImageView mCurrentPositionBtn;
    /**
     * Set by the position button so the "no stations" dialog still appears in follow mode; cleared
     * when the user answers no.
     */
    private boolean mShowAlertDespiteFollowMode = false;
    /**
     * Gate for centerInLocation; it is false for 2000 ms after each accepted tap.
     */
    private boolean mFirstPositionClick = true;
    /**
     * The last fix from the location source, also returned by getCurrentUserLocation.
     * mLastLocationUpdate is the time in ms of the last fix that passed the distance and time
     * filter.
     */
    private Location mLastLocation = null;
    private long mLastLocationUpdate;

    /**
     * Stores the type by its enum name so onCreate can restore it with StationType.valueOf.
     */
    public static MapFragment newInstance(final StationType pStationType) {
        final MapFragment fragment = new MapFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_STATION_TYPE, pStationType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public static void setCurrentPosition(final Location pCurrentPosition) {
        sCurrentPosition = pCurrentPosition;
    }

    /**
     * Reads the station type, publishes it to StateManager and, on phones, builds the action bar
     * for that type.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy. A "data_loading" broadcast with
        // "finished" reloads the data without moving the camera.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("data_loading"));
        if (getArguments() != null) {
            mStationType = StationType.valueOf(getArguments().getString(ARG_STATION_TYPE));
            StateManager.getInstance().setCurrentStationType(mStationType);
            // On phones the action bar gets a favorite button, which opens FilterManager's
            // favorite dialog, and a list button, which opens the list screen for the type; the
            // favorite icon mirrors the current filter.
            if (DeviceHelper.isPhone()) {
                switch (mStationType) {
                    case FUEL_STATION:
                        mActivity.setActionBar(getString(R.string.ab_gas_station), new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mActivity.addFragmentToContent(new FuelStationListPagerFragment());
                            }
                        }, (FilterManager.getInstance().getFilter(mStationType).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive), R.drawable.ico_list_inactive);
                        break;
                    case SERVICE_STATION:
                        mActivity.setActionBar(getString(R.string.ab_service_station), new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mActivity.addFragmentToContent(new ServiceStationListFragment());
                            }
                        }, FilterManager.getInstance().getFilter(mStationType).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive, R.drawable.ico_list_inactive);
                        break;
                    case WASH_STATION:
                        mActivity.setActionBar(getString(R.string.menu_wash), new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                FilterManager.getInstance().showFavoriteDialog(mActivity, mStationType);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mActivity.addFragmentToContent(new WashStationListFragment());
                            }
                        }, (FilterManager.getInstance().getFilter(mStationType).getIsFavorite()) ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive, R.drawable.ico_list_inactive);
                        break;
                }
            }

            // This branch runs only when a position was handed over and the filter still holds the
            // default. The filter then moves there and follow mode turns on, and clearing
            // sCurrentPosition keeps the same handoff from being applied twice.
            if (sCurrentPosition != null && FilterManager.getInstance().getFilter(mStationType).getLatLng().equals(DEFAULT_LATLNG)) {
                StateManager.getInstance().setFollowMode(true);
                FilterManager.getInstance().getFilter(mStationType).setLatitude(sCurrentPosition.getLatitude());
                FilterManager.getInstance().getFilter(mStationType).setLongitude(sCurrentPosition.getLongitude());
                sCurrentPosition = null;
            }

        }
    }

    /**
     * onPause clears the filter listener, so it is registered again here, and the buttons are
     * refreshed to match state changed while the fragment was paused.
     */
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "onResume");
        FilterManager.getInstance().setListener(this);
        StateManager.getInstance().setFollowModeListener(this);
        updateCurrentPositionBtn();
        updateFavoriteButton();
    }

    /**
     * Guarded because a follow-mode callback can arrive before the view exists or after the
     * fragment is detached.
     */
    private void updateCurrentPositionBtn() {
        if(isAdded() && mCurrentPositionBtn != null) {
            mCurrentPositionBtn.setImageResource(StateManager.getInstance().isFollowMode() ? R.drawable.ico_home_dark : R.drawable.ico_home);
        }
    }

    @Override
    public void onFollowModeChanged(boolean pFollowMode) {
        updateCurrentPositionBtn();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the filter listener is removed; the follow-mode listener stays registered.
        FilterManager.getInstance().setListener(null);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In list display mode this immediately pushes the list screen; the map below is still set
        // up.
        showList();
        mFavoritesName = (TextView) view.findViewById(R.id.map_favorite_name_view);
        mTouchDetector = (TouchDetectionOverlay) view.findViewById(R.id.map_touch_overlay);
        LogHelper.d(TAG, "onViewCreated");
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mProgress = (ProgressBar) view.findViewById(R.id.map_progress);
        final OnMapReadyCallback callback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                initMap();
            }
        };
        // getMap() returns null until onMapReady runs, which is why the traffic button checks for
        // it.
        mapFragment.getMapAsync(callback);

        view.findViewById(R.id.map_button_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips the tap while the activity reports a back-stack transition, so the filter
                // screen is not pushed during one.
                if (!mActivity.isBackStacking())
                    mActivity.addFragmentToContent(FilterFragment.newInstance(mStationType));
            }
        });
        mButtonTraffic = (ImageView) view.findViewById(R.id.map_button_traffic);
        mButtonTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getMap() != null) {
                    // Flips the map's current traffic state and saves it in SettingsManager, which
                    // initMap reads to restore the layer on the next creation.
                    boolean enabled = !getMap().isTrafficEnabled();
                    getMap().setTrafficEnabled(enabled);
                    mButtonTraffic.setImageResource(enabled?R.drawable.ico_traffic_active:R.drawable.ico_traffic);
                    SettingsManager.getInstance().setShowTrafficInfo(enabled);
                    if (enabled)
                        TrackingHelper.trackCategory(mActivity, "Verkehrsinfos genutzt");
                }
            }
        });
        mCurrentPositionBtn = (ImageView) view.findViewById(R.id.map_button_current_pos);
        mCurrentPositionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without permission it asks for it; onRequestPermissionsResult then calls
                // centerInLocation because of this request code.
                if (hasLocationPermission()) {
                    centerInLocation();
                } else {
                    checkLocationPermission(REQUEST_PERMISSION_CENTER_CLICKED);
                }
            }
        });
    }

    /**
     * Moves the filter to the last fix, or to DEFAULT_LATLNG if there is none, reloads with a
     * camera move, turns follow mode on and refreshes the buttons. Taps within 2000 ms of an
     * accepted one are ignored: a tap at 0 s centers, a tap at 1.5 s does nothing, and a tap at
     * 2.1 s centers again.
     */
    private void centerInLocation() {
        if (mFirstPositionClick) { //kein mehrfacher zentrierungsbefehl in kurzer zeit
            TrackingHelper.trackCategory(mActivity, "Ortungsfunktion genutzt");
            mShowAlertDespiteFollowMode = true;
            mFirstPositionClick = false;
            Location pos = null;
            if (hasLocationPermission()) {
                pos = getCurrentUserLocation(getContext());
            }
            // Covers both a missing permission and a permission with no fix delivered yet.
            if (pos == null) {
                pos = new Location("default");
                pos.setLatitude(DEFAULT_LATLNG.latitude);
                pos.setLongitude(DEFAULT_LATLNG.longitude);
            }
            // Writes the filter and starts the data load before follow mode is switched on.
            updateLocation(pos);
            StateManager.getInstance().setFollowMode(true);
            FilterManager.getInstance().cloneFilter(mActivity, mStationType);
            mCurrentPositionBtn.setImageResource(R.drawable.ico_home_dark);
            updateFavoriteButton();
            new Handler().postDelayed(new Runnable() { //2 sek keine zentrierung
                @Override
                public void run() {
                    mFirstPositionClick = true;
                }
            }, 2000);
        }
    }

    /**
     * Returns only the fix stored by mLocationListener; this is null until the first fix arrives.
     */
    @SuppressLint("MissingPermission")
    private Location getCurrentUserLocation(final Context pContext) {
        return mLastLocation;
    }

    @SuppressLint("MissingPermission")
    public void initMap() {
        if(!hasLocationPermission()) {
            this.checkLocationPermission(REQUEST_PERMISSION_INITIAL);
        }
        getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        getMap().setMyLocationEnabled(this.hasLocationPermission());

        // The source is activated with mLocationListener, so its fixes reach this fragment as well
        // as the map.
        CustomLocationSource customLocationSource = new CustomLocationSource(this.getContext());
        customLocationSource.activate(mLocationListener);
        getMap().setLocationSource(customLocationSource);

        // Bottom padding of button_height moves the map controls and camera fits up by that
        // amount.
        getMap().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.button_height));
        // Each station type keeps its own saved camera. Without one, the camera fits a fixed
        // bounding box into the display size.
        final CameraPosition cameraPosition = StateManager.getInstance().getCameraPosition(mStationType);
        if (cameraPosition == null) {
            final LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(47.2701115, 5.8663425)).include(new LatLng(55.058347, 15.0418962)).build();
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The overload with explicit width and height works before the map view is laid out,
            // which the padding-only overload does not.
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, getResources().getDimensionPixelSize(R.dimen.button_height)));
        } else {
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        final UiSettings uiSettings = getMap().getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Restores the saved traffic layer and records its use.
        if (SettingsManager.getInstance().isShowTrafficInfo()) {
            getMap().setTrafficEnabled(true);
            TrackingHelper.trackCategory(mActivity, "Verkehrsinfos genutzt");
        }
        if (SettingsManager.getInstance().isShowTrafficInfo()) {
            getMap().setTrafficEnabled(true);
            mButtonTraffic.setImageResource(R.drawable.ico_traffic_active);
        }
        // Must run after the map is set, because it wires listeners onto it and starts the first
        // data load.
        initClusterer();
    }

    /**
     * Every position change goes through here: the filter is updated first, then the data is
     * reloaded with a camera move.
     */
    private void updateLocation(final Location pPosition) {
        FilterManager.getInstance().getFilter(mStationType).setLatitude(pPosition.getLatitude());
        FilterManager.getInstance().getFilter(mStationType).setLongitude(pPosition.getLongitude());
        initMapData(true);
    }

    /**
     * Creates the cluster manager and its two algorithms, installs the camera, click and
     * info-window handlers, and finally triggers the first data load.
     */
    private void initClusterer() {
        mClusterManager = new ClusterManager<>(getActivity(), getMap());
        mClusterManager.setRenderer(new ClusterRenderer(getActivity(), getMap(), mClusterManager));
        mTreeAlgorithm = new TreeAlgorithm<>();
        mGridAlgorithm = new GridAlgorithm<>();
        // The tree algorithm is used first. onPostExecute switches to the grid above 8000 items
        // and back below 7500, and the gap stops flipping near the boundary: at 8100 items the
        // grid is used, at 7800 it stays, at 7400 the tree returns.
        mClusterManager.setAlgorithm(mTreeAlgorithm);
        mTreeInUse = true;
        mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
            // Lets only one reclustering task run at a time; camera changes that arrive while one
            // runs are skipped, not queued.
            boolean finished = true;

            @Override
            public void onCameraChange(CameraPosition position) {
                TrackingHelper.trackCategory(mActivity, "Suche im Kartenausschnitt nach " + StationType.getTrackingName(mStationType.getStationType(), true) + " durchgeführt");
                // A camera move while the map is touched ends follow mode; moves made by code keep
                // it.
                if (mTouchDetector.isMapIsTouched() && StateManager.getInstance().isFollowMode()) {
                    StateManager.getInstance().setFollowMode(false);
                }
                // On the first load, the call queued just before mReady is set finds it false and
                // returns, so later camera changes do the work.
                if (finished && mReady) {
                    finished = false;
                    new AsyncTask<Void, Void, Void>() {
                        LatLngBounds bounds;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Drops the clicked marker once its info window has been shown and
                            // then closed; clearing mClickedId returns the station to clustering.
                            if (mClickedInfoWindowsOpened && !mClickedMarker.isInfoWindowShown()) {
                                mClickedMarker.remove();
                                mClickedMarker = null;
                                mClickedId = "";
                                mClickedInfoWindowsOpened = false;
                            }
                            // The visible bounds are read here on the UI thread, because the map
                            // projection must not be used from the background thread.
                            bounds = getMap().getProjection().getVisibleRegion().latLngBounds;
                        }
                        @Override
                        protected Void doInBackground(final Void... params) {
                            // Only markers inside the visible bounds that are neither a top marker
                            // nor the clicked station go into the cluster manager; all others are
                            // removed. UnsupportedOperationException from removeItem is ignored.
                            synchronized (mMarkers) {
                                for (final MapMarker marker : mMarkers) {
                                    if (bounds.contains(marker.getPosition()) && !topMarkerContainsId(marker.getStationId()) && !marker.getStationId().equals(mClickedId)) {
                                        mClusterManager.addItem(marker);
                                    } else {
                                        try {
                                            mClusterManager.removeItem(marker);
                                        } catch (UnsupportedOperationException e) {

                                        }
                                    }
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void aVoid) {
                            if (mTreeInUse && mTreeAlgorithm.getCount() > 8000) {
                                // The target algorithm is emptied before it is installed.
                                mGridAlgorithm.clearItems();
                                mClusterManager.setAlgorithm(mGridAlgorithm);
                                mTreeInUse = false;
                            } else if ((!mTreeInUse) && mGridAlgorithm.getCount() < 7500) {
                                mTreeAlgorithm.clearItems();
                                Collection<MapMarker> markers = mGridAlgorithm.getItems();
                                for (final MapMarker marker : markers) {
                                    marker.setOnMap(false);
                                }
                                mClusterManager.setAlgorithm(mTreeAlgorithm);
                                mTreeInUse = true;
                            }
                            // Redraws the clusters with the items settled above.
                            mClusterManager.cluster();
                            // The clicked marker's info window opens on the first recluster after
                            // the click, and the flag lets the next onPreExecute detect when it
                            // has been closed.
                            if (mClickedMarker != null && !mClickedInfoWindowsOpened) {
                                mClickedMarker.showInfoWindow();
                                mClickedInfoWindowsOpened = true;
                            }
                            finished = true;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        getMap().setOnCameraChangeListener(mCameraChangeListener);
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), mStationType));
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapMarker>() {
            @Override
            public boolean onClusterClick(Cluster<MapMarker> cluster) {
                // Zooms to the next whole level around the cluster over 300 ms; for example zoom
                // 11.6 becomes floor(12.6) = 12.
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(getMap().getCameraPosition().zoom + 1)), 300, null);
                return true;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapMarker>() {
            @Override
            public boolean onClusterItemClick(MapMarker item) {
                // Only one clicked marker exists at a time, so any earlier one is removed first.
                removeClickedMarker();
                LogHelper.d(TAG, "click on item");
                final MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(item.getPosition().latitude, item.getPosition().longitude));
                switch (mStationType) {
                    case FUEL_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_gasstation));
                        break;
                    case SERVICE_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_servicestation));
                        break;
                    case WASH_STATION:
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_carwash));
                        break;
                }
                // Anchors the icon at its bottom center, so the tip sits on the station.
                options.anchor(0.5f, 1);
                // The title carries the station id, which the info-window adapter and the detail
                // screen look up.
                options.title(item.getStationId());
                // Keeps this item out of the next recluster, so the plain marker takes its place.
                mClickedId = item.getStationId();
                mClickedMarker = getMap().addMarker(options);
                mClickedInfoWindowsOpened = false;
                // Returning false lets the map's default marker handling run as well.
                return false;
            }
        });
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(MapMarker item) {
                // On phones the detail screen replaces the content; on tablets it goes into the
                // right pane.
                if (DeviceHelper.isPhone())
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(item.getStationId(), mStationType));
                else
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(item.getStationId(), mStationType));
            }
        });
        getMap().setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity(), mStationType));
        // Opens the detail screen for the marker's title, which the clicked marker and the top
        // markers set to the station id.
        getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                //add fragment to content
                if (DeviceHelper.isPhone())
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(marker.getTitle(), mStationType));
                else
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(marker.getTitle(), mStationType));
            }
        });
        // A pending reload request forces one camera move and then clears the flag. Otherwise the
        // camera moves only when no saved position exists for the type.
        if(StateManager.getInstance().isReloadCamera()) {
            StateManager.getInstance().setReloadCamera(false);
            initMapData(true);
        } else {
            this.initMapData(StateManager.getInstance().getCameraPosition(mStationType) == null);
        }

    }

    /**
     * Resets all three clicked-marker fields together, so no stale id keeps a station out of
     * clustering.
     */
    private void removeClickedMarker() {
        if (mClickedMarker != null) {
            mClickedMarker.remove();
            mClickedMarker = null;
            mClickedId = "";
            mClickedInfoWindowsOpened = false;
        }
    }

    /**
     * Shows the progress bar, clears the top markers and requests stations around the filter's
     * position and radius. If the filter is still at the default and a fix exists, it moves the
     * filter there through updateLocation instead. That call re-enters here with a camera move,
     * and because the filter is no longer at the default, it does not redirect again.
     */
    private void initMapData(final boolean pMoveCamera) {
        mProgress.setVisibility(View.VISIBLE);
        Filter filter = FilterManager.getInstance().getFilter(mStationType);
        if(hasLocationPermission()) {
            Location location = this.getCurrentUserLocation(this.getContext());
            if(location != null && new LatLng(filter.getLatitude(),filter.getLongitude()).equals(FilterEx.generateDefaultLatLng())) {
                this.updateLocation(location);
                return;
            }
        }

        final LatLng position = new LatLng(filter.getLatitude(), filter.getLongitude());
        final int radius = filter.getSearchRadius();

        // Old top markers are removed before the request; the list is shared with the background
        // task through topMarkerContainsId.
        synchronized (mTopMarkers) {
        for (final TopMarker marker : mTopMarkers) {
            marker.getMarker().remove();
        }
        mTopMarkers.clear();
        }
        // A detached fragment stops here, after the cleanup but before the request.
        if (getActivity() == null) {
            return;
        }
        DataManager.getInstance().getStations(getActivity(), mStationType, position, radius, new DataManager.StationsReadyCallback() {
            @Override
            public void onRadiusStationsReady(List<Station> pStations) {
                // A radius result replaces all markers and cluster items. UI work below is posted
                // with runOnUiThread, because this callback may run off the main thread.
                mMarkers.clear();
                mClusterManager.clearItems();
                long start = System.currentTimeMillis();
                for (final Station station : pStations) {
                    mMarkers.add(new MapMarker(station.getLatitude(), station.getLongitude(), mStationType, station.getStationId()));
                }
                LogHelper.d("DataManager", "convert Time : " + (System.currentTimeMillis() - start));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener ignores its position argument, so null is passed.
                        mCameraChangeListener.onCameraChange(null);
                    }
                });
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            addRadiusCircle(position, radius);
                            if (pMoveCamera) {
                                // The fit uses four points at the radius to the north, east, south
                                // and west, so the whole circle is in view; with 5000 m these
                                // points are 5 km from the center.
                                LatLngBounds bounds = new LatLngBounds.Builder().include(SphericalUtil.computeOffset(position, radius, 0)).include(SphericalUtil.computeOffset(position, radius, 90)).include(SphericalUtil.computeOffset(position, radius, 180)).include(SphericalUtil.computeOffset(position, radius, 270)).build();
                                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.half_default_margin)), new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        if (mStationType != null && getMap() != null) {
                                            // Saves the camera for this station type once the
                                            // animation finishes; initMap restores it next time.
                                            StateManager.getInstance().setCameraPosition(mStationType, getMap().getCameraPosition());
                                        }
                                    }

                                    @Override
                                    public void onCancel(){

                                    }
                                });
                            }
                            mReady = true;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // For fuel stations, the price callbacks hide the progress bar instead.
                if (mStationType != StationType.FUEL_STATION) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                }
                // The empty-result dialog appears only outside follow mode, or after the position
                // button was used.
                if(pStations.size() == 0 && (!StateManager.getInstance().isFollowMode() || mShowAlertDespiteFollowMode)) {
                    if ((isAdded())) {
                        final int[] radii = getResources().getIntArray(R.array.radii);
                        int currentPos = 0;
                        // Finds the current radius in the radii array. If it is not found, the
                        // index stays 0. For example, with radii [2, 5, 10] and a current radius
                        // of 5, the index is 1 and the dialog offers 10.
                        for (int i = 0; i < radii.length; i++) {
                            if (radii[i] == FilterManager.getInstance().getFilter(mStationType).getSearchRadius()) {
                                currentPos = i;
                                break;
                            }
                        }

                        // Offers the next larger radius; at the largest radius there is only a
                        // notice.
                        if (currentPos < radii.length - 1) {
                            final int newIndex = currentPos + 1;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(mActivity).setMessage(R.string.map_no_station_radius).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "No" opens the filter screen and stops forcing the
                                            // dialog in follow mode.
                                            mActivity.addFragmentToContent(FilterFragment.newInstance(mStationType));
                                            mShowAlertDespiteFollowMode = false;
                                            dialog.cancel();
                                        }
                                    }).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "Yes" stores the larger radius and reloads with a
                                            // camera move, which can lead to this dialog again.
                                            FilterManager.getInstance().getFilter(mStationType).setSearchRadius(radii[newIndex]);
                                            initMapData(true);
                                            dialog.cancel();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_info).show();
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(mActivity).setMessage(R.string.map_no_station_found).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_info).show();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onAllStationsReady(List<Station> pStations) {
                // Appends all stations under the lock, next to the radius result; reclustering
                // then shows only those in view.
                if (pStations != null) {
                    for (final Station station : pStations) {
                        synchronized (mMarkers) {
                            mMarkers.add(new MapMarker(station.getLatitude(), station.getLongitude(), mStationType, station.getStationId()));
                        }
                    }
                }
                LogHelper.d(TAG, "all Stations ready");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraChangeListener.onCameraChange(null);
                    }
                });
            }

            @Override
            public void onPriceDataReady(Vector<StationPrice> prices) {
                try {
                    if (prices != null) {
                        // Sorts in StationPrice's natural order, so addTopMarkers ranks the first
                        // usable entries.
                        Collections.sort(prices);
                        addTopMarkers(prices);
                        LogHelper.d(TAG, "TopMarkers ready");
                    }
                    mProgress.setVisibility(View.GONE);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPriceDataError(RuntimeException ex) {
                mProgress.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        });
    }

    /**
     * Replaces any earlier circle, so only one is shown; the radius is in meters.
     */
    private void addRadiusCircle(final LatLng pPosition, final int pRadius) {
        if (mCircle != null) {
            mCircle.remove();
        }
        final CircleOptions options = new CircleOptions();
        options.center(pPosition);
        options.strokeColor(getResources().getColor(R.color.dark_blue_transparent));
        options.radius(pRadius);
        options.strokeWidth(getResources().getDimensionPixelSize(R.dimen.map_circle_stroke));
        mCircle = getMap().addCircle(options);
    }

    private void addTopMarkers(final List<StationPrice> pStations) {
        // mMarkers is locked before mTopMarkers, in the order the reclustering task takes them,
        // so the two never wait on each other.
        synchronized (mMarkers) {
        synchronized (mTopMarkers) {
            // j counts the markers placed, up to min(size, 3), while i scans the list. Entries
            // without a currency, or with a price of 0 or NO_PRICE, are skipped without using a
            // rank. With [NO_PRICE, a, b, c], ranks 1 to 3 go to a, b and c.
            for (int j = 0, i = 0; j < Math.min(pStations.size(), 3) && i < pStations.size(); i++) {
                final StationPrice station = pStations.get(i);
                if (station.getCurrency() == null || station.getPrice() == 0 || station.getPrice() == StationPrice.NO_PRICE) {
                    continue;
                }
                final MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(station.getStation().getLatitude(), station.getStation().getLongitude()));
                // The icon is looked up by name from the rank after the pre-increment, so ranks 1,
                // 2 and 3 give ico_postition_1, ico_postition_2 and ico_postition_3.
                options.icon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier("ico_postition_" + ++j, "drawable", getActivity().getPackageName())));
                // An anchor of 0 on the y axis hangs the icon below the point.
                options.anchor(0.5f, 0f);
                options.title(station.getStationId());
                mTopMarkers.add(new TopMarker(getMap().addMarker(options), station.getStationId() + "_" + mStationType.getStationType()));
                //remove marker from clusterer to avoid multiple markers
                synchronized (mMarkers) {
                    // Built in the same form as the MapMarker ids it is compared against here.
                    String id = station.getStationId() + "_" + mStationType.getStationType();
                    for (final MapMarker marker : mMarkers) {
                        if (id.equals(marker.getStationId())) {
                            try {
                                mClusterManager.removeItem(marker);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Reclusters, so the removed stations disappear from their clusters.
            mClusterManager.cluster();
        }
        }
    }

    /**
     * Called from the background reclustering task while it holds the mMarkers lock.
     */
    private boolean topMarkerContainsId(final String pId) {
        synchronized (mTopMarkers) {
            for (final TopMarker m : mTopMarkers) {
                if (m.getStationId().equals(pId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public GoogleMap getMap() {
        return this.mGoogleMap;
    }

    /**
     * Only in list display mode, pushes the list screen for the type; for fuel stations the pager
     * is chosen when prices are shown, otherwise the plain list.
     */
    private void showList() {
        if(SettingsManager.getInstance().getDisplayType() == SettingsManager.DisplayType.LIST) {
            switch (mStationType) {
                case FUEL_STATION:
                    if (SettingsManager.getInstance().isShowPrices()) {
                        mActivity.addFragmentToContent(new FuelStationListPagerFragment());
                    } else {
                        mActivity.addFragmentToContent(FuelStationListFragment.newInstance(1, false));
                    }
                    break;
                case SERVICE_STATION:
                    mActivity.addFragmentToContent(new ServiceStationListFragment());
                    break;
                case WASH_STATION:
                    mActivity.addFragmentToContent(new WashStationListFragment());
                    break;
            }
        }
    }

    @Override
    public void onFilterChanged() {
        this.updateFavoriteButton();
        this.showList();
        removeClickedMarker();
        initMapData(true);
    }

    /**
     * The favorite icon goes on the left action-bar button on phones and on the right one
     * otherwise; the name view is shown only for a favorite filter.
     */
    public void updateFavoriteButton() {
        final FilterEx f = FilterManager.getInstance().getFilter(mStationType);
        boolean isFavorite = f.getIsFavorite();
        if(DeviceHelper.isPhone()) {
            mActivity.setLeftButtonImageRes(isFavorite ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        } else {
            mActivity.setRightButtonImageRes(isFavorite ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }
        if (isFavorite) {
            mFavoritesName.setText(f.getName());
            mFavoritesName.setVisibility(View.VISIBLE);
        } else {
            mFavoritesName.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads only after a finished load, when the map exists and its my-location layer is on;
     * false is passed, so the camera stays where it is.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean finished = intent.getBooleanExtra("finished", false);
            if (finished && getMap() != null && getMap().isMyLocationEnabled()) {
                Log.i(TAG, "onReceive: DataLoadFinished BroadCast");
                initMapData(false);
            }
        }
    };

    /**
     * The first fix is always applied. Later fixes must be more than 100 m from the filter
     * position and arrive over 1000 ms after the last accepted one, and they move the filter only
     * in follow mode; mLastLocation is updated on every fix.
     */
    private LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(final Location pLocation) {
            boolean first = (mLastLocation == null);
            mLastLocation = pLocation;
            final long now = Calendar.getInstance().getTime().getTime();
            final Location oldLocation = new Location("");
            oldLocation.setLatitude(FilterManager.getInstance().getFilter(mStationType).getLatitude());
            oldLocation.setLongitude(FilterManager.getInstance().getFilter(mStationType).getLongitude());
            // By Java precedence this reads first || (far && late). For example, a fix 150 m away
            // 0.5 s after the last accepted one is ignored, but the same fix after 3 s is
            // accepted.
            if (first || pLocation.distanceTo(oldLocation) > 100f && now - mLastLocationUpdate > 1000) {
                if (StateManager.getInstance().isFollowMode() || first) {
                    updateLocation(pLocation);
                }
                mLastLocationUpdate = now;
            }
        }
    };

    /**
     * Returns false when detached, and otherwise requires both fine and coarse location.
     */
    private boolean hasLocationPermission() {
        Context context = getContext();
        return context != null && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request code is passed through to onRequestPermissionsResult.
     */
    private void checkLocationPermission(int pRequestCode) {
        this.requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, pRequestCode);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int pRequestCode, @NonNull String[] pPermissions, @NonNull int[] pGrantResults) {
        super.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);
        if(this.hasLocationPermission()) {
            getMap().setMyLocationEnabled(true);
            CustomLocationSource customLocationSource = new CustomLocationSource(this.getContext());
            customLocationSource.activate(mLocationListener);
            getMap().setLocationSource(customLocationSource);
        }
        if(pRequestCode == REQUEST_PERMISSION_CENTER_CLICKED) {
            this.centerInLocation();
        }
    }
}
