/*
 * Groups map markers into clusters on a square grid: each zoom level divides the world into cells
 * about 100 pixels wide, and all items falling into one cell form one cluster centered on that
 * cell. Items live in a synchronized set, and adding, removing or clearing also updates each
 * item's on-map flag.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.support.v4.util.LongSparseArray;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GridAlgorithm<T extends MapMarker> implements Algorithm<T> {

    private static final int GRID_SIZE = 100;
    /**
     * Iterating this set must hold its lock, as clearItems and getClusters do; getItems hands out
     * this same live set.
     */
    private final Set<T> mItems = Collections.synchronizedSet(new HashSet<T>());

    @Override
    public void addItem(T item) {
        mItems.add(item);
        item.setOnMap(true);
    }

    @Override
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        for (T item : items) {
            item.setOnMap(true);
        }
    }

    @Override
    public void clearItems() {
        synchronized (mItems) {
            for (T item : mItems) {
                item.setOnMap(false);
            }
            mItems.clear();
        }
    }

    @Override
    public void removeItem(T item) {
        mItems.remove(item);
        item.setOnMap(false);
    }

    public boolean containsItem(T item) {
        return mItems.contains(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // The world is 256 pixels wide at zoom 0 and doubles per level; for example zoom 2 gives
        // ceil(1024 / 100) = 11 cells per side.
        long numCells = (long) Math.ceil(256 * Math.pow(2, zoom) / GRID_SIZE);
        SphericalMercatorProjection proj = new SphericalMercatorProjection(numCells);

        Set<Cluster<T>> clusters = new HashSet<Cluster<T>>();
        LongSparseArray<StaticCluster<T>> sparseArray = new LongSparseArray<StaticCluster<T>>();

        synchronized (mItems) {
            for (T item : mItems) {
                Point p = proj.toPoint(item.getPosition());
                long coord = getCoord(numCells, p.x, p.y);
                StaticCluster<T> cluster = sparseArray.get(coord);
                if (cluster == null) {
                    // A new cluster sits at the center of its cell, converted back to a LatLng,
                    // rather than at the first item's position.
                    cluster = new StaticCluster<T>(proj.toLatLng(new Point(Math.floor(p.x) + .5, Math.floor(p.y) + .5)));
                    sparseArray.put(coord, cluster);
                    clusters.add(cluster);
                }
                cluster.add(item);
            }
            return clusters;
        }

    }

    @Override
    public Collection<T> getItems() {
        return mItems;
    }

    private static long getCoord(long numCells, double x, double y) {
        // Row-major cell key: with 11 cells, point (3.7, 5.2) maps to 11 * 3 + 5 = 38, distinct
        // per cell while y stays below numCells.
        return (long) (numCells * Math.floor(x) + Math.floor(y));
    }

    public int getCount() {
        return mItems.size();
    }

}
