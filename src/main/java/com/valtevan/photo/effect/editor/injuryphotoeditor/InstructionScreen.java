/*
 * Shows an instruction layout and tries to display a Unity ad for the placement in
 * MainApplication.mediaType. onCreate initializes Unity Ads and registers a listener. Depending on
 * whether the SDK is already initialized, it schedules either a show or a load 100 ms later, then
 * loads and attempts a show at once as well. The close image ends the activity through
 * onBackPressed.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class InstructionScreen extends AppCompatActivity {
    ImageView closeButton;

    /**
     * Shows the ad only when isReady reports the placement ready; otherwise it does nothing, so
     * repeated calls are harmless.
     */
    private void showAd() {
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(this, MainApplication.mediaType);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so the close button and the back key take
        // the same exit.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_instruction_screen);
        UnityAds.initialize(this, MainApplication.appId, MainApplication.interstitialShown);
        // Every callback is empty, so ad outcomes have no effect on this screen.
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }
        });

        // If already initialized, the placement is loaded and a show is retried after 100 ms; if
        // not, only a delayed load is queued.
        if (UnityAds.isInitialized()) {
            UnityAds.load(MainApplication.mediaType);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InstructionScreen.this.showAd();
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UnityAds.load(MainApplication.mediaType);
                }
            }, 100);
        }

        UnityAds.load(MainApplication.mediaType);
        showAd();

        this.closeButton = findViewById(R.id.ivClose);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InstructionScreen.this.onBackPressed();
            }
        });
    }
}
