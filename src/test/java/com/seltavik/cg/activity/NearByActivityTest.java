/*
 * Robolectric tests for NearByActivity, the map screen with place markers, routes and
 * contributions. prepareDataAndDirections unzips the guide data, copies user.db from the assets,
 * prepares the production data, and points the Directions and place search URLs at LocalServer.
 * setUp then grants fine location, opens the activity with no extras, waits for the GoogleMap and
 * zooms onto the theatre and the museum. Taps are built by projecting a LatLng to a screen point
 * and dispatching touch events to the map fragment's view. settleUntil advances the main looper
 * while background threads run.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.maps.android.SphericalUtil;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;
import localserver.DirectionsService;
import localserver.LocalServer;
import localserver.PlacesService;

@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {

    private static final LatLng THEATRE = new LatLng(54.7240, 55.9440);   // locked (unlocked = 0)
    private static final LatLng MUSEUM = new LatLng(54.7260, 55.9450);
    private static final LatLng AIRPORT = new LatLng(54.5575, 55.8744);
    private static final LatLng GAFURI_PARK = new LatLng(54.7595, 56.0020);   // and its Ferris wheel

    /** The guide's data where the splash puts it, and the Directions and place search replacements on the local server. */
    static void prepareDataAndDirections() throws Exception {
        TestHost.forgetJobs();
        Application app = RuntimeEnvironment.getApplication();
        // initPaths is called before AppConfig's storage paths are read below.
        AppUtils.initPaths();
        try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("country_guide.zip"))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Each entry keeps its relative path under storageRootPath, and mkdirs creates the
                // folders it needs before the file is opened.
                File out = new File(AppConfig.storageRootPath, e.getName());
                out.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    zip.transferTo(os);
                }
            }
        }
        // appFilesPath is joined to the file name with no separator, so it is expected to end with
        // one.
        try (InputStream in = app.getAssets().open("user.db"); FileOutputStream os = new FileOutputStream(AppConfig.appFilesPath + "user.db")) {
            in.transferTo(os);
        }
        // Called only after the guide files and user.db are in place on disk.
        DataManager.getInstance().prepareProductionData();
        LocalServer.start();
        DirectionsService.install();
        PlacesService.install();
        // The services are installed on LocalServer before the app's URLs are pointed at
        // LocalServer.baseUrl().
        AppConfig.directionsBaseUrl = LocalServer.baseUrl() + "maps/api/directions/";
        Places.serverUrl = LocalServer.baseUrl() + "maps/api/place/";
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    static void settleUntil(BooleanSupplier done) throws Exception {
        // Runs up to 100 rounds of 50 ms of looper time, with a 30 ms real sleep between rounds.
        // The condition counts only from round i = 3, so at least four rounds (200 ms of looper
        // time) always run; settleUntil(() -> true) is therefore a short fixed settle. If the
        // condition never holds, it returns quietly after the last round and the next assertion
        // reports the failure.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean() && i > 2) {
                return;
            }
            Thread.sleep(30);
        }
    }

    private NearByActivity activity;
    /**
     * Set from the getMapAsync callback in setUp; the tests use its projection to turn positions
     * into screen points.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        prepareDataAndDirections();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Opened from the drawer: no extras, every category shown around the device position.
        activity = Robolectric.buildActivity(NearByActivity.class, new Intent()).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // setup alone does not hand back the map; the callback sets it, and the loop waits for
        // that.
        settleUntil(() -> map != null);
        // The user zooms in on the theatre and the museum.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.7250, 55.9445), 16.0f));
        settleUntil(() -> true);
    }

    private void tap(LatLng place, int dy) {
        // dy shifts the tap up by that many pixels from the projected point, so dy 5 aims just
        // above the point, at the marker.
        Point p = map.getProjection().toScreenLocation(place);
        View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - dy, 0));
        // DOWN and UP 10 ms apart at one point read as a click, not a long press; the idle runs
        // the click's handlers before the caller checks.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x, p.y - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the place's marker, then its info window above it, until done. */
    private void tapInfoWindow(LatLng place, BooleanSupplier done) {
        // Each round reopens the info window with a marker tap, then taps dy pixels above the
        // point, with dy going 26, 34, 42 and on to 394, at most 47 rounds. It stops as soon as
        // done holds, and it returns quietly if done never holds.
        for (int dy = 26; dy < 400 && !done.getAsBoolean(); dy += 8) {
            tap(place, 5);
            tap(place, dy);
        }
    }

    /** The screen that the place's info window opens. */
    private Intent openFromInfoWindow(LatLng place) {
        // A one-element array lets the lambda keep the intent it takes off the queue, since
        // getNextStartedActivity removes it; null is returned if nothing started.
        Intent[] next = new Intent[1];
        tapInfoWindow(place, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A long press drops the user's pin; its info window opens the contribute-a-place form. */
    private View openContributeForm(LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // A full second of looper time between DOWN and UP passes the long-press timeout, so the
        // map sees a long press and drops the pin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        View form = activity.findViewById(R.id.contribute_layout);
        // The position is read back from the pressed screen point, so the info-window search aims
        // at the pin as placed; the form is returned whether or not it became visible.
        tapInfoWindow(map.getProjection().fromScreenLocation(p), () -> form.getVisibility() == View.VISIBLE);
        return form;
    }

    @Test
    public void pickedCategoryPlacesOpenTheirDetailOrThePremiumScreenWhenLocked() throws Exception {
        // The picker toggles "Places to Visit" off and on again; its places are drawn anew.
        activity.findViewById(R.id.select_category).performClick();
        // The picker's rows are the children of the first view inside the popup's content.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0);
        assertEquals("Places to Visit", ((TextView) rows.getChildAt(0).findViewById(R.id.picker_title)).getText().toString());
        assertEquals("Parks", ((TextView) rows.getChildAt(1).findViewById(R.id.picker_title)).getText().toString());
        // The first click hides Places to Visit and the second shows it again, so the settle must
        // let its markers be drawn anew before the museum is tapped.
        rows.getChildAt(0).performClick();
        rows.getChildAt(0).performClick();
        settleUntil(() -> true);

        Intent detail = openFromInfoWindow(MUSEUM);
        assertEquals(MapViewDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("term_id", 0));
        assertEquals("Places_To_Visit", detail.getStringExtra("table_name"));

        // The theatre's info window leads to PremiumActivity instead of a detail screen.
        Intent locked = openFromInfoWindow(THEATRE);
        assertEquals(PremiumActivity.class.getName(), locked.getComponent().getClassName());
    }

    @Test
    public void aPinDroppedOnTheMapOpensTheContributeForm() throws Exception {
        assertEquals(View.VISIBLE, openContributeForm(new LatLng(54.7280, 55.9400)).getVisibility());
    }

    @Test
    public void contributedPlaceIsSavedAfterGuestSignInAndOnlyThenReportedSubmitted() throws Exception {
        // With Auth reset, no user is signed in, so the contribute click shows the login dialog,
        // which is answered with its guest row.
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        openContributeForm(new LatLng(54.7280, 55.9400));
        ((EditText) activity.findViewById(R.id.contribute_name)).setText("River Terrace");
        activity.findViewById(R.id.contribute_now).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.runJobs(RuntimeEnvironment.getApplication());
        String submitted = activity.getString(R.string.contribution_submitted);
        // The toast is awaited first and the collection read afterwards, so a toast shown before
        // the save finished would leave the collection empty and fail the size check.
        settleUntil(() -> submitted.equals(ShadowToast.getTextOfLatestToast()));

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<DocumentSnapshot> saved = FirebaseFirestore.getInstance().collection("user_contribution/places/user_collection/"
                + uid + "/contribution_collection").get().getResult().getDocuments();
        assertEquals(1, saved.size());
        assertEquals("River Terrace", saved.get(0).getString("name"));
        assertEquals("nearby", saved.get(0).getString("source"));
        assertEquals(submitted, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContributionThatFailsOfflineWaitsOnTheDeviceAndIsNotReportedSubmitted() throws Exception {
        // A user is signed in first, so no login dialog comes between the click and the save.
        FirebaseAuth.getInstance().signInAnonymously();
        openContributeForm(new LatLng(54.7280, 55.9400));
        ((EditText) activity.findViewById(R.id.contribute_name)).setText("River Terrace");
        // A null active network puts the device offline; the contribution must then land in
        // DataManager's pending list, and the submitted toast must not show.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.contribute_now).performClick();
        TestHost.runJobs(RuntimeEnvironment.getApplication());
        settleUntil(() -> !new DataManager(true).getPendingContributions().isEmpty());
        assertEquals("River Terrace", new DataManager(true).getPendingContributions().get(0).getName());
        assertNotEquals(activity.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationClientConnectedBeforeTheMapIsReadyLeavesCentringToTheMap() throws Exception {
        ActivityController<NearByActivity> early = Robolectric.buildActivity(NearByActivity.class, new Intent().putExtra("term_lat_lng", MUSEUM));
        // onConnected runs right after create, before start and resume, while the map is not
        // ready; the term_lat_lng extra must still end up as the camera target.
        early.create().get().onConnected(null);   // the location client answered before onMapReady
        early.start().resume().visible();
        GoogleMap[] earlyMap = new GoogleMap[1];
        ((SupportMapFragment) early.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> earlyMap[0] = m);
        // The condition includes the camera target, so the loop waits until the map has centred or
        // its budget runs out.
        settleUntil(() -> earlyMap[0] != null && MUSEUM.equals(earlyMap[0].getCameraPosition().target));
        assertEquals(MUSEUM, earlyMap[0].getCameraPosition().target);
    }

    /** Chooses the theatre and the museum and draws the route between them. */
    private TextView drawRoute() throws Exception {
        // The first click puts the button into select mode; each tap then picks one marker, and
        // after two picks the button reads Draw Route.
        activity.findViewById(R.id.selectDrawMarker).performClick();   // select mode
        tap(THEATRE, 5);
        tap(MUSEUM, 5);
        TextView button = activity.findViewById(R.id.selectDrawMarker);
        assertEquals("Draw Route", button.getText().toString());
        button.performClick();
        TextView label = activity.findViewById(R.id.txt_pathDistance);
        // The distance label turns visible once the route from the Directions service on
        // LocalServer has been drawn.
        settleUntil(() -> label.getVisibility() == View.VISIBLE);
        return label;
    }

    @Test
    public void resettingAPlayingWalkReleasesTheScreenWakeLock() throws Exception {
        drawRoute();
        activity.findViewById(R.id.iv_route_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Back pauses the walk and asks; the user leaves and returns, then answers Not Now.
        activity.onBackPressed();
        // Pause and resume come while the dialog opened by back is still showing, as when the user
        // leaves and returns.
        activity.onPause();
        activity.onResume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.map_reset).performClick();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private void pickFromLatestMenu(int position) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void walkRunsAtTheChosenSpeedPausesAtThePlacesAndShowsStreetView() throws Exception {
        drawRoute();
        activity.findViewById(R.id.iv_route_play).performClick();
        activity.findViewById(R.id.btn_popup).performClick();
        pickFromLatestMenu(4);   // 5x: 250 ms a step
        // Two seconds of looper time bring the walk to the theatre, the first place, where the POI
        // dialog shows; after it is dismissed, fifteen more seconds reach the museum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DialogFragment poi = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        assertEquals("You are at Bashkir Theatre", ((TextView) poi.getDialog().findViewById(R.id.tv_maintitle)).getText().toString());
        poi.dismiss();   // the walk resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        poi = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        assertEquals("You are at Nesterov Art Museum", ((TextView) poi.getDialog().findViewById(R.id.tv_maintitle)).getText().toString());

        activity.findViewById(R.id.iv_streetview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment streetView = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_STREETVIEW_DIALOG");
        String panorama = ((TextView) ((ViewGroup) streetView.getView()).getChildAt(0)).getText().toString();
        // Both places sit at latitudes that start with 54.72, so the panorama text is expected to
        // show a position near them.
        assertTrue(panorama, panorama.startsWith("Street View\n54.72"));
    }

    @Test
    public void itineraryOf5Point5KmRoutesThroughThePlacesAround() throws Exception {
        activity.findViewById(R.id.btnSelectItinerary).performClick();
        // The first dialog's positive button is pressed, then item 0 of the popup menu that
        // follows, which the test name ties to a 5.5 km itinerary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickFromLatestMenu(0);
        TextView label = activity.findViewById(R.id.txt_pathDistance);
        settleUntil(() -> label.getVisibility() == View.VISIBLE);
        // The label ends with " min " as for a drawn route, and the play button appears, so the
        // itinerary can be walked.
        assertTrue(label.getText().toString().endsWith(" min "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_route_play).getVisibility());
    }

    @Test
    public void aShapeDrawnWithTheFingerKeepsOnlyThePlacesInside() throws Exception {
        activity.findViewById(R.id.btn_draw_shape).performClick();
        View overlay = activity.findViewById(R.id.frame_map);
        Point m = map.getProjection().toScreenLocation(MUSEUM);
        long t = SystemClock.uptimeMillis();
        // A 40 by 40 pixel square centred on the museum's screen point; the theatre falls outside
        // it at this zoom.
        int[][] square = {{m.x - 20, m.y - 20}, {m.x + 20, m.y - 20}, {m.x + 20, m.y + 20}, {m.x - 20, m.y + 20}};
        // DOWN at the first corner, a MOVE through each of the four corners, then UP at the last,
        // all sent to the draw overlay rather than to the map view.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, square[0][0], square[0][1], 0));
        for (int[] corner : square) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, corner[0], corner[1], 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, square[3][0], square[3][1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.reDrawShape), ((TextView) activity.findViewById(R.id.btn_draw_shape)).getText().toString());
        assertEquals(MapViewDetailActivityNew.class.getName(), openFromInfoWindow(MUSEUM).getComponent().getClassName());
        // The museum's intent was taken off the queue above, so a null here shows that the
        // theatre's tap started nothing.
        tap(THEATRE, 5);   // gone: nothing opens there
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingAfterTheFifthVisitShowsTheUpsellThatOpensPremium() throws Exception {
        // The counter is stored as 4 before a new activity opens, so this visit counts as the
        // fifth, and leaving then shows the upsell dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putInt("nearbyInterstitial", 4).apply();
        NearByActivity again = Robolectric.buildActivity(NearByActivity.class, new Intent()).setup().get();
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent premium = shadowOf(again).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The counter is reset to 0; the default of -1 confirms it was written.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).getInt("nearbyInterstitial", -1));
    }

    @Test
    public void routeThroughTwoChosenPlacesShowsItsWalkingDistanceAndTime() throws Exception {
        TextView label = drawRoute();
        // Walking time is meters / 1.4, printed as whole minutes with two digits. For 231 m,
        // round(231 / 1.4) = 165 s and 165 / 60 = 2, so the label reads "231 m - 02 min ".
        long meters = Math.round(SphericalUtil.computeDistanceBetween(THEATRE, MUSEUM));
        long seconds = Math.round(meters / 1.4);
        assertEquals(meters + " m - " + String.format("%02d min ", seconds / 60), label.getText().toString());
        label.performClick();   // to miles
        // The click switches the label to miles at 0.000621371192 miles per meter with one
        // decimal: 231 m gives 0.14, shown as "0.1 mile".
        assertTrue(label.getText().toString().startsWith(String.format("%.1f mile", meters * 0.000621371192)));
        assertNotNull(activity.findViewById(R.id.iv_route_play));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_route_play).getVisibility());
    }

    @Test
    public void aSearchedPlaceGetsAPinThatOpensTheContributeForm() throws Exception {
        EditText search = (EditText) activity.getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete).getView();
        search.setText("Ufa airport");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is done once the camera reaches zoom 11, where the target must be the airport
        // returned by the place search on LocalServer.
        settleUntil(() -> map.getCameraPosition().zoom == 11.0f);
        assertEquals(AIRPORT, map.getCameraPosition().target);
        View form = activity.findViewById(R.id.contribute_layout);
        tapInfoWindow(AIRPORT, () -> form.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    @Test
    public void aMarkerOfSeveralPlacesListsThemAndOpensThePickedOne() throws Exception {
        // Moving the camera redraws the markers; at the park, one marker stands for two places.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(GAFURI_PARK, 16.0f));   // the markers are drawn anew
        settleUntil(() -> true);
        tap(GAFURI_PARK, 5);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Location", ((TextView) shadowOf(list).getCustomTitleView()).getText().toString());
        assertEquals(2, shadowOf(list).getAdapter().getCount());
        // Row 1 is Gafuri Park, so item 0, the other place at that marker, opens term 602.
        View row = shadowOf(list).getAdapter().getView(1, null, list.getListView());
        assertEquals("Gafuri Park", ((TextView) row.findViewById(R.id.label)).getText().toString());
        shadowOf(list).clickOnItem(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapViewDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals(602, detail.getIntExtra("term_id", 0));
    }
}
