/*
 * Shows a map of nearby places loaded through DataManager and lets the user turn a set of them
 * into an animated walking route. Places reach the route in three ways: tapping markers in select
 * mode, drawing a freehand shape that filters markers, or the itinerary menu, which picks the
 * places within a radius of the camera. The chosen RoutePoi list goes to a directions request in
 * RouteDownloadTask. RouteParseTask turns the reply into routePath, a dense list of points about
 * 15 m apart, and RoutePlayer walks a marker along it. Shared flags (selectMode, pathReady,
 * routeDrawn, drawingShape and the route_* flags) decide what each listener may do. Setup runs
 * onCreate, getMapAsync, onMapReady, checkLocationPermission, setupMapListeners, then the
 * map-loaded callback, which checks location settings and centres the map; a place with term id 0
 * opens a contribution form that is saved after sign-in.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapters.EntityAdapter;
import app.adapters.MarkerInfoAdapter;
import app.adapters.MarkerListAdapter;

import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.ufa.R;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import config.AppConfig;

import app.ui.RoutePoiDialogFragment;

import com.google.maps.android.SphericalUtil;
import com.google.maps.android.PolyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r2.InterstitialCallback;
import r2.SaveCallback;

import maps.DirectionsParser;
import maps.StreetViewDialog;
import maps.StreetViewListener;

import menu.GridItem;
import menu.ItemMenu;
import menu.ItemPickerDialog;

import models.AppInfo;
import models.CategoryItem;
import models.CategoryItem2;
import models.ContributionModel;
import models.RoutePoi;
import models.UserProfile;

import org.json.JSONObject;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import j2.AppUtils;
import j2.DataManager;

/**
 * The map arrives through onMapReady, and only then can permission checks and listener setup run.
 * The connection callbacks belong to locationClient, which connects in onStart and disconnects in
 * onStop; onConnected centres the map once a map and an enabled location provider exist.
 */
