// Stand-in for Google Play services' GoogleMap (the maps service is not available here). It keeps
// the markers, circles, camera, flags and listeners the app sets and computes the camera and the
// visible region in Web Mercator from the map view's size. Taps are the user's part:
// performMarkerClick and performInfoWindowClick call what the app registered, as a real map would.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public GoogleMap(View view) {
        mView = view;
    }

    int getWidth() {
        int width = mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
        return (int) (width / mView.getResources().getDisplayMetrics().density);
    }

    int getHeight() {
        int height = mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
        return (int) (height / mView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(this);
        mView.invalidate();
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * Jumps at once and calls onFinish before returning, where the real map animates and calls
     * back later.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The duration is ignored.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (mInfoWindowMarker == marker) {
            mInfoWindowMarker = null;
            mInfoWindow = null;
        }
        mView.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        mView.invalidate();
        return circle;
    }

    public void removeCircle(Circle circle) {
        mCircles.remove(circle);
        mView.invalidate();
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(mCircles);
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mInfoWindowMarker = null;
        mInfoWindow = null;
        mView.invalidate();
    }

    public void showInfoWindow(Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window != null || marker.getTitle() != null) {
            mInfoWindowMarker = marker;
            mInfoWindow = window;
        }
    }

    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    public View getInfoWindow() {
        return mInfoWindow;
    }

    /** The user taps a marker or a cluster: the listener decides, else the info window opens. */
    public void performMarkerClick(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    /** The user taps the open info window. */
    public void performInfoWindowClick() {
        if (mInfoWindowMarker != null && mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    public void setMapType(int type) {
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Only stored: no location dot is drawn and no permission is checked, where the real map
     * throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The source is never activated, unlike the real map, which activates it while the my-location
     * layer is on.
     */
    public void setLocationSource(LocationSource source) {
    }

    /**
     * Padding is dropped, so the camera and visible region still use the whole view.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
