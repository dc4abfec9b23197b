package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as a user would: starts them from the intents the app sends.
 */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps the public folders apart from the external storage root; on a phone they
     * are one, as the app expects.
     */
    static File phoneStorage() {
        File root = Environment.getExternalStoragePublicDirectory(null);
        // Must run before the app or the media provider reads the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /** What the phone does at start for the manifest's FacebookInitProvider, which Robolectric does not create. */
    static void facebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, app().getPackageName() + ".FacebookInitProvider");
    }

    /** Writes the picture to the file, as a JPEG when its name says so, else as a PNG. */
    static File save(Bitmap picture, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 70; PNG is lossless and ignores the quality value.
            picture.compress(file.getName().endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    file.getName().endsWith(".jpeg") ? 70 : 100, out);
        }
        return file;
    }

    static void idle(long millis) {
        // idleFor moves the looper clock on; idle then runs whatever is due at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (background work posts back to it). */
    static void waitUntil(BooleanSupplier condition) {
        // 400 tries at 20 ms of looper time and 5 ms of real sleep each: about 8 s of looper time
        // and at least 2 s of real time for background threads.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) return;
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Frames only as the clock moves, so an endless animation cannot hold the looper.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** The next intent the app started, or null. */
    static Intent nextStarted() {
        // Each call takes the intent off the queue, so the next call gives the one after it.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the screen the app asked for, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("no screen was started", next);
        // Compares class names, so a start of any other screen fails here rather than being
        // followed.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }
}
