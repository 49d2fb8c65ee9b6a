// Stand-in for Google Play services' SupportMapFragment (the maps service is not available here).
// Its view draws a plain background with the radius circles and markers as placeholder dots, and
// getMapAsync hands over the GoogleMap once that view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        mMap = new GoogleMap(surface);
        surface.mMap = mMap;
        for (OnMapReadyCallback callback : mPending) {
            deliver(callback);
        }
        mPending.clear();
        return surface;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    private static class MapSurface extends View {
        GoogleMap mMap;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 236, 226));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            double x0 = Projection.toX(bounds.southwest.longitude), x1 = Projection.toX(bounds.northeast.longitude);
            double y0 = Projection.toY(bounds.northeast.latitude), y1 = Projection.toY(bounds.southwest.latitude);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(Color.rgb(30, 70, 140));
            // Every circle gets the same blue 4-pixel outline and no fill, whatever its options
            // say, unlike the real map, which draws each circle with its own stroke colour, stroke
            // width and fill colour.
            for (Circle circle : mMap.getCircles()) {
                float cx = (float) ((Projection.toX(circle.getCenter().longitude) - x0) / (x1 - x0) * getWidth());
                float cy = (float) ((Projection.toY(circle.getCenter().latitude) - y0) / (y1 - y0) * getHeight());
                double radiusX = circle.getRadius() / 40075000 / Math.cos(Math.toRadians(circle.getCenter().latitude));
                canvas.drawCircle(cx, cy, (float) (radiusX / (x1 - x0) * getWidth()), mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(200, 30, 40));
            // Each marker is the same fixed 10-pixel red dot with its icon unused, while the real
            // map draws the marker's own icon.
            for (Marker marker : mMap.getMarkers()) {
                float x = (float) ((Projection.toX(marker.getPosition().longitude) - x0) / (x1 - x0) * getWidth());
                float y = (float) ((Projection.toY(marker.getPosition().latitude) - y0) / (y1 - y0) * getHeight());
                canvas.drawCircle(x, y, 10, mPaint);
            }
        }
    }
}
