/*
 * Tests the splash screen's timing. From the launcher it opens home two seconds after launch, and
 * a splash stopped before then opens home only when resumed. launch() builds Splash_screen with
 * the package's launcher intent and runs it through setup.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.app;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.follow;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.idle;
import static com.valtevan.photo.effect.editor.injuryphotoeditor.Screens.nextStarted;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private ActivityController<Splash_screen> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Splash_screen.class, launcher).setup();
    }

    @Test
    public void launcherOpensHomeAfterTwoSeconds() {
        launch();
        // 1900 ms is still short of the two-second delay; 200 ms more passes it.
        idle(1900);
        assertNull(nextStarted());
        idle(200);
        SplashHomeActivity home = follow(SplashHomeActivity.class);
        assertNotNull(home.findViewById(R.id.start));
    }

    @Test
    public void interruptedSplashOpensHomeAtOnceOnResume() {
        ActivityController<Splash_screen> splash = launch();
        idle(500);
        // Stopped at 500 ms, the splash starts nothing even after 3000 ms more, yet opens home as
        // soon as it resumes.
        splash.pause().stop();
        idle(3000);
        assertNull(nextStarted());
        splash.restart().resume();
        follow(SplashHomeActivity.class);
    }
}
