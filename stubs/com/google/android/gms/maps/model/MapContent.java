// Part of the Google Maps SDK stand-in, not an SDK class: what one GoogleMap keeps (markers,
// lines, shapes, circles and the open info window), and how the map's plain view draws and
// hit-tests them. GoogleMap creates it; the app does not use it.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapContent {

    /** The map that owns this content. */
    public interface Host {
        /** Something shown changed; the view should redraw. */
        void onContentChanged();

        /** The info window view for a marker, or null when it has none. */
        View infoWindowFor(Marker marker);
    }

    private final Context context;
    private final Host host;
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Map<String, Bitmap> assetBitmaps = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoMarker;
    private Bitmap infoBitmap;

    public MapContent(Context context, Host host) {
        this.context = context;
        this.host = host;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("Marker position must be set.");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        changed();
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        changed();
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        infoMarker = null;
        infoBitmap = null;
        changed();
    }

    void changed() {
        host.onContentChanged();
    }

    void remove(Marker marker) {
        if (markers.remove(marker)) {
            if (infoMarker == marker) {
                infoMarker = null;
                infoBitmap = null;
            }
            changed();
        }
    }

    void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = host.infoWindowFor(marker);
        infoMarker = window == null ? null : marker;
        // Like the real map, the window is a picture taken now; later changes to the view do not show.
        infoBitmap = window == null ? null : snapshot(window);
        changed();
    }

    public void hideInfoWindow() {
        if (infoMarker != null) {
            infoMarker = null;
            infoBitmap = null;
            changed();
        }
    }

    /** The topmost marker whose image covers the screen point, or null. */
    public Marker markerAt(Projection projection, float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerBounds(projection, markers.get(i)).contains(x, y)) {
                return markers.get(i);
            }
        }
        return null;
    }

    /** The marker whose open info window covers the screen point, or null. */
    public Marker infoWindowAt(Projection projection, float x, float y) {
        if (infoMarker == null || infoBitmap == null) {
            return null;
        }
        return infoBounds(projection).contains(x, y) ? infoMarker : null;
    }

    /**
     * Layers always go by kind in this stub (polygons, then circles, then polylines, then
     * markers), each kind in the order added, unlike the SDK, which stacks shapes by their
     * z-index.
     */
    public void draw(Canvas canvas, Projection projection) {
        for (Polygon polygon : polygons) {
            Path path = path(projection, polygon.points, true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.fillColor);
            canvas.drawPath(path, paint);
            stroke(polygon.strokeColor, polygon.strokeWidth);
            canvas.drawPath(path, paint);
        }
        for (Circle circle : circles) {
            Point center = projection.toScreenLocation(circle.center);
            // The radius is laid northward from the centre as degrees of latitude and drawn as a
            // flat screen circle with that pixel radius, whereas the SDK draws the circle on the
            // sphere.
            Point north = projection.toScreenLocation(new LatLng(circle.center.latitude + circle.radius / 111320.0, circle.center.longitude));
            stroke(circle.strokeColor, circle.strokeWidth);
            canvas.drawCircle(center.x, center.y, Math.abs(center.y - north.y), paint);
        }
        for (Polyline polyline : polylines) {
            stroke(polyline.color, polyline.width);
            canvas.drawPath(path(projection, polyline.points, false), paint);
        }
        for (Marker marker : markers) {
            RectF bounds = markerBounds(projection, marker);
            Bitmap image = image(marker.icon);
            if (image != null) {
                canvas.drawBitmap(image, bounds.left, bounds.top, null);
            } else {
                // With no asset image, a pin shape is drawn in the descriptor's hue, or red (hue
                // 0) when the marker has no icon, in place of the SDK's own default marker image.
                float hue = marker.icon == null ? 0.0f : marker.icon.hue;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.HSVToColor(new float[] {hue, 1.0f, 0.9f}));
                float r = bounds.width() / 2;
                Path pin = new Path();
                pin.moveTo(bounds.centerX(), bounds.bottom);
                pin.lineTo(bounds.left + r * 0.3f, bounds.top + r * 1.4f);
                pin.lineTo(bounds.right - r * 0.3f, bounds.top + r * 1.4f);
                pin.close();
                canvas.drawPath(pin, paint);
                canvas.drawCircle(bounds.centerX(), bounds.top + r, r, paint);
            }
        }
        if (infoMarker != null && infoBitmap != null) {
            RectF bounds = infoBounds(projection);
            canvas.drawBitmap(infoBitmap, bounds.left, bounds.top, null);
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close && points.size() > 2) {
            path.close();
        }
        return path;
    }

    /** The marker's image rectangle, anchored at the middle of its bottom edge. */
    private RectF markerBounds(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap image = image(marker.icon);
        float w = image != null ? image.getWidth() : 22 * density;
        float h = image != null ? image.getHeight() : 36 * density;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    private RectF infoBounds(Projection projection) {
        RectF marker = markerBounds(projection, infoMarker);
        float w = infoBitmap.getWidth();
        float h = infoBitmap.getHeight();
        return new RectF(marker.centerX() - w / 2, marker.top - h, marker.centerX() + w / 2, marker.top);
    }

    private Bitmap image(BitmapDescriptor icon) {
        if (icon == null || icon.assetName == null) {
            return null;
        }
        if (!assetBitmaps.containsKey(icon.assetName)) {
            Bitmap bitmap = null;
            try (InputStream in = context.getAssets().open(icon.assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                System.out.println("Map marker image not found: " + icon.assetName);
            }
            assetBitmaps.put(icon.assetName, bitmap);
        }
        return assetBitmaps.get(icon.assetName);
    }

    private Bitmap snapshot(View view) {
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
