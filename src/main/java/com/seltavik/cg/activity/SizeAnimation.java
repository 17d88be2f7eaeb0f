/*
 * Resizes a view frame by frame, moving its layout width and height linearly from the start values
 * to the end values.
 */
package com.seltavik.cg.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view from one width and height to another by changing its layout size.
 */
public class SizeAnimation extends Animation {
    private final View view;
    private final int fromWidth, fromHeight, toWidth, toHeight;

    public SizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At each frame the size is start plus distance times progress, e.g. widths 100 to 300 at
        // interpolatedTime 0.5 give 100 + 200 × 0.5 = 200.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Changing the layout params alone does nothing until a layout pass applies them.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation system that the view's bounds change during the animation.
        return true;
    }
}
