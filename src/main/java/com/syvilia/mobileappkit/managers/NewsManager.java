/*
 * Loads the news feed once as a singleton, keeps the latest list and reports progress to
 * registered callbacks. updateNews moves the state to LOADING and starts an asynchronous Retrofit
 * request, using an XML converter. Success stores the list, moves the state to COMPLETE and then
 * reports the unread count; failure moves the state to FAILED. Unread counts come from the read
 * markers in DataManager, and markNewsAsRead recounts once the marker has been stored.
 */
package com.syvilia.mobileappkit.managers;

import android.content.Context;

import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.models.webservices.FeedResult;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;
import com.syvilia.mobileappkit.webservices.AppWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

/**
 * The NewsManager loads the news
 *
 */
public class NewsManager {
    /**
     * The state values are passed to callbacks by onNewsStateChanged; the state starts as
     * STATE_IDLE.
     */
    public static final int STATE_FAILED = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_LOADING = 0;
    public static final int STATE_IDLE = -1;
    private static final String TAG = NewsManager.class.getSimpleName();
    private static NewsManager sInstance;
    private int mState = STATE_IDLE;
    /**
     * Holds the time the last load started, not when it finished.
     */
    private long mLoadedTimestamp = 0;
    private ArrayList<NewsEntry> mNews;
    /**
     * Copy-on-write lets callbacks be added or removed while a notification loop is running
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<NewsCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private NewsManager() {
    }

    public static NewsManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewsManager();
        }
        return sInstance;
    }

    /**
     * loads the news, if they are not already loaded
     */
    public void updateNewsIfNotAlreadyLoaded(Context context) {
        // Skips while a load is running or once a non-empty list exists. After a failure the list
        // is still null or empty, so the next call tries again.
        if (mState != STATE_LOADING && (mNews == null || mNews.isEmpty())) {
            updateNews(context);
        }
    }

    /**
     * loads the news
     */
    public void updateNews(Context context) {
        // Setting LOADING before the request makes updateNewsIfNotAlreadyLoaded skip repeated
        // calls until the result arrives.
        setState(STATE_LOADING);
        LogHelper.d(TAG, "starting to load news ");
        mLoadedTimestamp = System.currentTimeMillis();
        getNewsRSS(context);
    }

    /**
     * Builds a new adapter on each call. On success, callbacks get the new list with
     * STATE_COMPLETE before they get the unread count.
     */
    public void getNewsRSS(final Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(WebserviceFactory.endpoint("https://www.fleetnews.example"))
                .setConverter(new SimpleXMLConverter())
                .build();
        AppWebservice service = restAdapter.create(AppWebservice.class);
        service.getNews(new Callback<FeedResult>() {
            @Override
            public void success(FeedResult feedResult, Response response) {
                mNews = new ArrayList<>(feedResult.getList());
                setState(STATE_COMPLETE);
                checkForUnreadNews(context);
                LogHelper.d(TAG, "received " + mNews.size() + " news entries");
            }

            @Override
            public void failure(RetrofitError error) {
                LogHelper.e(TAG, "error while receiving news entries", error);
                setState(STATE_FAILED);
            }
        });
    }

    /**
     * Does nothing before the first successful load. For example, 5 entries of which 2 are marked
     * read report a count of 3.
     */
    public void checkForUnreadNews(Context context) {
        if(mNews == null)
            return;
        int count = 0;
        for (NewsEntry entry : mNews) {
            if (!DataManager.getInstance().isNewsRead(context, entry.getId())) {
                count++;
            }
        }

        // An exception from one callback is logged and ends the loop, so callbacks after it get no
        // count for this update.
        try {
            for (NewsCallback callback : mCallbacks) {
                callback.onUnreadNewsCountChanged(count);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "news callback failed", e);
        }



    }

    private void setState(int newState) {
        mState = newState;

        try {
            for (NewsCallback callback : mCallbacks) {
                callback.onNewsStateChanged(newState, mNews);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "news callback failed", e);

        }

    }


    /**
     * The new callback is told the current state and list at once; the list is null before the
     * first successful load.
     */
    public void addCallback(NewsCallback callback) {
        mCallbacks.add(callback);
        callback.onNewsStateChanged(mState, mNews);
    }

    public void removeCallback(NewsCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * The count is recomputed only after DataManager reports that the marker is stored, so the
     * entry already counts as read.
     */
    public void markNewsAsRead(final Context context, int id) {
        DataManager.getInstance().markNewsAsRead(context, id, new DataManager.SimpleCallback() {

            @Override
            public void finished() {
                checkForUnreadNews(context);
            }
        });
    }

    public interface NewsCallback {

        public void onNewsStateChanged(int state, List<NewsEntry> myNews);

        public void onUnreadNewsCountChanged(int count);
    }

}
