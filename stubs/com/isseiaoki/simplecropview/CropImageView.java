/*
 * Shows, rotates and crops one bitmap, with loads and crops posted to the main looper and the crop
 * mode and custom ratio read only when the crop runs.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (not served), with the members the crop screen calls.
 * The crop frame is the largest centred frame of the mode's ratio
 * in the shown bitmap (the whole bitmap for fit image and free); circle crops are transparent
 * outside the circle. The work runs on the main thread after the calling event.
 */
public class CropImageView extends ImageView {

    /** Crop modes. */
    public enum CropMode {
        FIT_IMAGE, RATIO_4_3, RATIO_3_4, SQUARE, RATIO_16_9, RATIO_9_16, FREE, CUSTOM, CIRCLE, CIRCLE_SQUARE
    }

    /** Rotations. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CropMode mode = CropMode.FIT_IMAGE;
    private int customWidth = 1, customHeight = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
    }

    /** Custom ratio of width to height. */
    public void setCustomRatio(int width, int height) {
        customWidth = width;
        customHeight = height;
        mode = CropMode.CUSTOM;
    }

    /** Turns the shown bitmap. */
    public void rotateImage(RotateDegrees degrees) {
        Bitmap source = getImageBitmap();
        if (source == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /** Decodes the image at the Uri, shows it and reports to the load callback. */
    public void startLoad(final Uri source, final LoadCallback loadCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
                    setImageBitmap(bitmap);
                    loadCallback.onSuccess();
                } catch (Exception e) {
                    loadCallback.onError();
                }
            }
        });
    }

    /** Crops the shown bitmap, hands it to the crop callback, then writes it to the Uri. */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = crop();
                if (cropped == null) {
                    cropCallback.onError();
                    return;
                }
                cropCallback.onSuccess(cropped);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                    saveCallback.onSuccess(saveUri);
                } catch (Exception e) {
                    saveCallback.onError();
                }
            }
        });
    }

    private Bitmap crop() {
        Bitmap source = getImageBitmap();
        if (source == null) return null;
        int w = source.getWidth(), hgt = source.getHeight();
        int ratioW, ratioH;
        switch (mode) {
            case RATIO_4_3: ratioW = 4; ratioH = 3; break;
            case RATIO_3_4: ratioW = 3; ratioH = 4; break;
            case RATIO_16_9: ratioW = 16; ratioH = 9; break;
            case RATIO_9_16: ratioW = 9; ratioH = 16; break;
            case SQUARE: case CIRCLE: case CIRCLE_SQUARE: ratioW = 1; ratioH = 1; break;
            case CUSTOM: ratioW = customWidth; ratioH = customHeight; break;
            default: ratioW = w; ratioH = hgt;
        }
        int frameW = w, frameH = hgt;
        // The frame is fixed to the bitmap centre, whereas the library lets the user move and
        // resize it. For example, a 1000x600 bitmap at 4:3 gives 1000*3 = 3000 > 600*4 = 2400, so
        // frameW = 600*4/3 = 800 and the frame is 800x600 at x = 100.
        if ((long) w * ratioH > (long) hgt * ratioW) frameW = (int) ((long) hgt * ratioW / ratioH);
        else frameH = (int) ((long) w * ratioH / ratioW);
        Bitmap frame = Bitmap.createBitmap(source, (w - frameW) / 2, (hgt - frameH) / 2, frameW, frameH);
        if (mode != CropMode.CIRCLE) return frame;
        Bitmap circle = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(frameW / 2f, frameH / 2f, frameW / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(frame, 0, 0, paint);
        return circle;
    }
}
