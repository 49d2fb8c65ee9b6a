/*
 * Lazily created singleton that holds map state shared between fragments. It keeps the selected
 * station type (FUEL_STATION at start), the last camera position for each type, a camera reload
 * flag and the follow-mode flag. A single listener is told when follow mode changes. destroy drops
 * the instance, so the next getInstance starts over with default values.
 */
package com.syvilia.mobileappkit.managers;

import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;

/**
 * The StateManager keeps runtime information for the different fragments that should be retained
 * when closing and reopening fragments.
 * The state of every fragment remains until the end of it's hosting activity (MainActivity) is reached.
 *
 */
public class StateManager {

    private static StateManager ourInstance;
    private StationType mCurrentStationType = StationType.FUEL_STATION;
    private HashMap<StationType, CameraPosition> mCameraPositions = new HashMap<>();

    private boolean mReloadCamera;
    private boolean mFollowMode;
    private FollowModeListener mFollowModeListener;

    public static StateManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new StateManager();
        }
        return ourInstance;
    }


    private StateManager() {
    }

    public StationType getCurrentStationType() {
        return this.mCurrentStationType;
    }

    public void setCurrentStationType(StationType currentStationType) {
        this.mCurrentStationType = currentStationType;
    }

    /**
     * Returns null when no position has been stored for the type.
     */
    public CameraPosition getCameraPosition(StationType stationType) {
        return mCameraPositions.get(stationType);
    }

    public void setCameraPosition(StationType stationType, CameraPosition cameraPosition) {
        mCameraPositions.put(stationType, cameraPosition);
    }

    public boolean isReloadCamera() {
        return mReloadCamera;
    }

    public void setReloadCamera(boolean reloadCamera) {
        mReloadCamera = reloadCamera;
    }

    public boolean isFollowMode() {
        return mFollowMode;
    }

    /**
     * The listener is called on every set, even when the value has not changed.
     */
    public void setFollowMode(boolean followMode) {
        mFollowMode = followMode;
        if (mFollowModeListener != null) {
            mFollowModeListener.onFollowModeChanged(followMode);
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old one.
     */
    public void setFollowModeListener(FollowModeListener followModeListener) {
        this.mFollowModeListener = followModeListener;
    }

    public void removeFollowModeListener() {
        this.mFollowModeListener = null;
    }

    /**
     * Clears only the static reference, so code still holding this object keeps its old state.
     */
    public void destroy() {
        ourInstance = null;
    }

    public interface FollowModeListener {

        public void onFollowModeChanged(boolean isFollowing);
    }
}
