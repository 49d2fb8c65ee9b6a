package com.syvilia.mobileappkit.fragments.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Quad tree based clustering algorithm. Positions are projected to world coordinates and
 * items within a zoom dependent span of each other are grouped into clusters. An item in
 * range of several clusters ends up in the closest one.
 *
 * @param <T> ClusterItem type
 */
public class TreeAlgorithm<T extends MapMarker> implements Algorithm<T> {

    /**
     * The max distance (in pixels) between 2 markers when clustering, optimal value in pixels.
      */
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    /**
     * Width 1 maps every position into the unit square, the same 0..1 range the quad tree covers.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    /**
     * All items that are to be clustered.
     */
    private final Collection<QuadItem<T>> mItems = new ArrayList<QuadItem<T>>();

    /**
     * Search tree for all items in the QuadTree structure. (Saves searching time at later stages).
     */
    private final PointQuadTree<QuadItem<T>> mQuadTree = new PointQuadTree<QuadItem<T>>(0, 1, 0, 1);

    @Override
    public void addItem(final T item) {
        // All reads and writes of mItems and mQuadTree hold this lock, so both stay in step.
        synchronized (mQuadTree) {
            // The on-map flag keeps an item from being added twice.
            if (! item.isOnMap()) {
                mItems.add(item);
                mQuadTree.add(item);
                item.setOnMap(true);
            }
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public void clearItems() {
        synchronized (mQuadTree) {
            // Cleared items may be added again, which the on-map flag would otherwise block.
            for (QuadItem<T> item : mItems) {
                ((MapMarker) item).setOnMap(false);
            }
            mItems.clear();
            mQuadTree.clear();
        }
    }

    @Override
    public void removeItem(final T item) {
        synchronized (mQuadTree) {
            if (item.isOnMap()) {
                if (mItems.remove(item)) {
                    mQuadTree.remove(item);
                }
            }
            // The flag is cleared even when the item was not in the collection.
            item.setOnMap(false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {

        // The zoom level is truncated to an integer.
        final double tileWidth = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom);
         // SpanX and spanY are the same
        final double span = tileWidth / 256;

        // Candidates already taken into a cluster never start one of their own.
        final Set<QuadItem<T>> visitedCandidates = new HashSet<>();
        final Set<Cluster<T>> results = new HashSet<>();
        // Squared distance from each assigned item to the centre of its cluster, used to move
        // items to a closer cluster.
        final Map<QuadItem<T>, Double> distanceToCluster = new HashMap<>();
        final Map<QuadItem<T>, StaticCluster<T>> itemToCluster = new HashMap<>();

        synchronized (mQuadTree) {
            for (QuadItem<T> candidate : mItems) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), span);
                Collection<QuadItem<T>> clusterItems;
                clusterItems = mQuadTree.search(searchBounds);

                // The search always contains the candidate itself, so a size of 1 means it has no
                // neighbours.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }

                // The cluster is placed at the candidate's position, not at the mean of its items.
                StaticCluster<T> cluster = new StaticCluster<>(((MapMarker)candidate.mClusterItem).getPosition());
                results.add(cluster);

                // The candidate is at distance 0 from its own cluster, so it stays there unless
                // another item sits on exactly the same point.
                for (QuadItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    double distance1 = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance1) {
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                    }
                    distanceToCluster.put(clusterItem, distance1);
                    cluster.add(clusterItem.mClusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Items left in a closer earlier cluster are marked too, so none of them starts a
                // new cluster.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    @Override
    public Collection<T> getItems() {
        // Returns a copy, so callers can iterate it without holding the lock.
        List<T> items = new ArrayList<>();
        synchronized (mQuadTree) {
            for (QuadItem<T> quadItem : mItems) {
                items.add(quadItem.mClusterItem);
            }
        }
        return items;
    }

    public int getCount() {
        return mItems.size();
    }

    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    private Bounds createBoundsFromSpan(Point p, double span) {
        double halfSpan = span / 2;
        return new Bounds(
                p.x - halfSpan, p.x + halfSpan,
                p.y - halfSpan, p.y + halfSpan);
    }

    /**
     * A single item that is also a one-item cluster, so an unclustered marker can go straight into
     * the result set.
     */
    public static class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private T mClusterItem;
        private final Point mPoint;
        private final LatLng mPosition;
        private Set<T> singletonSet;

        public QuadItem(LatLng location) {
            mPosition = location;
            // Projected once here, because the quad tree reads this point on every search.
            mPoint = PROJECTION.toPoint(mPosition);
        }

        /**
         * Must be called before getItems, which returns null until then.
         */
        public void init(T item) {
            mClusterItem = item;
            singletonSet = Collections.singleton(mClusterItem);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Set<T> getItems() {
            return singletonSet;
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}
