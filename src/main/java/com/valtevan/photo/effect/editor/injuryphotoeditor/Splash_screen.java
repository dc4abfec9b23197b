/*
 * Shows the splash layout and starts SplashHomeActivity after a 2000 ms delay. Pausing, stopping
 * or destroying the screen cancels the pending launch and sets pendingLaunch, so the next onResume
 * starts the home screen at once. onResume also preloads the app interstitial when none is ready.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.startapp.SplashHomeActivity;

public class Splash_screen extends AppCompatActivity {

    /**
     * Set whenever the delayed launch is cancelled; onResume clears it when it launches instead.
     */
    private boolean pendingLaunch = false;
    private Handler handler = new Handler();
    Runnable launchRunnable;

    private void openHome() {
        startActivity(new Intent(this, SplashHomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before setContentView, which requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        FirebaseAnalytics.getInstance(this);


        launchRunnable = new Runnable() {

            @Override
            public void run() {
                openHome();
            }

        };

        // removeCallbacks in the lifecycle methods needs this same Runnable instance to cancel the
        // delayed launch.
        handler.postDelayed(launchRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pendingLaunch = true;
        if (handler != null) handler.removeCallbacks(launchRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) handler.removeCallbacks(launchRunnable);
        pendingLaunch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!MainApplication.getInstance().isInterstitialLoaded())MainApplication.getInstance().loadInterstitial();
            if (pendingLaunch) {
                pendingLaunch = false;

                openHome();
            }

    }

    @Override
    protected void onStop() {
        super.onStop();
        pendingLaunch = true;
        if (handler != null) handler.removeCallbacks(launchRunnable);
    }

}
