/*
 * Lets the user propose corrections to one station's name, address, position, services and photo,
 * and sends the proposal as an email with attachments. The factory stores the station id and type
 * as arguments. onCreate normalizes the id, remembers it in preferences and builds the
 * service-name table. onCreateView then loads the station, shows its values as hints, sets up the
 * map, the listeners and the text watcher. Each input sets its own edited flag, and
 * checkSendButton turns the send button on while any flag is set. sendFeedback builds an original
 * and an updated Station for FeedbackHelper and mails the result; when the user comes back from
 * the mail app, onStop and onResume close the fragment.
 */
package com.syvilia.mobileappkit.fragments.stationedit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.filter.FilterDialogServicesFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FeedbackHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StationEditFragment extends BaseFragment {
    private static final String ARG_STATION_ID = "stationid";
    private static final String ARG_STATION_TYPE = "stationtype";

    /**
     * FUEL_ADDRESS is the recipient for fuel stations; SERVICE_ADDRESS is used for every other
     * station type.
     */
    private static final String FUEL_ADDRESS = "station-data@mailhost.example";
    private static final String SERVICE_ADDRESS = "workshop-data@mailhost.example";
    /**
     * Keys under which onCreate stores the normalized id and the numeric type in the app-private
     * preferences file named after the package; onResume reads them back to reload the station.
     */
    private final String PREF_LAST_EDITED_ID = "last_edited_id";
    private final String PREF_LAST_EDITED_TYPE = "last_edited_type";

    /**
     * Request code passed with the image chooser; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1337;

    private String mStationId;
    private StationType mStationType;

    /**
     * Loaded in onCreateView and loaded again at send time; its name, street, zip code, city and
     * services are the baseline against which every edited flag is computed.
     */
    private Station mStation;
    /**
     * Maps a lowercase service name to its HTML display text. It holds only the entries for the
     * current station type, and sendFeedback uses its keys as the full service set and its values
     * as the mail text.
     */
    private HashMap<String, String> mFeatures;

    private EditText mEditBrand;
    private EditText mEditStreet;
    private EditText mEditZipCode;
    private EditText mEditCity;
    private EditText mEditComment;
    private TextView mCancelBtn;
    private TextView mSendBtn;
    private ImageView mStationIv;
    private ImageView mStationIvCam;

    private String mStringChosen;
    private String mStringAllChosen;
    /**
     * Current service selection in lowercase, as names; it holds one null slot when the station
     * lists no services.
     */
    private String[] mServices;
    private TextView mChosenServicesView;
    private View mServicesView;

    /**
     * Set once the map has moved past the threshold and never cleared, so sendFeedback reports the
     * new position even if the user later moves back; mPositionEdited reflects only the latest
     * camera position and drives the send button.
     */
    private boolean mPositionChanged = false;

    /**
     * One flag per kind of input; the send button is active while at least one of these eight is
     * true.
     */
    private boolean mBrandEdited;
    private boolean mStreetEdited;
    private boolean mZipEdited;
    private boolean mCityEdited;
    private boolean mCommentEdited;
    private boolean mPhotoEdited;
    private boolean mPositionEdited;
    private boolean mServicesEdited;

    /**
     * Gate for the send click, kept in step with the button colour by setSendActive.
     */
    private boolean mSendActive = false;

    private static final String MAP_FRAGMENT = "map";
    /**
     * Starts as the station's own position and is replaced on every camera change, so an unmoved
     * map sends the original coordinates.
     */
    private LatLng newPosition;

    /**
     * 200 lies outside the latitude range of -90 to 90, so it cannot be mistaken for a real
     * latitude; sendFeedback writes it when the position was not changed.
     */
    public static final double POSITION_UNCHANGED = 200d;

    private CustomTextWatcher mWatcher;

    Handler mClickedHandler;
    /**
     * Running this clears clicked, so a later onStop no longer marks the fragment for closing.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            clicked = false;
        }
    };

    /**
     * Set true once the mail chooser is started. onStop copies it into paused, and onResume then
     * removes the fragment and goes back, so returning from the mail app leaves the editor.
     */
    boolean clicked = false;
    boolean paused = false;
    /**
     * mSelectedImageUri is the photo attached to the mail; mOutputFileUri is the file camera apps
     * are asked to write into.
     */
    private Uri mSelectedImageUri;
    private Uri mOutputFileUri;

    public StationEditFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment StationEditFragment.
     */
    public static Fragment newInstance(String stationId, StationType type) {
        // The type is stored as its numeric id and turned back into a StationType in onCreate
        // through getTypeById.
        StationEditFragment fragment = new StationEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        args.putInt(ARG_STATION_TYPE, type.getStationType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id and type stay null and no feature table is built, so later
        // steps need the arguments from newInstance.
        if (getArguments() != null) {
            mStationId = getArguments().getString(ARG_STATION_ID);
            // Strips the trailing underscore-plus-digit group from an id that ends in one, so
            // "12345_1" becomes "12345". The pattern must match the whole id, so ids without that
            // ending are kept as they are.
            mStationId = mStationId.matches(DataManager.PATTERN_ID_TYPE) ? mStationId.replaceFirst(DataManager.PATTERN_TYPE_SUFFIX, "") : mStationId;
            mStationType = StationType.getTypeById(getArguments().getInt(ARG_STATION_TYPE));
            // Remembers the normalized id and type, so onResume can reload the station if it is
            // missing later.
            SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString(PREF_LAST_EDITED_ID, mStationId).putInt(PREF_LAST_EDITED_TYPE, mStationType.getStationType()).apply();
            // Fills mFeatures for the type read just above, so it is needed after mStationType is
            // set.
            initFeatures();
            clicked = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_edit, container, false);
        // Uses the id without its type suffix, together with the type from the arguments.
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);
        ((TextView) view.findViewById(R.id.station_edit_brand_textview)).setText(mStationType == StationType.FUEL_STATION ? R.string.filter_brand : R.string.station_edit_name);
        mEditBrand = (EditText) view.findViewById(R.id.station_edit_brand);
        mEditStreet = (EditText) view.findViewById(R.id.station_edit_street);
        mEditZipCode = (EditText) view.findViewById(R.id.station_edit_zip);
        mEditCity = (EditText) view.findViewById(R.id.station_edit_city);
        mEditComment = (EditText) view.findViewById(R.id.station_edit_comment);
        mCancelBtn = (TextView) view.findViewById(R.id.station_edit_cancel);
        mSendBtn = (TextView) view.findViewById(R.id.station_edit_send);
        mStationIv = (ImageView) view.findViewById(R.id.station_iv);
        mStationIvCam = (ImageView) view.findViewById(R.id.station_iv_cam);

        mServices = new String[1];

        if (mStation.getServices() != null) {
            // For example, "Car Wash,Snack Bar" becomes ["car wash", "snack bar"], which is
            // lowercase to match the mFeatures keys.
            mServices = mStation.getServices().toLowerCase().split(",");
        }

        mServicesView = view.findViewById(R.id.filter_services);
        mChosenServicesView = (TextView) view.findViewById(R.id.filter_chosen_services);
        mStringChosen = getString(R.string.filter_chosen);
        mStringAllChosen = getString(R.string.filter_select_all) + " " + mStringChosen;

        // A selection of size zero would show the all-chosen text; otherwise the count of entries
        // is shown.
        setChosen(mChosenServicesView, mServices.length);

        // The original values appear only as hints and the fields start empty; the focus listener
        // copies a hint into its field when the user enters it.
        mEditBrand.setHint(mStation.getName());
        mEditZipCode.setHint(mStation.getZipCode());
        mEditCity.setHint(mStation.getCity());
        newPosition = new LatLng(mStation.getLatitude(), mStation.getLongitude());


        mEditStreet.setHint(mStation.getStreet());

        // Must run after the buttons, image views and services views above are found, since it
        // attaches listeners to each of them.
        initListeners();

        final FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.station_edit_map_layout);

        // Looks up the child map fragment by tag first, so a recreated view reuses the map already
        // added instead of adding a second one.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.station_edit_map_layout, mapFragment, MAP_FRAGMENT).commit();
        }

        // Everything in the callback compares against loc, the station's stored position, not
        // against newPosition.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setMapToolbarEnabled(false);

                final LatLng loc = new LatLng(mStation.getLatitude(), mStation.getLongitude());

                // Show a 500 m area around the station in every direction
                LatLngBounds mapBounds = new LatLngBounds.Builder().
                        include(SphericalUtil.computeOffset(loc, 500, 0)).
                        include(SphericalUtil.computeOffset(loc, 500, 90)).
                        include(SphericalUtil.computeOffset(loc, 500, 180)).
                        include(SphericalUtil.computeOffset(loc, 500, 270)).build();
                // Fits the bounds into the container's current pixel width and height with zero
                // padding.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds,
                        mapContainer.getWidth(), mapContainer.getHeight(), 0));

                // One MarkerOptions object is kept, and the camera listener moves it and adds it
                // again after each change.
                final MarkerOptions marker = new MarkerOptions();
                marker.position(loc);

                int icon;

                // The default branch covers FUEL_STATION and any other type.
                switch (mStationType) {
                    case SERVICE_STATION:
                        icon = R.drawable.marker_servicestation;
                        break;
                    case WASH_STATION:
                        icon = R.drawable.marker_carwash;
                        break;
                    default:
                        icon = R.drawable.marker_gasstation;
                        break;

                }

                marker.icon(BitmapDescriptorFactory.fromResource(icon));
                // Anchors the marker at its bottom centre, so the tip of the pin sits on the
                // position.
                marker.anchor(.5f, 1f);

                googleMap.addMarker(marker);

                // "#.#####" keeps at most five decimals. For example, 48.123456 formats as
                // "48.12346".
                final DecimalFormat df = new DecimalFormat("#.#####");
                final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);


                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    // Example: the station is at latitude 48.12346 and the camera target is at
                    // 48.12349. The strings differ, and the difference of 0.00003 is at least
                    // 0.00002, so the move counts as an edit. A target of 48.12347 differs by only
                    // 0.00001, so mPositionEdited is cleared, while mPositionChanged keeps any
                    // earlier true value.
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        // Both sides are rounded to five decimals with a '.' separator, so
                        // Double.valueOf parses them under any locale. The 0.00002 degree limit is
                        // about 2.2 m of latitude and applies to either difference.
                        if ((!(df.format(arg0.target.latitude)).equals(df.format(loc.latitude)) || !(df.format(arg0.target.longitude)).equals(df.format(loc.longitude))) &&
                                (Math.abs(Double.valueOf(df.format(arg0.target.latitude)) - Double.valueOf(df.format(loc.latitude))) >= 0.00002
                                || Math.abs(Double.valueOf(df.format(arg0.target.longitude)) - Double.valueOf(df.format(loc.longitude))) >= 0.00002)) {
                            mPositionEdited = true;
                            mPositionChanged = true;
                        } else {
                            mPositionEdited = false;
                        }
                        // The marker follows the camera centre whether or not the move counts as
                        // an edit. clear removes the previous marker before the moved one is added
                        // again.
                        marker.position(arg0.target);
                        newPosition = arg0.target;
                        googleMap.clear();
                        googleMap.addMarker(marker);

                        checkSendButton();
                    }
                });


            }
        });

        mapContainer.setVisibility(View.VISIBLE);

        setActionBar();


        // A single watcher serves the five text fields, and building it registers it on each one,
        // so every text change runs validate.
        List<EditText> editTextsWatcher = new ArrayList<>(5);
        editTextsWatcher.add(mEditBrand);
        editTextsWatcher.add(mEditStreet);
        editTextsWatcher.add(mEditZipCode);
        editTextsWatcher.add(mEditCity);
        editTextsWatcher.add(mEditComment);
        mWatcher = new CustomTextWatcher(editTextsWatcher);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records at stop time whether the mail chooser was opened; onResume acts on this.
        paused = clicked;
    }

    private void setSendActive(boolean active) {
        mSendActive = active;
        // Colour is the only visual sign of the state; clicks are filtered through mSendActive.
        mSendBtn.setBackgroundColor(getResources().getColor(active ? R.color.accent_active : R.color.accent_inactive));
    }

    private void checkSendButton() {
        boolean changed = mBrandEdited || mStreetEdited || mZipEdited || mCityEdited
                || mCommentEdited || mPhotoEdited || mPositionEdited || mServicesEdited;
        setSendActive(changed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the mail chooser was opened, returning removes this fragment and steps back.
        if (paused) {
            if (DeviceHelper.isPhone()) {
                mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                mActivity.onBackPressed();
            } else {
                mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                mActivity.onBackPressed();
            }
        }
        // Reloads the station from the remembered id and type when it is missing or has no
        // services; the reads fall back to an empty id and type id 0 when nothing is stored.
        if (mStation == null || mStation.getServices() == null) {
            SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
            mStation = DataManager.getInstance().getStationById(mActivity,
                    prefs.getString(PREF_LAST_EDITED_ID, ""),
                    StationType.getTypeById(prefs.getInt(PREF_LAST_EDITED_TYPE, 0)));
        }
    }

    private void initListeners() {

        // One listener is shared by four fields; the comment field has no station value, so it
        // gets no hint swapping.
        MyFocusChangeListener listener = new MyFocusChangeListener();

        mEditBrand.setOnFocusChangeListener(listener);
        mEditStreet.setOnFocusChangeListener(listener);
        mEditZipCode.setOnFocusChangeListener(listener);
        mEditCity.setOnFocusChangeListener(listener);

        mServicesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current selection and hands back the new one, which
                // replaces mServices.
                FilterDialogServicesFragment
                        .newInstance(getString(R.string.filter_services), mStationType, mServices)
                        .setListener(new FilterDialogFragment.OnFilterResultListener() {
                            @Override
                            public void onFilterResult(ArrayList<String> results) {
                                mServices = results.toArray(new String[results.size()]);
                                // The edited state compares the new selection with the station's
                                // original services, so choosing the original set again clears the
                                // flag.
                                mServicesEdited = !checkServices(mServices);
                                setChosen(mChosenServicesView, results.size());
                                checkSendButton();
                            }
                        })
                        .show(getFragmentManager(), FilterDialogFragment.TAG);
            }
        });

        // Both the camera icon and the photo itself open the same image chooser.
        mStationIvCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });

        mStationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only steps back; nothing is sent.
                mActivity.onBackPressed();
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the button is inactive are ignored.
                if (mSendActive) {
                    sendFeedback();
                }
            }
        });

    }

    /**
     * Substring test on the station's lowercase service string. It returns true when every
     * selected name appears there and as many are selected as the station lists, so a removed
     * service counts as edited. A station without services has an empty list.
     */
    private boolean checkServices(String[] results) {
        String serv = mStation.getServices() == null ? "" : mStation.getServices().toLowerCase();
        for (String s : results) {
            if (!serv.contains(s)) {
                return false;
            }
        }
        // Example: the station lists "car wash,snack bar" and the results are ["car wash"]. Each
        // result is found, but 1 does not equal 2, so false is returned and the services count as
        // edited.
        return results.length == (serv.isEmpty() ? 0 : serv.split(",").length);
    }

    private void setChosen(TextView view, int size) {
        // A count of zero means no service was picked, which the label presents as all services
        // chosen; sendFeedback relies on that same text.
        if (size == 0) {
            view.setText(mStringAllChosen);
        } else {
            view.setText(size + " " + mStringChosen);
        }
    }

    /**
     * Create a chooser intent to select the  source to get image from.<br/>
     * The source can be camera's  (ACTION_IMAGE_CAPTURE) or gallery's (ACTION_GET_CONTENT).<br/>
     * All possible sources are added to the intent chooser.
     */
    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        final String fname = "img_" + mStationId + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        mOutputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = mActivity.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One intent is built per activity that handles image capture. Each targets that activity
        // explicitly and asks it to write into mOutputFileUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                final boolean isCamera;
                // A camera that was given EXTRA_OUTPUT may return no data, so null data is taken
                // as a camera result. Data with no action is taken as a gallery pick.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                if (isCamera) {
                    mSelectedImageUri = mOutputFileUri;
                } else {
                    mSelectedImageUri = data == null ? null : data.getData();
                }
                // Clears the background so it does not show behind the loaded picture.
                mStationIv.setBackground(null);
                // Height 0 lets Picasso keep the aspect ratio while scaling the width to the
                // screen width.
                Picasso.with(mActivity).load(mSelectedImageUri).resize(getResources().getDisplayMetrics().widthPixels, 0).into(mStationIv);
                mPhotoEdited = true;
                checkSendButton();
            }
        }
    }

    private void setActionBar() {
        String actionBarText = null;
        // The default branch covers WASH_STATION and any other type.
        switch (mStationType) {
            case FUEL_STATION:
                actionBarText = getString(R.string.ab_gas_station_single);
                break;
            case SERVICE_STATION:
                actionBarText = getString(R.string.ab_service_station);
                break;
            default:
                actionBarText = getString(R.string.ab_wash_station);
                break;
        }
        mActivity.setActionBar(actionBarText);
    }

    private void sendFeedback() {

        // The tracked category text depends only on whether the station is a fuel station.
        TrackingHelper.trackCategory(mActivity, (mStationType == StationType.FUEL_STATION ? "Tankstellendaten" : "Servicestationsdaten") + " korrigiert");

        // Loads the station again, so the original side of the feedback is taken fresh from
        // DataManager.
        mStation = DataManager.getInstance().getStationById(mActivity, mStationId, mStationType);

        // The all-chosen label means nothing was picked, and the selection is then replaced by
        // every key in mFeatures, that is, all services of this type.
        if (mChosenServicesView.getText().equals(mStringAllChosen)) {
            for (String s : mFeatures.keySet()) {
                mServices = mFeatures.keySet().toArray(new String[mFeatures.size()]);
            }
        }

        String servicesToSend = "";

        // Selected names are mapped to their display texts, sorted and concatenated into one
        // string. For example, ["snack bar", "car wash"] becomes the two fuel-station texts in
        // sorted order, joined with no separator.
        List<String> allChosenList = new ArrayList<>(mServices.length);
        for (String s : mServices) {
            // The empty slot of a station without services has no name.
            if (s == null) continue;
            String newS = s.replace(",", "");
            allChosenList.add(mFeatures.get(newS));
        }

        Collections.sort(allChosenList);

        for (String s : allChosenList) {
            servicesToSend += s;
        }

        // The station's stored services go through the same conversion, so the original and the
        // updated values reach FeedbackHelper in the same form.
        String[] existingArray = mStation.getServices() == null ? new String[0] : mStation.getServices().toLowerCase().split(",");
        List<String> existingList = new ArrayList<>(existingArray.length);
        String existingServices = "";

        for (String s : existingArray) {
            String newS = s.replace(",", "");
            existingList.add(mFeatures.get(newS));
        }

        Collections.sort(existingList);

        for (String t : existingList) {
            existingServices += t;
        }

        // Overwrites the services of the loaded station with the display-text form before it is
        // passed on as the original.
        mStation.setServices(existingServices);

        Station updatedStation = new Station();
        updatedStation.setName(mEditBrand.getText().toString());
        updatedStation.setCity(mEditCity.getText().toString());
        // Services are sent only when they were edited; otherwise the updated station carries an
        // empty string.
        updatedStation.setServices(mServicesEdited ? servicesToSend : "");
        updatedStation.setStreet(mEditStreet.getText().toString());
        updatedStation.setZipCode(mEditZipCode.getText().toString());
        // An unchanged position is marked only through the latitude. The longitude is always
        // newPosition's, which equals the station's own unless the map was moved.
        updatedStation.setLatitude(mPositionChanged ? newPosition.latitude : POSITION_UNCHANGED);
        updatedStation.setLongitude(newPosition.longitude);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mStationType == StationType.FUEL_STATION ? FUEL_ADDRESS : SERVICE_ADDRESS});
        // The subject is the default locale's country code followed by the station id minus its
        // last two characters. For example, "DE" and "12345_1" give "DE12345", so the id needs at
        // least two characters.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Locale.getDefault().getCountry() + mStation.getStationId().substring(0, mStation.getStationId().length() - 2));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        ArrayList<Uri> uris = new ArrayList<>();
        // The photo, if one was taken or chosen, and the FeedbackHelper result are sent as the
        // attachments of one mail.
        if (mSelectedImageUri != null) uris.add(mSelectedImageUri);
        // FeedbackHelper receives the original station, the updated one and the comment text, and
        // the Uri it returns is attached as a file.
        uris.add(FeedbackHelper.getFeedback(mActivity, mStation, updatedStation, mEditComment.getText().toString()));
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(emailIntent, ""));

        // Marks the fragment so that onStop and onResume close it after the mail app returns.
        clicked = true;
    }

    private void initFeatures() {
        // The Runnable is invoked through run(), not start(), so its body runs on the calling
        // thread and mFeatures is complete before onCreate continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new map is built on each call, with lowercase keys that match the lowercased
                // station services.
                mFeatures = new HashMap<>();
                if (mStationType == StationType.FUEL_STATION) {
                    mFeatures.put("24h service", "24h Service<br />");
                    mFeatures.put("adblue canister", "AdBlue (Kanister)<br />");
                    mFeatures.put("adblue pump", "AdBlue (Zapfs&#228;ule)<br />");
                    mFeatures.put("additional fueling machine", "Tankautomat<br />");
                    mFeatures.put("bath/shower", "Bad/Dusche<br />");
                    mFeatures.put("bio diesel mix", "Biodieselmix<br />");
                    mFeatures.put("car wash", "Autow&#228;sche<br />");
                    mFeatures.put("compressed natural gas (cng)", "Erdgas (CNG)<br />");
                    mFeatures.put("disposal of chem. toilet", "Entsorgung von chem. Toiletten<br />");
                    mFeatures.put("bioethanol mix - e85", "Bioethanol&#8211;E85<br />");
                    mFeatures.put("electrical connection", "Elektrische Ladestation<br />");
                    mFeatures.put("heating oil (red diesel)", "Heiz&#246;l (Roter Diesel)<br />");
                    mFeatures.put("high performance pump", "Hochleistungszapfs&#228;ule<br />");
                    mFeatures.put("liquified natural gas (lng)", "Erdgas (LNG)<br />");
                    mFeatures.put("liquefied petroleum gas (lpg)", "Autogas (LPG)<br />");
                    mFeatures.put("secured parking", "Bewachtes Parken<br />");
                    mFeatures.put("shop/refreshments", "Shop/Erfrischungen<br />");
                    mFeatures.put("snack bar", "Snackbar<br />");
                    mFeatures.put("suitable for cars", "Passend f&#252;r PKW<br />");
                    mFeatures.put("suitable for large trucks", "Passend f&#252;r gro&#223;e LKW<br />");
                    mFeatures.put("suitable for medium trucks", "Passend f&#252;r mittlere LKW<br />");
                    mFeatures.put("truck/bus wash", "LKW/Bus W&#228;sche<br />");
                    mFeatures.put("truck diesel", "LKW Diesel<br />");
                    mFeatures.put("unsecured parking", "Unbewachtes Parken<br />");
                    mFeatures.put("vertical clearance 4 metres", "Durchfahrtsh&#246;he max. 4m<br />");
                }
                // "car wash" and "truck/bus wash" also appear in the fuel table, with different
                // display text here.
                if (mStationType == StationType.SERVICE_STATION) {
                    mFeatures.put("border clearance", "Grenzabfertigung<br />");
                    mFeatures.put("breakdown service", "Pannenservice<br />");
                    mFeatures.put("car rent", "PKW Miete<br />");
                    mFeatures.put("car wash", "Autow&#228;sche<br />");
                    mFeatures.put("cleaning service food truck", "Reinigungsservice<br />");
                    mFeatures.put("cleaning service refrigerated truck", "Reinigungsservice K&#252;hlfahrzeuge<br />");
                    mFeatures.put("cleaning service silo truck", "Reinigungsservice Silofahrzeuge<br />");
                    mFeatures.put("cleaning service tank truck", "Reinigungsservice Tankfahrzeuge<br />");
                    mFeatures.put("cooling unit repair", "Reparaturservice K&#252;hlfahrzeuge<br />");
                    mFeatures.put("obu service", "OBU Service<br />");
                    mFeatures.put("repair service car", "PKW Werkstatt<br />");
                    mFeatures.put("repair service truck", "LKW Werkstatt<br />");
                    mFeatures.put("trailer rent", "Anh&#228;nger Mietservice<br />");
                    mFeatures.put("truck rent", "LKW Miete<br />");
                    mFeatures.put("truck/bus wash", "LKW Waschservice<br />");
                    mFeatures.put("tyre repair - cars", "PKW Reifenservice<br />");
                    mFeatures.put("tyre repair - trucks", "LKW Reifenservice<br />");
                }
                // The wash table holds a single entry.
                if (mStationType == StationType.WASH_STATION) {
                    mFeatures.put("car wash", "Autow&#228;sche");
                }
            }
        }).run();
    }

    /**
     * Swaps the original value in and out of a field: it is copied in on focus and cleared on
     * leaving if it is left unchanged.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                EditText edit = (EditText) v;
                String oldTextString = edit.getText().toString();
                // Text equal to the hint is the unchanged original, so it is cleared and the hint
                // shows again. Otherwise the same text is set again, which fires the watcher and
                // runs validate once more.
                if (oldTextString.equals(edit.getHint())) {
                    edit.setText("");
                } else {
                    edit.setText(edit.getText());
                }
            } else {
                EditText edit = (EditText) v;
                String oldTextString = edit.getText().toString();

                // An empty field gets the original value to edit, and the cursor moves to its end.
                if (oldTextString.equals("")) {
                    edit.setText(edit.getHint());
                }

                edit.setSelection(edit.length());
            }
        }

    }

    /**
     * s arrives trimmed. For example, a station street "Main Street" and the typed text "Main
     * Street " compare equal, so the street does not count as edited, and an empty field never
     * counts either.
     */
    private void validate(EditText edit, String s) {
        switch (edit.getId()) {
            case R.id.station_edit_brand:
                mBrandEdited = !mStation.getName().equals(s) && !s.equals("");
                break;
            case R.id.station_edit_city:
                mCityEdited = !mStation.getCity().equals(s) && !s.equals("");
                break;
            case R.id.station_edit_comment:
                // The comment has no original value, so any non-empty text counts as an edit.
                mCommentEdited = !s.equals("");
                break;
            case R.id.station_edit_street:
                mStreetEdited = !mStation.getStreet().equals(s) && !s.equals("");
                break;
            case R.id.station_edit_zip:
                mZipEdited = !mStation.getZipCode().equals(s) && !s.equals("");
                break;
            default:
        }

        checkSendButton();
    }

    private class CustomTextWatcher implements TextWatcher {

        /**
         * The five watched fields, in the order they were registered.
         */
        private List<EditText> mEditTexts;

        public CustomTextWatcher(List<EditText> editTexts) {
            mEditTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (EditText editText : mEditTexts) {
                // Finds the field that changed by comparing the identity of its Editable with the
                // one passed in.
                if (editText.getText() == s) {
                    validate(editText, s.toString().trim());
                }
            }
        }
    }
}
