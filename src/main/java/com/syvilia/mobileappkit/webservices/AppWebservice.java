/*
 * Retrofit interface for the news RSS feed; the parsed FeedResult is passed to the callback.
 */
package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.FeedResult;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * The news feed (RSS).
 */
public interface AppWebservice {

    @GET("/news.rss")
    void getNews(Callback<FeedResult> callback);
}
