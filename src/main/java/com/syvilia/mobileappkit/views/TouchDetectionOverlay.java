package com.syvilia.mobileappkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and notes whether a finger is on it. The touch still goes on to the map.
 */
public class TouchDetectionOverlay extends FrameLayout {

    private boolean mMapIsTouched;

    public TouchDetectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMapIsTouched = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isMapIsTouched() {
        return mMapIsTouched;
    }
}
