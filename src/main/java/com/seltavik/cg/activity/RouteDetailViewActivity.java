/*
 * Shows a walking route on a Google map and plays it back as a moving runner marker. After the map
 * loads, POI markers are added and DirectionsFetchTask downloads Directions JSON. PathFetchTask
 * parses that JSON, draws it and cuts it into points about stepMeters apart in routePoints.
 * RouteAnimator moves the runner between consecutive routePoints on handler, pausing at POIs and
 * feeding a Street View dialog. The flags routeStarted, isRunning and routeRunning, shared with
 * the lifecycle methods and StreetViewCallback, decide whether play, pause, resume or stop
 * applies. A favourite toggle stores the route locally and, for signed-in users, in Firestore.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.ui.RoutePoiDialogFragment;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import j2.AppUtils;
import j2.DataManager;

import models.RoutePoi;
import models.UserProfile;

import config.AppConfig;

import maps.DirectionsParser;
import maps.StreetViewDialog;

import menu.GridItem;
import menu.ItemMenu;

import org.json.JSONObject;

/**
 * Receives onMapsSdkInitialized after MapsInitializer runs in onCreate, and onMapReady from
 * getMapAsync; only onMapReady sets map, so all map setup waits for it.
 */
public class RouteDetailViewActivity extends HomeDrawerActivity implements OnMapsSdkInitializedCallback, OnMapReadyCallback {

    private Button findPlacesButton; // Find Places Button
    private Bundle extras; // Intent extras of this screen
    private String duration = ""; // Route duration text
    private String distance = ""; // Route distance text
    private MarkerOptions runnerOptions; // Runner marker options
    private Marker runnerMarker; // Runner marker
    private boolean showKm = true; // Boolean to switch units between km and miles
    private View adSeparator; // Anchor view for snackbars
    private TextView distanceText; // Distance and duration text view
    private CircleButton popupButton; // Speed selection popup button
    private ImageView favIcon; // Edubank Add To Favorites, remove from favorites button
    private PowerManager.WakeLock wakeLock; // Wakelock to prevent device going to sleep with this screen on.
    private ItemMenu speedSelector; // Speed selection popup menu
    private SharedPreferences prefs; // Shared preferences for general things
    boolean routeStarted; // Status flag to know whether the route has started
    int routeIndex; // Route segment index from which to resume on pause
    LatLng lastPosition; // position from where to resume on pause
    protected StreetViewDialog streetViewDialog; // Street view dialog
    Boolean streetViewReady = false; // Has the street view dialog been loaded?
    ArrayList routePoints; // Points on the calculated route
    Boolean streetViewFlag = false; // Passed to the street view dialog with each position update
    Boolean isRunning; // Is the Animator running now?
    FirebaseFirestore firestore; // The DB from which to add or delete the favorites

    /**
     * One marker per POI, added in routePois order by addPoiMarkers; checkPoisNear and stopRoute
     * index both lists with the same i, so the two must keep the same length and order.
     */
    List poiMarkers = new ArrayList();
    /**
     * Milliseconds the runner takes per routePoints step; the speed menu sets it to 3000, 2000,
     * 1000, 500 or 250, and run() reads it on every frame.
     */
    private int animDuration = 3000;
    private CircleButton streetViewButton;
    private ProgressBar progressBar;
    private RoutePoiDialogFragment poiDialog;
    /**
     * POIs of this route in order; the first is the directions origin, the last the destination,
     * and those between become waypoints.
     */
    private List routePois;
    private TextView entityNameView;
    private Toolbar toolbar;
    private String termName;
    private int termId;
    private String contributionType;

    /**
     * Asset folder for marker images, chosen in onCreate from the stored screen width.
     */
    private String markerFolder = "markers";

    /**
     * The user's own play/pause choice. Unlike isRunning, it stays true across pauses made by
     * onPause, a POI dialog or the back dialog, so onResume and resumeIfRunning know to continue.
     */
    private boolean routeRunning = false;

