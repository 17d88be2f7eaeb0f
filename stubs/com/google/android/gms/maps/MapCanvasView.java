// Part of the Google Maps SDK stand-in, not an SDK class: the plain view inside
// SupportMapFragment. It draws what its GoogleMap keeps on a plain background and passes taps,
// long presses and drags to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class MapCanvasView extends View {

    private static final int BACKGROUND = 0xffebe7df;

    private final GoogleMap map;
    private final GestureDetector gestures;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        // Only taps, long presses and one-finger drags reach the map, unlike the SDK map, which
        // also zooms on pinch and double tap and flings on a swipe.
        this.gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MapCanvasView.this.map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapCanvasView.this.map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MapCanvasView.this.map.onPan(distanceX, distanceY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            map.onGestureEnd();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour lies under the shapes and markers here, whereas the SDK map draws map
        // tiles under them.
        canvas.drawColor(BACKGROUND);
        map.draw(canvas);
        if (map.isAnimating()) {
            postInvalidateOnAnimation();
        }
    }
}
