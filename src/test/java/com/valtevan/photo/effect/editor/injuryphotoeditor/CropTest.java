/*
 * Robolectric tests with native graphics that drive CropActivity end to end. setUp saves the split
 * picture to a temporary file, points ShareState.imageUri at it, starts the activity and waits
 * until the crop view has decoded it. Each test presses frame buttons by id and then calls done(),
 * which grants storage and camera permissions, presses Done and waits for ShareState.resultBitmap.
 * The colours sampled at known points show which part of the picture the crop kept, and the sizes
 * show the frame's aspect.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.start;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.isseiaoki.simplecropview.CropImageView;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    private static final int LEFT = Color.RED, RIGHT = Color.BLUE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CropActivity crop;
    private CropImageView view;

    /** A 400x300 picture, red on the left half and blue on the right. */
    @Before
    public void setUp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The whole canvas is filled blue first; the clip then limits the red fill to x from 0 to
        // 200.
        canvas.drawColor(RIGHT);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(LEFT);
        ShareState.imageUri = Uri.fromFile(Screens.save(picture, new File(folder.getRoot(), "picture.png")));
        // The result is cleared so that waitUntil in done() waits for this test's crop rather than
        // a static value left by an earlier test.
        ShareState.resultBitmap = null;
        // The flag starts as "true" so squareCropReachesTheEditor can see the crop flow turn it to
        // "false".
        PrefsHelper.putString(app(), "SPLASH_GALLERY_FLAG", "true");
        crop = start(CropActivity.class);
        view = crop.findViewById(R.id.cropImageView);
        // The image loads asynchronously, so the tests cannot read the view's bitmap until it
        // appears.
        waitUntil(() -> view.getImageBitmap() != null);
    }

    private void click(int id) {
        crop.findViewById(id).performClick();
    }

    private Bitmap done() {
        // Permissions are granted before the click; doneAsksForMissingPermissionsAndBackCloses
        // presses Done without them to see the request instead.
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        click(R.id.buttonDone);
        waitUntil(() -> ShareState.resultBitmap != null);
        return ShareState.resultBitmap;
    }

    private int background(int id) {
        // The buttons' backgrounds are read as ColorDrawables to check which frame button is
        // highlighted.
        return ((ColorDrawable) crop.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void squareCropReachesTheEditor() {
        assertEquals(400, view.getImageBitmap().getWidth());
        assertEquals(300, view.getImageBitmap().getHeight());
        click(R.id.button1_1);
        assertEquals(crop.getResources().getColor(R.color.colorPrimary), background(R.id.button1_1));
        assertEquals(crop.getResources().getColor(R.color.windowBackground), background(R.id.buttonFitImage));
        Bitmap result = done();
        // A 1:1 frame on a 400x300 picture is the largest centred square, 300 on a side, spanning
        // x from 50 to 350. Output x 10 is source x 60, which is red; output x 290 is source x
        // 340, which is blue.
        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
        assertEquals(LEFT, result.getPixel(10, 150));
        assertEquals(RIGHT, result.getPixel(290, 150));
        // Following the started editor shows that the crop hands on to DrawActivity, finishes
        // itself and resets the flag.
        follow(DrawActivity.class);
        assertTrue(crop.isFinishing());
        assertEquals("false", PrefsHelper.getString(app(), "SPLASH_GALLERY_FLAG"));
    }

    @Test
    public void rotatedWideCropKeepsTheTurnedHalves() {
        // Rotating right turns the picture to 300x400 with the red half on top. A 16:9 frame 300
        // wide is 300*9/16 = 168.75, truncated to 168, centred from about y 116 to 284. Output y 2
        // is source y 118 (red); output y 165 is source y 281 (blue).
        click(R.id.buttonRotateRight);
        click(R.id.button16_9);
        Bitmap result = done();
        assertEquals(300, result.getWidth());
        assertEquals(168, result.getHeight());
        assertEquals(LEFT, result.getPixel(150, 2));
        assertEquals(RIGHT, result.getPixel(150, 165));
    }

    @Test
    public void customAndCircleFrames() {
        click(R.id.buttonCustom);
        // Choosing the free frame takes the highlight off the 1:1 button.
        assertEquals(crop.getResources().getColor(R.color.windowBackground), background(R.id.button1_1));
        Bitmap custom = done();
        // A width of 400 shows the free frame starting out across the full picture width.
        assertEquals(400, custom.getWidth());
        assertEquals(285, custom.getHeight());

        // The result is cleared again so the second done() waits for the circle crop.
        ShareState.resultBitmap = null;
        click(R.id.buttonCircle);
        Bitmap circle = done();
        // The circle crop is a 300 square. The corner at (2,2) lies outside the circle and is
        // fully transparent. Point (100,150) is source x 150, inside the circle on the red half.
        assertEquals(300, circle.getWidth());
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)));
        assertEquals(LEFT, circle.getPixel(100, 150));
    }

    @Test
    public void doneAsksForMissingPermissionsAndBackCloses() {
        click(R.id.buttonDone);
        // Without the permissions, Done asks for all three under request code 23 and produces no
        // result bitmap.
        assertEquals(23, shadowOf(crop).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA},
                shadowOf(crop).getLastRequestedPermission().requestedPermissions);
        assertNull(ShareState.resultBitmap);
        click(R.id.tv_back);
        assertTrue(crop.isFinishing());
    }
}
