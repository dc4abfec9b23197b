/*
 * Robolectric tests of DrawActivity, the sticker editor. setUp runs the Screens storage and SDK
 * helpers and opens SplashHomeActivity. It then clears the ShareState sticker flags, grants
 * permissions, marks the instructions as seen and supplies a 300x200 grey photo. Finally it pauses
 * the Choreographer and builds the editor through a controller that tests can pause and resume.
 * Helpers reach stickers as children of fl_Editor and imitate taps and drags with hand-built
 * MotionEvents. The tests check layout params, toasts, dialogs, started intents and the saved
 * JPEG.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.idle;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.valtevan.photo.effect.editor.injuryphotoeditor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * The controller is kept so that addSticker can pause and resume the editor around the sticker
     * screen, as leaving for another activity would.
     */
    private ActivityController<DrawActivity> controller;
    private DrawActivity draw;

    @Before
    public void setUp() {
        Screens.phoneStorage();
        Screens.facebookSdk();
        Screens.start(com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity.class);
        // These static flags are reset so that no sticker counts as selected or picked when a test
        // begins.
        ShareState.stickerSelected = false;
        ShareState.stickerPicked = false;
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        PrefsHelper.putInt(app(), "screen_height", 470);
        PrefsHelper.putString(app(), PrefsHelper.instructionScreenKey, "true");
        // This is the photo under the stickers; editsTwoStickersThenSavesTheJpeg checks that
        // img_frame_bg shows this very instance.
        ShareState.resultBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ShareState.resultBitmap.eraseColor(Color.GRAY);
        // With the Choreographer paused, frame callbacks run only when idle() advances the clock,
        // which gives the tests control over when layout happens.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(DrawActivity.class).setup();
        draw = controller.get();
    }

    private void click(int id) {
        draw.findViewById(id).performClick();
    }

    private StickerView sticker(int index) {
        // Children are in add order until a touch reorders them. Index 1 first gives the teeth
        // sticker, and after that sticker is touched it gives the other one.
        return (StickerView) ((FrameLayout) draw.findViewById(R.id.fl_Editor)).getChildAt(index);
    }

    private int stickers() {
        return ((FrameLayout) draw.findViewById(R.id.fl_Editor)).getChildCount();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time, with no MOVE in between, make a touch
        // without a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Picks the first sticker of a category as a user does: row, sticker screen, grid. */
    private void addSticker(int category, String folder) {
        click(R.id.iv_hairstyle);
        ((LinearLayout) draw.findViewById(R.id.ll_row_hair)).getChildAt(category).performClick();
        // Pausing here matches the editor going to the background when the sticker screen opens;
        // resume() below brings it back.
        controller.pause();
        // follow takes the activity the editor just started, so the picker must be the next
        // started screen.
        StickerActivity picker = follow(StickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rv_stickerview);
        // The chosen row must set ShareState.category to the expected category name, compared in
        // lower case.
        assertEquals(folder, ShareState.category.toLowerCase());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Advancing the clock lets the grid lay out, so that child 0 exists before it is clicked.
        idle(100);
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // On resume the editor adds the picked sticker; the count of 3 below checks that both
        // picks arrived.
        controller.resume();
    }

    @Test
    public void editsTwoStickersThenSavesTheJpeg() {
        assertSame(ShareState.resultBitmap, ((BitmapDrawable) ((ImageView) draw.findViewById(R.id.img_frame_bg)).getDrawable()).getBitmap());
        // The editor opens with one sticker already placed.
        assertEquals(1, stickers());
        addSticker(4, "teeth");
        addSticker(5, "other");
        assertEquals(3, stickers());

        StickerView teeth = sticker(1);
        tap(teeth.findViewById(R.id.stikerimage));
        click(R.id.iv_color);
        LinearLayout colours = draw.findViewById(R.id.ll_row_color);
        // There is one colour swatch per entry of the al_color array.
        assertEquals(draw.getResources().getStringArray(R.array.al_color).length, colours.getChildCount());
        colours.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, colours.getChildAt(2).findViewById(R.id.iv_color_select).getVisibility());
        // The colour is stored by sticker id as the index of the chosen swatch.
        assertEquals(2, (int) DrawActivity.stickerColorMap.get(teeth.getId()));

        StickerView other = sticker(1);
        assertEquals(3, other.getId());
        tap(other.findViewById(R.id.stikerimage));
        click(R.id.iv_opesity);
        ((SeekBar) draw.findViewById(R.id.sb_opesity)).setProgress(0);
        assertEquals(0f, other.getOpacity(), 0f);

        click(R.id.iv_save);
        // The save finishes asynchronously, so the test waits until an activity has been started
        // before following it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        FullScreenImageActivity viewer = follow(FullScreenImageActivity.class);
        // The viewer's page label is "01" because the saved photo is the only one.
        assertEquals("01", ((TextView) viewer.findViewById(R.id.tv_total_page)).getText().toString());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Injury/Images").listFiles();
        assertEquals(1, saved.length);
        // The file name must be eight digits, an underscore, six digits and .jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View main = draw.findViewById(R.id.rl_main);
        // The saved picture is as wide as rl_main, the layout the save captures.
        assertEquals(main.getWidth(), picture.getWidth());
        int width = draw.getResources().getDisplayMetrics().widthPixels;
        int height = draw.getResources().getDisplayMetrics().heightPixels;
        int pixel = picture.getPixel((int) (width / 4.5) + width / 4, (int) (height / 4.5) + width / 4);
        // The pixel's hex value is the failure message, so a failed run shows the colour that was
        // actually found.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 180 && Color.green(pixel) < 70 && Color.blue(pixel) < 70);
    }

    /**
     * The single MOVE, 10 ms after DOWN, delivers the whole offset in one step; UP follows 10 ms
     * later.
     */
    private static void drag(View handle, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void handlesMoveResizeRotateAndFlip() {
        // Advancing the clock first lets layout give the sticker a real width and margins.
        idle(100);
        StickerView sticker = sticker(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sticker.getLayoutParams();
        int left = params.leftMargin, top = params.topMargin, size = sticker.getWidth();
        drag(sticker.findViewById(R.id.stikerimage), 100, 100, 130, 140);
        // A drag of 30 by 40 on the image moves the margins by the same amounts.
        assertEquals(left + 30, params.leftMargin);
        assertEquals(top + 40, params.topMargin);
        assertEquals(View.VISIBLE, sticker.findViewById(R.id.close).getVisibility());

        idle(10);
        left = params.leftMargin;
        drag(sticker.findViewById(R.id.right), 100, 100, 120, 100);
        // Dragging the right handle 20 pixels adds 40 to the width and takes 20 off the left
        // margin, so the sticker grows equally on both sides.
        assertEquals(size + 40, params.width);
        assertEquals(left - 20, params.leftMargin);
        idle(10);
        // Dragging by a whole sticker width would exceed the limit named in the message, so the
        // width stays as it was.
        drag(sticker.findViewById(R.id.right), 100, 100, 100 + size, 100);
        assertEquals("wider than one and a half screens is refused", size + 40, params.width);

        drag(sticker.findViewById(R.id.rotate), 300, 100, 100, 300);
        assertTrue(sticker.getRotation() != 0);

        View image = sticker.findViewById(R.id.stikerimage);
        sticker.findViewById(R.id.flip).performClick();
        // Flipping sets the image's scaleX to -1, and a second flip sets it back to 1.
        assertEquals(-1f, image.getScaleX(), 0f);
        sticker.findViewById(R.id.flip).performClick();
        assertEquals(1f, image.getScaleX(), 0f);
    }

    @Test
    public void savingWithoutAStickerIsRefused() {
        // Closing the only sticker leaves fl_Editor empty.
        sticker(0).findViewById(R.id.close).performClick();
        assertEquals(0, stickers());
        click(R.id.iv_save);
        assertEquals("Can not save blank image.", ShadowToast.getTextOfLatestToast());
        // A refused save must not even create the output folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Injury/Images").exists());
    }

    @Test
    public void aFailedSaveSaysSoAndStays() throws Exception {
        // A plain file named Injury sits where the folder would go, so creating Injury/Images
        // fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Injury").createNewFile());
        // Draining the started intents means the assertNull below sees only what the save might
        // start.
        while (nextStarted() != null) {
        }
        idle(100);
        click(R.id.iv_save);
        waitUntil(() -> "Can not save image.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void noColourInANewEditorAsksForATouch() {
        tap(sticker(0).findViewById(R.id.stikerimage));
        // A second editor is built after the touch in the first, so the assertion shows that the
        // touched sticker does not carry over to a new instance.
        draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
        click(R.id.iv_color);
        click(R.id.iv_no_color);
        assertEquals("Touch sticker to change color", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourAndOpacityNeedATouchedSticker() {
        click(R.id.iv_color);
        assertEquals("Touch sticker to change color", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_opesity);
        assertEquals("Touch sticker to change opacity", ShadowToast.getTextOfLatestToast());
        // Refused opacity leaves the rl_background panel hidden.
        assertEquals(View.GONE, draw.findViewById(R.id.rl_background).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        draw.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No keeps the editor open. rate_app opens the store page for this package, and Yes
        // finishes the editor and empties the static stickerIds.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(draw.isFinishing());
        draw.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        draw.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(draw.isFinishing());
        assertTrue(DrawActivity.stickerIds.isEmpty());
    }

    @Test
    public void nextSessionStartsWithNoStickerTouched() {
        tap(sticker(0).findViewById(R.id.stikerimage));
        draw.onBackPressed();
        // Leaving through Yes must also clear the touched sticker, so the next editor again asks
        // for a touch.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
        click(R.id.iv_color);
        assertEquals("Touch sticker to change color", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryButtonOffersGalleryAndCamera() {
        click(R.id.iv_gallery);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        // The gallery choice opens PhotoPickupActivity, and the camera choice starts a chooser for
        // a result.
        follow(PhotoPickupActivity.class);
        click(R.id.iv_gallery);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        assertEquals(Intent_ACTION_CHOOSER, shadowOf(draw).getNextStartedActivityForResult().intent.getAction());
    }

    private static final String Intent_ACTION_CHOOSER = android.content.Intent.ACTION_CHOOSER;

    @Test
    public void instructionsShowOnceAndClose() {
        // Removing the flag makes the next editor start InstructionScreen.
        PrefsHelper.remove(app(), PrefsHelper.instructionScreenKey);
        while (nextStarted() != null) {
        }
        Robolectric.buildActivity(DrawActivity.class).setup();
        InstructionScreen instructions = follow(InstructionScreen.class);
        instructions.findViewById(R.id.ivClose).performClick();
        assertTrue(instructions.isFinishing());
        // After the instructions are closed, a new editor starts nothing, so the screen shows
        // once.
        Robolectric.buildActivity(DrawActivity.class).setup();
        assertNull(nextStarted());
        InstructionScreen again = Screens.start(InstructionScreen.class);
        // Pressing back on a directly started instruction screen also finishes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
