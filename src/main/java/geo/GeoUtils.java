package geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Great-circle helpers for the route screens: heading, offset and distance in metres.
 */
public class GeoUtils {

    /** Heading from one point to another in degrees clockwise from north, -180 to 180. */
    public static double bearing(LatLng from, LatLng to) {
        return SphericalUtil.computeHeading(from, to);
    }

    /** The point reached by going meters from start along bearing. */
    public static LatLng destination(LatLng start, double meters, double bearing) {
        return SphericalUtil.computeOffset(start, meters, bearing);
    }

    /** Distance between two points in metres. */
    public static double distance(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }
}
