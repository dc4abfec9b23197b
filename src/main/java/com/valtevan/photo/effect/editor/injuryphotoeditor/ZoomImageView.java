/*
 * Keeps one Matrix as the image transform and pushes each change with setImageMatrix: reset()
 * rebuilds it as a centred fit, pinch steps multiply scale into it, and single-finger moves add
 * translation. The fit runs again whenever the drawable or the view size changes, so a new image
 * or a new layout drops any zoom. The scale callback and onTouchEvent share moved, lastX and
 * lastY: ACTION_DOWN clears them, scaling or dragging sets moved, and ACTION_UP clicks only if
 * moved stayed false.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image and lets the user pinch to zoom and drag it; a tap without a
 * drag is a click. reset() returns the image to the fitted view.
 */
public class ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean moved;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix. Under
        // the other scale types ImageView computes its own matrix, and the zoom would not show.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so steps multiply: 1.1 then
                // 1.1 gives 1.21. Scaling about the focus keeps the point between the fingers in
                // place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                moved = true;
                return true;
            }
        });
    }

    /** Fits the image in the view, centred, with no zoom or drag. */
    public void reset() {
        Drawable drawable = getDrawable();
        matrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly by the smaller ratio and then centres: a 400x300 image in an
            // 800x800 view scales by 2 to 800x600 and moves down 100. With no drawable or a zero
            // size, the matrix stays identity.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    // The 10-pixel threshold measures the step since the previous event, because
                    // lastX and lastY are updated on every move. A step of 6 and 5 (sum 11) starts
                    // a drag, and once moved is set every step translates.
                    if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                        matrix.postTranslate(dx, dy);
                        setImageMatrix(matrix);
                        moved = true;
                    }
                }
                // These are updated even during a pinch, so the first drag step afterwards does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) performClick();
                break;
        }
        // Consuming every event keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }
}
