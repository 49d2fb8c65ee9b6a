/*
 * Draws map markers for the clustering library: single MapMarker items get a fixed icon per
 * station type with the station id as title, and clusters get a generated circular badge showing
 * their size. The constructor prepares the per-type icons and an IconGenerator whose content is a
 * padded square text view over a white-ringed colored circle. Badges are then cached by cluster
 * size, so each count is rendered into a bitmap once and reused for every cluster of that size.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.HashMap;

public class ClusterRenderer extends DefaultClusterRenderer<MapMarker> {

    /**
     * Created inside makeClusterBackground, so it stays null until the constructor has called that
     * method.
     */
    private ShapeDrawable mColoredCircleBackground;
    private SquareTextView mSquareTextView;
    private HashMap<StationType, BitmapDescriptor> mIconDescriptors;
    /**
     * Badge cache keyed by cluster size.
     */
    private SparseArray<BitmapDescriptor> mIcons;
    private final float mDensity;
    private final IconGenerator mIconGenerator;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapMarker> clusterManager) {
        super(context, map, clusterManager);

        mIconDescriptors = new HashMap<>();
        mIconDescriptors.put(StationType.FUEL_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_gasstation));
        mIconDescriptors.put(StationType.SERVICE_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_servicestation));
        mIconDescriptors.put(StationType.WASH_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_carwash));

        mIcons = new SparseArray<>();

        // Density must be read before makeSquareTextView and makeClusterBackground run, since both
        // scale their sizes by it.
        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));
        mIconGenerator.setTextAppearance(R.style.ClusterIconTextStyle);
        mIconGenerator.setBackground(makeClusterBackground());

        // Runs after makeClusterBackground has created the circle; moved earlier, this field would
        // still be null.
        mColoredCircleBackground.getPaint().setColor(context.getResources().getColor(R.color.accent_cluster));
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarker person, MarkerOptions markerOptions) {
        // The anchor places the image's bottom center on the position, and the station id in the
        // title is what MarkerInfoWindowAdapter later reads to look up the station.
        markerOptions.icon(mIconDescriptors.get(person.getStationType()));
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.title(person.getStationId());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {
        // Cluster badges are drawn slightly translucent, while single markers keep the default
        // alpha.
        markerOptions.alpha(0.89f);

        // Cluster icons are cached per cluster size, so each cluster shows its own count.
        BitmapDescriptor descriptor = mIcons.get(cluster.getSize());
        if (descriptor == null) {
            // The badge text is the size as a string, so a cluster of 12 items gets "12" drawn on
            // the circle.
            descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon("" + cluster.getSize()));
            mIcons.put(cluster.getSize(), descriptor);
        }
        markerOptions.icon(descriptor);
    }

    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0xffffffff); // Opaque white.
        // Layer order matters: the white oval is drawn first, and the colored circle on top is
        // inset so a white ring shows around it.
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        // The ring is 2 dp wide; for example at density 3.0 each inset is 6 pixels.
        int strokeWidth = (int) (mDensity * 2);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        // Padding is 12 dp on each side, for example 24 pixels at density 2.0, spacing the count
        // away from the circle's edge.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }
}
