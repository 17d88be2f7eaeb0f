/*
 * Opens the route detail screen the way the places grid does, with data and directions prepared
 * through NearByActivityTest, then checks the distance and time text, the walk along the route and
 * the point pop-up that pauses it. It also checks favourites saved locally and in the cloud, the
 * result returned after a removal, the wake lock being released when the walk ends, and a user
 * pause surviving stop and restart. The controller is kept so tests can drive the activity's
 * lifecycle after opening it.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.maps.android.SphericalUtil;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import j2.DataManager;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailViewActivityTest {

    /**
     * Set by openRoute. Tests call pause, stop, restart and resume on it so that the same activity
     * instance goes through those lifecycle steps.
     */
    private ActivityController<RouteDetailViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        NearByActivityTest.prepareDataAndDirections();
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
    }

    /** Opens the route as the places grid does for a route_view tile. */
    private RouteDetailViewActivity openRoute() throws Exception {
        // An explicit class name in the app's package, with the extras a route_view tile sends.
        // The term_id 401 and the table name are also the keys the favourite checks use.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.seltavik.cg.ufa", RouteDetailViewActivity.class.getName())
                .putExtra("table_name", "Walking_Routes").putExtra("catName", "Walking Routes")
                .putExtra("selected_subcat", "Walks").putExtra("detail_view_type", "route_view")
                .putExtra("term_id", 401).putExtra("term_name", "Old Town Walk").putExtra("term_image", "route.png");
        controller = Robolectric.buildActivity(RouteDetailViewActivity.class, intent).setup();
        RouteDetailViewActivity activity = controller.get();
        // The distance text becomes visible only once the route has been loaded and drawn, so
        // waiting for it means the route is ready.
        NearByActivityTest.settleUntil(() -> activity.findViewById(R.id.txt_pathDistance).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void drawsTheRouteThroughItsPointsAndWalksToTheFirstPoint() throws Exception {
        RouteDetailViewActivity activity = openRoute();
        // Three points: the waypoint must be sent as "optimize:true|lat,lng" for the route to come back.
        LatLng a = new LatLng(54.7190, 55.9270), b = new LatLng(54.7240, 55.9440), c = new LatLng(54.7260, 55.9450);
        // The expected distance is the sum of the two legs' great-circle lengths, each rounded to
        // whole metres. The time divides each rounded leg by 1.4 metres per second and rounds each
        // leg separately before adding.
        long meters = Math.round(SphericalUtil.computeDistanceBetween(a, b)) + Math.round(SphericalUtil.computeDistanceBetween(b, c));
        long seconds = Math.round(Math.round(SphericalUtil.computeDistanceBetween(a, b)) / 1.4)
                + Math.round(Math.round(SphericalUtil.computeDistanceBetween(b, c)) / 1.4);
        // For example, 1250 m and 893 s give "1.3 km - 14 min ". Minutes come from integer
        // division, %02d pads single digits such as 5 to "05", and the trailing space is part of
        // the text.
        assertEquals(String.format("%.1f", meters / 1000.0) + " km - " + String.format("%02d min ", seconds / 60),
                ((TextView) activity.findViewById(R.id.txt_pathDistance)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_route_play).getVisibility());

        // Play: the walker reaches the first point and its pop-up opens, pausing the walk.
        activity.findViewById(R.id.iv_route_play).performClick();
        // Eight seconds of looper time let the walker reach the first point, which opens its
        // pop-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        DialogFragment poi = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        assertEquals("You are at Salavat Yulaev Monument",
                ((TextView) poi.getDialog().findViewById(R.id.tv_maintitle)).getText().toString());
        // isRunning is false while the pop-up is open and true again after it is dismissed, so
        // closing the pop-up resumes the walk.
        assertFalse(activity.isRunning);
        poi.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isRunning);
    }

    @Test
    public void favouriteIsSavedLocallyAndInTheCloudAndItsRemovalIsReturned() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RouteDetailViewActivity activity = openRoute();
        activity.findViewById(R.id.iv_fav_btn).performClick();
        // The click's local and cloud writes must be done before they are checked.
        NearByActivityTest.settleUntil(() -> true);
        assertTrue(new DataManager(true).isFavourite(401, "Walking_Routes"));
        // The cloud favourite's document id joins the lower-cased table name and the term id, here
        // walking_routes_401.
        assertTrue(FirebaseFirestore.getInstance().document("user_contribution/route/user_collection/" + uid
                + "/favourite_collection/walking_routes_401").get().getResult().exists());

        // A second tap removes the favourite. Pressing back must then return RESULT_OK with
        // edubank_removed set, which lets the caller drop the item.
        activity.findViewById(R.id.iv_fav_btn).performClick();
        activity.onBackPressed();
        assertFalse(new DataManager(true).isFavourite(401, "Walking_Routes"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("edubank_removed", false));
    }

    /** Dismisses the point pop-up if one is open. */
    private void dismissPoi(RouteDetailViewActivity activity) {
        // The tag lookup returns null when no pop-up is open, and then nothing is done.
        DialogFragment poi = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        if (poi != null) {
            poi.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theScreenIsNoLongerKeptBrightOnceTheWalkEnds() throws Exception {
        RouteDetailViewActivity activity = openRoute();
        activity.findViewById(R.id.iv_route_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Leaving and returning while the first pop-up is open, then closing it, resumes the walk once.
        controller.pause().resume();
        dismissPoi(activity);
        // Each point's pop-up pauses the walk, so it is dismissed after every 30-second step. At
        // most 40 steps, about 20 minutes of looper time, are allowed, and the loop stops as soon
        // as routeStarted turns false.
        for (int i = 0; i < 40 && activity.routeStarted; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            dismissPoi(activity);
        }
        assertFalse(activity.routeStarted);
        // Once the walk has ended, the wake lock that kept the screen bright must no longer be
        // held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aWalkPausedByTheUserStaysPausedAcrossLeavingTheAppAndGoesOnFromWhereItStopped() throws Exception {
        RouteDetailViewActivity activity = openRoute();
        View play = activity.findViewById(R.id.iv_route_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        dismissPoi(activity);
        // The walker moves for 4.5 seconds after the pop-up closes, then the second tap pauses it
        // and lastPosition records where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        play.performClick();
        LatLng stoppedAt = activity.lastPosition;
        // Sixty seconds pass while the activity is stopped. After restart and resume the walk must
        // still be paused, because the user paused it.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.restart().resume();
        assertFalse(activity.isRunning);

        // Play again: a few frames later the walker is still next to where it stopped.
        play.performClick();
        // Only 50 ms of walking pass before the next pause, so a position within 5 metres shows
        // the walk went on from where it stopped rather than from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        play.performClick();
        assertTrue(SphericalUtil.computeDistanceBetween(stoppedAt, activity.lastPosition) < 5);
    }
}