public class NearByActivity extends HomeDrawerActivity implements OnMapsSdkInitializedCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Walker position saved by pauseRoute. moveMarker resumes from it, and the street view dialog
     * aims its panorama from it while the walk is paused.
     */
    private LatLng animatedLatLng;
    /**
     * The "myPref" preferences opened in onCreate. They hold premium flags, API keys, one-time
     * dialog flags, the back-press and itinerary counters and the distance unit choice.
     */
    private SharedPreferences prefs8;
    /**
     * Index of the routePath segment the walker was on when pauseRoute ran; moveMarker copies it
     * back into RoutePlayer.currentIndex.
     */
    private int routeIndex;
    /**
     * Display height in pixels, read once in onCreate; redrawMarkers converts screen-edge points
     * to map coordinates with it.
     */
    private int screenHeight;
    private ItemMenu speedMenu;
    private int screenWidth;
    private ItemMenu itineraryMenu;
    /**
     * Null until onMapReady, so code reached before the map is ready must not touch it.
     */
    private GoogleMap map;
    private ProgressBar nearbyProgress;
    /**
     * RoutePoi entries in route order; the first is the directions origin and the last the
     * destination. After fetchSelectedRoute, index j here matches index j in poiMarkers, and
     * checkForMarker and resetRoute rely on that.
     */
    private List selectedPois;
    /**
     * Built by RouteParseTask at the first decoded route point; RoutePlayer uses it to add the
     * walker marker.
     */
    private MarkerOptions routeMarkerOptions;
    /**
     * Dense walking path built by RouteParseTask: every decoded directions segment is split into
     * points pointSpacing metres apart. RoutePlayer needs at least two entries.
     */
    private ArrayList routePath;
    /**
     * Client built in onCreate with this activity as its callback target; it is distinct from
     * mGoogleApiClient, which is built when the map finishes loading.
     */
    private GoogleApiClient locationClient;
    /**
     * Freehand outline points in map coordinates while drawing a shape; searchNearbyFor reuses the
     * list to collect the itinerary points.
     */
    private ArrayList drawnPoints;
    /**
     * Every place category from DataManager, read once in onCreate.
     */
    private ArrayList categories;
    /**
     * Categories whose places are shown; redrawMarkers and the multi-item marker dialog read it,
     * and the category picker toggles entries in it.
     */
    private ArrayList selectedCategories;
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Categories whose marker icon loaded in setupCategoryDialogItems. Entries are added in the
     * same order as the picker's grid items, so onPick can look up the picked category by item
     * index.
     */
    private ArrayList loadedCategories;
    private EditText contributeName;
    /**
     * CategoryItem2 entries behind the markers now on the map. Redrawn by redrawMarkers, and
     * marker listeners find a place by comparing exact coordinates against it.
     */
    private ArrayList places;
    private EditText detailTxt;
    /**
     * The single place the user added by search or long press; it is cleared before each addition
     * and merged into places on every redraw.
     */
    private ArrayList userPlaces;
    private ImageView contributeNowBtn;
    private ImageView contributeCancelBtn;
    private Button selectMarkerBtn;
    private LinearLayout contributeLayout;
    private Button resetBtn;
    /**
     * Map position the contribution form was opened for; fillContributionFields writes it into the
     * model as "lat,lng".
     */
    private LatLng contributeLatLng;
    private Button drawShapeBtn;
    private String contributionKey;
    private CircleButton routePlayButton;
    private String contributionTableName;
    private CircleButton popupBtn;
    private String contributionCreatedBy;
    private CircleButton streetViewBtn;
    private CircleButton itineraryBtn;
    /**
     * Circle showing the itinerary search radius; it disappears with the next map.clear().
     */
    private Circle circle;
    private CircleButton offlineMapBtn;
    private ImageView selectCategorySpinner;
    private Bundle extras;
    private TextView pathDistanceText;
    /**
     * Dialog shown when the walker reaches a selected POI.
     */
    private RoutePoiDialogFragment routePoiInfoDialog;
    private MarkerInfoAdapter infoWindowAdapter;
    /**
     * Places under a marker that stands for several items; the list dialog's click handlers index
     * into it by position.
     */
    private ArrayList markerItems;
    private ItemPickerDialog category_pick_dialog;
    /**
     * Position passed in the intent as "term_lat_lng". When present it replaces the device
     * location for centring and joins itineraries that cover it.
     */
    private LatLng initialLocation;
    /**
     * Screen-bright wake lock that keeps the display on while a walk plays; acquire and release
     * calls must stay paired.
     */
    private PowerManager.WakeLock mWakeLock;
    private Toolbar toolbar;
    private String contributionCollection;
    /**
     * Position the map is centred on and the origin of the "Your Location" marker; redrawMarkers
     * needs it non-null.
     */
    private LatLng myLatLng;
    private String userDetailCollection;
    private PlacesClient placesClient;
    private EntityAdapter.ItemClickListener categoryClickListener;
    ContributionModel contributeModel;
    private LocationManager locationManager;
    /**
     * Back presses counted toward an interstitial. It is loaded from "nearbyInterstitial" only
     * when ads can show and the user has no ad-free purchase, so otherwise it starts at 0.
     */
    private int backPressCount;
    /**
     * Second location client, connected in the map-loaded callback and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The animated marker; it exists only after startWalk and is replaced on every new walk.
     */
    private Marker walker_marker;
    private FrameLayout mFrameLayout;
    private StreetViewDialog streetViewDialog;
    /**
     * Metres between consecutive routePath points. Together with animation_duration it sets
     * walking speed: 15 m per 3000 ms is 5 m/s.
     */
    private int pointSpacing = 15;
    private RoutePlayer routePlayer = new RoutePlayer();
    private int documentRadius = 800;
    private boolean selectMode = false;
    private boolean pathReady = false;
    private boolean routeDrawn = false;
    private boolean drawingShape = false;
    /**
     * Asset folder holding marker icons, picked in onCreate from the stored screen width; every
     * icon path is built from it.
     */
    private String markerFolder = "markers";
    /**
     * True from the start of a walk until resetRoute, including while paused.
     */
    private boolean route_running = false;
    /**
     * Whether the user wants the walk to play. A user pause clears it; onPause and the back-press
     * pause leave it set, so onResume and "Not Now" can resume.
     */
    private boolean route_active = false;
    /**
     * True while animation frames are scheduled; pauseRoute and resetRoute clear it.
     */
    private boolean route_playing = false;
    /**
     * Set while the street view panorama is shown; run then pushes each new segment start to the
     * panorama.
     */
    private boolean street_view_active = false;
    private boolean follow_walker = false;
    /**
     * Handler bound to the thread that builds the activity, the main thread, so frames posted to
     * it can touch markers. removeCallbacks on it cancels pending frames.
     */
    private Handler handler = new Handler();
    /**
     * Markers drawn for selectedPois, in the same order. fetchSelectedRoute fills it;
     * checkForMarker and resetRoute change their icons.
     */
    private List poiMarkers = new ArrayList<>();
    /**
     * Milliseconds per walker step. Set from the speed menu.
     */
    private int animation_duration = 3000;
    /**
     * Itinerary radius in metres, replaced by the itinerary menu before each search.
     */
    private double searchRadius = 5000.0;
    /**
     * Most points an itinerary may hold, the start position included.
     */
    private int maxResults = 4;
    /**
     * While true, picking a second POI relabels the select button "Draw Route". RouteDownloadTask
     * sets it to false and resetRouteUi sets it back.
     */
    private boolean autoUpdate = true;
    /**
     * Set once location settings are satisfied or a centre is known; marker redraws wait for it.
     */
    private boolean userLocationSet = false;
    private int placeCounter = 0;
    private String logTag = "MapAutoComplete";
    /**
     * The one marker placed by place search or long press; it is removed before a new one is
     * added.
     */
    private Marker searchMarker = null;
    /**
     * Set when any camera move starts and cleared by the idle listener, so markers are redrawn
     * only after the camera really moved.
     */
    private boolean cameraMoved = false;
    /**
     * Text from the last parsed route point; showPathDistance reads it as whole seconds.
     */
    private String duration_data = null;
    /**
     * Text from the last parsed route point; showPathDistance reads it as metres.
     */
    private String distance_data = null;
    /**
     * Stored under "showPathInKM"; tapping the distance label flips it between metric and miles.
     */
    private boolean showPathInKM = true;
    /**
     * Failed route parses since the last give-up; RouteParseTask retries three times before
     * resetting.
     */
    private int routeRetry = 0;
    /**
     * Marks a route requested by the itinerary menu, so RouteParseTask shows the itinerary button
     * again when it finishes.
     */
    private boolean itineraryRoute = false;
    /**
     * Copied from "is_premium_ad" in onCreate; when true, loadInterstitialIfNeeded loads no ad.
     */
    private boolean isPremiumAd = false;

    /**
     * Moves the walker marker along routePath. Its state is split: currentIndex, start and the
     * segment ends live here, while walker_marker, the run flags, routeIndex and animatedLatLng
     * live in the activity. pauseRoute, moveMarker and the street view dialog use those activity
     * fields to hand the position across a pause. Frames are posted to Handlers created on the
     * main thread.
     */
    public class RoutePlayer implements Runnable {

        /**
         * Milliseconds already spent in the current step when pauseRoute ran; moveMarker subtracts
         * it from the clock so the step resumes part-way.
         */
        private long startAgain;
        /**
         * A linear interpolator returns its input unchanged, so the walker moves at constant speed
         * within each step.
         */
        private final Interpolator interpolator = new LinearInterpolator();

        /**
         * Index of the begin point of the current step; the step runs from routePath[currentIndex]
         * to routePath[currentIndex + 1].
         */
        int currentIndex = 0;
        float rotateFactor = 90.0F;
        float tilt = 15.5F;
        /**
         * Uptime in milliseconds at which the current step began; run measures elapsed time from
         * it.
         */
        long start = SystemClock.uptimeMillis();

        /**
         * Target of the current step; it is re-read whenever currentIndex changes.
         */
        LatLng endLatLng = null;

        /**
         * Start of the current step.
         */
        LatLng beginLatLng = null;

        boolean currentlyProcessingLine = false;

        /**
         * Throws IndexOutOfBoundsException if routePath is shorter than currentIndex + 1.
         */
        private LatLng getBeginLatLng() {
            return (LatLng) routePath.get(currentIndex);
        }

        /**
         * Needs currentIndex + 1 < routePath.size(), which is why walks require at least two path
         * points.
         */
        private LatLng getEndLatLng() {
            return (LatLng) routePath.get(currentIndex + 1);
        }

        // Highlights route markers close to the walker and shows their info once
        private void checkForMarker(LatLng latLng) {
            // Location objects are used only so Location.distanceTo can give metres between two
            // coordinates.
            Location currentPlaceLoc = new Location("Avatar");
            currentPlaceLoc.setLatitude(latLng.latitude);
            currentPlaceLoc.setLongitude(latLng.longitude);

            Location pois = new Location("Pois");
            // Loops over poiMarkers but reads selectedPois with the same index j, which holds
            // because fetchSelectedRoute adds one marker per POI in list order.
            for (int j = 0; j < poiMarkers.size(); j++) {
                pois.setLatitude(((Marker) poiMarkers.get(j)).getPosition().latitude);
                pois.setLongitude(((Marker) poiMarkers.get(j)).getPosition().longitude);
                float distanceBtwn = currentPlaceLoc.distanceTo(pois);
                // Only step boundaries are tested. Points are at most 15 m apart, so a POI lying
                // on the path is always within about 7.5 m of some tested point, well inside 30 m.
                if (distanceBtwn >= 0.0F && distanceBtwn < 30.0F) {
                    try {
                        ((Marker) poiMarkers.get(j)).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Keys read by RoutePoiDialogFragment for the title and the two descriptions.
                    Bundle bundle = new Bundle();
                    bundle.putString("rt_poiName", ((RoutePoi) selectedPois.get(j)).getName());
                    bundle.putString("rt_poiLongDesc", ((RoutePoi) selectedPois.get(j)).getLongDescription());
                    bundle.putString("rt_poiShortDesc", ((RoutePoi) selectedPois.get(j)).getShortDescription());

                    // Once isVisited is true, the dialog is skipped for that POI for the rest of the
                    // walk. resetRoute sets it back to false.
                    if (!((RoutePoi) selectedPois.get(j)).isVisited()) {
                        routePoiInfoDialog = new RoutePoiDialogFragment();
                        routePoiInfoDialog.setArguments(bundle);
                        try {
                            // Skips the dialog while the activity is finishing; the catch covers
                            // showing a fragment after the activity saved its state, which the
                            // fragment manager rejects with IllegalStateException.
                            if (!NearByActivity.this.isFinishing()) {
                                routePoiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Pauses the walk so the user can read the dialog; the play icon shows
                        // that another tap resumes it.
                        if (route_running && route_playing) {
                            routePlayButton.setImageResource(R.drawable.ic_routeplay);
                            routePlayer.pauseRoute();
                        }
                        ((RoutePoi) selectedPois.get(j)).setVisited(Boolean.TRUE);
                    }
                }
            }
        }

        /**
         * Resumes a paused walk from the segment index and time into the step that pauseRoute saved.
         */
        private void moveMarker() {
            // Backdates start by the time already spent in the step. Paused 1200 ms into a 3000 ms
            // step, the next frame computes elapsed 1200 and t 0.4, so the walker continues from
            // 40 % of the step.
            start = SystemClock.uptimeMillis() - startAgain;
            // beginLatLng and endLatLng were not changed by pauseRoute, so they still match
            // routeIndex.
            currentIndex = routeIndex;

            // Falls back to the marker's own position when nothing was saved.
            if (animatedLatLng == null) {
                animatedLatLng = walker_marker.getPosition();
            }

            walker_marker.setPosition(animatedLatLng);

            // About 16 ms is one frame at 60 Hz; later frames are reposted from run through the
            // shared handler.
            new Handler().postDelayed(this, 16L);

            // Marks the walk as playing before any frame runs, so run's check on route_running and
            // route_playing lets the frames continue.
            route_playing = true;

            // Wake locks are reference counted by default. Each acquire here and in
            // toggleRoutePlayback must be matched by a release in pauseRoute or resetRoute.
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }

        /**
         * Adds the walker at fromLatLng, then turns the camera toward the first step and starts
         * the frames once the camera animation ends.
         */
        private void dropMarker(LatLng fromLatLng, LatLng toLatLng, MarkerOptions currentMarker) {
            // Location.bearingTo gives degrees east of true north; the camera uses it, plus 20°,
            // so the map faces roughly along the first step.
            float bearing = computeBearing(fromLatLng, toLatLng);

            walker_marker = map.addMarker(currentMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png")));
            try {
                walker_marker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            } catch (Exception e) {
                walker_marker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            }
            // Keeps the user's zoom when it is already 16 or closer; otherwise zooms in to 16.
            CameraPosition currentCenter = new CameraPosition.Builder()
                    .target(fromLatLng)
                    .bearing(bearing + 20.0F)
                    .tilt(45.0F)
                    .zoom(map.getCameraPosition().zoom >= 16.0F ? map.getCameraPosition().zoom : 16.0F)
                    .build();

            // Frames start only from onFinish. onCancel posts nothing, so if another camera move
            // cancels this 500 ms animation, no frame is posted.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(currentCenter), 500, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // Resetting again here makes the first step's clock start after the camera
                    // settles, not 500 ms earlier.
                    routePlayer.resetSegment();
                    new Handler().post(routePlayer);
                }
            });
        }

        /**
         * Resets to the first segment before the walker is dropped, so beginLatLng and endLatLng
         * are valid when frames begin.
         */
        public void startWalk(MarkerOptions markerOptions) {
            resetSegment();
            dropMarker((LatLng) routePath.get(0), (LatLng) routePath.get(1), markerOptions);
        }

        /**
         * Saves the index, time into the step and marker position. moveMarker and the street view
         * dialog continue from these values.
         */
        public void pauseRoute() {
            // Cleared first so a frame already running will not repost itself.
            route_playing = false;
            handler.removeCallbacks(routePlayer);
            // Elapsed time inside the current step, later restored by moveMarker.
            startAgain = SystemClock.uptimeMillis() - start;
            animatedLatLng = walker_marker.getPosition();
            routeIndex = currentIndex;
            if (mWakeLock != null) {
                // Releases the acquire from toggleRoutePlayback or moveMarker; calling pauseRoute
                // twice without a resume in between would release once more than acquired.
                mWakeLock.release();
            }
        }

        /**
         * Restarts the clock and goes back to segment 0; it needs at least two routePath points.
         */
        public void resetSegment() {
            start = SystemClock.uptimeMillis();
            currentIndex = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();
        }

        /**
         * Entry point from toggleRoutePlayback; it delegates through the activity's single
         * RoutePlayer instance.
         */
        public void addRouteMarker(MarkerOptions markerOptions) {
            // Requires at least two routePath points. With fewer, no walker is added and nothing
            // animates.
            if (routePath.size() >= 2) {
                routePlayer.startWalk(markerOptions);
            }
        }

        /**
         * Returns the walk to its unstarted state: frames cancelled, segment 0, flags off, play
         * icon shown and every POI marked unvisited with its plain icon, so a replay shows each
         * POI dialog again.
         */
        public void resetRoute() {
            walker_marker.remove();
            walker_marker.setPosition((LatLng) routePath.get(0));
            handler.removeCallbacks(routePlayer);
            resetSegment();
            route_running = false;
            // A playing walk still holds the wake lock that start or moveMarker acquired.
            if (route_playing && mWakeLock != null) {
                mWakeLock.release();
            }
            route_playing = false;
            popupBtn.setVisibility(View.GONE);
            route_active = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            // Walks selectedPois and poiMarkers together by index, relying on them having the same
            // length.
            for (int a = 0; a < selectedPois.size(); a++) {
                ((RoutePoi) selectedPois.get(a)).setVisited(Boolean.FALSE);
                ((Marker) poiMarkers.get(a)).setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
        }

        /**
         * Kept separate so callers outside the player (resetRouteUi, the itinerary menu, the
         * walk's end) stop a walk through one name.
         */
        public void stopRoute() {
            routePlayer.resetRoute();
        }

        /**
         * One animation frame, rescheduled every 16 ms (about 60 frames per second). The marker
         * moves linearly from beginLatLng to endLatLng over animation_duration milliseconds. When
         * the segment is done it steps to the next pair of routePath points or ends the walk.
         */
        @Override
        public void run() {
            // Uptime, not wall-clock time, so changes to the device clock do not make the walker
            // jump.
            long elapsed = SystemClock.uptimeMillis() - start;
            // animation_duration is in milliseconds. At the default 3000 a 15 m step takes 3 s
            // (5 m/s); at 250 it takes 0.25 s (60 m/s). LinearInterpolator returns its input
            // unchanged, so t is simply elapsed / duration.
            double t = interpolator.getInterpolation((float) elapsed / animation_duration);

            // Straight-line blend of the two step ends: t = 0 gives beginLatLng, t = 1 gives
            // endLatLng, t = 0.5 the midpoint. Steps are 15 m, so this blend is close enough to
            // the true great-circle path.
            double lat = endLatLng.latitude * t + beginLatLng.latitude * (1.0 - t);
            double lng = endLatLng.longitude * t + (1.0 - t) * beginLatLng.longitude;

            LatLng latLng = new LatLng(lat, lng);
            walker_marker.setPosition(latLng);

            // Step not finished: draw the next frame in about 16 ms.
            if (t < 1.0) {
                handler.postDelayed(this, 16L);
            } else if (currentIndex < routePath.size() - 2) {
                currentIndex += 1;

                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();
                start = SystemClock.uptimeMillis();

                // POIs are checked only when a step ends; the check may pause the walk and open
                // the POI dialog.
                checkForMarker(latLng);
                if (street_view_active) {
                    // Marks the panorama as following the walker so the dialog updates it as steps
                    // change.
                    follow_walker = true;
                    try {
                        // Faces the panorama from the new step start toward its end; the catch
                        // covers currentIndex + 1 running past the list.
                        streetViewDialog.updatePanorama((LatLng) routePath.get(currentIndex), getRotationAngle((LatLng) routePath.get(currentIndex), (LatLng) routePath.get(currentIndex + 1)), 0.0F, follow_walker);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                // Re-centres on the new step target with the current zoom; bearing and tilt are
                // left at their defaults.
                CameraPosition currentCenter = new CameraPosition.Builder()
                        .target(endLatLng)
                        .zoom(map.getCameraPosition().zoom)
                        .build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(currentCenter), 500, null);

                // If checkForMarker just paused the walk, route_playing is false and no frame is
                // posted until the user resumes.
                if (route_running && route_playing) {
                    start = SystemClock.uptimeMillis();
                    handler.postDelayed(routePlayer, 16L);
                }
            } else {
                // stopRoute below calls resetSegment, which sets currentIndex back to 0, so this
                // increment does not outlast the call.
                currentIndex += 1;
                stopRoute();
                // Completion dialog; the walk has already been reset, so Ok only closes it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                TextView customTitle = new TextView(NearByActivity.this);
                customTitle.setText("Congratulations!");
                customTitle.setBackgroundColor(Color.BLACK);
                customTitle.setPadding(10, 10, 10, 10);
                customTitle.setGravity(Gravity.CENTER);
                customTitle.setTextColor(Color.WHITE);
                customTitle.setTextSize(22.0F);
                alertDialog
                        .setCancelable(false)
                        .setCustomTitle(customTitle)
                        .setMessage("You have completed an enthralling walk on one of the most-walked routes of the Ufa. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!")
                        .setCancelable(false)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();

                // Street view and speed controls are hidden while the play button stays, so the
                // user can replay from the start.
                streetViewBtn.setVisibility(View.GONE);
                popupBtn.setVisibility(View.GONE);
                routePlayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Approximate planar distance in kilometres
    private double distanceKm(LatLng location1, LatLng location2) {
        double nDLon = Math.cos(location2.latitude * Math.PI / 180.0) * 111.0;
        double dLon = Math.abs(location2.longitude - location1.longitude) * nDLon;
        double dLat = Math.abs(location2.latitude - location1.latitude) * 111.0;
        return Math.sqrt(dLon * dLon + dLat * dLat);
    }

    /**
     * Opens this app's system settings page; request code 12345 makes onActivityResult check the
     * location permission again on return.
     */
    private void openAppSettings(DialogInterface di, int which) {
        di.dismiss();
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(settingsIntent, 12345);
    }

    /**
     * Leaves the screen, since the map cannot work without location access.
     */
    private void exitOnPermissionDenied(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Returns without doing anything unless at least one location permission is granted. It
     * prefers initialLocation from the intent; otherwise it uses the fused provider's last known
     * location.
     */
    private void centerOnLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (initialLocation != null) {
            myLatLng = initialLocation;
            // Zoom 11 shows roughly a city-wide area around the start.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 11.0F));
            userLocationSet = true;
            // myLatLng was just assigned a non-null value, so redrawMarkers always runs here.
            if (myLatLng != null) {
                redrawMarkers();
            }
        } else {
            // getLastLocation can report null when the device has no cached fix; that case is
            // handled below.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 11.0F));
                                userLocationSet = true;
                                if (myLatLng != null) {
                                    redrawMarkers();
                                }
                            } else {
                                // With no cached location there is nothing to centre on, so the
                                // screen closes.
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Enables the controls and map UI first, then returns early if location permission is missing.
     * In that case userPlaces, the place search and every map listener stay unset until permission
     * is granted and this method runs again.
     */
    private void setupMapListeners() {
        resetBtn.setEnabled(true);
        drawShapeBtn.setEnabled(true);
        selectMarkerBtn.setEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // setMyLocationEnabled needs a location permission, which is why the check above comes
        // first.
        map.setMyLocationEnabled(true);

        // Created here because the search and long-press handlers, resetMap and redrawMarkers all
        // use it.
        userPlaces = new ArrayList<>();

        placesClient = Places.createClient(this);

        autocompleteFragment =
                (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete);

        // Only these fields are requested, so the selection callback may read only the place's id,
        // coordinates and name.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME);
        autocompleteFragment.setPlaceFields(fields);

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                // Only one search marker is kept at a time.
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                // Drops the previous user-added place, so at most one stays in userPlaces and
                // places.
                userPlaces.clear();
                if (places != null) {
                    for (int j = 0; j < places.size(); j++) {
                        if (((CategoryItem2) places.get(j)).isUserPlace()) {
                            places.remove(j);
                        }
                    }
                }

                Log.i(logTag, "Place: " + place.getName());
                Log.i(logTag, "Coordinate: " + place.getLatLng());
                // Term id 0 marks a user-added place; openPlaceFor opens the contribution form for
                // it instead of a detail screen.
                CategoryItem2 customLocation = new CategoryItem2();
                customLocation.setTermId(0);
                customLocation.setName(place.getName().toString());
                customLocation.setLatitude(String.valueOf(place.getLatLng().latitude));
                customLocation.setLongitude(String.valueOf(place.getLatLng().longitude));
                customLocation.setUserPlace(true);
                userPlaces.add(customLocation);
                // Jumps without animation, so the marker added next appears at the centre.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 11.0F));
                MarkerOptions mMarker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"))
                        .title(place.getName().toString())
                        .position(place.getLatLng());
                searchMarker = map.addMarker(mMarker);
            }

            @Override
            public void onError(Status status) {
                Log.i(logTag, "An error occurred: " + status);
            }
        });

        // A long press adds a "Your place" point; its info window leads, through
        // infoClickListener, to the contribution form.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

                if (searchMarker != null) {
                    searchMarker.remove();
                }

                userPlaces.clear();
                if (places != null) {
                    for (int j = 0; j < places.size(); j++) {
                        if (((CategoryItem2) places.get(j)).isUserPlace()) {
                            places.remove(j);
                        }
                    }
                }

                CategoryItem2 customLocation = new CategoryItem2();
                customLocation.setTermId(0);
                customLocation.setName("Your place");
                customLocation.setLatitude(String.valueOf(latLng.latitude));
                customLocation.setLongitude(String.valueOf(latLng.longitude));
                customLocation.setUserPlace(true);
                userPlaces.add(customLocation);

                // When places is still null it gets an empty list, and userPlaces joins it only at
                // the next redrawMarkers.
                if (places == null) {
                    places = new ArrayList<>();
                } else {
                    places.addAll(userPlaces);
                }
                MarkerOptions mMarker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"))
                        .title("Add place")
                        .position(latLng);
                searchMarker = map.addMarker(mMarker);
            }
        });

        // These listeners are wired only here, so without location permission the map shows no
        // place markers and ignores marker taps.
        map.setOnMapLoadedCallback(mapLoadedCallback);
        map.setOnMarkerClickListener(markerClickListener);
        cameraMoved = false;
        // Every camera move start, from a gesture or from code, sets the flag the idle listener
        // waits for.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                cameraMoved = true;
            }
        });
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnInfoWindowClickListener(infoClickListener);
    }

    /**
     * Runs once the map tiles have loaded. It hides the spinner, shows controls allowed by
     * resources and edition, then asks the system whether location settings meet a high-accuracy
     * request before centring the map.
     */
    private GoogleMap.OnMapLoadedCallback mapLoadedCallback = new GoogleMap.OnMapLoadedCallback() {

        @Override
        public void onMapLoaded() {
            nearbyProgress.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.show_iternary)) {
                itineraryBtn.setVisibility(View.VISIBLE);
            } else {
                itineraryBtn.setVisibility(View.GONE);
            }
            if (!AppConfig.isLite) {
                selectCategorySpinner.setVisibility(View.VISIBLE);
            }

            drawShapeBtn.setEnabled(true);
            resetBtn.setEnabled(true);
            selectMarkerBtn.setEnabled(true);

            // A second client for the location API; its callbacks only print, and onDestroy
            // disconnects it.
            mGoogleApiClient = new GoogleApiClient.Builder(NearByActivity.this).addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            System.out.print("Connected google api client");
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            System.out.print("Connection Suspended google api client");
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            System.out.print("Connection Failed google api client");
                        }
                    }).build();

            mGoogleApiClient.connect();

            // High accuracy, 30 s interval and 5 s fastest interval. The request is used only to
            // check settings; no updates are requested with it.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30000L);
            locationRequest.setFastestInterval(5000L);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // Asks for the enable-location dialog even when the user turned it down earlier.
            builder.setAlwaysShow(true);

            LocationServices.getSettingsClient(NearByActivity.this).checkLocationSettings(builder.build())
                    .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                        @Override
                        public void onComplete(Task<LocationSettingsResponse> task) {
                            try {
                                // Throws ApiException when the settings cannot satisfy the
                                // request, which sends control to the catch below.
                                LocationSettingsResponse response = task.getResult(ApiException.class);
                                // Settings are satisfied, so marker redraws may run; centring
                                // happens only if no position is known yet.
                                userLocationSet = true;
                                if (myLatLng == null) {
                                    centerOnLastLocation();
                                }
                            } catch (ApiException ex) {
                                // The user can fix the settings: the system dialog opens, and its
                                // result comes back to onActivityResult with code 555.
                                if (ex.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                    try {
                                        ((ResolvableApiException) ex).startResolutionForResult(NearByActivity.this, 555);
                                    } catch (IntentSender.SendIntentException | ClassCastException e) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    });
        }
    };

    /**
     * Handles marker taps. In select mode a tap adds a place to the route selection or removes it,
     * changing the marker icon; otherwise a marker with several items opens a list and a single
     * item shows its info window. Afterwards the select button is relabelled to show whether two
     * or more POIs allow a route.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (selectMode) {
                // Each marker was placed at a place's exact coordinates, so exact double
                // comparison finds its entry.
                for (int i = 0; i < places.size(); i++) {
                    MarkerOptions mMarker = new MarkerOptions();

                    if (Double.compare(marker.getPosition().latitude, ((CategoryItem2) places.get(i)).getLatitude()) != 0
                            || Double.compare(marker.getPosition().longitude, ((CategoryItem2) places.get(i)).getLongitude().doubleValue()) != 0) {
                        continue;
                    }

                    // With POIs already selected, a tap on one of them removes it; a tap on
                    // another place adds it.
                    if (selectedPois.size() != 0) {
                        boolean already_selected = false;
                        int selectedMarkerPosition = 0;
                        for (int j = 0; j < selectedPois.size(); j++) {
                            if (Double.compare(marker.getPosition().latitude, ((RoutePoi) selectedPois.get(j)).getLatitude().doubleValue()) == 0
                                    && Double.compare(marker.getPosition().longitude, ((RoutePoi) selectedPois.get(j)).getLongitude().doubleValue()) == 0) {
                                selectedMarkerPosition = j;
                                already_selected = true;
                                break;
                            }
                        }

                        if (already_selected) {
                            // Deselection: the marker is rebuilt with the icon it had before it
                            // was selected.
                            selectedPois.remove(selectedMarkerPosition);
                            marker.remove();
                            mMarker.position(((CategoryItem2) places.get(i)).getLatLng()).title(((CategoryItem2) places.get(i)).getName());

                            if (((CategoryItem2) places.get(i)).getItemCount() > 1) {
                                LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View markerLayout = li.inflate(R.layout.custom_marker, null);
                                TextView markerTxt = (TextView) markerLayout.findViewById(R.id.markerTxt);
                                // Counts above 99 show "99+" in a smaller font; 150 items show
                                // "99+", 42 show "42".
                                if (((CategoryItem2) places.get(i)).getItemCount() > 99) {
                                    markerTxt.setText("99+");
                                    markerTxt.setTextSize(12.0F);
                                } else {
                                    markerTxt.setText("" + ((CategoryItem2) places.get(i)).getItemCount());
                                    markerTxt.setTextSize(15.0F);
                                }
                                try {
                                    mMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + ((CategoryItem2) places.get(i)).getTableName() + "Marker.png"));
                                }
                            } else {
                                mMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + ((CategoryItem2) places.get(i)).getTableName() + "Marker.png"));
                            }
                        } else {
                            // Caps the selection at 10 POIs; the tapped marker stays as it was and
                            // a message explains the limit.
                            if (selectedPois.size() >= 10) {
                                AppUtils.showToast(NearByActivity.this, getString(R.string.maxPoiAddMsg), Toast.LENGTH_SHORT);
                                break;
                            }
                            // New POIs start with the visited flag true; resetRoute clears it to
                            // false when a walk is reset.
                            selectedPois.add(new RoutePoi(((CategoryItem2) places.get(i)).getName(), ((CategoryItem2) places.get(i)).getDescription(), Double.valueOf(((CategoryItem2) places.get(i)).getLatitude()), ((CategoryItem2) places.get(i)).getLongitude(), Boolean.TRUE));
                            marker.remove();
                            mMarker.position(((CategoryItem2) places.get(i)).getLatLng()).title(((CategoryItem2) places.get(i)).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                        }
                        // Adds the rebuilt marker, then stops scanning, since one tap changes one
                        // place.
                        map.addMarker(mMarker);
                        break;
                    }

                    // First selection: this runs only while selectedPois is empty, because the
                    // non-empty branch breaks out of the loop first.
                    contributeName.setText("");
                    marker.remove();
                    mMarker.position(((CategoryItem2) places.get(i)).getLatLng()).title(((CategoryItem2) places.get(i)).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                    map.addMarker(mMarker);
                    selectedPois.add(new RoutePoi(((CategoryItem2) places.get(i)).getName(), ((CategoryItem2) places.get(i)).getDescription(), Double.valueOf(((CategoryItem2) places.get(i)).getLatitude()), ((CategoryItem2) places.get(i)).getLongitude(), Boolean.TRUE));
                    break;
                }
                // Any selection change invalidates an earlier route.
                routeDrawn = false;
            } else {
                for (int i = 0; i < places.size(); i++) {
                    if (marker.getPosition().latitude == ((CategoryItem2) places.get(i)).getLatitude()
                            && marker.getPosition().longitude == ((CategoryItem2) places.get(i)).getLongitude().doubleValue()) {
                        if (((CategoryItem2) places.get(i)).getItemCount() > 1) {

                            // Clicks in the place list dialog open the tapped entry's detail or
                            // contribution screen.
                            categoryClickListener = new EntityAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    openPlaceFor(((CategoryItem2) markerItems.get(position)).getTermId(), ((CategoryItem2) markerItems.get(position)).getTableName(), ((CategoryItem2) markerItems.get(position)).getName(), ((CategoryItem2) markerItems.get(position)).getLatLng());
                                }
                            };

                            ArrayList selectedCategoryItems = new ArrayList<>();

                            // With no category selected, the list is limited to the table of the
                            // first place.
                            if (selectedCategories.size() == 0) {
                                selectedCategoryItems.add(new CategoryItem("", ((CategoryItem2) places.get(0)).getTableName()));
                                markerItems = DataManager.getInstance().getPlacesAt((CategoryItem2) places.get(i), selectedCategoryItems);
                            } else {
                                markerItems = DataManager.getInstance().getPlacesAt((CategoryItem2) places.get(i), selectedCategories);
                            }

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                            TextView customTitle = new TextView(NearByActivity.this);
                            customTitle.setText("Select Location");
                            customTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                            customTitle.setPadding(10, 10, 10, 10);
                            customTitle.setGravity(Gravity.CENTER);
                            customTitle.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.title_bg));
                            customTitle.setTextSize(20.0F);
                            // The intent's term name is passed so the adapter can show it; it is
                            // null when the screen was opened without extras.
                            MarkerListAdapter adapter = new MarkerListAdapter(NearByActivity.this, markerItems, extras != null ? extras.getString("term_name") : null, markerFolder);

                            alertDialog.setCancelable(true).setCustomTitle(customTitle).setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openPlaceFor(((CategoryItem2) markerItems.get(which)).getTermId(), ((CategoryItem2) markerItems.get(which)).getTableName(), ((CategoryItem2) markerItems.get(which)).getName(), ((CategoryItem2) markerItems.get(which)).getLatLng());
                                }
                            });
                            alertDialog.show().show();
                        } else {
                            // Single-item marker: shows its info window through MarkerInfoAdapter;
                            // a tap on the window goes to infoClickListener.
                            infoWindowAdapter = new MarkerInfoAdapter(NearByActivity.this);
                            map.setInfoWindowAdapter(infoWindowAdapter);
                            marker.showInfoWindow();
                        }
                    }
                }
            }

            // Runs after every tap in either mode, so the button label and pathReady always
            // reflect the current selection size.
            if (selectedPois.size() >= 2) {
                if (autoUpdate) {
                    selectMarkerBtn.setText("Draw Route");
                    selectMarkerBtn.setTextColor(Color.BLUE);
                }
                pathReady = true;
            } else {
                selectMarkerBtn.setText(getString(R.string.nearbySelectMarker));
                selectMarkerBtn.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                pathReady = false;
            }
            // Returning true consumes the tap, so the map does not also centre on the marker or
            // open the default info window.
            return true;
        }
    };

    /**
     * Refreshes markers for the new viewport only in plain browsing, and never while a selection,
     * route or shape is on the map, because map.clear() would wipe it.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            if (map != null && cameraMoved) {
                cameraMoved = false;
                if (!pathReady && !selectMode && !routeDrawn && !drawingShape) {
                    // Zoom is kept at 10 or closer. The zoom animation starts another move, and
                    // the next idle redraws again at the new zoom.
                    if (map.getCameraPosition().zoom < 10.0F) {
                        map.animateCamera(CameraUpdateFactory.zoomTo(10.0F));
                    }
                    map.clear();

                    if (userLocationSet) {
                        redrawMarkers();
                    }
                }
            }
        }
    };

    /**
     * Opens the place whose coordinates lie within 1 m of the tapped marker; later matches are
     * ignored.
     */
    private GoogleMap.OnInfoWindowClickListener infoClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            for (int i = 0; i < places.size(); i++) {
                if (SphericalUtil.computeDistanceBetween(marker.getPosition(), ((CategoryItem2) places.get(i)).getLatLng()) < 1.0) {
                    openPlaceFor(((CategoryItem2) places.get(i)).getTermId(), ((CategoryItem2) places.get(i)).getTableName(), ((CategoryItem2) places.get(i)).getName(), ((CategoryItem2) places.get(i)).getLatLng());
                    return;
                }
            }
        }
    };

    /**
     * Clears the map, the POI selection and the user place, then redraws markers when a centre is
     * known; the category picker reappears except in the lite edition.
     */
    private void resetMap() {
        map.clear();
        selectedPois.clear();
        userPlaces.clear();
        if (userLocationSet && myLatLng != null) {
            redrawMarkers();
        }
        if (!AppConfig.isLite) {
            selectCategorySpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full return to browsing: map, buttons, flags, shape points, speed and route controls go back
     * to their start state, and a running walk is stopped.
     */
    private void resetRouteUi() {
        resetMap();
        if (initialLocation != null) {
            // With a starting place from the intent, zoom 10 around it; otherwise only the zoom
            // changes to 11.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 10.0F));
        } else {
            map.animateCamera(CameraUpdateFactory.zoomTo(11.0F));
        }
        selectMarkerBtn.setText(getString(R.string.nearbySelectMarker));
        selectMarkerBtn.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));
        drawShapeBtn.setText(getString(R.string.drawShape));
        drawShapeBtn.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));

        if (getResources().getBoolean(R.bool.show_iternary)) {
            itineraryBtn.setVisibility(View.VISIBLE);
            itineraryBtn.setImageResource(R.drawable.ic_map_itinerary);
        } else {
            itineraryBtn.setVisibility(View.GONE);
        }
        drawShapeBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.nearby_button_bg_light));
        selectMarkerBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.nearby_button_bg_light));

        pathReady = false;
        selectMode = false;
        routeDrawn = false;
        drawingShape = false;
        autoUpdate = true;
        contributeName.setText("");
        detailTxt.setText("");

        drawnPoints.clear();

        drawShapeBtn.setEnabled(true);
        selectMarkerBtn.setEnabled(true);

        // Back to the 1x speed of 3000 ms per step, matching the ic_onex icon set just below.
        animation_duration = 3000;

        popupBtn.setImageResource(R.drawable.ic_onex);

        selectedPois.clear();

        routePlayButton.setVisibility(View.GONE);
        streetViewBtn.setVisibility(View.GONE);
        popupBtn.setVisibility(View.GONE);
        pathDistanceText.setVisibility(View.GONE);

        // Stops the walk so its frames stop moving a walker on the cleared map.
        if (route_running || route_playing) {
            routePlayer.stopRoute();
        }
        if (nearbyProgress != null) {
            nearbyProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Term id 0 means a user-added place and opens the contribution form. Any other id opens the
     * detail screen, but only when DataManager reports the place unlocked or a premium flag is
     * set; otherwise the premium screen opens instead.
     */
    private void openPlaceFor(int termId, String tableInfo, String title, LatLng latLng) {
        if (termId == 0) {
            showContributeForm(title, latLng);
        } else {
            if (!DataManager.getInstance().isUnlocked(termId, tableInfo) && !prefs8.getBoolean("is_premium_all", false)
                    && !prefs8.getBoolean("is_premium_place", false)) {
                startActivity(new Intent(this, PremiumActivity.class));
                return;
            }
            Intent i = new Intent(this, MapViewDetailActivityNew.class);
            i.putExtra("term_id", termId);
            i.putExtra("table_name", tableInfo);
            i.putExtra("intentFromNearby", true);
            startActivity(i);
        }
    }

    /**
     * Three states. Not started: drop the walker and begin. Playing: pause. Paused: resume from
     * the saved position. Nothing happens until a route of at least two points exists.
     */
    private void toggleRoutePlayback() {
        if (routePath != null && routePath.size() >= 2) {
            if (!route_running) {
                route_active = true;
                routePlayer.addRouteMarker(routeMarkerOptions);
                route_running = true;
                route_playing = true;
                popupBtn.setVisibility(View.VISIBLE);
                routePlayButton.setImageResource(R.drawable.ic_routepause);
                // Street view is offered except on devices isPixelDevice matches.
                if (!isPixelDevice()) {
                    streetViewBtn.setVisibility(View.VISIBLE);
                }
                if (mWakeLock != null) {
                    // Paired with the release in pauseRoute or resetRoute.
                    mWakeLock.acquire();
                }
            } else if (route_playing) {
                route_active = false;
                routePlayButton.setImageResource(R.drawable.ic_routeplay);
                popupBtn.setVisibility(View.GONE);
                streetViewBtn.setVisibility(View.GONE);
                routePlayer.pauseRoute();
            } else {
                route_active = true;
                routePlayButton.setImageResource(R.drawable.ic_routepause);
                popupBtn.setVisibility(View.VISIBLE);
                if (!isPixelDevice()) {
                    streetViewBtn.setVisibility(View.VISIBLE);
                }
                routePlayer.moveMarker();
            }
        }
    }

    /**
     * Runs after a successful sign-in, right after saveContribution.
     */
    private void refreshNearby() {
        postLoginEduWork(true, true);
    }

    /**
     * Builds a fresh model, dropping the name, detail and location of the last contribution, so
     * the next one starts clean. The date uses the device's local time, 24-hour clock, to the
     * second.
     */
    private void setContributionMetadata() {
        contributeModel = new ContributionModel();
        contributeModel.setAppName("Ufa");
        contributeModel.setAppId("425");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contributeModel.setCreatedDate(dateFormat.format(new Date()));

        // The lite edition names no primary or secondary app; pro builds set the primary name,
        // others the secondary name.
        if (!AppConfig.isLite) {
            if (AppConfig.isPro) {
                contributeModel.setPrimaryAppName("Ufa");
            } else {
                contributeModel.setSecondaryAppName("Ufa");
            }
        }
    }

    /**
     * Shows "distance - duration" under the route, or hides the label when the data is missing,
     * not positive or not numeric. With 2340 m and 1830 s it shows "2.3 km - 30 min ", or "1.5
     * mile - 30 min " in miles mode; 640 m shows "640 m".
     */
    private void showPathDistance() {
        pathDistanceText.setVisibility(View.GONE);
        try {
            if (distance_data == null || distance_data.trim().equalsIgnoreCase("") || duration_data == null || duration_data.trim().equalsIgnoreCase("")) {
                return;
            }

            // Integer.parseInt rejects decimal text such as "12.5"; both catches then hide the
            // label.
            String durationText = formatTime(Integer.parseInt(duration_data));
            double distanceToDisplay = Double.parseDouble(distance_data);

            if (distanceToDisplay > 0.0) {
                String text;
                if (showPathInKM) {
                    if (distanceToDisplay < 1000.0) {
                        text = String.format("%.0f", distanceToDisplay) + " m";
                    } else {
                        text = String.format("%.1f", (distanceToDisplay / 1000.0)) + " km";
                    }
                } else {
                    // 0.000621371192 miles per metre converts metres to miles.
                    text = String.format("%.1f", (distanceToDisplay * 0.000621371192)) + " mile";
                }
                pathDistanceText.setVisibility(View.VISIBLE);
                pathDistanceText.setText(text + " - " + durationText);
                return;
            }
            pathDistanceText.setVisibility(View.GONE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Called once the save reports success: it starts a fresh model and confirms to the user.
     */
    private void submitContribution() {
        setContributionMetadata();
        AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the contribution form for one place and remembers its position. The button listeners
     * are replaced on each call, so they act on the latest place only.
     */
    private void showContributeForm(String title, LatLng latLng) {
        contributeLayout.setVisibility(View.VISIBLE);
        contributeName.setText("");
        contributeLatLng = latLng;
        detailTxt.setText("");
        System.out.println("contri check : " + detailTxt.getText().toString());
        contributionKey = "contribute";
        contributionTableName = DataManager.getInstance().getTableName("map_view");
        contributionCreatedBy = "contribute";
        contributeNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = contributeName.getText().toString().trim();
                // An empty or blank name stops submission with a hint shown next to the field.
                if (name != null && !name.equalsIgnoreCase("")) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Signed-in users save at once; others get the login dialog, provided the
                    // network is up, and the save runs after sign-in.
                    if (mAuth.getCurrentUser() != null) {
                        saveContribution();
                    } else if (AppUtils.isNetworkAvailable(NearByActivity.this, Boolean.TRUE, null)) {
                        showLoginDialogFor();
                    }
                } else {
                    AppUtils.showViewToast(NearByActivity.this, "Enter place name first!", Toast.LENGTH_LONG, contributeName);
                }
            }
        });
        contributeCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contributeLayout.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * After the interstitial closes, offers the premium upgrade at most once per 24 hours (86 400
     * 000 ms); when the offer is skipped, the back-press counter resets and the screen closes.
     */
    private void showInterstitialDialog() {
        showInterstitial(new InterstitialCallback() {
            @Override
            public void onInterstitialClosed(boolean showed) {
                long interstitialCloseDialogHitTime = prefs8.getLong("interstitialCloseDialogHitTime", -1L);

                // −1 means the offer was never shown. Shown at time T, it is offered again only
                // from T + 86 400 000 ms.
                if (interstitialCloseDialogHitTime == -1L || System.currentTimeMillis() >= interstitialCloseDialogHitTime + 86400000L) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                    builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
                            .setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining resets the back-press counter, stores the time and
                                    // closes the screen.
                                    SharedPreferences.Editor edit = prefs8.edit();
                                    edit.putInt("nearbyInterstitial", 0).apply();
                                    edit.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    edit.apply();
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores the time, resets the counter and opens the
                                    // premium screen with a flag saying it came from the
                                    // interstitial.
                                    SharedPreferences.Editor edit = prefs8.edit();
                                    edit.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    edit.putInt("nearbyInterstitial", 0).apply();
                                    edit.apply();
                                    Intent premiumScreen = new Intent().setClass(NearByActivity.this, PremiumActivity.class);
                                    premiumScreen.putExtra("intentPremiumCallOnInterstitial", true);
                                    startActivity(premiumScreen);
                                }
                            });
                    if (NearByActivity.this != null) {
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    // prefsEditor belongs to the superclass; it writes to the preferences the
                    // superclass opened.
                    prefsEditor.putInt("nearbyInterstitial", 0).apply();
                    finish();
                }
            }
        });
    }

    /**
     * Fills the category picker with one icon per category from assets. A category whose icon
     * fails to load is skipped entirely and gets no entry in loadedCategories. Selected categories
     * get a tick.
     */
    private void setupCategoryDialogItems() {
        category_pick_dialog = new ItemPickerDialog(this, 1);
        for (int i = 0; i < categories.size(); i++) {
            try {
                InputStream iconStream = getAssets().open("markers/" + ((CategoryItem) categories.get(i)).getImage() + "Marker.png");
                Drawable icon = Drawable.createFromStream(iconStream, null);
                iconStream.close();
                category_pick_dialog.addItem(new GridItem(1, ((CategoryItem) categories.get(i)).getName(), icon));
                loadedCategories.add((CategoryItem) categories.get(i));
                boolean found = false;
                // Names are compared without regard to case.
                for (int j = 0; j < selectedCategories.size(); j++) {
                    if (((CategoryItem) categories.get(i)).getName().equalsIgnoreCase(((CategoryItem) selectedCategories.get(j)).getName())) {
                        found = true;
                    }
                }

                if (found) {
                    ImageView icon_tick = (ImageView) category_pick_dialog.getItemView(i).findViewById(R.id.chk_icon);
                    icon_tick.setImageResource(R.drawable.selected_tick);
                } else {
                    ImageView icon_tick = (ImageView) category_pick_dialog.getItemView(i).findViewById(R.id.chk_icon);
                    icon_tick.setImageResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping a category toggles it in selectedCategories by image name and updates its tick;
        // the map and any POI selection are then cleared and markers redrawn for the new set.
        category_pick_dialog.setOnPickListener(new ItemPickerDialog.OnPickListener() {
            @Override
            public void onPick(ItemPickerDialog dialog, int item, int amt) {
                dialog.selectItem(item);

                // With nothing selected yet, the tapped category is simply added.
                if (selectedCategories.size() > 0) {
                    boolean found = false;
                    for (int i = 0; i < selectedCategories.size(); i++) {
                        if (((CategoryItem) selectedCategories.get(i)).getImage().equalsIgnoreCase(((CategoryItem) loadedCategories.get(item)).getImage())) {
                            selectedCategories.remove(i);
                            ImageView icon_tick = (ImageView) dialog.getItemView(item).findViewById(R.id.chk_icon);
                            icon_tick.setImageResource(0);
                            found = true;
                        }
                    }

                    if (!found) {
                        selectedCategories.add((CategoryItem) loadedCategories.get(item));
                        ImageView icon_tick = (ImageView) dialog.getItemView(item).findViewById(R.id.chk_icon);
                        icon_tick.setImageResource(R.drawable.selected_tick);
                    }
                } else {
                    selectedCategories.add((CategoryItem) loadedCategories.get(item));
                    ImageView icon_tick = (ImageView) dialog.getItemView(item).findViewById(R.id.chk_icon);
                    icon_tick.setImageResource(R.drawable.selected_tick);
                }

                map.clear();
                selectedPois.clear();

                if (userLocationSet && myLatLng != null) {
                    redrawMarkers();
                }
            }
        }, false);
    }

    /**
     * Compass bearing in degrees from the first point to the second.
     */
    private float computeBearing(LatLng oldPosition, LatLng newPosition) {
        return toLocationOf(oldPosition).bearingTo(toLocationOf(newPosition));
    }

    /**
     * backPressCount is loaded only when ads may show and the user has no ad-free purchase. From 4
     * stored presses on, the ad is loaded early, so it is ready when onBackPressed reaches 5.
     */
    private void loadInterstitialIfNeeded() {
        if (AppUtils.canShowAds(this) && !isPremiumAd && (backPressCount = prefs8.getInt("nearbyInterstitial", 0)) >= 4 && !isPremiumAd) {
            loadInterstitialAd();
        }
    }

    /**
     * Completes the model from the form, marks it with status 0 and source "nearby", and queues
     * SaveContributionToFirebaseService. The form closes at once; progress and result come back
     * through the callback.
     */
    private void saveContribution() {
        fillContributionFields();

        String username;
        if (mAuth.getCurrentUser() != null) {
            // The else branch is the guest label, used when no user is signed in.
            username = AppUtils.getUserName(this);
        } else {
            username = getResources().getString(R.string.sign_in_guest_text);
        }

        contributeModel.setContributorName(username);
        contributeModel.setStatus(0);
        contributeModel.setSource("nearby");

        try {
            Intent intentService = new Intent(NearByActivity.this, SaveContributionToFirebaseService.class);
            // The timestamp and the "places" collection path go to the service together with the
            // model.
            SaveContributionToFirebaseService.enqueueWork(NearByActivity.this, System.currentTimeMillis(), AppUtils.getCollectionPath("places"), intentService, new SaveCallback() {
                @Override
                public void onStart() {
                    // The callbacks may run off the main thread, so view changes go through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nearbyProgress != null) {
                                nearbyProgress.setVisibility(View.VISIBLE);
                            }
                            detailTxt.setText("");
                        }
                    });
                }

                @Override
                public void onComplete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nearbyProgress != null) {
                                nearbyProgress.setVisibility(View.GONE);
                            }
                            // The success message and the model reset both run inside
                            // submitContribution.
                            submitContribution();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nearbyProgress != null) {
                                nearbyProgress.setVisibility(View.GONE);
                            }
                            contributeName.setText("");
                            detailTxt.setText("");
                            // On failure, the model gets "NA" as title and detail before it is
                            // replaced; the "submitted" message is kept for a save that succeeded.
                            contributeModel.setName("NA");
                            contributeModel.setDetail("NA");
                            setContributionMetadata();
                        }
                    });
                }
            }, contributeModel);
        } catch (Exception e) {
            e.printStackTrace();
            nearbyProgress.setVisibility(View.GONE);
            setContributionMetadata();
        }

        // Closes the progress dialog that the sign-in result handler opened before calling this
        // method.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        contributeLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the form into contributeModel. The detail falls back to "NA" when empty. The location
     * is the LatLng text with the "lat/lng: (" prefix and ")" stripped, so (10.5, 20.25) is stored
     * as "10.5,20.25".
     */
    private void fillContributionFields() {
        contributeModel.setDetail("NA");

        String title = contributeName.getText().toString().trim();
        String subTitle = detailTxt.getText().toString().trim();
        System.out.println("contri check : data : " + subTitle);

        if (title != null || title != "") {
            contributeModel.setName(title);
        }

        // Empty detail text becomes "NA".
        if (subTitle != null && subTitle != "" && subTitle.length() != 0) {
            contributeModel.setDetail(subTitle);
        } else {
            contributeModel.setDetail("NA");
        }

        if (contributeLatLng != null && !contributeLatLng.toString().trim().equalsIgnoreCase("")) {
            String placeLatLng = contributeLatLng.toString().replace("(", "").replace(")", "").replace("lat/lng: ", "").trim();
            contributeModel.setLocation(placeLatLng);
        }
    }

    /**
     * Wraps a coordinate in a Location so the platform's distance and bearing methods can be used;
     * the provider name has no effect on them.
     */
    private Location toLocationOf(LatLng position) {
        Location location = new Location("someLoc");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        return location;
    }

    /**
     * Needs at least two POIs. Clears the map, draws one marker per POI into poiMarkers in
     * selection order, then requests directions when the network is up. selectMode is left true so
     * the idle listener will not clear the route while it loads.
     */
    private void fetchSelectedRoute() {
        if (selectedPois.size() >= 2) {
            pathDistanceText.setVisibility(View.GONE);
            poiMarkers = new ArrayList<>();
            map.clear();

            for (int poiIndex = 0; poiIndex < selectedPois.size(); poiIndex++) {
                MarkerOptions markerOptions = new MarkerOptions();
                // The POI at the intent's starting place gets the "current" icon; every other POI
                // gets the selected icon.
                if (initialLocation != null && Double.compare(initialLocation.latitude, ((RoutePoi) selectedPois.get(poiIndex)).getLatitude().doubleValue()) == 0
                        && Double.compare(initialLocation.longitude, ((RoutePoi) selectedPois.get(poiIndex)).getLongitude().doubleValue()) == 0) {
                    markerOptions.position(((RoutePoi) selectedPois.get(poiIndex)).getLatLng()).title(((RoutePoi) selectedPois.get(poiIndex)).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
                } else {
                    markerOptions.position(((RoutePoi) selectedPois.get(poiIndex)).getLatLng()).title(((RoutePoi) selectedPois.get(poiIndex)).getName()).icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                }
                poiMarkers.add(map.addMarker(markerOptions));
            }
            try {
                String url = buildDirectionsUrlFor(selectedPois);
                RouteDownloadTask rdTask = new RouteDownloadTask();
                // Without a network connection the markers stay on the map but no route is
                // requested.
                if (AppUtils.isNetworkAvailable(this, Boolean.TRUE, null)) {
                    rdTask.execute(new String[]{url});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectMode = true;
            pathReady = false;
        }
    }

    /**
     * Explains why a permission is needed and offers the app's settings page or leaving the
     * screen. The flag picks the media-and-camera wording or the location wording.
     */
    protected void showPermissionRationale(boolean presentInOtherList) {
        String message;
        if (presentInOtherList) {
            message = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            message = "Please give permission to access location of your device by allowing <b>Location</b> permission";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView customTitle = new TextView(this);
        customTitle.setText("Permission required");
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(20.0F);

        builder.setCancelable(false)
                .setCustomTitle(customTitle)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Open Settings", (di, which) -> openAppSettings(di, which))
                .setNegativeButton("Cancel", (di, which) -> exitOnPermissionDenied(di, which));
        // The dialog must be shown before its buttons and message view exist; clearing the
        // transformation method keeps the button labels in their own case instead of all capitals.
        Dialog dialog = builder.show();

        ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Reads the whole response as one string with line breaks removed. A failed request or read
     * returns "", which the parse step treats as a failed route; only closing the stream can throw
     * IOException.
     */
    private String downloadText(String urlPath) throws IOException {
        String downloadedText = "";
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            // The connection is wrapped by Firebase Performance so the request shows up in its
            // network traces.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlPath).openConnection());
            urlConnection.connect();

            is = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            downloadedText = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return downloadedText;
    }

    /**
     * Builds an itinerary around the camera centre. It collects the intent's starting place and
     * the places within radius metres, without duplicates, up to limit points, sorts them and
     * requests a route; fewer than two points reset the screen. The search circle is drawn in both
     * cases.
     */
    private void searchNearbyFor(double radius, int limit, float zoomLevel, boolean reverseOrder) {
        (selectedPois = new ArrayList<>()).clear();
        (drawnPoints = new ArrayList<>()).clear();
        routeDrawn = false;
        itineraryRoute = true;

        itineraryBtn.setVisibility(View.GONE);

        LatLng desLatlng = map.getCameraPosition().target;

        if (userLocationSet) {
            map.clear();
            // 1e-06 degree of latitude is about 0.11 m, so this offset barely moves the camera.
            Double selLat = desLatlng.latitude + 1e-06;
            Double selLng = desLatlng.longitude + 1e-06;
            LatLng selectedPosition = new LatLng(selLat, selLng);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, zoomLevel));
        }

        // Set before the points are gathered so the idle listener, which skips drawn routes, will
        // not clear the map during the camera moves above and below.
        routeDrawn = true;

        // distanceKm gives kilometres and radius is in metres; with radius 5500, a place 4.2 km
        // away counts 4200 and is included.
        if (initialLocation != null && distanceKm(initialLocation, desLatlng) * 1000.0 <= radius) {
            drawnPoints.add(initialLocation);
            // initialLocation is set only from the intent extras, so extras is non-null here.
            selectedPois.add(new RoutePoi(extras.getString("term_name"), "", Double.valueOf(initialLocation.latitude), Double.valueOf(initialLocation.longitude), Boolean.TRUE));
        }
        for (int i = 0; i < places.size(); i++) {
            if (distanceKm(((CategoryItem2) places.get(i)).getLatLng(), desLatlng) * 1000.0 <= radius) {
                if (selectedPois != null && selectedPois.size() > 0) {
                    boolean found = false;
                    for (int j = 0; j < selectedPois.size(); j++) {
                        if (Double.compare(((RoutePoi) selectedPois.get(j)).getLatitude().doubleValue(), ((CategoryItem2) places.get(i)).getLatitude()) == 0
                                && Double.compare(((RoutePoi) selectedPois.get(j)).getLongitude().doubleValue(), ((CategoryItem2) places.get(i)).getLongitude().doubleValue()) == 0) {
                            found = true;
                        }
                    }
                    if (!found) {
                        drawnPoints.add(((CategoryItem2) places.get(i)).getLatLng());
                        selectedPois.add(new RoutePoi(((CategoryItem2) places.get(i)).getName(), ((CategoryItem2) places.get(i)).getDescription(), Double.valueOf(((CategoryItem2) places.get(i)).getLatitude()), ((CategoryItem2) places.get(i)).getLongitude(), Boolean.TRUE));
                    }
                } else {
                    drawnPoints.add(((CategoryItem2) places.get(i)).getLatLng());
                    selectedPois.add(new RoutePoi(((CategoryItem2) places.get(i)).getName(), ((CategoryItem2) places.get(i)).getDescription(), Double.valueOf(((CategoryItem2) places.get(i)).getLatitude()), ((CategoryItem2) places.get(i)).getLongitude(), Boolean.TRUE));
                }

                // The starting place counts toward the limit: with a limit of 6, it plus five
                // places end the search.
                if (selectedPois.size() >= limit) {
                    break;
                }
            }
        }

        if (selectedPois.size() >= 2) {
            // Sorted by coordinate text (see PoiNameComparator), which sets the origin and
            // destination of the directions request.
            Collections.sort(selectedPois, new PoiNameComparator(reverseOrder));

            map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 300, null);
            fetchSelectedRoute();
            int savedCounter = 0;
            // fetchSelectedRoute set selectMode to true; it is cleared here so marker taps act as
            // browsing taps on the itinerary.
            selectMode = false;

            drawShapeBtn.setEnabled(false);
            drawShapeBtn.setTextColor(Color.LTGRAY);
            selectMarkerBtn.setEnabled(false);
            selectMarkerBtn.setTextColor(Color.LTGRAY);

            // Counts itinerary runs: the fifth shows the rate dialog and stores 0, so a stored 4
            // becomes 5, shows the dialog and restarts; any other count is stored as is.
            int plan_iterinary_counter = prefs8.getInt("appirater_plan_iternary_count", 0) + 1;
            System.out.println("contribute count : " + plan_iterinary_counter);
            if (plan_iterinary_counter == 5) {
                AppUtils.showRateDialog(this);
            } else {
                savedCounter = plan_iterinary_counter;
            }
            prefsEditor.putInt("appirater_plan_iternary_count", savedCounter).apply();
        } else {
            resetRouteUi();
            AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNeedTwoPointMgs), Toast.LENGTH_LONG);
        }

        // Drawn after any reset above, so the circle stays visible even when no route was found.
        CircleOptions circleOptions = new CircleOptions().center(desLatlng).radius(radius)
                .strokeColor(ContextCompat.getColor(this, R.color.shape_lineColor)).strokeWidth(3.0F);

        circle = map.addCircle(circleOptions);
    }

    /**
     * Each call adds a new polyline with every point so far; they are cleared by the next
     * map.clear().
     */
    private void drawRouteLine(ArrayList points) {
        try {
            map.addPolyline(new PolylineOptions().addAll(points).width(3.0F)
                    .color(ContextCompat.getColor(this, R.color.shape_lineColor)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map, which also removes the polygon just added, then adds markers for places
     * inside the polygon; only the first 200 entries of places are examined.
     */
    private void drawPolygonMarkers(Polygon polygon) {
        map.clear();

        for (int i = 0; i < places.size() && i < 200; i++) {
            MarkerOptions poiMarker = new MarkerOptions();

            // The geodesic test follows great-circle edges, matching how the outline is drawn on
            // the globe.
            if (PolyUtil.containsLocation(((CategoryItem2) places.get(i)).getLatLng(), polygon.getPoints(), true)) {
                poiMarker.position(((CategoryItem2) places.get(i)).getLatLng());

                if (((CategoryItem2) places.get(i)).getItemCount() > 1) {
                    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View markerLayout = li.inflate(R.layout.custom_marker, null);
                    TextView markerTxt = (TextView) markerLayout.findViewById(R.id.markerTxt);

                    if (((CategoryItem2) places.get(i)).getItemCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12.0F);
                    } else {
                        markerTxt.setText("" + ((CategoryItem2) places.get(i)).getItemCount());
                        markerTxt.setTextSize(15.0F);
                    }
                    try {
                        poiMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        poiMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/Marker.png"));
                    }
                } else {
                    poiMarker.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + ((CategoryItem2) places.get(i)).getTableName() + "Marker.png")).title(((CategoryItem2) places.get(i)).getName());
                }
                map.addMarker(poiMarker);
            }
        }
    }

    /**
     * Closes the outline into a filled polygon, shows only the places inside it, and lets the user
     * start selecting POIs among them.
     */
    private void drawShapePolygon(ArrayList points) {
        try {
            PolygonOptions options = new PolygonOptions();
            options.addAll(points);
            options.strokeColor(ContextCompat.getColor(this, R.color.shape_lineColor));
            options.strokeWidth(3.0F);
            options.fillColor(ContextCompat.getColor(this, R.color.shape_bg));
            drawPolygonMarkers(map.addPolygon(options));
            drawShapeBtn.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));
            drawShapeBtn.setText(getString(R.string.reDrawShape));
            drawShapeBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.nearby_button_bg_light));

            selectMarkerBtn.setTextColor(ContextCompat.getColor(this, R.color.text_color_black_white));
            selectMarkerBtn.setEnabled(true);
            // drawPolygonMarkers cleared the map, so the polygon is added again to stay visible.
            map.addPolygon(options);
            drawingShape = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anonymous sign-in needs the network. Once it succeeds, the pending contribution is saved and
     * the nearby data refreshed.
     */
    private void signInGuest() {
        if (AppUtils.isNetworkAvailable(this, Boolean.TRUE, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        saveContribution();
                        refreshNearby();
                    }
                }
            });
        }
    }

    /**
     * Shown only when nobody is signed in. It offers email sign-in, guest sign-in or later, and
     * cannot be dismissed any other way.
     */
    private void showLoginDialogFor() {
        String loginGuestMsg = getResources().getString(R.string.contribute_recipe_login_dialog_message);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Dialog loginDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
            loginDialog.setContentView(R.layout.dialog_firebase_login);
            ((TextView) loginDialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
            ((TextView) loginDialog.findViewById(R.id.login_msg))
                    .setText(loginGuestMsg == null ? getString(R.string.edubank_login_advantage_alert) : loginGuestMsg);
            View loginLayout = (LinearLayout) loginDialog.findViewById(R.id.ll_login_email);
            ((TextView) loginDialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
            View guestLoginLayout = (LinearLayout) loginDialog.findViewById(R.id.ll_login_guest);
            ((TextView) loginDialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
            View laterLayout = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
            ((TextView) loginDialog.findViewById(R.id.login_later)).setText(getString(R.string.later));

            loginLayout.setOnClickListener(view -> {
                signInWithEmail();
                loginDialog.dismiss();
            });
            guestLoginLayout.setOnClickListener(view -> {
                signInGuest();
                loginDialog.dismiss();
            });
            laterLayout.setOnClickListener(view -> loginDialog.dismiss());
            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    // Rotation angle in degrees derived from the quadrant of the second point
    private float getRotationAngle(LatLng from, LatLng to) {
        double latDiff = Math.abs(from.latitude - to.latitude);
        double lngDiff = Math.abs(from.longitude - to.longitude);
        if (from.latitude < to.latitude && from.longitude < to.longitude) {
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        }
        if (from.latitude >= to.latitude && from.longitude < to.longitude) {
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 90.0);
        }
        if (from.latitude >= to.latitude && from.longitude >= to.longitude) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180.0);
        }
        if (from.latitude < to.latitude && from.longitude >= to.longitude) {
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 270.0);
        }
        return -1.0F;
    }

    /**
     * Origin is the first selected POI and destination the last. Entries 1 to size − 2 become
     * waypoints, at most ten, each followed by "|": four POIs give "waypoints=p1|p2|". The API key
     * comes from "app_server_key".
     */
    private String buildDirectionsUrlFor(List points) {
        LatLng origin = ((RoutePoi) selectedPois.get(0)).getLatLng();
        LatLng dest = ((RoutePoi) selectedPois.get(selectedPois.size() - 1)).getLatLng();

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        String str_middlePts = "";
        // The waypoint cap of ten plus origin and destination fits the selection limit of 10 POIs.
        for (int idx = 1; idx < points.size() - 1 && idx <= 10; idx++) {
            LatLng pt = new LatLng(((RoutePoi) points.get(idx)).getLatitude(), ((RoutePoi) points.get(idx)).getLongitude());
            if (idx == 1) {
                str_middlePts = "waypoints=";
            }
            str_middlePts = str_middlePts + pt.latitude + "," + pt.longitude + "|";
        }

        String parameters = str_origin + "&" + str_dest + "&sensor=false&" + str_middlePts;
        String key = "&key=" + prefs8.getString("app_server_key", "");
        return AppConfig.directionsBaseUrl + "json?" + parameters + key;
    }

    private Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * Converts a screen pixel to a map coordinate through the current projection; fractional
     * pixels are rounded first.
     */
    private LatLng screenArea(float x, float y) {
        int intPixel_x = Integer.parseInt(String.valueOf(Math.round(x)));
        int intPixel_y = Integer.parseInt(String.valueOf(Math.round(y)));
        Point screenPosition = new Point(intPixel_x, intPixel_y);
        return map.getProjection().fromScreenLocation(screenPosition);
    }

    /**
     * 45 gives "45 sec"; 300 gives "05 min "; 3900 is 65 minutes and gives "01 h 05 min ". Minute
     * and hour texts are zero-padded to two digits and end with a space.
     */
    private static String formatTime(int timeInSeconds) {
        if (timeInSeconds < 60) {
            return timeInSeconds + " sec";
        }
        int timeInMinute = timeInSeconds / 60;
        if (timeInMinute < 60) {
            return (timeInMinute < 10 ? "0" : "") + timeInMinute + " min ";
        }
        int timeinHour = timeInMinute / 60;
        timeInMinute = timeInMinute - timeinHour * 60;
        return (timeinHour < 10 ? "0" : "") + timeinHour + " h " + (timeInMinute < 10 ? "0" : "") + timeInMinute + " min ";
    }

    /**
     * Decided from the device model text, not from any capability check.
     */
    public boolean isPixelDevice() {
        boolean pixel;
        if (Build.MODEL.contains("Pixel")) {
            System.out.println("Device name : Yes Its a pixel device");
            pixel = true;
        } else {
            pixel = false;
        }
        return pixel;
    }

    /**
     * Either provider counts, so network-only location still counts as enabled.
     */
    public boolean isLocationEnabled() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Called from onResume and from "Not Now" in the back-press dialog.
     */
    public void resumeRouteUiIfRunning() {
        // route_active is false after a user pause, so only a walk interrupted by the system
        // resumes here, and only once: a walk that already plays keeps its wake lock and frames.
        if (route_running && route_active && !route_playing) {
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            popupBtn.setVisibility(View.VISIBLE);
            if (routePlayer != null) {
                routePlayer.moveMarker();
            }
        }
    }

    /**
     * Reloads the places in the visible area for the selected categories and adds the user place.
     * Only the first 200 entries get markers. With no category selected, the sole marker is "Your
     * Location" at myLatLng.
     */
    public void redrawMarkers() {
        // The probes are the midpoints of the top, bottom, right and left screen edges. Latitude
        // bounds come from the first two probes and longitude bounds from the last two.
        LatLng top = screenArea(screenWidth / 2, 0.0F);
        LatLng bottom = screenArea(screenWidth / 2, screenHeight);
        LatLng right = screenArea(screenWidth, screenHeight / 2);
        LatLng left = screenArea(0.0F, screenHeight / 2);

        if (selectedCategories.size() != 0 && selectedCategories != null) {
            if (selectedCategories != null && selectedCategories.size() > 0) {
                // The top and bottom probes give the latitude range; the right and left probes
                // give the longitude range.
                places = DataManager.getInstance().getPlacesInBounds(selectedCategories, (float) top.latitude, (float) bottom.latitude, (float) right.longitude, (float) left.longitude);
            }
        } else {
            places = new ArrayList<>();
            // This branch reads myLatLng without a check, so it must be set before any redraw with
            // no categories selected.
            CategoryItem2 t_item = new CategoryItem2(0, "Your Location", 0, Double.toString(myLatLng.latitude), Double.toString(myLatLng.longitude), "", "", 0, 0);
            places.add(t_item);
        }

        if (userPlaces != null && userPlaces.size() > 0) {
            places.addAll(userPlaces);
        }

        for (int i = 0; i < places.size() && i < 200; i++) {
            MarkerOptions mp = new MarkerOptions();
            mp.position(new LatLng(((CategoryItem2) places.get(i)).getLatitude(), ((CategoryItem2) places.get(i)).getLongitude()));

            if (!((CategoryItem2) places.get(i)).isUserPlace()) {
                // A place exactly at myLatLng gets the "current" icons, single or multiple.
                if (Double.compare(myLatLng.latitude, ((CategoryItem2) places.get(i)).getLatitude()) == 0
                        && Double.compare(myLatLng.longitude, ((CategoryItem2) places.get(i)).getLongitude().doubleValue()) == 0) {
                    if (((CategoryItem2) places.get(i)).getItemCount() <= 1) {
                        mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
                        mp.title(((CategoryItem2) places.get(i)).getName());
                    } else {
                        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View markerLayout = li.inflate(R.layout.custom_marker_current, null);
                        TextView markerTxt = (TextView) markerLayout.findViewById(R.id.markerTxt);

                        if (((CategoryItem2) places.get(i)).getItemCount() > 99) {
                            markerTxt.setText("99+");
                            markerTxt.setTextSize(12.0F);
                        } else {
                            markerTxt.setText("" + ((CategoryItem2) places.get(i)).getItemCount());
                            markerTxt.setTextSize(15.0F);
                        }
                        try {
                            mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker.png"));
                        }
                    }
                } else if (((CategoryItem2) places.get(i)).getItemCount() <= 1) {
                    mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/" + ((CategoryItem2) places.get(i)).getTableName() + "Marker.png"));
                    mp.title(((CategoryItem2) places.get(i)).getName());
                } else {
                    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View markerLayout = li.inflate(R.layout.custom_marker, null);
                    TextView markerTxt = (TextView) markerLayout.findViewById(R.id.markerTxt);

                    if (((CategoryItem2) places.get(i)).getItemCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12.0F);
                    } else {
                        markerTxt.setText("" + ((CategoryItem2) places.get(i)).getItemCount());
                        markerTxt.setTextSize(15.0F);
                    }
                    try {
                        mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/Marker.png"));
                    }
                }
            } else if (((CategoryItem2) places.get(i)).getItemCount() > 1) {
                ((CategoryItem2) places.get(i)).getItemCount();
                LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View markerLayout = li.inflate(R.layout.custom_marker_current, null);
                TextView markerTxt = (TextView) markerLayout.findViewById(R.id.markerTxt);

                if (((CategoryItem2) places.get(i)).getItemCount() > 99) {
                    markerTxt.setText("99+");
                } else {
                    markerTxt.setText("" + ((CategoryItem2) places.get(i)).getItemCount());
                }
                markerTxt.setTextSize(15.0F);
            } else {
                // User-added places get the user-position icon and their name as title.
                mp.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/user_position.png"));
                mp.title(((CategoryItem2) places.get(i)).getName());
            }

            map.addMarker(mp);
        }
    }

    /**
     * Opens the sign-in screen with email only; the result comes back with request code 990.
     */
    public void signInWithEmail() {
        List providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.EmailBuilder().build());
        try {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTosAndPrivacyPolicyUrls("http://www.app-maker.example/terms.php", "http://www.app-maker.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme)
                    .build(), 990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so setup runs at once; otherwise the
     * request result arrives with code 5.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setupMapListeners();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        }
    }

    /**
     * 555 is the location-settings dialog, 990 the email sign-in and 12345 the return from the
     * app's settings page; other codes only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            // Location is still off after the dialog, so the screen closes.
            if (isLocationEnabled()) {
                if (myLatLng == null) {
                    centerOnLastLocation();
                }
            } else {
                finish();
            }
            return;
        }

        if (requestCode == 990) {
            if (resultCode == Activity.RESULT_OK) {
                IdpResponse response = IdpResponse.fromResultIntent(data);
                if (response != null) {
                    response.getProviderType();
                }

                // mAuth and mFirebaseUser belong to the superclass; the current user is fetched
                // when none was cached.
                if (mAuth != null) {
                    if (mFirebaseUser == null) {
                        mFirebaseUser = mAuth.getCurrentUser();
                    }

                    if (mFirebaseUser != null) {
                        (progressDialog = new ProgressDialog(this))
                                .setMessage(getResources().getString(R.string.processing_data));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        prefsEditor.putString("userEmailId", mFirebaseUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id", mFirebaseUser.getUid()).apply();
                        AppInfo appInfoObj = new AppInfo("80", "Ufa", "com.seltavik.cg.ufa", null);
                        FirebaseFirestore database = FirebaseFirestore.getInstance();
                        // A write batch commits its two writes atomically: both land or neither
                        // does.
                        WriteBatch auth_data = database.batch();

                        Map appInfo = appInfoObj.toMap();
                        // Writes user_detail/{uid}/app_collection/425 and
                        // user_detail/{uid}/profile/login_info, since userDetailCollection is
                        // "user_detail".
                        auth_data.set(database.collection(userDetailCollection).document(mFirebaseUser.getUid())
                                .collection("app_collection").document("425"), appInfo);

                        Map userData = new UserProfile(mFirebaseUser.getUid(), mFirebaseUser.getDisplayName(), mFirebaseUser.getEmail(),
                                String.valueOf(mFirebaseUser.getPhotoUrl())).toMap();
                        auth_data.set(database.collection(userDetailCollection).document(mFirebaseUser.getUid())
                                .collection("profile").document("login_info"), userData);

                        try {
                            auth_data.commit().addOnCompleteListener(this, new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    // Records whether the profile write succeeded.
                                    prefsEditor.putBoolean("is_firebase_login", task.isSuccessful()).apply();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs without waiting for the batch above to commit.
                        saveContribution();
                        refreshNearby();
                    }
                }
            }
            return;
        }

        if (requestCode == 12345) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setupMapListeners();
                return;
            }
            AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Each press raises backPressCount. During a playing walk the walk pauses and a dialog asks
     * whether to leave; otherwise the fifth or later press shows the interstitial path when ads
     * are allowed, and earlier presses store the count and go back.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Street View Check : NearByActivity : onBackPressed");
        int count = ++backPressCount;
        if (route_running && route_playing) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routePlayer != null) {
                routePlayer.pauseRoute();
            }
            new AlertDialog.Builder(NearByActivity.this)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving mid-walk follows the same count rule as an ordinary back
                            // press.
                            if (backPressCount >= 5 && AppUtils.canShowAds(NearByActivity.this)) {
                                System.out.println("SubCat Interstitial : count : if : " + backPressCount + " : show");
                                showInterstitialDialog();
                            } else {
                                prefsEditor.putInt("nearbyInterstitial", backPressCount).apply();
                                System.out.println("SubCat Interstitial : count : else : " + backPressCount);
                                finish();
                            }
                        }
                    })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // pauseRoute left route_active set, so this call resumes the walk.
                            resumeRouteUiIfRunning();
                            dialog.dismiss();
                        }
                    })
                    .setMessage(getResources().getString(R.string.routeRunningWhileBackMsg))
                    .show();
        } else if (count >= 5 && AppUtils.canShowAds(this)) {
            System.out.println("SubCat Interstitial : count : if : " + backPressCount + " : show");
            showInterstitialDialog();
        } else {
            prefsEditor.putInt("nearbyInterstitial", backPressCount).apply();
            System.out.println("SubCat Interstitial : count : else : " + backPressCount);
            super.onBackPressed();
        }
    }

    /**
     * locationClient's callback; it centres the map only when the map exists, location is on and
     * no position is known.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (map != null && isLocationEnabled() && myLatLng == null) {
            centerOnLastLocation();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("Connection failed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("Connection Suspended");
    }

    /**
     * Builds the views, ads, menus and listeners, then waits for the map through getMapAsync.
     * Category lists and the contribution model are prepared last, and the category picker needs
     * both category lists first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_view);
        drawerToggleEnabled = false;

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByActivity.this.onBackPressed();
            }
        });

        // The screen size is read once below, so the locked portrait orientation keeps it matching
        // the display.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs8 = getSharedPreferences("myPref", 0);
        contributeModel = new ContributionModel();

        // Read before the ad calls below, which depend on it.
        isPremiumAd = prefs8.getBoolean("is_premium_ad", false);

        loadInterstitialIfNeeded();
        setupBannerAd();

        extras = getIntent().getExtras();
        if (!Places.isInitialized()) {
            // Initialises the Places client once per process, with the key stored under
            // "app_api_key".
            Places.initialize(this, prefs8.getString("app_api_key", ""));
        }
        // Asks for the legacy renderer; onMapsSdkInitialized reports which renderer is used.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);

        this.selectMarkerBtn = (Button) findViewById(R.id.selectDrawMarker);
        this.selectMarkerBtn.setEnabled(false);
        this.resetBtn = (Button) findViewById(R.id.map_reset);
        this.resetBtn.setEnabled(false);
        this.routePlayButton = (CircleButton) findViewById(R.id.iv_route_play);
        this.routePlayButton.setVisibility(View.INVISIBLE);
        this.mFrameLayout = (FrameLayout) findViewById(R.id.frame_map);

        this.drawShapeBtn = (Button) findViewById(R.id.btn_draw_shape);
        this.drawShapeBtn.setEnabled(false);

        this.itineraryBtn = (CircleButton) findViewById(R.id.btnSelectItinerary);

        this.offlineMapBtn = (CircleButton) findViewById(R.id.btnOfflineMap);
        this.offlineMapBtn.setVisibility(View.GONE);

        this.streetViewBtn = (CircleButton) findViewById(R.id.iv_streetview);
        this.popupBtn = (CircleButton) findViewById(R.id.btn_popup);

        this.nearbyProgress = (ProgressBar) findViewById(R.id.nearByProgressbar);
        nearbyProgress.setVisibility(View.VISIBLE);

        contributeLayout = (LinearLayout) findViewById(R.id.contribute_layout);
        contributeName = (EditText) findViewById(R.id.contribute_name);
        detailTxt = (EditText) findViewById(R.id.contribute_detail);
        contributeNowBtn = (ImageView) findViewById(R.id.contribute_now);
        contributeCancelBtn = (ImageView) findViewById(R.id.contribute_cancel);
        contributeLayout.setVisibility(View.GONE);

        this.selectCategorySpinner = (ImageView) findViewById(R.id.select_category);

        pathDistanceText = (TextView) findViewById(R.id.txt_pathDistance);
        pathDistanceText.setVisibility(View.GONE);

        // Created here but acquired only while a walk plays.
        this.mWakeLock = ((PowerManager) getApplicationContext().getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        Point displaySize = new Point();
        this.screenHeight = 0;
        this.screenWidth = 0;
        // Size in pixels; redrawMarkers probes points on the screen edges with it.
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        this.screenHeight = displaySize.y;
        this.screenWidth = displaySize.x;

        // Built once; onStart connects it and onStop disconnects it.
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        itineraryBtn.setVisibility(View.GONE);

        this.selectCategorySpinner.setVisibility(View.GONE);
        this.resetBtn.setEnabled(false);
        this.drawShapeBtn.setEnabled(false);
        this.selectMarkerBtn.setEnabled(false);

        setToolbarTitle(getResources().getString(R.string.nearby_subtitle_text));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        if (map != null) {
            checkLocationPermission();
        }
        if (extras != null) {
            // Parcelable LatLng from the opening screen; it stays null when no extras were passed.
            initialLocation = (LatLng) extras.getParcelable("term_lat_lng");
        }
        contributionCollection = "user_contribution";
        userDetailCollection = "user_detail";

        showPathInKM = prefs8.getBoolean("showPathInKM", true);
        // Tapping the distance flips the unit, stores the choice and redraws the text.
        pathDistanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPathInKM) {
                    showPathInKM = false;
                } else {
                    showPathInKM = true;
                }
                prefsEditor.putBoolean("showPathInKM", showPathInKM).apply();
                showPathDistance();
            }
        });

        selectCategorySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category_pick_dialog.show(v);
            }
        });

        // Speed menu. Items are added 1x to 5x, so positions 0 to 4 map to 3000, 2000, 1000, 500
        // and 250 ms per 15 m step, that is 5, 7.5, 15, 30 and 60 m/s.
        speedMenu = new ItemMenu(this, 0);
        speedMenu.setColumns(2);

        GridItem fivex = new GridItem(1, loadDrawable(R.drawable.ic_fivex));
        GridItem fourx = new GridItem(2, loadDrawable(R.drawable.ic_fourx));
        GridItem threex = new GridItem(3, loadDrawable(R.drawable.ic_threex));
        GridItem twox = new GridItem(4, loadDrawable(R.drawable.ic_twox));
        GridItem onex = new GridItem(5, loadDrawable(R.drawable.ic_onex));
        speedMenu.addItem(onex);
        speedMenu.addItem(twox);
        speedMenu.addItem(threex);
        speedMenu.addItem(fourx);
        speedMenu.addItem(fivex);

        speedMenu.setOnItemSelectedListener(new ItemMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenu menu, int position, int value) {
                switch (position) {
                    case 0:
                        popupBtn.setImageResource(R.drawable.ic_onex);
                        animation_duration = 3000;
                        break;
                    case 1:
                        popupBtn.setImageResource(R.drawable.ic_twox);
                        animation_duration = 2000;
                        break;
                    case 2:
                        popupBtn.setImageResource(R.drawable.ic_threex);
                        animation_duration = 1000;
                        break;
                    case 3:
                        popupBtn.setImageResource(R.drawable.ic_fourx);
                        animation_duration = 500;
                        break;
                    case 4:
                        popupBtn.setImageResource(R.drawable.ic_fivex);
                        animation_duration = 250;
                        break;
                    default:
                        break;
                }
                // The speed button hides while the menu is open; it comes back after a choice or a
                // dismiss.
                popupBtn.setVisibility(View.VISIBLE);
                streetViewBtn.setImageResource(R.drawable.ic_streetview_enable);
                streetViewBtn.setEnabled(true);
            }
        });

        speedMenu.setOnDismissListener(new ItemMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {
                popupBtn.setVisibility(View.VISIBLE);
            }
        });

        popupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBtn.setVisibility(View.GONE);
                speedMenu.show(v);
            }
        });

        // Itinerary sizes: position 0 searches 5.5 km for 6 points, position 1 10 km for 8,
        // position 2 20 km for 10 (9 when app_name equals one particular name).
        itineraryMenu = new ItemMenu(this, 0);
        itineraryMenu.setColumns(5);

        GridItem small = new GridItem(1, loadDrawable(R.drawable.ic_map_itinerary1));
        GridItem medium = new GridItem(2, loadDrawable(R.drawable.ic_map_itinerary2));
        GridItem full = new GridItem(3, loadDrawable(R.drawable.ic_map_itinerary3));
        itineraryMenu.addItem(small);
        itineraryMenu.addItem(medium);
        itineraryMenu.addItem(full);

        itineraryMenu.setOnItemSelectedListener(new ItemMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenu menu, int position, int value) {
                float zoom;
                switch (position) {
                    case 0:
                        itineraryBtn.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadius = 5500.0;
                        maxResults = 6;
                        zoom = 11.7F;
                        break;
                    case 1:
                        itineraryBtn.setImageResource(R.drawable.ic_map_itinerary2);
                        searchRadius = 10000.0;
                        maxResults = 8;
                        zoom = 11.1F;
                        break;
                    case 2:
                        itineraryBtn.setImageResource(R.drawable.ic_map_itinerary3);
                        searchRadius = 20000.0;
                        if (getResources().getString(R.string.app_name).equalsIgnoreCase("Macau")) {
                            maxResults = 9;
                        } else {
                            maxResults = 10;
                        }
                        zoom = 10.0F;
                        break;
                    default:
                        itineraryBtn.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadius = 6000.0;
                        maxResults = 6;
                        zoom = 10.0F;
                        break;
                }
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                } else {
                    itineraryBtn.setVisibility(View.GONE);
                }
                // Stops a running walk before its route is replaced.
                if (route_running || route_playing) {
                    routePlayer.stopRoute();
                }
                searchNearbyFor(searchRadius, maxResults, zoom, false);
            }
        });

        itineraryMenu.setOnDismissListener(new ItemMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                } else {
                    itineraryBtn.setVisibility(View.GONE);
                }
            }
        });

        itineraryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The explanation dialog appears once; the menu opens only after "Got it!", and on
                // later taps opens directly.
                if (!prefs8.getBoolean("sp_one_time_itinerary_dialog", false)) {
                    prefsEditor = prefs8.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.itineraryDialogTitle))
                            .setMessage(getString(R.string.itineraryDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_itinerary_dialog", true);
                                    prefsEditor.apply();
                                    itineraryBtn.setVisibility(View.GONE);
                                    itineraryMenu.show(view);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    itineraryBtn.setVisibility(View.GONE);
                    itineraryMenu.show(view);
                }
            }
        });

        // Toggles playback and hides the itinerary button while a walk is in use.
        routePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRoutePlayback();
                itineraryBtn.setVisibility(View.GONE);
            }
        });

        // Marker assets by stored screen width: 360–399 uses markers360, 400–599 markers410,
        // anything else the default folder. A width of 411 picks markers410.
        markerFolder = "markers";
        if (prefs8.getInt("screenWidth", 0) >= 360 && prefs8.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (prefs8.getInt("screenWidth", 0) >= 400 && prefs8.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }
        showDrawerMenu = false;

        // Opens the street view dialog. A playing walk makes the panorama follow the walker; a
        // paused one shows the saved position facing the next route point.
        streetViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Street View Check : street view button clicked.");
                streetViewDialog = new StreetViewDialog();
                streetViewDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_STREETVIEW_DIALOG");
                streetViewDialog.setListener(new StreetViewListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : on Dismiss");
                        street_view_active = false;
                    }

                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady");
                        street_view_active = true;
                        if (route_running && route_playing) {
                            follow_walker = true;
                        } else {
                            System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : else");
                            follow_walker = false;

                            // A position is saved only after a pause, and the route must have a
                            // next point to face.
                            if (animatedLatLng != null && routePath != null && routePath.size() >= 2) {
                                try {
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : try");
                                    // routeIndex + 1 can pass the end of routePath, which the
                                    // catch below handles.
                                    streetViewDialog.updatePanorama(animatedLatLng, getRotationAngle(animatedLatLng, (LatLng) routePath.get(routeIndex + 1)), 0.0F, follow_walker);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : catch");
                                }
                            }
                        }
                    }
                });
            }
        });

        // Clears the place search text and returns the whole screen to browsing.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocompleteFragment.setText("");
                resetRouteUi();
            }
        });
        // Tints the button while pressed. Returning false lets the click listener still run.
        resetBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    view.getBackground().setColorFilter(ContextCompat.getColor(NearByActivity.this, R.color.title_bg), PorterDuff.Mode.SRC_ATOP);
                } else if (action == MotionEvent.ACTION_UP) {
                    view.getBackground().clearColorFilter();
                } else {
                    return false;
                }
                view.invalidate();
                return false;
            }
        });
        // One button with three roles. First tap: enter select mode. With two or more POIs picked
        // (pathReady): fetch the route. When a route is drawn (routeDrawn): reset everything. The
        // routeDrawn check runs after the other branch within the same tap.
        selectMarkerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!prefs8.getBoolean("sp_one_time_routedraw_dialog", false)) {
                    prefsEditor = prefs8.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.routeDrawDialogTitle))
                            .setMessage(getString(R.string.routeDrawDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_routedraw_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                // INVISIBLE keeps the picker's layout space while it is hidden.
                selectCategorySpinner.setVisibility(View.INVISIBLE);

                if (pathReady) {
                    fetchSelectedRoute();
                    selectMode = false;
                    selectMarkerBtn.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    selectMarkerBtn.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    selectMarkerBtn.setText(getString(R.string.nearbySelectMarker));
                } else {
                    selectMarkerBtn.setBackgroundColor(Color.LTGRAY);
                    selectMode = true;
                    drawShapeBtn.setEnabled(false);
                    itineraryBtn.setVisibility(View.GONE);
                    drawShapeBtn.setText(getString(R.string.drawShape));
                    drawShapeBtn.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeBtn.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
                if (routeDrawn) {
                    selectMarkerBtn.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    selectMarkerBtn.setText(getString(R.string.nearbySelectMarker));
                    resetRouteUi();
                    routeDrawn = false;
                    drawShapeBtn.setEnabled(true);
                    if (getResources().getBoolean(R.bool.show_iternary)) {
                        itineraryBtn.setVisibility(View.VISIBLE);
                    } else {
                        itineraryBtn.setVisibility(View.GONE);
                    }
                    drawShapeBtn.setText(getString(R.string.drawShape));
                    drawShapeBtn.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeBtn.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
            }
        });
        // Starts freehand drawing after clearing the map. While drawing, route selection is off;
        // the touch listener below collects the outline.
        drawShapeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!prefs8.getBoolean("sp_one_time_drawshape_dialog", false)) {
                    prefsEditor = prefs8.edit();
                    new AlertDialog.Builder(NearByActivity.this)
                            .setTitle(getString(R.string.drawShapeDialogTitle))
                            .setMessage(getString(R.string.drawShapeDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_drawshape_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                if (!drawingShape) {
                    drawnPoints.clear();
                    resetMap();
                    routeDrawn = false;
                    drawingShape = true;
                    drawShapeBtn.setBackgroundColor(Color.LTGRAY);
                    selectMarkerBtn.setTextColor(Color.LTGRAY);
                    selectMarkerBtn.setEnabled(false);
                    itineraryBtn.setVisibility(View.GONE);
                }
            }
        });

        drawnPoints = new ArrayList<>();

        // While drawing, every touch is consumed, so the map does not pan and the finger draws
        // instead. Otherwise touches pass through to the map.
        mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (drawingShape) {
                    // Touch coordinates are rounded to whole pixels before the projection maps
                    // them to latitude and longitude.
                    Point point = new Point(Integer.parseInt(String.valueOf(Math.round(motionEvent.getX()))),
                            Integer.parseInt(String.valueOf(Math.round(motionEvent.getY()))));
                    LatLng screenPosition = map.getProjection().fromScreenLocation(point);
                    int action = motionEvent.getAction();
                    // Down and move extend the outline; up closes it into a polygon.
                    if (action == MotionEvent.ACTION_DOWN) {
                        drawnPoints.add(screenPosition);
                        drawRouteLine(drawnPoints);
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (drawnPoints.size() > 0) {
                            drawShapePolygon(drawnPoints);
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        drawnPoints.add(screenPosition);
                        drawRouteLine(drawnPoints);
                    }
                }
                return drawingShape;
            }
        });

        offlineMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Categories from the intent, when given, replace the default of all categories.
        ArrayList selectedCategoryList = null;
        if (this.extras != null) {
            setToolbarTitle(this.extras.getString("term_name") != null
                    ? getResources().getString(R.string.nearby_subtitle_text) + " - " + this.extras.getString("term_name")
                    : "Nearby");
            selectedCategoryList = this.extras.getParcelableArrayList("intent_selected_category_list");
        }

        selectedPois = new ArrayList<>();
        selectedCategories = new ArrayList<>();
        loadedCategories = new ArrayList<>();

        categories = DataManager.getInstance().getPlaceCategories();

        if (selectedCategoryList != null) {
            selectedCategories = selectedCategoryList;
        } else {
            for (int i = 0; i < categories.size(); i++) {
                selectedCategories.add((CategoryItem) categories.get(i));
            }
        }

        // Same start values as setContributionMetadata, set on the model created earlier in this
        // method.
        contributeModel.setAppName("Ufa");
        contributeModel.setAppId("425");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contributeModel.setCreatedDate(dateFormat.format(new Date()));

        if (!AppConfig.isLite) {
            if (AppConfig.isPro) {
                contributeModel.setPrimaryAppName("Ufa");
            } else {
                contributeModel.setSecondaryAppName("Ufa");
            }
        }

        // Must run after categories and selectedCategories are filled, since it reads both.
        setupCategoryDialogItems();
    }

    /**
     * Only here does the map exist, so permission checks and listener setup start from this
     * callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        checkLocationPermission();
    }

    /**
     * Only logs the renderer in use.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        String rendererName;
        switch (renderer) {
            case LATEST:
                rendererName = "The latest version of the renderer is used.";
                break;
            case LEGACY:
                rendererName = "The legacy version of the renderer is used.";
                break;
            default:
                return;
        }
        Log.d("MapsDemo", rendererName);
    }

    /**
     * Pauses a playing walk but leaves route_active set, so onResume continues it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (route_running && route_playing) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routePlayer != null) {
                routePlayer.pauseRoute();
            }
        }
    }

    /**
     * Code 5 is the location request. From Android 10 on, denials are counted in preferences: the
     * first closes the screen, and the second and later ones show the settings rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupMapListeners();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // prefs and prefsEditor belong to the superclass.
                    int permissionDeniedCount = prefs.getInt("location_permission_deny_count", 0) + 1;
                    prefsEditor.putInt("location_permission_deny_count", permissionDeniedCount).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (permissionDeniedCount >= 2) {
                        showPermissionRationale(false);
                        return;
                    }
                }
                AppUtils.showToast(this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    /**
     * Resumes a walk the system paused in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeRouteUiIfRunning();
    }

    /**
     * Connects the location client and starts the analytics session before the superclass's
     * onStart; failures are printed and ignored.
     */
    @Override
    public void onStart() {
        try {
            // locationClient's onConnected centres the map when the map is ready, location is on and
            // no position is known yet.
            locationClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(this).logPageStart("Near by View");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Ends the analytics page and session started in onStart and disconnects the location client.
     */
    @Override
    public void onStop() {
        try {
            locationClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppUtils.getInstance(this).logPageEnd("Near by View");
            AppUtils.getInstance(this).endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Releases the client built in the map-loaded callback; locationClient was already
     * disconnected in onStop.
     */
    @Override
    protected void onDestroy() {
        // The second location API client, connected when the map loaded, is released here.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Orders POIs by the text of their LatLng, not by name; with descending false the order
     * is ascending. The comparison is lexical, so "lat/lng: (54.12,…" sorts before "lat/lng:
     * (54.7,…" and "(10.2" sorts before "(9.5". The resulting order decides which POI becomes the
     * directions origin and which the destination.
     */
    class PoiNameComparator implements Comparator {
        /**
         * Reverses the comparison when true; searchNearbyFor passes false.
         */
        boolean descending;

        public int comparePositions(RoutePoi routePoi, RoutePoi routePoi2) {
            if (descending) {
                return String.valueOf(routePoi2.getLatLng()).compareTo(String.valueOf(routePoi.getLatLng()));
            }
            return String.valueOf(routePoi.getLatLng()).compareTo(String.valueOf(routePoi2.getLatLng()));
        }

        public PoiNameComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePositions((RoutePoi) o1, (RoutePoi) o2);
        }
    }

    /**
     * Downloads the directions reply off the main thread and hands it to RouteParseTask; meanwhile
     * the selection button is disabled and the route controls hidden until parsing shows them
     * again.
     */
    private class RouteDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urlPaths) {
            String data;
            try {
                data = downloadText(urlPaths[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);
            // downloadText returns "" on failure, never null. An empty reply fails JSON parsing in
            // RouteParseTask and leads to its retry path.
            if (jsonData != null) {
                new RouteParseTask().execute(new String[]{jsonData});
            }
            // With autoUpdate false, markerClickListener no longer relabels selectMarkerBtn as "Draw
            // Route". resetRouteUi sets it back to true.
            autoUpdate = false;
            selectMarkerBtn.setEnabled(false);
            selectMarkerBtn.setText(getString(R.string.nearbySelectMarker));
            selectMarkerBtn.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
            selectMarkerBtn.setTextColor(Color.LTGRAY);

            routePlayButton.setVisibility(View.GONE);
            streetViewBtn.setVisibility(View.GONE);
            popupBtn.setVisibility(View.GONE);
            selectCategorySpinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nearbyProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the directions reply and draws the last decoded route. It then builds routePath by
     * splitting each leg into pointSpacing-metre steps. When no route comes back it retries up to
     * three times before resetting the screen.
     */
    private class RouteParseTask extends AsyncTask<String, Integer, List> {
        private ArrayList routePoints;
        private float totalDistance;
        private LatLng partialPoint;
        private double bearing;
        protected int startIndex = 0;

        @Override
        protected List doInBackground(String... jsonData) {
            List routes;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                // Each route is a list of HashMaps with "lat" and "lng" text and, per point,
                // "duration" and "distance".
                routes = new DirectionsParser().parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
                routes = null;
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List result) {
            PolylineOptions lineOptions = null;

            // Each pass replaces routePoints and lineOptions, so only the last route returned is
            // drawn and walked.
            for (int i = 0; result != null && i < result.size(); i++) {
                routePoints = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List path = (List) result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap point = (HashMap) path.get(j);
                    double lat = Double.parseDouble((String) point.get("lat"));
                    double lng = Double.parseDouble((String) point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    try {
                        // Overwritten on each point, so the values kept are those of the last
                        // point.
                        duration_data = (String) point.get("duration");
                        distance_data = (String) point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    routePoints.add(position);
                }

                lineOptions.addAll(routePoints);
                lineOptions.width(4.0F);
                lineOptions.color(Color.BLUE);
            }
            // Stays null when parsing failed or returned no routes, which selects the retry
            // branch.
            if (routePoints != null) {
                routePlayButton.setVisibility(View.VISIBLE);
                map.addPolyline(lineOptions);
                routeMarkerOptions = new MarkerOptions();
                // startIndex is never changed in this task, so the route marker starts at the
                // first point.
                routeMarkerOptions.position((LatLng) routePoints.get(startIndex));
                routeMarkerOptions.draggable(true);

                routePath = new ArrayList<>();
                int i = 0;
                // Example: a 40 m leg with 15 m spacing needs ceil(2.67) = 3 steps and adds start,
                // +15 m, +30 m and the end. Each leg adds its own start again, so that point also
                // repeats the previous leg's end. A 0 m leg adds nothing.
                while (i < routePoints.size() - 1) {
                    LatLng currentPoint = (LatLng) routePoints.get(i);
                    i++;
                    LatLng partialEndPoint = (LatLng) routePoints.get(i);

                    // Split each segment into steps of pointSpacing metres for the walker animation
                    totalDistance = toLocationOf(currentPoint).distanceTo(toLocationOf(partialEndPoint));
                    int steps = (int) Math.ceil(totalDistance / pointSpacing);

                    LatLng previous = null;
                    for (int step = 1; step <= steps; step++) {
                        partialPoint = currentPoint;
                        // The heading is the same for every step of a leg, so the offsets stay on
                        // the straight line to the leg's end.
                        bearing = SphericalUtil.computeHeading(currentPoint, partialEndPoint);
                        if (pointSpacing * step < totalDistance) {
                            try {
                                if (previous == null) {
                                    routePath.add(partialPoint);
                                    previous = SphericalUtil.computeOffset(partialPoint, pointSpacing, bearing);
                                } else {
                                    previous = SphericalUtil.computeOffset(previous, pointSpacing, bearing);
                                }
                                routePath.add(previous);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            routePath.add(partialEndPoint);
                        }
                    }
                }

                showPathDistance();
            } else {
                // Failed parse: nudge the camera by 1e-05 degree (about 1.1 m of latitude), redraw
                // and request the route again. Failures 1 to 3 retry; the fourth resets the
                // counter and the screen and shows a message.
                routeRetry = routeRetry + 1;
                if (routeRetry <= 3) {
                    LatLng slightlyChangedCameraPosition = map.getCameraPosition().target;

                    Double cameraLat = slightlyChangedCameraPosition.latitude + 1e-05;
                    Double cameraLng = slightlyChangedCameraPosition.longitude + 1e-05;

                    LatLng slightlyChangedCameraPositionLatLng = new LatLng(cameraLat, cameraLng);

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(slightlyChangedCameraPositionLatLng, 13.0F));
                    if (userLocationSet) {
                        map.clear();
                        redrawMarkers();
                    }
                    fetchSelectedRoute();
                } else {
                    routeRetry = 0;
                    routePlayButton.setVisibility(View.GONE);
                    AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNotDrawMgs), Toast.LENGTH_LONG);
                    resetRouteUi();
                }
            }
            // Shows the itinerary button again after an itinerary route, when resources allow it.
            if (itineraryRoute) {
                itineraryRoute = false;
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                } else {
                    itineraryBtn.setVisibility(View.GONE);
                }
            }
            // Set even on the retry path. A pending retry then sets these again when it finishes.
            routeDrawn = true;
            pathReady = false;
            nearbyProgress.setVisibility(View.GONE);
        }
    }
}
