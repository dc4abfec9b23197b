/*
 * Robolectric tests for the main menu. They cover the screen size it saves, its promo and
 * developer links, the camera and gallery paths with their permission prompts, and the gate that
 * sends storage-dependent screens back to the splash. setUp registers the media provider and
 * writes four small files, two each under Pictures/Holiday and DCIM/Camera, on external storage,
 * then starts the menu. Permission answers are delivered by calling onRequestPermissionsResult
 * directly: code 1 for the camera and 2 for storage, matching what the menu asked for.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.idle;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.start;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Write then read, in the order passed back with the results.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private Splash_MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // Registers MediaProvider under the "media" authority so the gallery screens can query the
        // files below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"Pictures/Holiday/a.png", "Pictures/Holiday/b.png", "DCIM/Camera/c.jpg", "DCIM/Camera/d.jpg"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Three bytes, not real images; the tests only count and name the files.
                out.write(new byte[]{1, 2, 3});
            }
        }
        menu = start(Splash_MenuActivity.class);
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    /**
     * Empties the started-intent queue so a later nextStarted sees only the settings intent.
     */
    private static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(menu).getLastRequestedPermission();
    }

    @Test
    public void menuSavesTheScreenAndOpensThePromoAndTheDeveloperPage() {
        // The saved height exceeds the saved width, i.e. the default display is portrait, and the
        // width matches the display.
        assertTrue(PrefsHelper.getInt(menu, "screen_height") > PrefsHelper.getInt(menu, "screen_width"));
        assertEquals(menu.getWindowManager().getDefaultDisplay().getWidth(), PrefsHelper.getInt(menu, "screen_width"));
        click(R.id.iv_ntvads);
        assertEquals(AppConfig.adLinkUrl, nextStarted().getDataString());
        click(R.id.splash_more);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", nextStarted().getDataString());
    }

    @Test
    public void cameraAsksThenPicksThenCrops() {
        click(R.id.splash_camera);
        assertEquals(1, lastRequest().requestCode);
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        // The permission is granted on the app before the result is delivered, so any check the
        // menu makes also sees it granted.
        shadowOf(app()).grantPermissions(CAMERA);
        menu.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The chooser's main intent picks from the gallery, and the camera capture rides along as
        // its first initial intent.
        Intent gallery = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Uri picked = Uri.parse("file:///sdcard/DCIM/Camera/c.jpg");
        // The result is delivered for the picker's request; the menu then stores the URI in
        // ShareState, sets the gallery flag and opens CropActivity.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        follow(CropActivity.class);
        assertEquals(picked, ShareState.imageUri);
        assertEquals("true", PrefsHelper.getString(menu, "SPLASH_GALLERY_FLAG"));
    }

    @Test
    public void deniedAsksAgainThenDeniedForGoodOffersTheSettings() {
        click(R.id.splash_gallery);
        assertEquals(2, lastRequest().requestCode);
        // With the rationale flag true the denial can still be retried, so the menu asks again
        // under code 2 and shows no dialog.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest first = lastRequest();
        menu.onRequestPermissionsResult(2, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // A new request object proves a second request was made, not just the first one left in
        // place.
        assertNotSame(first, lastRequest());
        assertEquals(2, lastRequest().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        drainStarted();

        // With the rationale off, the same denial counts as final and brings up the alert instead
        // of a new request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        menu.onRequestPermissionsResult(2, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("please allow permission for storage.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent is read only after the dialog has closed.
        waitUntil(() -> !dialog.isShowing());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void galleryListsAlbumsThenPhotosThenCrops() {
        click(R.id.splash_gallery);
        shadowOf(app()).grantPermissions(STORAGE);
        // Granted storage opens PhotoPickupActivity.
        menu.onRequestPermissionsResult(2, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        PhotoPickupActivity pickup = follow(PhotoPickupActivity.class);
        idle(100);
        // The album list is the frame's first child; two albums, one per folder written in setUp.
        RecyclerView albums = (RecyclerView) ((android.view.ViewGroup) pickup.findViewById(R.id.simpleFrameLayout)).getChildAt(0);
        assertEquals(2, albums.getAdapter().getItemCount());
        View holiday = null;
        // Row order is not fixed, so the Holiday row is found by its name.
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView name = albums.getChildAt(i).findViewById(R.id.tv_album_name);
            if (name.getText().toString().equals("Holiday")) holiday = albums.getChildAt(i);
        }
        holiday.performClick();
        AlbumImagesActivity photos = follow(AlbumImagesActivity.class);
        assertEquals("Holiday", ((TextView) photos.findViewById(R.id.tv_album_title)).getText().toString());
        RecyclerView grid = photos.findViewById(R.id.rcv_album_images);
        assertEquals(2, grid.getAdapter().getItemCount());
        idle(100);
        grid.getChildAt(0).performClick();
        follow(CropActivity.class);
        // Which photo row comes first is not fixed, so the check only requires the picked file to
        // sit in Pictures/Holiday.
        assertTrue(ShareState.imageUri.getPath().endsWith("/Pictures/Holiday/" + new File(ShareState.imageUri.getPath()).getName()));
    }

    @Test
    public void myPhotosTileOpensMyPhotosWhenStorageIsGranted() {
        shadowOf(app()).grantPermissions(STORAGE);
        // With storage already granted the albums tile opens MyPhotosActivity without a request.
        click(R.id.splash_albums);
        follow(MyPhotosActivity.class);
    }

    @Test
    public void screensBehindTheGateRestartTheAppWithoutStorage() {
        // Without storage the screen never sets its layout (no frame) and restarts Splash_screen
        // with CLEAR_TOP.
        PhotoPickupActivity pickup = start(PhotoPickupActivity.class);
        assertNull(pickup.findViewById(R.id.simpleFrameLayout));
        Intent restart = nextStarted();
        assertEquals(Splash_screen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
