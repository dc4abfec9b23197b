/*
 * Robolectric tests for the more-apps screen reached from the editor's more-pictures button. setUp
 * grants storage and camera permissions, sets the instruction-screen preference and starts a
 * FolderServer with an icon PNG. It builds a three-entry JSON list whose middle entry carries this
 * app's own package, and points AppConfig.moreAppsUrl at the API path on that server. A test makes
 * the server answer by writing a body to that path with serve(); otherwise the request fails. The
 * tests cover the live list, the copy cached in preferences under offline_morepics_api, and the
 * offline cases.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.start;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.FolderServer;

@RunWith(RobolectricTestRunner.class)
public class MorePicsTest {
    /**
     * A path under the served folder; serve() writes the body at the same relative path so the
     * server finds it.
     */
    static final String API = "/art_work/api/moreApp/10";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FolderServer server;
    private String json;

    @Before
    public void setUp() throws Exception {
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        // Set to "true" before any screen starts; open() expects DrawActivity to be usable at
        // once.
        PrefsHelper.putString(app(), PrefsHelper.instructionScreenKey, "true");
        server = new FolderServer(folder.getRoot());
        Screens.save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(folder.getRoot(), "icons/scar.png"));
        json = "{\"data\": ["
                + entry("Face Paint", "com.example.facepaint", "Paint faces")
                + "," + entry("Injury Photo Editor", app().getPackageName(), "This app")
                + "," + entry("Scar Maker", "com.example.scarmaker", "Make scars") + "]}";
        AppConfig.moreAppsUrl = server.url(API);
    }

    private String entry(String name, String packageName, String description) {
        // Values are concatenated without JSON escaping, so names and descriptions passed here
        // must not contain quotes.
        return "{\"icon\": \"" + server.url("/icons/scar.png") + "\", \"name\": \"" + name + "\", \"package_name\": \""
                + packageName + "\", \"short_description\": \"" + description + "\"}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String body) throws Exception {
        File api = new File(folder.getRoot(), API);
        // The API path is several folders deep, so its parents are created first.
        api.getParentFile().mkdirs();
        Files.writeString(api.toPath(), body);
    }

    /** The editor's more-pictures button, as the user reaches the screen. */
    private MorePicsActivity open() {
        DrawActivity draw = start(DrawActivity.class);
        draw.findViewById(R.id.iv_more_pics).performClick();
        return follow(MorePicsActivity.class);
    }

    private static void offline() {
        // A null active network is how the screen is made to see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOtherAppsThenOpensOne() throws Exception {
        // A line break follows every comma, yet the cached copy must equal json exactly, so the
        // breaks are removed before caching.
        serve(json.replace(",", ",\n"));
        MorePicsActivity more = open();
        LinearLayout list = more.findViewById(R.id.ll_app_view);
        waitUntil(() -> list.getChildCount() == 3);
        // The middle row is this app's own entry: it stays in the list, so the count is three, but
        // it is hidden.
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());
        assertEquals("Scar Maker", text(list.getChildAt(2), R.id.app_name));
        assertEquals("Make scars", text(list.getChildAt(2), R.id.tv_decription));
        assertEquals(json, PrefsHelper.getString(app(), "offline_morepics_api"));

        list.getChildAt(2).performClick();
        DrawMoreSubActivity detail = follow(DrawMoreSubActivity.class);
        assertEquals("Scar Maker", ((TextView) detail.findViewById(R.id.tv_appname)).getText().toString());
        ImageView icon = detail.findViewById(R.id.iv_appicon);
        waitUntil(() -> icon.getDrawable() != null);
        detail.findViewById(R.id.ibtn_getinplay).performClick();
        // The install button uses the market scheme with the chosen app's package.
        assertEquals("market://details?id=com.example.scarmaker", nextStarted().getDataString());
    }

    @Test
    public void offlineShowsTheCachedList() {
        // Offline with a cached copy, the list is built at once, with no wait.
        PrefsHelper.putString(app(), "offline_morepics_api", json);
        offline();
        MorePicsActivity more = open();
        LinearLayout list = more.findViewById(R.id.ll_app_view);
        assertEquals(3, list.getChildCount());
        assertEquals("Face Paint", text(list.getChildAt(0), R.id.app_name));
    }

    @Test
    public void failedAnswerFallsBackToTheCache() {
        // No body is served here, so the request fails and the screen falls back to the cached
        // list.
        PrefsHelper.putString(app(), "offline_morepics_api", json);
        MorePicsActivity more = open();
        LinearLayout list = more.findViewById(R.id.ll_app_view);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Scar Maker", text(list.getChildAt(2), R.id.app_name));
    }

    @Test
    public void offlineWithoutCacheAlertsAndCloses() {
        // Offline with no cache: the screen shows an alert, and OK finishes it.
        offline();
        MorePicsActivity more = open();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check Internet Connection and try again.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(more::isFinishing);
    }
}
