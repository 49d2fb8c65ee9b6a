/*
 * Makes a sliding pane that can be frozen. While the lock flag is set, both touch hooks return
 * false, so the pane neither takes touches away from its children nor follows a drag.
 */
package com.syvilia.mobileappkit.views.ownslider;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The menu's sliding pane. While locked, swipes do not move it.
 */
public class OwnSlider extends SlidingPaneLayout {

    private boolean mLocked;

    public OwnSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The check comes first and stops evaluation, so while locked the superclass never sees
        // the event and cannot start tracking a drag.
        return !mLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mLocked && super.onTouchEvent(event);
    }
}
