/*
 * Robolectric tests for the exit dialog as it appears over the menu screen. setUp writes an 8x8
 * PNG into a temporary folder and serves that folder over HTTP with FolderServer. It then fills
 * the static AppConfig.adItems list with two items, "Old" and then "New", both using the served
 * icon as their thumbnail. Finally it starts the menu and shows the dialog on it. One test checks
 * that the grid puts the item added last first and opens its link; the other drives the share,
 * cancel and exit buttons. tearDown stops the server after every test.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.start;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.custom.ExitAdDialog;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.AdItem;
import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.FolderServer;

/** The dialog as a screen shows it: on the menu, with the app's ad list. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdDialogTest {
    /**
     * Gives each test a fresh root directory, which the server serves and JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FolderServer server;
    private Splash_MenuActivity menu;
    private ExitAdDialog dialog;

    @Before
    public void setUp() throws Exception {
        Screens.save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(folder.getRoot(), "icon.png"));
        server = new FolderServer(folder.getRoot());
        // adItems is static and outlives a test, so it is emptied first; the child-count wait
        // below depends on exactly two items.
        AppConfig.adItems.clear();
        for (String name : new String[]{"Old", "New"}) {
            AdItem item = new AdItem();
            item.setName(name);
            // Both thumbnails load through the local server, and the row's icon wait depends on
            // that download finishing.
            item.setThumbImage(server.url("/icon.png"));
            item.setAppLink("https://play.google.com/store/apps/details?id=com.example." + name.toLowerCase());
            AppConfig.adItems.add(item);
        }
        // The dialog takes the running menu as its context, so the menu must start before the
        // dialog is built.
        menu = start(Splash_MenuActivity.class);
        dialog = new ExitAdDialog(menu);
        dialog.show();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheAppsNewestFirstAndOpensThem() {
        RecyclerView grid = dialog.findViewById(R.id.rv_load_ads);
        // Rows are not asserted at once; the test polls until both are attached.
        waitUntil(() -> grid.getChildCount() == 2);
        ImageView icon = grid.getChildAt(0).findViewById(R.id.iv_icon);
        // The progress bar in the row is only checked after the icon has a drawable, i.e. once the
        // image load has finished.
        waitUntil(() -> icon.getDrawable() != null);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
        // Row 0 holds "New", the second item added, so the link ending in com.example.new shows
        // newest-first order.
        grid.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.new", nextStarted().getDataString());
    }

    @Test
    public void exitOpensTheMenuCancelClosesShareSharesTheStoreLink() {
        // iv_more_apps shares rather than listing apps: it starts a chooser and dismisses the
        // dialog.
        dialog.findViewById(R.id.iv_more_apps).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text is passed as the assertion message, so a failure prints what was actually
        // shared.
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + app().getPackageName()));
        assertFalse(dialog.isShowing());

        // Each step dismisses the dialog, so it is shown again before the next button is pressed.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; the menu under it keeps running.
        assertFalse(menu.isFinishing());

        dialog.show();
        dialog.findViewById(R.id.btn_exit).performClick();
        // Exit starts a fresh Splash_MenuActivity and finishes the current one.
        follow(Splash_MenuActivity.class);
        assertTrue(menu.isFinishing());
    }
}
