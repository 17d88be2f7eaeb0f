// Stand-in for the Google Maps SDK's GoogleMap: keeps the markers, lines, shapes, circles and the
// camera that the app sets, draws them in SupportMapFragment's plain view (no map tiles), and
// calls the app's listeners: camera moves and idle, map loaded, marker and info window taps and
// long presses on the view. Camera animations run for their duration on the main looper.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapContent;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    // Reasons given to OnCameraMoveStartedListener, as the SDK numbers them.
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final int DEFAULT_ANIMATION_MS = 300;
    /**
     * Every camera change is held to these fixed limits, while the real map's zoom range depends
     * on the place and map type; getMinZoomLevel and getMaxZoomLevel are not offered here.
     */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapContent content;
    private final UiSettings uiSettings = new UiSettings();
    private View view;

    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private CameraPosition animationFrom;
    private CameraPosition animationTo;
    private long animationStart;
    private int animationDuration;
    private CancelableCallback animationCallback;
    private boolean gestureMoving;
    private final Runnable animationEnd = this::finishAnimation;
    private final Runnable idle = this::notifyIdle;

    private boolean myLocationEnabled;

    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        this.context = context;
        this.content = new MapContent(context, new MapContent.Host() {
            @Override
            public void onContentChanged() {
                redraw();
            }

            @Override
            public View infoWindowFor(Marker marker) {
                return infoWindowView(marker);
            }
        });
    }

    /** The view that shows this map, or null while the fragment has none. */
    void attach(View view) {
        this.view = view;
        redraw();
    }

    // ---- drawing

    public Marker addMarker(MarkerOptions options) {
        return content.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return content.addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return content.addPolygon(options);
    }

    public Circle addCircle(CircleOptions options) {
        return content.addCircle(options);
    }

    public void clear() {
        content.clear();
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        if (animationTo == null) {
            return camera;
        }
        float f = Math.min(1.0f, (SystemClock.uptimeMillis() - animationStart) / (float) animationDuration);
        return interpolate(animationFrom, animationTo, f);
    }

    public Projection getProjection() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(getCameraPosition(), width, height, metrics.density);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = limit(update.change.apply(camera));
        notifyMoveStarted(REASON_DEVELOPER_ANIMATION);
        redraw();
        scheduleIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    /** A later camera change before durationMs ends cancels this one (callback.onCancel). */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        cancelAnimation();
        animationFrom = camera;
        animationTo = limit(update.change.apply(camera));
        animationStart = SystemClock.uptimeMillis();
        animationDuration = durationMs;
        animationCallback = callback;
        notifyMoveStarted(REASON_DEVELOPER_ANIMATION);
        handler.postDelayed(animationEnd, durationMs);
        redraw();
    }

    private void finishAnimation() {
        if (animationTo == null) {
            return;
        }
        camera = animationTo;
        CancelableCallback callback = animationCallback;
        animationFrom = null;
        animationTo = null;
        animationCallback = null;
        redraw();
        if (callback != null) {
            callback.onFinish();
        }
        scheduleIdle();
    }

    /** Stops a running animation where it is now and tells its callback. */
    private void cancelAnimation() {
        if (animationTo == null) {
            return;
        }
        camera = getCameraPosition();
        handler.removeCallbacks(animationEnd);
        CancelableCallback callback = animationCallback;
        animationFrom = null;
        animationTo = null;
        animationCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private static CameraPosition limit(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float tilt = Math.max(0.0f, Math.min(90.0f, position.tilt));
        return new CameraPosition(position.target, zoom, tilt, position.bearing);
    }

    private static CameraPosition interpolate(CameraPosition from, CameraPosition to, float f) {
        double lat = from.target.latitude + (to.target.latitude - from.target.latitude) * f;
        double lngDelta = to.target.longitude - from.target.longitude;
        if (lngDelta > 180.0) {
            lngDelta -= 360.0;
        } else if (lngDelta < -180.0) {
            lngDelta += 360.0;
        }
        float bearingDelta = to.bearing - from.bearing;
        if (bearingDelta > 180.0f) {
            bearingDelta -= 360.0f;
        } else if (bearingDelta < -180.0f) {
            bearingDelta += 360.0f;
        }
        return new CameraPosition(new LatLng(lat, from.target.longitude + lngDelta * f),
                from.zoom + (to.zoom - from.zoom) * f,
                from.tilt + (to.tilt - from.tilt) * f,
                from.bearing + bearingDelta * f);
    }

    private void notifyMoveStarted(int reason) {
        handler.post(() -> {
            if (cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(reason);
            }
        });
    }

    private void scheduleIdle() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    private void notifyIdle() {
        if (animationTo == null && !gestureMoving && cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here: no buildings layer is drawn.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Always true and otherwise ignored, while the real map returns false when indoor maps cannot
     * be turned on.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /**
     * Ignored here: no traffic layer is drawn.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** Shows the device position as a blue dot; needs a location permission, as on a phone. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
        redraw();
    }

    // ---- listeners

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    /** The plain view has nothing to load, so the callback is called on the next main-loop turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (callback != null) {
            handler.post(() -> {
                if (mapLoadedCallback == callback) {
                    mapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    // ---- the view's side

    boolean isAnimating() {
        return animationTo != null;
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        content.draw(canvas, projection);
        // Only a dot is drawn, with no accuracy circle or heading as on the real map, and the
        // position is read from LocationServices afresh on each draw.
        if (myLocationEnabled) {
            Task<Location> last = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
            if (last.isSuccessful() && last.getResult() != null) {
                Point p = projection.toScreenLocation(new LatLng(last.getResult().getLatitude(), last.getResult().getLongitude()));
                float density = context.getResources().getDisplayMetrics().density;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 9 * density, paint);
                paint.setColor(0xff4285f4);
                canvas.drawCircle(p.x, p.y, 7 * density, paint);
            }
        }
    }

    /**
     * A tap on an open info window calls the info window listener; on a marker, the marker
     * listener, and unless it returns true the marker's info window opens and the camera moves
     * to it; elsewhere it closes the info window.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker windowMarker = content.infoWindowAt(projection, x, y);
        if (windowMarker != null) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(windowMarker);
            }
            return;
        }
        Marker marker = content.markerAt(projection, x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                // The real map reports a move caused by a marker tap as REASON_API_ANIMATION; here
                // it goes through animateCamera and so reports REASON_DEVELOPER_ANIMATION.
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        content.hideInfoWindow();
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** A drag by (dx, dy) pixels, as GestureDetector's scroll distances give it. */
    void onPan(float dx, float dy) {
        if (!gestureMoving) {
            cancelAnimation();
            gestureMoving = true;
            notifyMoveStarted(REASON_GESTURE);
        }
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x + dx), Math.round(center.y + dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        redraw();
    }

    void onGestureEnd() {
        if (gestureMoving) {
            gestureMoving = false;
            scheduleIdle();
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * The adapter's window, else its contents in a plain frame, else a default window with the
     * title; none when there is no adapter view and no title.
     */
    private View infoWindowView(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                return window;
            }
            View contents = infoWindowAdapter.getInfoContents(marker);
            if (contents != null) {
                if (contents.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contents.getParent()).removeView(contents);
                }
                // A plain white padded frame, where the real map wraps the contents in its own
                // window frame.
                FrameLayout frame = new FrameLayout(context);
                frame.setBackgroundColor(Color.WHITE);
                int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
                frame.setPadding(pad, pad, pad, pad);
                frame.addView(contents);
                return frame;
            }
        }
        // Unlike the real default window, which also shows the marker's snippet under its title,
        // this one shows only the title.
        if (marker.getTitle() == null) {
            return null;
        }
        LinearLayout window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(Color.WHITE);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        window.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(marker.getTitle());
        window.addView(title);
        return window;
    }
}
