/*
 * Shows one entry of ShareState.moreApps, chosen by the "position" extra, with a sized button that
 * opens its store page. It also shows a Facebook banner and an animated button that offers an
 * app-wide interstitial when one is ready. onCreate builds anything only when
 * ShareState.ensureStoragePermission returns true. It then calls initViews, setClickListeners and
 * setupAppInfo in that order, because the last two use the views that initViews finds.
 * loadInterstitialAd, onClick and the ad listeners share canLoadAd, which onResume checks before
 * loading, and adWithListener, which onDestroy releases.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

public class DrawMoreSubActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView appIconView;
    private TextView appNameView;
    private ImageView moreAppView;
    private ImageButton getInPlayButton;
    private ImageView backButton;

    /**
     * Per screen here rather than static. It is cleared while a load or show is pending and set by
     * a failed load or by a click that showed nothing. onResume loads only while it is set.
     */
    Boolean canLoadAd = true;

    /**
     * Index into ShareState.moreApps. It stays 0 when the intent carries no "position" extra.
     */
    int position;
    private AdView bannerAd;
    /** The app-wide interstitial that this screen's ad listener was set on. */
    private InterstitialAd adWithListener;
    private ImageView blastView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ShareState.ensureStoragePermission(this)){

            setContentView(R.layout.draw_more_sub);

            initViews();
            setClickListeners();
            setupAppInfo();

            bannerAd = new AdView(this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
            adContainer.addView(bannerAd);

            bannerAd.loadAd();
        }
    }

    /**
     * If the shared Facebook interstitial already holds an ad, this only reveals the button.
     * Otherwise it drops both shared interstitials, has MainApplication load new ones and attaches
     * a listener to the new Facebook one. This relies on loadInterstitial leaving a non-null
     * facebookInterstitial.
     */
    private void loadInterstitialAd() {

        canLoadAd = false;
        if (MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            moreAppView.setVisibility(View.VISIBLE);

        } else {
            // The old listener is detached before the reference is dropped, so the discarded ad
            // stops calling back here.
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().googleInterstitial = null;
            MainApplication.getInstance().loadInterstitial();

            adWithListener = MainApplication.getInstance().facebookInterstitial;
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                    canLoadAd = true;
                    // Dismissal starts the next load at once.
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                    // A failed load is retried on the next resume, not at once, so a lasting
                    // failure does not turn into a stream of requests.
                    canLoadAd = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Stays cleared while a ready ad is offered, so onResume leaves it alone.
                    canLoadAd = false;
                    moreAppView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppView.setVisibility(View.GONE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    private void setClickListeners() {
        moreAppView.setOnClickListener(this);
        getInPlayButton.setOnClickListener(this);
    }

    private void initViews() {
        appIconView = findViewById(R.id.iv_appicon);
        moreAppView = findViewById(R.id.iv_more_app);
        appNameView = findViewById(R.id.tv_appname);
        getInPlayButton = findViewById(R.id.ibtn_getinplay);
        backButton = findViewById(R.id.ivBack);
        // blastView must be found before loadInterstitialAd below, because its listener hides this
        // view.
        blastView = findViewById(R.id.iv_blast);


        moreAppView.setVisibility(View.GONE);

        // The animation list must be the background before the cast to AnimationDrawable.
        moreAppView.setBackgroundResource(R.drawable.animation_list_filling);
        AnimationDrawable frameAnimation = (AnimationDrawable) moreAppView.getBackground();
        frameAnimation.start();

        loadInterstitialAd();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    private void setupAppInfo() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ViewGroup.LayoutParams getInPlayButtonParams = getInPlayButton.getLayoutParams();
        // The button keeps a 646:250 width-to-height ratio at two thirds of the screen width. For
        // example, a 1080 px wide screen gives a width of 720 and a height of 720 × 250 / 646 ≈
        // 278.6, which the int casts below cut down to 278.
        double ratioHeight = 250;
        double ratioWidth = 646;
        double buttonWidth = width / 1.5;
        double buttonHeight = (buttonWidth * ratioHeight) / ratioWidth;
        getInPlayButtonParams.height = (int) buttonHeight;
        getInPlayButtonParams.width = (int) buttonWidth;
        getInPlayButton.setLayoutParams(getInPlayButtonParams);
        Log.e("width", "width" + buttonWidth + "//" + buttonHeight);

        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
        }
        // moreApps must hold an entry at position, both for the name here and for the icon and
        // package name used later.
        appNameView.setText(ShareState.moreApps.get(position).getName());
        // Glide is given the application context, so the image load is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(ShareState.moreApps.get(position).getIcon()).into(appIconView);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this handler, which tells them apart by identity.
        if (v == moreAppView) {
            canLoadAd = false;
            moreAppView.setVisibility(View.GONE);
            blastView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) blastView.getBackground();
            frameAnimation.start();

            // Only when a show starts is a listener attached. That listener restarts the filling
            // animation and loads again after dismissal or a failed show.
            if (MainApplication.getInstance().showInterstitial()) {
                adWithListener = MainApplication.getInstance().facebookInterstitial;
                MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        blastView.setVisibility(View.GONE);
                        moreAppView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        blastView.setVisibility(View.GONE);
                        moreAppView.setVisibility(View.GONE);
                        moreAppView.setBackgroundResource(R.drawable.animation_list_filling);
                        AnimationDrawable frameAnimation = (AnimationDrawable) moreAppView.getBackground();
                        frameAnimation.start();
                        loadInterstitialAd();

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        blastView.setVisibility(View.GONE);
                        moreAppView.setVisibility(View.GONE);
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        blastView.setVisibility(View.GONE);
                        moreAppView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        blastView.setVisibility(View.GONE);
                        moreAppView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else {
                blastView.setVisibility(View.GONE);
                moreAppView.setVisibility(View.GONE);
                // Nothing is on screen, so the next resume may load again.
                canLoadAd = true;
            }
        }

        else if (v == getInPlayButton) {
            try {
                Log.e("url","urlmarket://details?id=" + ShareState.moreApps.get(position).getPackageName() );
                // Tries the store app through the market scheme first. If no activity can handle
                // it, the same package opens in a browser through the web store address.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ShareState.moreApps.get(position).getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ShareState.moreApps.get(position).getPackageName())));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ShareState.adReloadBlocked) {
            ShareState.adReloadBlocked = false;
            // bannerAd is set only when onCreate set up the views that the load touches.
            if (canLoadAd && bannerAd != null)
                loadInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adWithListener is still null if permission was refused or no listener was attached.
        MainApplication.getInstance().releaseAdListener(adWithListener);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item goes through onBackPressed, which only finishes, and the event is still
        // passed on to super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
