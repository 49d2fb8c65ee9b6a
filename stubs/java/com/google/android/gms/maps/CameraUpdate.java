// Stand-in for Google Play services' CameraUpdate (not available here): a camera move that is
// worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
