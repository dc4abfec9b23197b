/*
 * Shows a three-column grid of sticker images read from the asset folder named by the chosen
 * category, and hands the tapped sticker back through ShareState before finishing. Around the grid
 * it runs ads: a Unity ad at start, a banner at the bottom, and the app-wide Facebook
 * interstitial, whose listener this screen replaces at each load, more-app tap or sticker pick.
 * The adReady flag and the more-app button follow that interstitial: a load clears the flag, a
 * loaded ad reveals the button, and a dismissal or error sets the flag again so onResume may load
 * anew. The last interstitial given a listener here is kept so onDestroy can pass it on for
 * release.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valtevan.photo.effect.editor.injuryphotoeditor.adapter.StickerAdapter;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Sticker;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.util.ArrayList;

public class StickerActivity extends AppCompatActivity implements View.OnClickListener
{

    private RecyclerView stickerGrid;
    private AssetManager assetManager;
    /**
     * Filled by loadStickers with one entry per asset file, in list order; the adapter displays
     * this list.
     */
    private ArrayList<Sticker> stickers = new ArrayList<>();
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreAppButton;
    private AdView bannerAd;
    /** The app-wide interstitial that this screen's ad listener was set on. */
    private InterstitialAd adWithListener;
    private ImageView blastView;
    /**
     * Gates the reload in onResume: false from the start of a load until that ad is dismissed or
     * fails, and during a more-app tap until it turns out no ad can be shown.
     */
    Boolean adReady = true;

    /**
     * Shows the Unity placement only when the SDK reports it ready; otherwise nothing happens and
     * no retry is scheduled here.
     */
    private void showUnityAd()
    {
        if(UnityAds.isReady(MainApplication.mediaType))
        {
            UnityAds.show(this, MainApplication.mediaType);
        }
    }
    /**
     * Reveals the more-app button if an interstitial is already loaded, otherwise starts a fresh
     * load. It touches moreAppButton and blastView and dereferences the new facebookInterstitial,
     * so the views must be bound first and loadInterstitial must leave facebookInterstitial
     * non-null.
     */
    private void loadInterstitialAd()
    {
        // Cleared first so onResume does not start a second load while this one is pending; only
        // the error or dismiss callbacks below set it again.
        adReady = false;

        if(MainApplication.getInstance().facebookInterstitial.isAdLoaded())
        {
            moreAppButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // The old ad's listener is detached before the reference is dropped, so a late
            // callback from the discarded ad cannot reach this screen's views.
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);

            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().googleInterstitial = null;
            MainApplication.getInstance().loadInterstitial();

            // Kept so onDestroy can pass on the interstitial this screen is about to attach its
            // listener to.
            adWithListener = MainApplication.getInstance().facebookInterstitial;
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad)
                {
                    blastView.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    blastView.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    adReady = true;

                    // A dismissal starts another load, so the button can reappear for the next ad.
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError)
                {
                    blastView.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);

                    // A failed load is retried on the next resume, not at once, so a lasting
                    // failure does not turn into a stream of requests.
                    adReady = true;
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    // A loaded ad keeps the flag false, so onResume will not replace an ad that is
                    // waiting to be shown.
                    adReady = false;
                    moreAppButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    blastView.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });


        }
    }
    private void loadStickers()
    {
        // Cleared so a repeated call does not append a second copy of every sticker.
        stickers.clear();
        try
        {
            String[] files = assetManager.list(ShareState.category.toLowerCase());

            // Every file adds exactly one sticker in list order, so an adapter position indexes
            // files directly in the click handler below.
            for(int f = 0; f < files.length; f++)
            {
                // If opening a file throws, the outer catch ends the whole method before
                // setAdapter runs, leaving the grid without an adapter.
                Bitmap stickerImage = BitmapFactory.decodeStream(assetManager.open(ShareState.category.toLowerCase() + "/" + files[f]));
                Sticker stickerElement = new Sticker();
                stickerElement.setBitmap(stickerImage);
                stickers.add(stickerElement);
            }
            StickerAdapter stickerAdapter=new StickerAdapter(StickerActivity.this,stickers);
            stickerGrid.setAdapter(stickerAdapter);
            stickerAdapter.setStickerClickListener(new StickerAdapter.StickerClickListener() {
                @Override
                public void onStickerClick(int position) {
                    // A false result means no ad is being shown, so the sticker is picked at once;
                    // otherwise the pick waits for the ad to end.
                    if(!MainApplication.getInstance().showInterstitial())
                    {
                        try
                        {
                            ShareState.stickerPicked = true;
                            // The sticker is read again from its asset as a Drawable rather than
                            // reusing the grid bitmap, and is handed over through ShareState
                            // together with the stickerPicked flag.
                            ShareState.pickedSticker = Drawable.createFromStream(getAssets().open(ShareState.category.toLowerCase() + "/" + files[position]), null);
                            finish();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The sticker is picked once the interstitial closes or fails
                        adWithListener = MainApplication.getInstance().facebookInterstitial;
                        // This listener replaces the one set by loadInterstitialAd, so while this
                        // ad is up nothing here updates adReady or the more-app button.
                        MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Dismissal and error both complete the pick, so the sticker goes
                                // through whether the ad is closed or fails.
                                try {
                                    ShareState.stickerPicked = true;
                                    ShareState.pickedSticker = Drawable.createFromStream(getAssets().open(ShareState.category.toLowerCase() + "/" + files[position]), null);
                                    finish();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                try
                                {
                                    ShareState.stickerPicked = true;
                                    ShareState.pickedSticker = Drawable.createFromStream(getAssets().open(ShareState.category.toLowerCase() + "/" + files[position]), null);
                                    finish();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity; only the back and more-app buttons have this activity as
        // their click listener.
        if(v == backButton)
        {
            finish();
        }
        else if(v == moreAppButton)
        {
            // Cleared so onResume does not start a load while this ad is being shown.
            adReady = false;
            moreAppButton.setVisibility(View.GONE);
            // The blast animation plays while the interstitial opens; the view's background must
            // be an AnimationDrawable or the cast below throws.
            blastView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) blastView.getBackground()).start();

            if(!MainApplication.getInstance().showInterstitial())
            {
                blastView.setVisibility(View.GONE);
                moreAppButton.setVisibility(View.GONE);
                // Nothing is on screen, so the next resume may load again.
                adReady = true;
            }
            else
            {
                adWithListener = MainApplication.getInstance().facebookInterstitial;
                MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad)
                    {
                        blastView.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad)
                    {
                        blastView.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                        // The filling animation is restarted on the button's background, though
                        // the button stays hidden until loadInterstitialAd finds or gets a loaded
                        // ad.
                        moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
                        ((AnimationDrawable) moreAppButton.getBackground()).start();

                        // Dismissal and error both call loadInterstitialAd, which attaches its own
                        // listener in place of this one when it starts a new load.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        blastView.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);

                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        blastView.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        blastView.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without storage access no layout is set and nothing is started, so the screen stays blank.
        if (ShareState.ensureStoragePermission(this))
        {
            setContentView(R.layout.activity_sticker);
            assetManager = getAssets();

            UnityAds.initialize(this, MainApplication.appId , MainApplication.interstitialShown);
            UnityAds.setListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {

                }

                @Override
                public void onUnityAdsStart(String placementId) {

                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

                }
            });
            // When the SDK is already initialized the placement is loaded and a show is tried
            // after 100 ms; otherwise only a load is scheduled for 100 ms later.
            if(UnityAds.isInitialized())
            {
                UnityAds.load(MainApplication.mediaType);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        showUnityAd();
                    }
                }, 100L);
            }
            else
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityAds.load(MainApplication.mediaType);
                    }
                }, 100L);
            }
            // A load and a show attempt also run at once in both cases; showUnityAd does nothing
            // unless the placement is ready.
            UnityAds.load(MainApplication.mediaType);
            showUnityAd();

            backButton = findViewById(R.id.iv_back);
            titleText = findViewById(R.id.tv_title);

            stickerGrid = findViewById(R.id.rv_stickerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(StickerActivity.this, 3);
            stickerGrid.setLayoutManager(gridLayoutManager);

            moreAppButton = findViewById(R.id.iv_more_app);
            blastView = findViewById(R.id.iv_blast);
            // The button starts hidden with its filling animation already running;
            // loadInterstitialAd below reveals it once an ad is loaded, and needs both views found
            // before it runs.
            moreAppButton.setVisibility(View.GONE);
            moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
            ((AnimationDrawable) moreAppButton.getBackground()).start();
            loadInterstitialAd();

            backButton.setOnClickListener(this);
            moreAppButton.setOnClickListener(this);

            titleText.setText(ShareState.category);

            // A 50 dp high banner built with the ad unit id from resources and placed into the
            // placeholder frame.
            bannerAd = new AdView(StickerActivity.this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            FrameLayout adPlaceHolder = findViewById(R.id.fl_adplaceholder);
            adPlaceHolder.addView(bannerAd);
            bannerAd.loadAd();



            // Stickers load last, after the grid's layout manager is set.
            loadStickers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the interstitial that last received this screen's listener, so the application
        // can release it as the activity goes away.
        MainApplication.getInstance().releaseAdListener(adWithListener);

        ShareState.appVisible = false;

        // Null when storage permission was refused in onCreate and no banner was made.
        if(bannerAd != null)
        {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Right after onCreate, adReady is already false from loadInterstitialAd, so the first
        // resume starts no second load; a reload happens only after a dismissal, an error or a
        // more-app tap with no ad has set the flag.
        if(!ShareState.appVisible)
        {
            ShareState.appVisible = false;
            // bannerAd is set only when onCreate set up the views that the load touches.
            if(adReady && bannerAd != null)
            {
                loadInterstitialAd();
            }
        }
    }
}
