/*
 * Robolectric tests of the photo grid and full-screen viewer against real files: setUp saves three
 * JPEGs into Injury/Images under the storage root, and each test opens MyPhotosActivity or
 * FullScreenImageActivity and drives it by clicks. Screens.follow takes the intent the last click
 * sent and starts that activity, so it must come after a click that starts one. Favourites are
 * checked through FavouriteDatabase, deletes through the files on disk, and shares through the
 * intents the viewer starts.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.idle;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.start;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtevan.photo.effect.editor.injuryphotoeditor.database.FavouriteDatabase;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {
    /**
     * Index i holds the file whose name ends in i + 1, so photos[2] is the last one saved; the
     * tests expect it to be listed first.
     */
    private final File[] photos = new File[3];

    @Before
    public void setUp() throws Exception {
        // Registered before the splash screen is started on the next line, so the Facebook SDK is
        // set up by the time that screen runs.
        Screens.facebookSdk();
        start(SplashHomeActivity.class);
        // Storage access is granted for every test;
        // viewerClosesWithNoPhotosAndStaysWholeWithoutAccess denies it again to reach another
        // branch.
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // phoneStorage also makes this root the external storage directory, which providerUri
        // later relativizes against.
        File folder = new File(Screens.phoneStorage(), "Injury/Images");
        for (int i = 0; i < 3; i++) {
            // A 40 by 30 bitmap; the .jpeg name makes Screens.save write it as a JPEG.
            photos[i] = Screens.save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                    new File(folder, "2026010" + (i + 1) + "_120000.jpeg"));
        }
        PrefsHelper.putString(app(), "MY_PHOTO_FLAG", "true");
    }

    private static RecyclerView grid(MyPhotosActivity screen) {
        // Lets 100 ms of main-looper time pass so posted loading and layout run before the list is
        // read; the cast expects the frame's first child to be the RecyclerView and throws
        // ClassCastException otherwise.
        idle(100);
        return (RecyclerView) ((ViewGroup) screen.findViewById(R.id.simpleFrameLayout)).getChildAt(0);
    }

    private static String text(FullScreenImageActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static void click(FullScreenImageActivity viewer, int id) {
        viewer.findViewById(id).performClick();
    }

    /** Opens the viewer on the newest photo of the All tab. */
    private FullScreenImageActivity openNewest() {
        MyPhotosActivity screen = start(MyPhotosActivity.class);
        // Child 0 is the first row, which favouriteFromAllThenUnfavouriteFromFavourites shows is
        // photos[2].
        grid(screen).getChildAt(0).performClick();
        FullScreenImageActivity viewer = follow(FullScreenImageActivity.class);
        idle(100);
        return viewer;
    }

    @Test
    public void favouriteFromAllThenUnfavouriteFromFavourites() {
        MyPhotosActivity screen = start(MyPhotosActivity.class);
        assertEquals(3, grid(screen).getAdapter().getItemCount());
        // Pins the grid's order: the last-saved photo heads the static list the activity keeps.
        assertEquals(photos[2], MyPhotosActivity.photoFiles.get(0));
        grid(screen).getChildAt(0).performClick();
        FullScreenImageActivity viewer = follow(FullScreenImageActivity.class);
        idle(100);
        // The page number and the total are separate zero-padded fields, so page 1 of 3 reads "01
        // / " and "03".
        assertEquals("01 / ", text(viewer, R.id.tv_current_page));
        assertEquals("03", text(viewer, R.id.tv_total_page));
        // Marks page 1, photos[2], as a favourite.
        click(viewer, R.id.iv_unfav);
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle(1000);
        assertEquals("02 / ", text(viewer, R.id.tv_current_page));
        // The unfavourite icon is visible again on page 2, so the first page's favourite does not
        // carry over to this photo.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_unfav).getVisibility());
        click(viewer, R.id.iv_unfav);
        FavouriteDatabase database = new FavouriteDatabase(app());
        // After the two clicks the database holds photos[2] and photos[1], so the count is 2.
        assertEquals(2, database.getImageCount());
        assertEquals(photos[1].getPath(), database.findImagePath(photos[1].getPath()));
        viewer.onBackPressed();

        // Switches to the favourites tab; the 2000 ms idle gives that list time to load.
        screen.findViewById(R.id.tvFav).performClick();
        idle(2000);
        RecyclerView favourites = grid(screen);
        assertEquals(2, favourites.getAdapter().getItemCount());
        favourites.getChildAt(0).performClick();
        viewer = follow(FullScreenImageActivity.class);
        idle(100);
        assertEquals("02", text(viewer, R.id.tv_total_page));
        // Delete is disabled in a viewer opened from favourites, so a page can only leave that
        // list by being unfavourited.
        assertFalse(viewer.findViewById(R.id.iv_delete_pager_items).isEnabled());
        click(viewer, R.id.iv_fav);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !confirm.isShowing());
        // photos[1] was the first favourite shown, so confirming removes it: one row is left and
        // the total drops from 02 to 01.
        assertEquals(1, database.getImageCount());
        assertNull(database.findImagePath(photos[1].getPath()));
        assertEquals("01", text(viewer, R.id.tv_total_page));
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() {
        // openNewest shows photos[2] first, so that is the file the delete targets.
        FullScreenImageActivity viewer = openNewest();
        click(viewer, R.id.iv_delete_pager_items);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !confirm.isShowing());
        assertTrue(photos[2].exists());
        click(viewer, R.id.iv_delete_pager_items);
        AlertDialog yes = (AlertDialog) ShadowDialog.getLatestDialog();
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !yes.isShowing());
        // Confirming removes both the file and its page: 3 pages become 2, and the total reads 02.
        assertFalse(photos[2].exists());
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("02", text(viewer, R.id.tv_total_page));
    }

    @Test
    public void allTabListsWhatIsLeftAfterADelete() {
        // Built through a controller instead of start, so the test keeps a handle for moving the
        // grid screen through its lifecycle.
        ActivityController<MyPhotosActivity> controller = Robolectric.buildActivity(MyPhotosActivity.class).setup();
        grid(controller.get()).getChildAt(0).performClick();
        // Pauses and stops the grid as opening another screen would on a phone, so the later
        // restart takes the path of a user coming back from the viewer.
        controller.pause().stop();
        FullScreenImageActivity viewer = follow(FullScreenImageActivity.class);
        idle(100);
        click(viewer, R.id.iv_delete_pager_items);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !confirm.isShowing());
        viewer.onBackPressed();
        // Coming back must reload the list: two of the three files are left after the delete.
        controller.restart().resume();
        RecyclerView grid = grid(controller.get());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clicking the second row must open the viewer on page 2, which shows the clicked position
        // reaches the viewer.
        grid.getChildAt(1).performClick();
        viewer = follow(FullScreenImageActivity.class);
        idle(100);
        assertEquals("02 / ", text(viewer, R.id.tv_current_page));
    }

    @Test
    public void viewerClosesWithNoPhotosAndStaysWholeWithoutAccess() {
        // Deletes every photo before the folder, because File.delete fails on a folder that still
        // holds files.
        for (File photo : photos) assertTrue(photo.delete());
        assertTrue(photos[0].getParentFile().delete());
        // ShareState.fragmentTag is static, so this value stays set for both viewer starts below.
        ShareState.fragmentTag = "MyPhotosFragment";
        // With no photos, the viewer is already finishing once setup returns.
        assertTrue(start(FullScreenImageActivity.class).isFinishing());
        shadowOf(app()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        start(FullScreenImageActivity.class);
        // With no photos and storage access denied, the viewer starts Splash_screen instead.
        assertEquals(Splash_screen.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static Uri providerUri(File file) {
        // The path is taken relative to the external storage root, which setUp made the parent of
        // Injury/Images, so for photos[2] it becomes external_files/Injury/Images/ followed by the
        // file name.
        return Uri.parse("content://com.valtevan.photo.effect.editor.injuryphotoeditor.provider/external_files/"
                + Environment.getExternalStorageDirectory().toURI().relativize(file.toURI()).getPath());
    }

    private void assertShared(Intent intent, String packageName) {
        // Each app share must be a SEND aimed at one package and must carry the newest photo as a
        // content Uri, not a file Uri.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(packageName, intent.getPackage());
        assertEquals(providerUri(photos[2]), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesGoToInstalledAppsOrTheirStorePage() {
        FullScreenImageActivity viewer = openNewest();
        // nextStarted removes the intent it returns, so each assertion sees only what the click
        // just before it started.
        click(viewer, R.id.iv_instagram_share);
        // With nothing installed, Instagram falls back to a web store page, Facebook to a market:
        // link, and WhatsApp only shows a toast and starts nothing.
        assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android", nextStarted().getDataString());
        click(viewer, R.id.iv_facebook_share);
        assertEquals("market://details?id=com.facebook.katana", nextStarted().getDataString());
        click(viewer, R.id.iv_whatsup_share);
        assertEquals("Whatsapp have not been installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Once the three packages exist, the same clicks send the photo straight to each app.
        install("com.instagram.android");
        install("com.facebook.katana");
        install("com.whatsapp");
        click(viewer, R.id.iv_instagram_share);
        assertShared(nextStarted(), "com.instagram.android");
        click(viewer, R.id.iv_facebook_share);
        assertShared(nextStarted(), "com.facebook.katana");
        click(viewer, R.id.iv_whatsup_share);
        assertShared(nextStarted(), "com.whatsapp");

        click(viewer, R.id.iv_email_share);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto:", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The general share wraps its SEND in a chooser and, unlike the app shares, passes a file
        // Uri.
        click(viewer, R.id.iv_share_image);
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photos[2]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
