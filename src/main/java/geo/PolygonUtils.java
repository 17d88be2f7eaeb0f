package geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

/**
 * Point-in-shape test for the shapes drawn on the near-by map.
 */
public class PolygonUtils {

    /** True when point lies inside the closed polygon; geodesic edges follow great circles. */
    public static boolean contains(LatLng point, List<LatLng> polygon, boolean geodesic) {
        return PolyUtil.containsLocation(point, polygon, geodesic);
    }
}
