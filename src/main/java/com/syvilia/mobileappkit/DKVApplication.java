package com.syvilia.mobileappkit;

import android.app.Application;

import com.syvilia.mobileappkit.helpers.DeviceHelper;

/**
 * The application: opens the station database once and hands out its one DaoSession.
 */
public class DKVApplication extends Application {

    private static final String DATABASE_NAME = "stations-db";
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // The device class is known before any screen asks for it.
        DeviceHelper.init(this);
    }

    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, DATABASE_NAME).getWritableDatabase()).newSession();
        }
        return mDaoSession;
    }
}
