/*
 * Shows one sticker image in a parent FrameLayout, placed by the left and top margins of its
 * layout params and sized by their width and height, with handle buttons to move, resize, rotate,
 * flip and close it. Each touch listener stores its starting state on ACTION_DOWN in fields shared
 * by all listeners, then derives the new geometry from raw screen coordinates on ACTION_MOVE, so a
 * move relies on the down of the same gesture. While frozen is set, every listener ignores input.
 * The tint is kept in the image's tag so setImage can reapply it.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevan.photo.effect.editor.injuryphotoeditor.DrawActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

public class StickerView extends FrameLayout {
    public LayoutInflater inflater;
    ImageView stickerImage;
    Button closeButton, rotateButton, zoomButton, bottomButton, rightButton,outRingButton,flipButton;
    FrameLayout container;
    FrameLayout parentLayout;

    /**
     * Display size as {width, height}; only the width at index 0 is read, both for the initial
     * size and for every resize limit.
     */
    int[] screenSize;
    Bitmap bitmap;
    Activity activity;
    boolean useDirectBitmap;
    /**
     * Scratch values reset on each ACTION_DOWN: the raw pointer position for the resize handles,
     * pointer minus margin for dragging, and the pointer's offset from the centre, with y pointing
     * up, for rotation.
     */
    int touchOffsetX;
    int touchOffsetY;
    public StickerView(Activity activity, DisplayImageOptions options, String imageUri) {
        super(activity);

        // These metrics feed only centerSticker; the size and the resize limits use screenSize
        // instead.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        screenSize = new ScreenSize(activity).getScreenSize();
        container = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipsticker, this, true);

        // Starts square with each side half the display width, for example 540 by 540 on a 1080
        // pixel wide display.
        container.setLayoutParams(new FrameLayout.LayoutParams(screenSize[0]/2, screenSize[0]/2));

        stickerImage = findViewById(R.id.stikerimage);
        // White multiplies each channel by one, so the image keeps its own colours until setColor.
        stickerImage.setTag(0xFFFFFFFF);

        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        rightButton = findViewById(R.id.right);
        bottomButton = findViewById(R.id.bottom);
        flipButton = findViewById(R.id.flip);
        outRingButton = findViewById(R.id.outring);

        // The app icon is set first, and the loader is then asked to show imageUri in the same
        // view with the given options.
        stickerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
        ImageLoader.getInstance().displayImage(imageUri,stickerImage,options);

        stickerImage.setOnTouchListener(new DragListener(this));
        zoomButton.setOnTouchListener(new ScaleRotateListener(this));
        rightButton.setOnTouchListener(new RightResizeListener(this));
        bottomButton.setOnTouchListener(new BottomResizeListener(this));
        rotateButton.setOnTouchListener(new RotateListener(this));
        closeButton.setOnClickListener(new CloseListener(this));
        flipButton.setOnClickListener(new FlipListener(this));
        centerSticker();
    }

    /**
     * Returns a new bitmap the size of the original in which the original's shape appears in grey
     * 0xFF555555, with the alpha mask giving each pixel's coverage; the caller owns the result.
     */
    public Bitmap createShadow(Bitmap originalBitmap) {
        Bitmap shadow = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadow);
        int[] offset = new int[2];
        // extractAlpha reports in offset where the alpha mask must be drawn to
        // line up with the source.
        Bitmap alpha = originalBitmap.extractAlpha(new Paint(), offset);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(0xFF555555);
        // Scaled to its own dimensions, so the drawn mask matches the alpha bitmap pixel for
        // pixel.
        Bitmap scaledAlpha = Bitmap.createScaledBitmap(alpha, alpha.getWidth(), alpha.getHeight(), false);
        canvas.drawBitmap(scaledAlpha, offset[0], offset[1], shadowPaint);
        alpha.recycle();
        return shadow;
    }


    /**
     * Removes the tint from the current drawable only; the tag still holds the colour, so the next
     * setImage applies it again.
     */
    public void clearColorFilter() {
        stickerImage.getDrawable().setColorFilter(null);
    }

    public void hideButtons() {
        closeButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);
        outRingButton.setVisibility(View.GONE);
    }

    public float getOpacity() {
        return stickerImage.getAlpha();
    }

    /**
     * When true, each touch listener consumes events without changing anything, and each click
     * listener returns at once.
     */
    boolean frozen = false;

    int screenWidth;
    int screenHeight;

    /**
     * LightingColorFilter multiplies each RGB channel by the matching channel of val divided by
     * 255 and adds nothing, so 0xFFFF0000 keeps red and removes green and blue.
     */
    public void setColor(int val) {
        stickerImage.getDrawable().setColorFilter(null);
        stickerImage.getDrawable().setColorFilter(new LightingColorFilter(val, 0x00000000));
        stickerImage.setTag(val);
        // Fires this view's long-click handling after each colour change, and so also after each
        // setImage.
        container.performLongClick();
    }

    public void setFreeze(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Once a bitmap is stored, later arguments are ignored and the stored one is shown again. The
     * tint is reapplied afterwards because it is set on the drawable, which setImageBitmap
     * replaces.
     */
    public void setImage(Bitmap bitmap) {
        if(this.bitmap==null)
        {
            this.bitmap =bitmap;
            createShadow(this.bitmap);
        }
        if(useDirectBitmap)
            stickerImage.setImageBitmap(this.bitmap);
        else
        {
            Log.e("TAG","else :"+this.bitmap);
            stickerImage.setImageBitmap(null);
            stickerImage.setImageBitmap(this.bitmap);
        }

        stickerImage.setAlpha(opacity);
        // Reapplies the color stored in the tag; the tag starts as white in the constructor, so
        // the tag must always hold an Integer.
        setColor((Integer) stickerImage.getTag());
        container.performLongClick();
    }

    float opacity = 1;

    public void setOpacity(float val) {
        opacity = val;
        stickerImage.setAlpha(opacity);
    }

    int savedLeftMargin, savedRightMargin,savedTopMargin;

    /**
     * Places the sticker at a fixed fraction of the screen size: on a 1080 by 1920 screen the top
     * margin is 1920 / 4.5 = 426 and the left margin is 1080 / 4.5 = 240.
     */
    public void centerSticker() {
        // In the constructor the view is not yet attached, so this parent is null; the listeners
        // call getParent again when they need it.
        parentLayout = (FrameLayout) this.getParent();
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = (int) (screenHeight / 4.5);
        layoutParams.leftMargin = (int) (screenWidth / 4.5);
        container.setLayoutParams(layoutParams);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {

    }

    public interface OnDoubleTapListener {

    }

    int startWidth, startHeight;
    int centerX, centerY;
    float startRotation;

    /**
     * Widens or narrows the sticker about its centre with a horizontal drag on the right handle.
     */
    class RightResizeListener implements View.OnTouchListener {

        RightResizeListener(StickerView sticker) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning the frozen flag, which is true here, consumes the event so no gesture
            // begins.
            if (frozen)
                return frozen;
            int x = (int) event.getRawX();
            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = x;
                    startWidth = container.getWidth();
                    startHeight = container.getHeight();
                    savedLeftMargin = layoutParams.leftMargin;
                    savedRightMargin = layoutParams.rightMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offset = x - touchOffsetX;
                    // Width changes by twice the drag and the left margin moves back by the drag,
                    // so both edges move. For example, a start width of 300 and a drag of 50 to
                    // the right give a width of 400, with the left margin reduced by 50.
                    int newWidth = startWidth + offset * 2;
                    // Accepted only strictly between a sixth and one and a half display widths,
                    // 180 and 1620 on a 1080 pixel display; outside that range the previous width
                    // and margin stay.
                    if (newWidth > screenSize[0] / 6 && newWidth < screenSize[0] / 2 + screenSize[0]) {
                        layoutParams.width = newWidth;
                        layoutParams.leftMargin = savedLeftMargin - offset;
                    }
                    container.setLayoutParams(layoutParams);
                    break;

            }
            container.invalidate();
            return true;
        }
    }

    /**
     * Does vertically what the right handle does horizontally, changing height by twice the drag
     * and moving the top margin back by the drag.
     */
    class BottomResizeListener implements View.OnTouchListener {
        final StickerView sticker;

        BottomResizeListener(StickerView sticker) {
            this.sticker = sticker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sticker.frozen)
                return sticker.frozen;
            int y = (int) event.getRawY();
            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetY = y;
                    startHeight = container.getHeight();
                    savedTopMargin = layoutParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offset = y - touchOffsetY;
                    int newHeight = startHeight + offset * 2;
                    // The height limits also come from the display width, as for the right handle.
                    if (newHeight > screenSize[0] / 6 && newHeight < screenSize[0] / 2 + screenSize[0]) {
                        layoutParams.height = newHeight;
                        layoutParams.topMargin = savedTopMargin - offset;
                    }
                    container.setLayoutParams(layoutParams);
                    break;

            }
            container.invalidate();
            return true;
        }

    }

    /**
     * Rotates the sticker by the angle the pointer sweeps around the sticker's centre since
     * ACTION_DOWN.
     */
    class RotateListener implements View.OnTouchListener {
        final StickerView sticker;

        RotateListener(StickerView sticker) {
            this.sticker = sticker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sticker.frozen)
                return sticker.frozen;

            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            int x = 0, y = 0;

            // The pointer is converted to parent coordinates because the margins that locate the
            // centre are measured from the parent.
            parentLayout = (FrameLayout) sticker.getParent();
            int[] location = new int[2];
            parentLayout.getLocationOnScreen(location);
            x = (int) event.getRawX() - location[0];
            y = (int) event.getRawY() - location[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRotation = container.getRotation();
                    centerX = layoutParams.leftMargin + (getWidth() / 2);
                    centerY = layoutParams.topMargin + (getHeight() / 2);
                    touchOffsetX = x - centerX;
                    // y is taken as centre minus pointer so that up is positive and angles run
                    // counter-clockwise as atan2 gives them.
                    touchOffsetY = centerY - y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: the pointer starts 100 px right of the centre, so startAngle is 0;
                    // moving to 100 px below gives touchAngle -90, a sweep of 90, and a clockwise
                    // quarter turn on screen. Moving above instead gives -90, wrapped to 270.
                    double startAngle = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                    double touchAngle = Math.toDegrees(Math.atan2(centerY - y, x - centerX));
                    // truncated to whole degrees before wrapping negative angles
                    double sweep = (int) (startAngle - touchAngle);
                    sweep = sweep < 0 ? 360 + sweep : sweep;
                    container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // The sweep is added to the rotation saved at ACTION_DOWN, not to the current
                    // one, so repeated move events do not pile up.
                    container.setRotation((startRotation + (int) sweep) % 360);
                    break;

            }
            container.invalidate();
            return true;
        }
    }

    /**
     * Removes the sticker from its parent and clears the selection state shared with the rest of
     * the app.
     */
    class CloseListener implements View.OnClickListener {
        final StickerView sticker;

        CloseListener(StickerView stickerView) {
            sticker = stickerView;
        }

        @Override
        public void onClick(View v) {
            if (sticker.frozen)
                return;

            parentLayout = (FrameLayout) sticker.getParent();
            // The parent's click handling runs before the sticker is removed.
            sticker.parentLayout.performClick();

            sticker.parentLayout.removeView(container);

            ShareState.stickerSelected = false;
            Log.e("TAG","size before:"+ DrawActivity.stickerColorMap.size());
            Log.e("TAG","pos :"+DrawActivity.selectedStickerId);
            // Drops the colour entry keyed by DrawActivity.selectedStickerId, if there is one.
            if(DrawActivity.stickerColorMap.containsKey(DrawActivity.selectedStickerId ))
            {
                DrawActivity.stickerColorMap.remove(Integer.valueOf(DrawActivity.selectedStickerId));

            }

        }

    }

    /**
     * Mirrors the image horizontally on odd clicks and restores it on even ones; only the image
     * view is flipped, not the handles.
     */
    class FlipListener implements View.OnClickListener {

        final StickerView sticker;



        public int clickCount = 0;

        FlipListener(StickerView stickerView) {
            sticker = stickerView;
        }

        @Override
        public void onClick(View v) {
            if (sticker.frozen)
                return;
            clickCount++;

            sticker.parentLayout = (FrameLayout) sticker.getParent();
            sticker.parentLayout.performClick();

            // Clicks alternate between mirrored and normal; a frozen click does not count.
            if (clickCount == 1) {

                sticker.stickerImage.setScaleX(-1);
            }
            if (clickCount == 2) {
                sticker.stickerImage.setScaleX(1);
                clickCount = 0;
            }
        }

    }

    /**
     * Moves the sticker by dragging its image, shows the handle buttons on touch, and passes every
     * event on to a gesture detector.
     */
    class DragListener implements View.OnTouchListener {

        final GestureDetector gestureDetector;

        DragListener(StickerView sticker) {
            gestureDetector = new GestureDetector(sticker.activity, new TapGestureListener(this));
        }

        class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            TapGestureListener(DragListener dragListener) {

            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (frozen)
                return frozen;

            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Touching the image marks a sticker as selected in ShareState and fires this
                    // view's click handling before the handles appear.
                    ShareState.stickerSelected = true;
                    container.performClick();
                    closeButton.setVisibility(View.VISIBLE);
                    rotateButton.setVisibility(View.VISIBLE);
                    zoomButton.setVisibility(View.VISIBLE);
                    flipButton.setVisibility(View.VISIBLE);
                    outRingButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    bottomButton.setVisibility(View.VISIBLE);
                    // Offset of the grab point from the margins, so each later margin is the
                    // pointer minus this offset, which is the start margin plus the pointer's
                    // travel, and the sticker stays under the finger.
                    touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                    touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    parentLayout = (FrameLayout) getParent();
                    // Each axis is checked separately: the new left margin must keep the sticker's
                    // centre strictly inside the parent's width, otherwise the old margin stays;
                    // the vertical test does the same with heights.
                    if (x - touchOffsetX > -(container.getWidth() / 2) && x - touchOffsetX < parentLayout.getWidth() - container.getWidth() / 2) {
                        layoutParams.leftMargin = x - touchOffsetX;
                    }
                    if (y - touchOffsetY > -(container.getHeight() / 2) && y - touchOffsetY < parentLayout.getHeight() - container.getHeight() / 2) {
                        layoutParams.topMargin = y - touchOffsetY;
                    }
                    layoutParams.rightMargin = -1000;
                    layoutParams.bottomMargin = -1000;
                    container.setLayoutParams(layoutParams);
                    break;

            }
            container.invalidate();
            // The detector sees every event, including ones that moved the sticker, and the event
            // is always consumed.
            gestureDetector.onTouchEvent(event);
            return true;
        }

    }

    /**
     * Resizes from the corner handle by projecting the drag onto the sticker's own rotated axes,
     * keeping the left and top margins fixed.
     */
    class ScaleRotateListener implements OnTouchListener {
        StickerView sticker;

        ScaleRotateListener(StickerView sticker) {
            this.sticker = sticker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sticker.frozen)
                return sticker.frozen;
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = x;
                    touchOffsetY = y;
                    startWidth = container.getWidth();
                    startHeight = container.getHeight();
                    savedLeftMargin = layoutParams.leftMargin;
                    savedTopMargin = layoutParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dragAngle = (float) Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));
                    if (dragAngle < 0) {
                        dragAngle = 360 + dragAngle;
                    }
                    int offsetx = x - touchOffsetX;
                    int offsety = y - touchOffsetY;
                    // Distance times the cosine and sine of the angle between the drag and the
                    // rotation gives the drag's parts along the sticker's width and height. For
                    // example, with rotation 0, a drag of 30 right and 40 down is 50 px at 53
                    // degrees, so offset is 30 and heightOffset is 40.
                    int offset = (int) (Math.sqrt(offsetx * offsetx + offsety * offsety) * Math.cos(Math.toRadians(dragAngle - container.getRotation())));
                    int newWidth = startWidth + offset * 2;

                    int heightOffset = (int) (Math.sqrt(offsetx * offsetx + offsety * offsety) * Math.sin(Math.toRadians(dragAngle - container.getRotation())));
                    int newHeight = startHeight + heightOffset * 2;

                    // Both candidate sizes must lie in the same range as for the edge handles,
                    // otherwise nothing changes.
                    if (newWidth > screenSize[0] / 6 && newWidth < screenSize[0] / 2 + screenSize[0]) {
                        if (newHeight > screenSize[0] / 6 && newHeight < screenSize[0] / 2 + screenSize[0]) {
                            layoutParams.width = newWidth;
                            layoutParams.leftMargin = savedLeftMargin;
                            // Height takes newWidth too, so the sticker ends up square; newHeight
                            // only takes part in the range check.
                            layoutParams.height = newWidth;
                            layoutParams.topMargin = savedTopMargin;
                        }
                    }
                    container.setLayoutParams(layoutParams);
                    break;

            }
            container.invalidate();
            return true;
        }

    }
}
