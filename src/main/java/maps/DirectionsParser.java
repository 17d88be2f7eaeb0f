package maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions API reply: each route becomes the list of its points, decoded from the
 * steps' polylines. Every point map holds "lat" and "lng", and the route's totals over all legs:
 * "distance" in metres and "duration" in whole seconds.
 */
public class DirectionsParser {

    public DirectionsParser() {
    }

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            long distance = 0;
            long duration = 0;
            List<LatLng> points = new ArrayList<>();
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                distance += leg.getJSONObject("distance").getLong("value");
                duration += leg.getJSONObject("duration").getLong("value");
                JSONArray jSteps = leg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (LatLng point : PolyUtil.decode(polyline)) {
                        // A step starts where the one before it ended; that point is kept once.
                        LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
                        if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
                            points.add(point);
                        }
                    }
                }
            }
            List<HashMap<String, String>> path = new ArrayList<>();
            for (LatLng point : points) {
                HashMap<String, String> map = new HashMap<>();
                map.put("lat", Double.toString(point.latitude));
                map.put("lng", Double.toString(point.longitude));
                map.put("distance", Long.toString(distance));
                map.put("duration", Long.toString(duration));
                path.add(map);
            }
            routes.add(path);
        }
        return routes;
    }
}
