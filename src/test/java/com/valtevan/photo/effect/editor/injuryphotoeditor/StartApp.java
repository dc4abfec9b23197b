package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would: the manifest's launcher activity, then each screen it opens
 * until the home screen, whose app list comes from the Firebase stand-in reading
 * src/test/resources/start. Leaves a picture of the screen reached in target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must be set before the first screen starts.
        System.setProperty("firebase.database.url", new File("src/test/resources/start").toURI().toString());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(Splash_screen.class, launch).setup().get();
        // Always runs all 100 steps of 50 ms (5 s of looper time) and captures whatever screen is
        // current at the end.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Builds each started screen in turn; the new one becomes the screen whose started
                // intents are read next.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = screen.getWindow().getDecorView();
        // If the screen was never laid out, its width or height is 0 and createBitmap throws.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; its picture is target/screenshot.png");
    }
}