    /**
     * Saves the favourite locally first. When getSignedInUserId gives a user id, it also writes a
     * copy to Firestore under
     * user_contribution/{contributionType}/user_collection/{uid}/favourite_collection. The local
     * row is marked synced only when that write succeeds, so a failed write leaves it unsynced.
     */
    private void addFavourite(Bundle extras) {
        new DataManager(true).saveFavourite(termId, extras.getString("term_name"), extras.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
        String UID = getSignedInUserId();
        if (UID != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            // Lowercased table name plus term id, e.g. "Routes" and 7 give "routes_7";
            // deleteFavourite builds the same name, so both reach one document.
            String documentName = extras.getString("table_name").toLowerCase() + "_" + termId;
            UserProfile favourite = new UserProfile(termId, extras.getString("term_name").toLowerCase(), extras.getString("table_name").toLowerCase(), extras.getString("term_image"), "425", "Ufa");
            Map<String, Object> favouriteMap = favourite.toMap();
            // Both listeners are bound to this activity, so Firebase drops them when it stops and
            // the icon is not touched after that.
            firestore.collection("user_contribution").document(contributionType).collection("user_collection").document(UID).collection("favourite_collection").document(documentName).set(favouriteMap).addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if(task.isSuccessful()){
                        favIcon.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                        new DataManager(true).markFavourite(termId, getIntent().getStringExtra("table_name"));
                        Log.d("Firestore", "Added in edubank");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

    /**
     * Location.bearingTo gives degrees east of true north along the great circle, from -180 to
     * 180; animateSegment adds 20 to it for the camera.
     */
    private float computeBearing(LatLng start, LatLng end) {
        return toLocationObj(start).bearingTo(toLocationObj(end));
    }

    /**
     * Transforms a LatLng Object into a Location Object
     * @param position Position to be converted
     * @return Location object
     */
    private Location toLocationObj(LatLng position){
        // The provider name is only a label; distanceTo and bearingTo use just the latitude and
        // longitude.
        Location loc =new Location("someLoc");
        loc.setLatitude(position.latitude);
        loc.setLongitude(position.longitude);
        return loc;
    }
    /**
     * Returns the whole response body as one string, or "" when connecting or reading throws,
     * because data is assigned only after the read loop ends. readLine drops line breaks, which
     * JSON parsing does not need. The connection is wrapped by Firebase Performance so the request
     * is timed.
     */
    private String fetchUrlBody(final String url) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL directionUrl = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection
                    .instrument(directionUrl.openConnection());
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Fetches the directions from the API and draws the polylines if successful
     */
    private class DirectionsFetchTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = fetchUrlBody(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and hidden by PathFetchTask once drawing finishes or fails.
            progressBar.setVisibility(View.VISIBLE);
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // fetchUrlBody yields "" rather than null on failure; an empty body then makes the
            // JSONObject constructor throw in PathFetchTask, which leaves routes null and hides
            // the progress bar and play button there.
            if(result != null){
                PathFetchTask parserTask = new PathFetchTask(progressBar);
                parserTask.execute(result);
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Heading from start to end in degrees clockwise from north, treating latitude and longitude
     * as flat y/x and picking the formula by quadrant. With end one unit from start: north-east
     * (+1,+1) gives 45, south-east (-1,+1) gives 90-45+90 = 135, south-west (-1,-1) gives 180+45 =
     * 225, north-west (+1,-1) gives 90-45+270 = 315. Used for Street View headings.
     */
    float computeAngle(LatLng start, LatLng end) {
        double latDiff = Math.abs(start.latitude - end.latitude);
        double lngDiff = Math.abs(start.longitude - end.longitude);

        if (start.latitude < end.latitude && start.longitude < end.longitude) { //NE
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        } else if (start.latitude >= end.latitude && start.longitude < end.longitude) { //SE
            return (float) (90 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 90);
        } else if (start.latitude >= end.latitude && start.longitude >= end.longitude) {//SW
            return (float) (180 + Math.toDegrees(Math.atan(lngDiff / latDiff)));
        } else if (start.latitude < end.latitude && start.longitude >= end.longitude) {//NW
            return (float) (90 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 270);
        }
        return -1;
    }

    /**
     * Uses the first and last POI as origin and destination and every POI between them as a
     * waypoint; optimize:true lets the service reorder those waypoints. With four POIs the query
     * holds "waypoints=optimize:true|lat1,lng1|lat2,lng2|"; with two, waypoints is empty and the
     * query contains "&&mode=driving".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String waypoints = "";
        for (int i = 1; i < routePois.size()-1; i++) {
            LatLng position = new LatLng(((RoutePoi) routePois.get(i)).getLatitude(), ((RoutePoi) routePois.get(i)).getLongitude());
            if(i == 1){
                waypoints += "waypoints=optimize:true|";
            }
            waypoints += position.latitude + "," + position.longitude + "|";
        }
        String str_transit = "sensor=false&" + waypoints + "&mode=driving";
        String key = "&key=" + prefs.getString("app_server_key", "");
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + str_transit;

        // Output format
        String output = "json";

        // Building the url to the web service
        return AppConfig.directionsBaseUrl + output + "?" + parameters + key;
    }

    /**
     * Class to parse the drawn Google Directions path route(s) into {@link Polyline}
     */
    private class PathFetchTask extends AsyncTask<String, Integer, List> {
        private double heading;
        private LatLng stepStart;
        private float segmentLength;
        /**
         * Points of the last parsed route; stays null when no route was parsed, which
         * onPostExecute uses to choose between drawing and hiding the play button.
         */
        private ArrayList points;
        /**
         * Index in points where the runner marker is first placed; nothing changes it from 0.
         */
        protected int startIndex = 0;
        ProgressBar progress;

        public PathFetchTask(ProgressBar progressBar) {
            this.progress = progressBar;
        }

        // Parsing the data in non-ui thread
        @Override
        protected List doInBackground(String... jsonPathData) {

            JSONObject jObject;
            List routes = null;

            // Returns the routes from DirectionsParser, or null when the body is not valid JSON or
            // parsing throws.
            try {
                jObject = new JSONObject(jsonPathData[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List routes) {
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; routes != null && i < routes.size(); i++) {
                points = new ArrayList();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List path = (List) routes.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap point = (HashMap) path.get(j);
                    double lat = Double.parseDouble((String) point.get("lat"));
                    double lng = Double.parseDouble((String) point.get("lng"));
                    try {
                        // duration and distance are read from every point, so the values of the
                        // last point of the last route remain; a missing key leaves null, which
                        // makes updateDistanceLabel keep the label hidden.
                        duration = (String) point.get("duration");
                        distance = (String) point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(4);
                lineOptions.color(Color.BLUE);

            }

            // Drawing polyline in the Google Map for the i-th route
            if (points != null) {
                // The play button appears only once there is a route to animate.
                playButton.setVisibility(View.VISIBLE);
                findPlacesButton.setVisibility(View.GONE);
                map.addPolyline(lineOptions);
                runnerOptions = new MarkerOptions();
                runnerOptions.position((LatLng) points.get(startIndex));
                runnerOptions.draggable(true);
                routePoints = new ArrayList();
                // Densifies the path: a polyline segment of length L is cut into ceil(L /
                // stepMeters) steps along its heading. With stepMeters 15 and L = 40, segments is
                // 3 and the loop adds pointA, pointA+15 m, pointA+30 m, then pointB. A segment
                // shorter than 15 m adds only pointB, and a zero-length one adds nothing.
                for (int k = 0; k < points.size() - 1; k++) {
                    LatLng pointA = (LatLng) points.get(k);

                    LatLng pointB = (LatLng) points.get(k + 1);

                    this.segmentLength = toLocationObj(pointA).distanceTo(toLocationObj(pointB));

                    LatLng current = null;
                    int segments = (int) Math.ceil(this.segmentLength / stepMeters);
                    for (int i = 1; i <= segments; i++) {
                        this.stepStart = pointA;
                        this.heading = SphericalUtil.computeHeading(pointA, pointB);
                        try {
                            if (((double) (i * stepMeters)) < ((double) this.segmentLength)) {
                                // pointA is added only once, before the first offset, and later
                                // offsets chain from current rather than from pointA.
                                if (current == null) {
                                    routePoints.add(this.stepStart);
                                    current = SphericalUtil.computeOffset(this.stepStart, (double) stepMeters, this.heading);
                                } else {
                                    current = SphericalUtil.computeOffset(current, (double) stepMeters, this.heading);
                                }
                                routePoints.add(current);
                            } else {
                                routePoints.add(pointB);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after the loop, when duration and distance hold the last parsed values.
                updateDistanceLabel();
                progress.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adds one marker per POI in routePois order, the order poiMarkers must keep for index
     * lookups. The camera is placed on the first POI at zoom 14 and then zoomed in one level over
     * 2000 ms.
     */
    public void addPoiMarkers() {
        for (int i = 0; i < routePois.size(); i++) {

            MarkerOptions opt = new MarkerOptions();

            opt.position(((RoutePoi) routePois.get(i)).getLatLng());
            String assetPath = (i == 0) ? markerFolder + "/selectedMarker.png" : markerFolder + "/selectedMarker.png";
            opt.icon(BitmapDescriptorFactory.fromAsset(assetPath));
            Marker marker = map.addMarker(opt);
            poiMarkers.add(marker);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(((RoutePoi) routePois.get(0)).getLatLng(), 14.0f));
            map.animateCamera(CameraUpdateFactory.zoomIn(), 2000, null);
        }
    }

    /**
     * Moves the runner marker from routePoints[segmentIndex] to routePoints[segmentIndex + 1] over
     * animDuration ms, redrawing about every 16 ms through handler. segmentEnd holds the next
     * point and segmentStart the current one. run() weights them so the marker sits on segmentStart
     * at t = 0 and on segmentEnd at t = 1.
     */
    public class RouteAnimator implements Runnable {
        private final Interpolator interpolator = new LinearInterpolator();

        /**
         * Index of the step being animated: the runner moves from routePoints[segmentIndex] to
         * routePoints[segmentIndex + 1], so it ranges from 0 to size - 2.
         */
        int segmentIndex = 0;
        float bearing = 90.0F;

        float tilt = 15.5F;
        /**
         * uptimeMillis is unaffected by wall-clock changes, and time in deep sleep does not count
         * toward a step.
         */
        long segmentStartTime = SystemClock.uptimeMillis();

        LatLng segmentEnd = null;
        LatLng segmentStart = null;

        private boolean started=false;
        /**
         * Milliseconds already spent in the current step when pauseRoute ran.
         */
        private long pausedAt;

        private LatLng currentPoint() {
            return (LatLng) routePoints.get(segmentIndex);
        }


        private LatLng nextPoint() {
            return (LatLng) routePoints.get(segmentIndex + 1);
        }

        /**
         * Checks the runner against every POI marker once per finished step. A POI within 30 m
         * (distanceTo is in metres) turns its marker rose; the first time only, it shows the POI
         * dialog, pauses a running route and marks the POI visited. The pause leaves routeRunning
         * true, so resumeIfRunning can continue the route later.
         */
        private void checkPoisNear(LatLng avatarPos) {
            Location userLoc = new Location("Avatar");
            userLoc.setLatitude(avatarPos.latitude);
            userLoc.setLongitude(avatarPos.longitude);
            Location poiLoc = new Location("Pois");
            for (int i = 0; i < poiMarkers.size(); i++) {
                poiLoc.setLatitude(((Marker) poiMarkers.get(i)).getPosition().latitude);
                poiLoc.setLongitude(((Marker) poiMarkers.get(i)).getPosition().longitude);
                float distance = userLoc.distanceTo(poiLoc);
                System.out.println("distance " + distance);
                if (distance >= 0.0f && distance < 30.0f) {
                    ((Marker) poiMarkers.get(i)).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                    Bundle bundle = new Bundle();
                    bundle.putString("rt_poiName", ((RoutePoi) routePois.get(i)).getName());
                    bundle.putString("rt_poiLongDesc", ((RoutePoi) routePois.get(i)).getLongDescription());
                    bundle.putString("rt_poiShortDesc", ((RoutePoi) routePois.get(i)).getShortDescription());
                    if (!((RoutePoi) routePois.get(i)).isVisited()) {
                        poiDialog = new RoutePoiDialogFragment();
                        poiDialog.setArguments(bundle);
                        try {
                            // isFinishing avoids showing a dialog while the activity closes; show
                            // can still throw IllegalStateException after state is saved, which is
                            // caught and only printed.
                            if (!isFinishing()) {
                                poiDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        if (routeStarted == true && isRunning == true) {
                            playButton.setImageResource(R.drawable.ic_routeplay);
                            routeAnimator.pauseRoute();
                        }

                        ((RoutePoi) routePois.get(i)).setVisited(Boolean.valueOf(true));
                    }
                }
            }
        }

        /**
         * Resumes where pauseRoute left off: the saved step index, marker position and time already
         * spent in the step. It is reached only while paused, after pauseRoute has set lastPosition.
         * Wake locks are reference-counted by default, so this acquire is balanced by the release in
         * pauseRoute or stopRoute.
         */
        private void beginRoute() {
            // Example: a step begun at 10000 ms and paused at 11200 ms saved pausedAt 1200;
            // resuming at 20000 ms sets the start to 18800, so t continues from 1200 / 3000 = 0.4.
            segmentStartTime = SystemClock.uptimeMillis() - pausedAt;
            segmentIndex = routeIndex;

            runnerMarker.setPosition(lastPosition);
            Handler h= new Handler();
            // This first frame goes through a new Handler on the calling thread; later frames from
            // run() use the handler field.
            h.postDelayed(this, 16);

            isRunning = true;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        /**
         * Places the runner marker and turns the camera to the step's start, facing its bearing
         * plus 20 degrees with a 45-degree tilt and zoom at least 16 (zoom 14 becomes 16, 17 stays
         * 17). Only when that 500 ms camera move finishes are the step reset and the first run()
         * posted; if the move is cancelled, onCancel only logs and no frame is posted.
         */
        private void animateSegment(LatLng _segmentStart, LatLng _segmentEnd, MarkerOptions runnerOptions){
            float angle = computeBearing(_segmentStart, _segmentEnd);


            runnerMarker = map.addMarker(runnerOptions);
            runnerMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            float zoomLevel = map.getCameraPosition().zoom >= 16.0f ? map.getCameraPosition().zoom : 16.0f;
            CameraPosition cp = new CameraPosition.Builder()
                    .target(_segmentStart)
                    .bearing(angle + 20.0f)
                    .tilt(45.0f)
                    .zoom(zoomLevel).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }

                @Override
                public void onFinish() {
                    // Resetting again restarts the step clock after the camera move; otherwise the
                    // 500 ms of camera time would count, and at 3000 ms per step the runner's
                    // first frame would jump to t of about 0.17.
                    RouteAnimator.this.resetSegment();
                    Handler h= new Handler();
                    h.post(RouteAnimator.this);

                }
            });
        }
        /**
         * resetSegment sets segmentStart and segmentEnd before the marker exists; animateSegment's
         * callback resets them once more when the camera is in place.
         */
        public void startRoute(MarkerOptions runnerOptions) {
            resetSegment();
            animateSegment((LatLng) routePoints.get(0), (LatLng) routePoints.get(1) ,runnerOptions);

        }

        /**
         * Saves the step index, time already spent in the step and marker position for
         * beginRoute, so the pause itself does not count. It also releases the wake lock taken
         * when the route started or resumed.
         */
        public void pauseRoute() {
            isRunning = false;

            // Removes frames queued on handler so run() stops advancing the marker.
            handler.removeCallbacks(routeAnimator);
            pausedAt = SystemClock.uptimeMillis() - segmentStartTime;
            // lastPosition and routeIndex are activity fields so StreetViewCallback can also show
            // where the runner stopped.
            lastPosition = runnerMarker.getPosition();
            routeIndex = segmentIndex;

            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        /**
         * Puts the animator at the first step with a fresh clock; routePoints needs at least two
         * points, because nextPoint reads index 1.
         */
        public void resetSegment() {
            segmentStartTime = SystemClock.uptimeMillis();
            segmentIndex = 0;
            segmentEnd = nextPoint();
            segmentStart = currentPoint();

        }

        public void addRunnerMarker(MarkerOptions runnerOptions) {
            if (routePoints.size() > 2)
                routeAnimator.startRoute(runnerOptions);
        }

        /**
         * Resets to the state before the first play. Pending callbacks are removed so run() is not
         * called again, the wake lock still held by a running route is released, the flags are
         * cleared, and every POI is marked unvisited with a blue marker. poiMarkers must be as
         * long as routePois.
         */
        public void stopRoute() {
            runnerMarker.remove();
            runnerMarker.setPosition((LatLng) routePoints.get(0));

            handler.removeCallbacks(routeAnimator);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            resetSegment();
            routeStarted = false;
            isRunning = false;
            popupButton.setVisibility(View.GONE);
            routeRunning = false;
            playButton.setImageResource(R.drawable.ic_routeplay);

            for (int i = 0; i < routePois.size(); i++) {
                ((RoutePoi) routePois.get(i)).setVisited(false);
                ((Marker) poiMarkers.get(i)).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            }
        }

        public void finishRoute() {
            routeAnimator.stopRoute();
        }

        @Override
        public void run() {
            // Each frame puts the marker at the linear blend of segmentStart and segmentEnd by t =
            // elapsed / animDuration: at 3000 ms per step, 1500 ms in gives t = 0.5, the midpoint.
            // The frame that ends a step can run late, so t may pass 1 slightly and land just
            // beyond segmentEnd; the next step starts from the exact route point. A new speed
            // applies at once, even to the step under way.
            long elapsed = SystemClock.uptimeMillis() - segmentStartTime;
            double t = (double) this.interpolator.getInterpolation(((float) elapsed) / ((float) animDuration));
            double lng = (segmentEnd.longitude * t) + (segmentStart.longitude * (1.0d - t));
            double lat = (segmentEnd.latitude * t) + (segmentStart.latitude * (1.0d - t));
            LatLng nextPos = new LatLng(lat, lng);
            runnerMarker.setPosition(nextPos);
            // Keeps posting about every 16 ms, roughly one display frame, until the step's time is
            // used up.
            if (t < 1.0d) {
                handler.postDelayed(this, 16);

            } else if (segmentIndex < routePoints.size() - 2) {
                // More steps remain while segmentIndex < size - 2: with five points, steps 0 to 3
                // run and the step ending at index 4 is the last.
                segmentIndex++;
                segmentEnd = nextPoint();
                segmentStart = currentPoint();
                segmentStartTime = SystemClock.uptimeMillis();
                // The POI check uses the position where the finished step ended.
                checkPoisNear(nextPos);
                if (streetViewReady == true) {
                    streetViewFlag = true;
                    // Street View follows the new step's start, facing the next point by
                    // computeAngle, only while the dialog reports it is ready.
                    streetViewDialog.updatePanorama((LatLng) routePoints.get(segmentIndex), computeAngle((LatLng) routePoints.get(segmentIndex), (LatLng) routePoints.get(segmentIndex + 1)), 0.0f, streetViewFlag);
                }
                CameraPosition cp = new CameraPosition.Builder().target(segmentEnd).zoom(map.getCameraPosition().zoom).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, null);
                // The next step is posted only while the route still counts as started and
                // running, so a pause made by checkPoisNear just above ends the chain here.
                if (routeStarted == true && isRunning == true) {
                    segmentStartTime = SystemClock.uptimeMillis();
                    handler.postDelayed(routeAnimator, 16);
                }
            } else {
                // Final step done: stopRoute resets the animator and POIs, then a non-cancelable
                // congratulation dialog is shown.
                segmentIndex++;
                finishRoute();
                final AlertDialog.Builder alert = new AlertDialog.Builder(RouteDetailViewActivity.this);
                TextView myMsg = new TextView(RouteDetailViewActivity.this);
                myMsg.setText("Congratulations!");
                myMsg.setBackgroundColor(Color.BLACK);
                myMsg.setPadding(10, 10, 10, 10);
                myMsg.setGravity(Gravity.CENTER);
                myMsg.setTextColor(Color.WHITE);
                myMsg.setTextSize(22);
                alert.setCancelable(false).setCustomTitle(myMsg);
                String message = "You have completed an enthralling walk on one of the most-walked routes of the Ufa. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!";
                alert.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }
        }
    }

    private static String formatDuration(int totalSec) { //convert seconds to human friendly format ex. 15 sec, 05 min, 03 h 15 min
        String output = "";
        if (totalSec < 60) {
            output = totalSec + " sec";
            return output;
        }
        // Whole minutes are truncated: 119 s gives "01 min ", 300 s gives "05 min ", and 3900 s
        // gives 65 minutes, split below into 1 h and 5 min, "01 h 05 min ".
        int minutes = totalSec / 60;
        if (minutes < 60) {

            output = (minutes < 10 ? "0" : "") + minutes + " min ";
            return output;
        }
        int hours = minutes / 60;
        minutes -= hours * 60;
        output = "";
        output += (hours < 10 ? "0" : "") + hours + " h ";
        output += (minutes < 10 ? "0" : "") + minutes + " min ";
        return output;
    }

    /**
     * Resolves the drawable against this activity's theme.
     */
    private Drawable getDrawableCompat(int id){
        return getResources().getDrawable(id, getTheme());
    }

    /**
     * The button hides while the menu is open; the menu's dismiss and select listeners show it
     * again.
     */
    private void onPopupClicked(View v) {
        popupButton.setVisibility(View.GONE);
        speedSelector.show(v);
    }

    /**
     * A new dialog is made on each click; StreetViewCallback marks it ready and positions it, and
     * clears streetViewReady when it is dismissed.
     */
    private void onStreetViewClicked(View v) {
        streetViewDialog = new StreetViewDialog();
        streetViewDialog.show(getSupportFragmentManager(), "TAG_STREETVIEW_DIALOG");
        streetViewDialog.setListener(new StreetViewCallback(this));
    }

    /**
     * Resumes only a route that was started, that the user still wants running, and that is paused
     * now, as after a POI dialog. routeStarted is tested first, so the Boolean isRunning, null
     * until the first play, is not unboxed before then.
     */
    public void resumeIfRunning(){
        if (routeStarted == true && routeRunning == true && !isRunning) {
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
            routeAnimator.beginRoute();
        }
    }

    /**
     * Runs from onMapReady once map is set. Network work waits for the map's loaded callback, so
     * markers and the route are drawn onto a rendered map; without a network every route control
     * is hidden and nothing is fetched.
     */
    private void setupMap(){
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (AppUtils.isNetworkAvailable(RouteDetailViewActivity.this, false, null)) {
                    progressBar.setVisibility(View.GONE);
                    addPoiMarkers();
                    // Directions need an origin and a destination, so fewer than two POIs leave
                    // only the markers and no play button.
                    if (routePois.size() >= 2) {
                        LatLng origin = ((RoutePoi) routePois.get(0)).getLatLng();
                        LatLng dest = ((RoutePoi) routePois.get(routePois.size() - 1)).getLatLng();
                        // Getting URL to the Google Directions API
                        String url = buildDirectionsUrl(origin, dest);
                        System.out.println("string return url " + url);
                        DirectionsFetchTask downloadTask = new DirectionsFetchTask();
                        downloadTask.execute(url);
                    }
                } else {
                    AppUtils.isNetworkAvailable(RouteDetailViewActivity.this, true, null);
                    playButton.setVisibility(View.GONE);
                    popupButton.setVisibility(View.GONE);
                    streetViewButton.setVisibility(View.GONE);
                    findPlacesButton.setVisibility(View.GONE);
                }
            }
        });

        // Markers are matched to routePois by position within 1 m, since a Marker holds no POI
        // reference. Unlike checkPoisNear, a click does not mark the POI visited. Returning false
        // keeps the map's default marker behaviour of centring the camera and showing any info
        // window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < routePois.size(); i++) {
                    if (SphericalUtil.computeDistanceBetween(marker.getPosition(), ((RoutePoi) routePois.get(i)).getLatLng()) < 1.0d) {
                        Bundle bundle = new Bundle();
                        bundle.putString("rt_poiName", ((RoutePoi) routePois.get(i)).getName());

                        bundle.putString("rt_poiLongDesc", ((RoutePoi) routePois.get(i)).getLongDescription());
                        bundle.putString("rt_poiShortDesc", ((RoutePoi) routePois.get(i)).getShortDescription());
                        poiDialog = new RoutePoiDialogFragment();
                        poiDialog.setArguments(bundle);
                        try {
                            if (!isFinishing()) {
                                poiDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (routeStarted == true && isRunning == true) {
                            playButton.setImageResource(R.drawable.ic_routeplay);
                            routeAnimator.pauseRoute();
                        }
                    }
                }
                return false;
            }
        });
    }
    /**
     * Used by lifecycle and back handling: it flips between pause and resume without touching
     * routeRunning, so the user's own choice survives. isRunning must be non-null, which holds
     * once a route has started, and every caller checks routeStarted first.
     */
    private void togglePause() { //toggle the current play status (play/pause)
        if (isRunning) {
            if (routeAnimator != null) {
                routeAnimator.pauseRoute();
            }
            playButton.setImageResource(R.drawable.ic_routeplay);
            popupButton.setVisibility(View.GONE);
        } else {
            if (routeAnimator != null) {
                routeAnimator.beginRoute();
            }
            playButton.setImageResource(R.drawable.ic_routepause);
            popupButton.setVisibility(View.VISIBLE);
        }
    }

    // Button to play or pause the route
    private CircleButton playButton;

    /**
     * Starts or stops the route simulation
     */
    private void togglePlayState(){
        if (routePoints != null && routePoints.size() >= 2) {
            if (!routeStarted) {
                // First press: the runner is created and the flags set. The first run() frame
                // comes only after animateSegment's 500 ms camera move, by which time routeStarted
                // and isRunning are already true, so its repost check passes.
                routeRunning = true;
                routeAnimator.addRunnerMarker(runnerOptions);
                routeStarted = true;
                isRunning = true;
                popupButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_routepause);
                streetViewButton.setVisibility(View.VISIBLE);
                // The first matching release comes from pauseRoute or stopRoute.
                if (this.wakeLock != null) {
                    this.wakeLock.acquire();
                }

            } else if (isRunning) {
                // A user pause clears routeRunning, so onResume and resumeIfRunning leave the
                // route paused.
                routeRunning = false;
                playButton.setImageResource(R.drawable.ic_routeplay);
                popupButton.setVisibility(View.GONE);
                routeAnimator.pauseRoute();
            } else {
                routeRunning = true;
                playButton.setImageResource(R.drawable.ic_routepause);
                popupButton.setVisibility(View.VISIBLE);
                routeAnimator.beginRoute();
            }
        }
    }

    /**
     * Deletes only the Firestore copy, using the same document name as addFavourite; the caller
     * has already removed the local row. The grey icon is set only when the delete succeeds.
     */
    private void deleteFavourite(Bundle extras) {
        String UID = getSignedInUserId();
        if (UID != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String documentName = extras.getString("table_name").toLowerCase() + "_" + termId;
            firestore.collection("user_contribution").document(contributionType).collection("user_collection").document(UID).collection("favourite_collection").document(documentName).delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    favIcon.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                    Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w("Firestore", "Error deleting document", e);
                }
            });
        }
    }

    /**
     * Hides the label first, so it stays hidden whenever distance or duration is missing, zero or
     * not a number. distance is shown as metres and duration as seconds: "850" gives "850 m",
     * "1530" gives "1.5 km" or 1530 × 0.000621371192 = 0.95, shown as "1.0 mile"; with duration
     * "3900" the text is "1.5 km - 01 h 05 min ". String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private void updateDistanceLabel(){
        distanceText.setVisibility(View.GONE);
        String info;
        try {
            if (distance == null || distance.trim().equalsIgnoreCase("")) {
                return;
            }
            if (duration == null || duration.trim().equalsIgnoreCase("")) {
                return;
            }
            String finalDuration = formatDuration(Integer.parseInt(duration));
            double distanceValue = Double.parseDouble(distance);
            if (distanceValue > 0.0d) {
                if (showKm) {
                    if (distanceValue < 1000.0d) {
                        info = String.format("%.0f", new Object[]{Double.valueOf(distanceValue)}) + " m";
                    } else {
                        info = String.format("%.1f", new Object[]{Double.valueOf(distanceValue / 1000.0d)}) + " km";
                    }
                } else {
                    info = String.format("%.1f", new Object[]{Double.valueOf(0.000621371192d * distanceValue)}) + " mile";
                }
                distanceText.setVisibility(View.VISIBLE);
                distanceText.setText(info + " - " + finalDuration);
            } else {
                distanceText.setVisibility(View.GONE);
            }
            System.out.println("Distance: " + distance + " Duration: " + duration);
        }catch (NumberFormatException e) {
            e.printStackTrace();
            distanceText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            distanceText.setVisibility(View.GONE);
        }
    }

    /**
     * While the route plays, the runner is paused and the user must confirm leaving; "Not Now"
     * resumes it via togglePause. Either way the result carries whether the favourite was removed
     * on this screen.
     */
    @Override
    public void onBackPressed(){
        Intent resultIntent = new Intent();
        if(routeStarted && isRunning){
            togglePause();
            new AlertDialog.Builder(RouteDetailViewActivity.this).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resultIntent.putExtra("edubank_removed", favouriteRemoved);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();

                }
            }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    togglePause();
                    dialog.dismiss();
                }
            }).setMessage(getResources().getString(R.string.routeRunningWhileBackMsg)).setCancelable(false).show();
        }else {
            resultIntent.putExtra("edubank_removed", favouriteRemoved);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Set when the user removes the favourite and cleared when they add it; returned as
     * "edubank_removed" when leaving.
     */
    private boolean favouriteRemoved = false;
    /**
     * Needs term_id, term_name and table_name in the intent extras; the POIs come from DataManager
     * by term name. The map is requested asynchronously, so everything that draws on map waits for
     * onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail_view);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        extras = getIntent().getExtras();
        termId = extras.getInt("term_id");
        termName = extras.getString("term_name");
        routePois = DataManager.getInstance().getRoutePois(termName);
        contributionType = "route";
        setToolbarTitle(extras.getString("selected_subcat"));
        flyerEnabled = false;
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        entityNameView = (TextView) findViewById(R.id.txt_entityName);
        entityNameView.setVisibility(View.VISIBLE);
        entityNameView.setText(AppUtils.formatTitle(termName));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_detailmap);
        progressBar.setVisibility(View.VISIBLE);
        // finish() only schedules closing; the rest of onCreate still runs, so the views below are
        // still bound.
        if (!AppUtils.isNetworkAvailable(this, true, null)) {
            finish();
        }

        playButton = (CircleButton) findViewById(R.id.iv_route_play);
        streetViewButton = (CircleButton) findViewById(R.id.iv_streetview);
        popupButton = (CircleButton) findViewById(R.id.btn_popup);
        playButton.setVisibility(View.GONE);
        findPlacesButton = (Button) findViewById(R.id.findPlaces);
        findPlacesButton.setVisibility(View.GONE);
        distanceText = (TextView) findViewById(R.id.txt_pathDistance);
        distanceText.setVisibility(View.GONE);
        adSeparator = findViewById(R.id.ad_separator);
        setupBannerAd();
        if(!Places.isInitialized()){
            Places.initialize(this, prefs.getString("app_api_key", ""));
        }

        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        // Keeps the screen on and bright while the runner moves. It is held only between a start
        // or resume and the next pause or the route's end.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Picks the marker folder by the stored screenWidth: 360–399 uses markers360, 400–599 uses
        // markers410, anything else, including a missing value read as 0, keeps markers; e.g. 411
        // gives markers410.
        markerFolder = "markers";
        if (prefs.getInt("screenWidth", 0) >= 360 && prefs.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs.getInt("screenWidth", 0) >= 400 && prefs.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }
        if (map != null) {
            setupMap();
        }

        // The km/miles choice is kept in preferences; tapping the label flips it, saves it and
        // redraws the text.
        showKm = prefs.getBoolean("showPathInKM", true);
        distanceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKm = !showKm;
                prefsEditor.putBoolean("showPathInKM", showKm).apply();
                updateDistanceLabel();
            }
        });

        //Item menu which displays options for changing speed onclicking popupButton
        speedSelector = new ItemMenu(this, 0);
        speedSelector.setColumns(1);
        GridItem fiveX = new GridItem(1, getDrawableCompat(R.drawable.ic_fivex));
        GridItem fourX = new GridItem(2, getDrawableCompat(R.drawable.ic_fourx));
        GridItem threeX = new GridItem(3, getDrawableCompat(R.drawable.ic_threex));
        GridItem twoX = new GridItem(4, getDrawableCompat(R.drawable.ic_twox));
        GridItem oneX = new GridItem(5, getDrawableCompat(R.drawable.ic_onex));
        speedSelector.addItem(oneX);
        speedSelector.addItem(twoX);
        speedSelector.addItem(threeX);
        speedSelector.addItem(fourX);
        speedSelector.addItem(fiveX);

        speedSelector.setOnItemSelectedListener(new ItemMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenu source, int pos, int itemId) {
                // Position gives ms per route step: 0→3000, 1→2000, 2→1000, 3→500, 4→250, so the
                // fastest setting moves 12 times faster than the slowest.
                switch (pos) {
                    case 0:
                        popupButton.setImageResource(R.drawable.ic_onex);
                        animDuration = 3000;
                        break;
                    case 1:
                        popupButton.setImageResource(R.drawable.ic_twox);
                        animDuration = 2000;
                        break;
                    case 2:
                        popupButton.setImageResource(R.drawable.ic_threex);
                        animDuration = 1000;
                        break;
                    case 3:
                        popupButton.setImageResource(R.drawable.ic_fourx);
                        animDuration = 500;
                        break;
                    case 4:
                        popupButton.setImageResource(R.drawable.ic_fivex);
                        animDuration = 250;
                        break;
                }
                popupButton.setVisibility(View.VISIBLE);
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);

            }

        });

        speedSelector.setOnDismissListener(new ItemMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {
                popupButton.setVisibility(View.VISIBLE);
            }
        });

        popupButton.setOnClickListener(this::onPopupClicked);

        streetViewButton.setOnClickListener(this::onStreetViewClicked);

        findPlacesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayState();
            }
        });

        favIcon = (ImageView) findViewById(R.id.iv_fav_btn);
        /*======Change backhround for fav bank=====*/
        if (new DataManager(true).isFavourite(termId, getIntent().getStringExtra("table_name"))) {
            favIcon.setBackgroundResource(R.drawable.edubank_red);
        } else {
            favIcon.setBackgroundResource(R.drawable.edubank_grsy);
        }
        favIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing deletes the local row and, when signed in, the Firestore document.
                if (new DataManager(true).isFavourite(termId, getIntent().getStringExtra("table_name"))) {
                    new DataManager(true).deleteFavourite(termId, getIntent().getStringExtra("table_name"));
                    favouriteRemoved = true;
                    if(FirebaseAuth.getInstance().getCurrentUser() != null){
                        deleteFavourite(extras);
                    }
                    favIcon.setBackgroundResource(R.drawable.edubank_grsy);
                    Snackbar snackbar = Snackbar.make(v, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG)
                            .setAnchorView(adSeparator);
                    snackbar.show();
                } else {
                    // Signed in: addFavourite saves locally and to Firestore. Signed out: only the
                    // local row is saved, and the login prompt appears once, tracked by a
                    // preference flag.
                    if(FirebaseAuth.getInstance().getCurrentUser() != null){
                        addFavourite(extras);
                    }else if(FirebaseAuth.getInstance().getCurrentUser() == null){
                        new DataManager(true).saveFavourite(termId, extras.getString("term_name"), extras.getString("term_image"), getIntent().getStringExtra("table_name"), getIntent().getStringExtra("catName"), "route_view", 0);
                        if(!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)){
                            requireLogin(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                    }
                    favouriteRemoved = false;
                    favIcon.setBackgroundResource(R.drawable.edubank_red);
                    Snackbar snackbar = Snackbar.make(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG)
                            .setAnchorView(adSeparator);
                    snackbar.show();
                    // Counts favourites added; once the count reaches 6 and at least 86400000 ms
                    // (one day) have passed since appirater_launch_date, it is stored as 0.
                    // Example: count 5 becomes 6 and, two days after the launch date, is saved as
                    // 0.
                    int count = prefs.getInt("appirater_fav_count", 0);
                    count++;
                    prefsEditor.putInt("appirater_fav_count", count);
                    long currentTime = System.currentTimeMillis();
                    long firstLaunchDate = prefs.getLong("appirater_launch_date", 0);
                    if (count >= 6 && currentTime >= firstLaunchDate + 86400000) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    prefsEditor.apply();

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only after a run has created the runner marker; stopRoute then removes pending
        // frames and releases a held wake lock before the references are dropped.
        if (routeAnimator != null && handler != null && runnerMarker != null) {
            routeAnimator.stopRoute();
            handler = null;
            routeAnimator = null;
            streetViewDialog = null;
            System.gc();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is first set here; setupMap needs it and registers the load callback that starts the
        // route download.
        map = googleMap;
        setupMap();
    }

    GoogleMap map;

    /**
     * Carries the runner's animation frames; pauseRoute and stopRoute remove routeAnimator from
     * it.
     */
    Handler handler = new Handler();

    /**
     * The single animator; run() reposts routeAnimator, which is this same object.
     */
    RouteAnimator routeAnimator = new RouteAnimator();

    /**
     * Only logs which map renderer the SDK reports.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        String rendererStr;
        switch (renderer) {
            case LATEST:
                rendererStr = "The latest version of the renderer is used.";
                break;
            case LEGACY:
                rendererStr = "The legacy version of the renderer is used.";
                break;
            default:
                return;
        }
        Log.d("MapsDemo", rendererStr);
    }

    /**
     * Target spacing in metres between routePoints; PathFetchTask cuts each polyline segment into
     * ceil(length / stepMeters) steps.
     */
    public static int stepMeters = 15;

    /**
     * Pauses a playing runner when the screen leaves the foreground, releasing the wake lock, but
     * keeps routeRunning so onResume continues it. routeStarted is tested first so a null
     * isRunning is not unboxed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (routeStarted && isRunning) {
            playButton.setImageResource(R.drawable.ic_routeplay);
            if (routeAnimator != null) {
                routeAnimator.pauseRoute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause left isRunning false, so togglePause resumes here. A route the user had paused
        // (routeRunning false) stays paused.
        if (routeStarted && routeRunning) {
            togglePause();
        }
    }
    /**
     * Starts the analytics session and page timing; any failure is printed and ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logPageStart("Route Detail View");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends page timing and the session before the superclass stop; failures are printed and
     * ignored.
     */
    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logPageEnd("Route Detail View");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
