/*
 * Robolectric tests for the home screen reached from the launcher. They cover its grid of other
 * apps loaded from a remote JSON list, the favourites database it installs, and the dialogs behind
 * start and back. setUp writes data_mbcp.json into a temporary folder and points the
 * firebase.database.url property at that folder. The file has three entries, one of them the app's
 * own store page. The static filteredAds and allAds lists are cleared because they persist between
 * tests. Each test reaches the screen through home(), which walks from the splash as a launch
 * would.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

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

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.database.FavouriteDatabase;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.ExitActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.PolicyActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The app's own store link; its entry lands in allAds but is expected to stay out of the grid
     * and the random-app dialogs.
     */
    private static final String OWN = "https://play.google.com/store/apps/details?id=com.valtevan.photo.effect.editor.injuryphotoeditor";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Maps only the two foreign app names to their links; random dialogs are checked against these
     * keys, so the own app must never appear.
     */
    private final Map<String, String> links = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        links.put("Face Paint", "https://play.google.com/store/apps/details?id=com.example.facepaint");
        links.put("Scar Maker", "https://play.google.com/store/apps/details?id=com.example.scarmaker");
        // Three entries under keys a, own and b; every imgurl points at a file the test never
        // creates, so only names and links matter.
        Files.writeString(new File(folder.getRoot(), "data_mbcp.json").toPath(), "{"
                + "\"a\": {\"name\": \"Face Paint\", \"imgurl\": \"file:///none.png\", \"playurl\": \"" + links.get("Face Paint") + "\"},"
                + "\"own\": {\"name\": \"Injury Photo Editor\", \"imgurl\": \"file:///none.png\", \"playurl\": \"" + OWN + "\"},"
                + "\"b\": {\"name\": \"Scar Maker\", \"imgurl\": \"file:///none.png\", \"playurl\": \"" + links.get("Scar Maker") + "\"}}");
        // Points the list lookup at the temporary folder; the gone-home test later points it at a
        // socket instead.
        System.setProperty("firebase.database.url", folder.getRoot().toURI().toString());
        SplashHomeActivity.filteredAds.clear();
        SplashHomeActivity.allAds.clear();
    }

    /** Launcher, 2 s, home; waits for the remote list when there is one. */
    private SplashHomeActivity home(boolean withList) {
        // The launcher intent for the package, so the splash starts as it would from the home
        // screen.
        start(Splash_screen.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // LaunchTest shows the splash moves on after two seconds; 2000 ms of idle gets there.
        idle(2000);
        SplashHomeActivity home = follow(SplashHomeActivity.class);
        if (withList) {
            // loutad becomes visible once the list has been shown.
            waitUntil(() -> home.findViewById(R.id.loutad).getVisibility() == View.VISIBLE);
        } else {
            // With no list there is no visible change to wait for, so the test waits for a log
            // entry under tag "MMM" instead.
            waitUntil(() -> !ShadowLog.getLogsForTag("MMM").isEmpty());
        }
        return home;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsOtherAppsAndOpensTheirStorePage() {
        SplashHomeActivity home = home(true);
        RecyclerView grid = home.findViewById(R.id.list_ads_app);
        // Three entries loaded but two shown: the entry with the app's own link is dropped from
        // the grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, SplashHomeActivity.allAds.size());
        // Lets the RecyclerView lay out its rows so getChildAt returns a view.
        idle(100);
        View first = grid.getChildAt(0);
        // "Face Paint" comes first, as under key "a" in the JSON.
        assertEquals("Face Paint", ((TextView) first.findViewById(R.id.tv_album_name)).getText().toString());
        first.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(links.get("Face Paint"), view.getDataString());
    }

    @Test
    public void favouritesDatabaseIsCopiedAndWorks() {
        home(true);
        // Reaching home is enough for the database file to exist under the app's database path.
        assertTrue(app().getDatabasePath("FlowerCrowndb.sql").exists());
        FavouriteDatabase database = new FavouriteDatabase(app());
        database.insertImage(null, "/sdcard/Injury/Images/a.jpeg");
        database.insertImage(null, "/sdcard/Injury/Images/b.jpeg");
        assertEquals(2, database.getImageCount());
        // findImagePath returns the stored path on a hit and null once the row is deleted.
        assertEquals("/sdcard/Injury/Images/a.jpeg", database.findImagePath("/sdcard/Injury/Images/a.jpeg"));
        database.deleteImage("/sdcard/Injury/Images/a.jpeg");
        assertNull(database.findImagePath("/sdcard/Injury/Images/a.jpeg"));
        assertEquals(1, database.getImageCount());
    }

    @Test
    public void startShowsARandomAppThenThePolicyThenTheMenu() {
        SplashHomeActivity home = home(true);
        // Start first shows a dialog for one foreign app picked at random.
        home.findViewById(R.id.start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String name = text(dialog, R.id.tv_app_name);
        // The pick is random, so the test only checks that the name is one of the two foreign
        // apps.
        assertTrue(name, links.containsKey(name));
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(links.get(name), nextStarted().getDataString());
        // Cancel closes the dialog and moves on to the policy screen, whose accept button leads to
        // the menu.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        PolicyActivity policy = follow(PolicyActivity.class);
        policy.findViewById(R.id.btn_accept).performClick();
        follow(Splash_MenuActivity.class);
    }

    @Test
    public void backAsksBeforeLeaving() {
        SplashHomeActivity home = home(true);
        // Back opens a confirm dialog with rate, no and yes buttons.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ratenow).performClick();
        // Rating uses the market scheme for this package, not the https store link.
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // No starts nothing; the rate intent was already taken off the queue, so null means
        // nothing new was started.
        assertNull(nextStarted());

        home.onBackPressed();
        // Yes shows another random foreign app; its cancel leads to ExitActivity, which finishes
        // itself within 1.5 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog random = ShadowDialog.getLatestDialog();
        assertTrue(links.containsKey(text(random, R.id.tv_app_name)));
        random.findViewById(R.id.btn_cancel).performClick();
        ExitActivity exit = follow(ExitActivity.class);
        idle(1500);
        assertTrue(exit.isFinishing());
    }

    /** The list arrives only after the home that asked for it is gone. */
    @Test
    public void aHomeThatIsGoneTakesNoList() throws Exception {
        // A one-connection loopback socket acts as a server that answers only when the test
        // chooses; port 0 takes any free port.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("firebase.database.url", "http://127.0.0.1:" + server.getLocalPort());
            ActivityController<SplashHomeActivity> gone = Robolectric.buildActivity(SplashHomeActivity.class).setup();
            // The activity is destroyed while its request is still waiting for an answer.
            gone.pause().stop().destroy();
            // accept blocks until the destroyed home's request arrives; HTTP/1.0 with no length
            // lets closing the socket end the body.
            try (Socket request = server.accept()) {
                request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n"
                        + Files.readString(new File(folder.getRoot(), "data_mbcp.json").toPath())).getBytes("UTF-8"));
            }
            // The sleep gives the background read time to finish, and idle runs any work it
            // posted; the adapter must still be null.
            Thread.sleep(300);
            idle(100);
            assertNull(((RecyclerView) gone.get().findViewById(R.id.list_ads_app)).getAdapter());
        }
    }

    @Test
    public void withoutTheListStartAndExitGoStraightOn() {
        // With the file deleted the load fails, so home(false) waits for the log entry instead of
        // the list.
        assertTrue(new File(folder.getRoot(), "data_mbcp.json").delete());
        SplashHomeActivity home = home(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loutad).getVisibility());
        // With no list, start opens the policy screen and back's yes opens ExitActivity, neither
        // through a random-app dialog.
        home.findViewById(R.id.start).performClick();
        follow(PolicyActivity.class);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        follow(ExitActivity.class);
    }
}
