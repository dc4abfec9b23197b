/*
 * Runs the app's start screen: a banner ad, a three-column grid of promoted apps read live from a
 * Firebase Realtime Database node, a Start button and a back-press confirm dialog. Both Start and
 * the dialog's Yes button first try the app-wide interstitial kept on MainApplication. If no
 * interstitial is shown, or it reports an error, a full-screen dialog promotes one random entry of
 * filteredAds before PolicyActivity or ExitActivity opens. The static ad lists are filled only by
 * the Firebase listener, and the dialogs read whatever that listener last stored. Each resume also
 * makes sure an interstitial is loading and copies a bundled database asset if the device lacks
 * it.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.startapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valtevan.photo.effect.editor.injuryphotoeditor.MainApplication;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.database.DatabaseCopier;
import com.valtevan.photo.effect.editor.injuryphotoeditor.database.FavouriteDatabase;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashHomeActivity extends AppCompatActivity {

    /**
     * Built with this activity at field-initialisation time, before onCreate; the helper is opened
     * only inside DatabaseCopyTask.onPreExecute, once the activity is running.
     */
    final FavouriteDatabase dbHelper = new FavouriteDatabase(this);

    /**
     * Shared by the back dialog and both promo dialogs, and overwritten each time one is built;
     * the click listeners read the field when clicked, so they act on whichever dialog was stored
     * last.
     */
    Dialog dialog;

    ImageView startButton;
    private AdView bannerAd;

    private NativeAdLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;

    /** The remote ad list and the listener that follows it, removed when this screen goes. */
    private DatabaseReference adsReference;
    private ValueEventListener adsListener;

    /**
     * Set to the asset stream just before DatabaseCopier.copyDatabase() is called with no
     * arguments; this class itself never reads it.
     */
    public static InputStream databaseStream;

    /**
     * Only shows the interstitial when MainApplication.showInterstitial() returns true. It then
     * replaces the shared interstitial's listener so that dismissal reloads it and opens
     * ExitActivity, and an error falls back to the promo dialog; otherwise it goes straight to the
     * promo dialog.
     */
    private void showExitInterstitial() {
        if (MainApplication.getInstance().showInterstitial()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "--> onInterstitialDisplayed");
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reload starts before ExitActivity opens, so a later Start or exit request
                    // can find a new ad pending.
                    reloadInterstitial();
                    startActivity(new Intent(SplashHomeActivity.this, ExitActivity.class));
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    showRandomExitAd();
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("TAG", "--> onAdLoaded");
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("TAG", "--> onAdClicked");
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("TAG", "--> onLoggingImpression");
                }
            });
        } else {
            showRandomExitAd();
        }
    }

    /**
     * The market: scheme opens the Play Store app; when no activity can handle it,
     * ActivityNotFoundException sends the user to the same listing as a web page instead.
     */
    private void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Acts only when the current interstitial holds no loaded ad. The old listener is cleared and
     * the field nulled before loadInterstitial, and the following setAdListener call relies on
     * loadInterstitial having stored a new instance in facebookInterstitial.
     */
    private void reloadInterstitial() {
        if (!MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().loadInterstitial();
            // Calling reloadInterstitial again on dismissal or error means each of those events
            // starts another load attempt.
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {}
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    reloadInterstitial();
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    reloadInterstitial();
                }
                @Override
                public void onAdLoaded(Ad ad) {}
                @Override
                public void onAdClicked(Ad ad) {}
                @Override
                public void onLoggingImpression(Ad ad) {}
            });
        }
    }

    /**
     * Yes-button hook of the back dialog; it only starts the exit interstitial flow.
     */
    private void onExitConfirmed() {
        showExitInterstitial();
    }

    /**
     * Shows a full-screen dialog for one random entry of filteredAds. An empty list or any
     * exception while building the dialog opens ExitActivity directly. For example, with five
     * filtered ads nextInt(5) yields 0 to 4, and that one index is reused for the name, the image
     * and both click targets.
     */
    private void showRandomExitAd() {
        try {
            if (SplashHomeActivity.filteredAds.size() > 0) {
                // The size check above keeps nextInt from receiving zero.
                final int randomIndex = new Random().nextInt(SplashHomeActivity.filteredAds.size());
                // The dialog is untitled, has a transparent window background and cannot be
                // cancelled, so the back key cannot close it; only the cancel button leaves, and
                // it opens ExitActivity.
                dialog = new Dialog(SplashHomeActivity.this,android.R.style.Theme_Light);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_full_screen_ads);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                final ImageView adImage = dialog.findViewById(R.id.iv_ad_image);
                final RelativeLayout imageFrame = dialog.findViewById(R.id.fl_ad_image);
                final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                TextView name = dialog.findViewById(R.id.tv_app_name);
                final RelativeLayout layout = dialog.findViewById(R.id.rll_ad_image);
                Button cancelAd = dialog.findViewById(R.id.btn_cancel);
                Button download = dialog.findViewById(R.id.btn_download);
                // The image frame stays hidden until Picasso's onSuccess reveals it and hides the
                // progress bar; when loading fails, onError does nothing, so the spinner keeps
                // showing.
                imageFrame.setVisibility(View.INVISIBLE);
                name.setText(SplashHomeActivity.filteredAds.get(randomIndex).name);
                // The listener removes itself on the first layout pass and does no other work;
                // removeGlobalOnLayoutListener is the older method name used below JELLY_BEAN.
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                // Loads the entry's imgurl into adImage asynchronously; Picasso calls the callback
                // back on the main thread, where the view changes are allowed.
                Picasso.with(this).load(filteredAds.get(randomIndex).imgurl).into(adImage, new Callback() {
                    @Override
                    public void onError() {}

                    @Override
                    public void onSuccess() {
                        System.gc();
                        imageFrame.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        name.setVisibility(View.VISIBLE);
                    }
                });
                // Tapping the image opens the entry's playurl with ACTION_VIEW while the dialog
                // stays up behind it.
                adImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SplashHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(SplashHomeActivity.filteredAds.get(randomIndex).playurl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });

                // The variable shake holds the zoomin resource and anim holds zoomout; only
                // animation, loaded from the shake resource, is attached to a view.
                final Animation shake = AnimationUtils.loadAnimation(this, R.anim.zoomin);
                final Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
                final Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                // Attaches the shake animation to the Download button; the listener below restarts
                // it each time it ends, so it loops for as long as the dialog is shown.
                download.setAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        download.startAnimation(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                shake.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ImageView) null).startAnimation(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ImageView) null).startAnimation(shake);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                // Download opens the same playurl as tapping the image, using the same random
                // index.
                download.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SplashHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(SplashHomeActivity.filteredAds.get(randomIndex).playurl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
                // Cancel is the only way out of this non-cancellable dialog, and it continues the
                // exit flow.
                cancelAd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(SplashHomeActivity.this, ExitActivity.class));
                    }
                });
                dialog.show();
            } else {
                startActivity(new Intent(SplashHomeActivity.this, ExitActivity.class));
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog, such as a missing view, skips
            // the promo and opens ExitActivity.
            startActivity(new Intent(SplashHomeActivity.this, ExitActivity.class));
        }
    }

    /**
     * Mirrors showRandomExitAd with the same layout and random choice, but every path, including
     * an empty list or an exception, ends in PolicyActivity.
     */
    private void showRandomPolicyAd() {
        try {
            if (filteredAds.size() > 0) {
                final int randomIndex = new Random().nextInt(filteredAds.size());
                dialog = new Dialog(SplashHomeActivity.this,android.R.style.Theme_Light);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_full_screen_ads);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                final ImageView adImage = dialog.findViewById(R.id.iv_ad_image);
                final RelativeLayout imageFrame = dialog.findViewById(R.id.fl_ad_image);
                final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                TextView name = dialog.findViewById(R.id.tv_app_name);
                final RelativeLayout layout = dialog.findViewById(R.id.rll_ad_image);
                Button cancelAd = dialog.findViewById(R.id.btn_cancel);
                Button download = dialog.findViewById(R.id.btn_download);
                imageFrame.setVisibility(View.INVISIBLE);
                // Uses the random index picked above, the same index the image, Download and click
                // handlers use.
                name.setText(filteredAds.get(randomIndex).name);
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                Picasso.with(this).load(filteredAds.get(randomIndex).imgurl).into(adImage, new Callback() {
                    @Override
                    public void onError() {}

                    @Override
                    public void onSuccess() {
                        System.gc();
                        imageFrame.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        name.setVisibility(View.VISIBLE);
                    }
                });
                adImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SplashHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(filteredAds.get(randomIndex).playurl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });

                final Animation shake = AnimationUtils.loadAnimation(this, R.anim.zoomin);
                final Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
                final Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                download.setAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        download.startAnimation(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                shake.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ImageView) null).startAnimation(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ImageView) null).startAnimation(shake);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                download.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SplashHomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(SplashHomeActivity.filteredAds.get(randomIndex).playurl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
                // Dismisses the promo and continues to the policy screen, as the empty-list and
                // exception paths do.
                cancelAd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(SplashHomeActivity.this, PolicyActivity.class));
                    }
                });
                dialog.show();
            } else {
                startActivity(new Intent(SplashHomeActivity.this, PolicyActivity.class));
            }
        } catch (Exception e) {
            startActivity(new Intent(SplashHomeActivity.this, PolicyActivity.class));
        }
    }

    /**
     * Static, so the lists outlive this activity; they are cleared and refilled in place by the
     * Firebase listener, and this same filteredAds object is handed to AdsAdapter.
     */
    public static List<AdsModel> filteredAds = new ArrayList<>();
    /**
     * Holds every record from the snapshot, including any entry that points back to this app;
     * filteredAds holds the rest.
     */
    public static List<AdsModel> allAds = new ArrayList<>();

    /**
     * OVERRIDE BACK PRESS
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never closes the screen directly; leaving
        // goes through the dialog's Yes path.
        showBackDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_home);

        // Registers the live listener first; its results arrive asynchronously, so the grid may
        // fill before or after the banner loads.
        loadAdsFromFirebase();

        // The banner uses the ad unit id from string resources at the fixed 50dp height, and is
        // placed in the placeholder before loadAd is requested.
        bannerAd = new AdView(this, getResources().getString(R.string.facebook_banner_ad_unit_id),
                AdSize.BANNER_HEIGHT_50);

        FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start always goes through the interstitial-or-promo step before PolicyActivity
                // opens.
                showPolicyInterstitial();
            }
        });
    }

    /**
     * adsReference and adsListener are assigned in onCreate through loadAdsFromFirebase, so
     * removal relies on onCreate having reached that call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the remote list from reaching this screen once it is gone.
        adsReference.removeEventListener(adsListener);
        if (bannerAd != null) {
            // Releases the banner's resources along with the screen.
            bannerAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen restarts loading when the shared
        // interstitial has no ad ready.
        if (!MainApplication.getInstance().isInterstitialLoaded()) {
            MainApplication.getInstance().loadInterstitial();
        }
        // A new task instance is needed on each resume because an AsyncTask can execute only once;
        // the string argument is not read.
        new DatabaseCopyTask().execute("");
    }

    /**
     * The existence check and the copy both run in onPreExecute, on the UI thread before
     * doInBackground starts; doInBackground only returns true, and onPostExecute just calls super.
     */
    public class DatabaseCopyTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean exist = false;
            try {
                exist = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return exist;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Resolves the database's path inside the app's databases directory; a copy
                // happens only when no file exists there, such as on first launch or after app
                // data is cleared.
                File dbFile = SplashHomeActivity.this.getDatabasePath("FlowerCrowndb.sql");
                Log.e("File of Local DataBase", "f  : " + dbFile);
                if (!dbFile.exists()) {
                    try {
                        // The helper is opened writable and closed before the asset stream is
                        // opened, so the copy starts with the helper closed.
                        SplashHomeActivity.this.dbHelper.openWritable();
                        SplashHomeActivity.this.dbHelper.close();
                        System.out.println("Database is copying.....");
                        // The asset is opened under the same name as the database file and passed
                        // through the static field. Failures are printed and swallowed, so a later
                        // resume retries while the file is still missing.
                        SplashHomeActivity.databaseStream = SplashHomeActivity.this.getAssets().open("FlowerCrowndb.sql");
                        DatabaseCopier.copyDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * addValueEventListener fires once with the node's current data and again on every later
     * change; each call rebuilds both lists and a new grid adapter.
     */
    private void loadAdsFromFirebase() {
        adsReference = FirebaseDatabase.getInstance().getReference("data_mbcp");
        adsListener = adsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared first so repeated snapshots replace the data instead of
                // appending duplicates.
                allAds.clear();
                filteredAds.clear();
                for (DataSnapshot categorySnapshot : dataSnapshot.getChildren()) {
                    // Each child of the node is mapped to one AdsModel, in the order the snapshot
                    // lists its children.
                    AdsModel category = categorySnapshot.getValue(AdsModel.class);
                    allAds.add(category);
                }
                for (int i = 0; i < allAds.size(); i++) {
                    if (!allAds.get(i).playurl.equals("https://play.google.com/store/apps/details?id=" + getPackageName())) {
                        filteredAds.add(allAds.get(i));
                    }
                }

                RecyclerView recyclerView = findViewById(R.id.list_ads_app);
                // Three columns per row; layout manager and adapter are replaced on every update,
                // with the application context given to the adapter.
                recyclerView.setLayoutManager(new GridLayoutManager(SplashHomeActivity.this, 3));
                recyclerView.setAdapter(new AdsAdapter(getApplicationContext(), filteredAds));
                LinearLayout adsLayout = findViewById(R.id.loutad);
                ProgressBar progressBar = findViewById(R.id.progressBar);
                // The spinner is swapped for the ad section only after data arrives, so until the
                // first snapshot only the progress bar shows.
                progressBar.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logs; the progress bar stays visible and the lists keep any earlier
                // contents, so the promo dialogs still use the last good data.
                Log.e("MMM", "Failed to read value.", databaseError.toException());
            }
        });
    }

    /**
     * Mirror of showExitInterstitial for the Start button: dismissal reloads the interstitial and
     * opens PolicyActivity, and an error or no shown ad leads to the promo dialog.
     */
    private void showPolicyInterstitial() {
        if (MainApplication.getInstance().showInterstitial()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "--> onInterstitialDisplayed");
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    reloadInterstitial();
                    startActivity(new Intent(SplashHomeActivity.this, PolicyActivity.class));
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    showRandomPolicyAd();
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("TAG", "--> onAdLoaded");
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("TAG", "--> onAdClicked");
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("TAG", "--> onLoggingImpression");
                }
            });
        } else {
            showRandomPolicyAd();
        }
    }

    /**
     * Builds a non-cancellable dialog with Rate, Yes and No buttons. Rate leaves the dialog open,
     * Yes dismisses it and starts the exit flow, and No only dismisses it, keeping the user on
     * this screen.
     */
    private void showBackDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.back_dialoghome);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        final Button rateButton = dialog.findViewById(R.id.btn_ratenow);
        final Button noButton = dialog.findViewById(R.id.btn_no);
        final Button yesButton = dialog.findViewById(R.id.btn_yes);

        // The native ad request starts before the dialog shows, and the dialog is passed in so a
        // late load still inflates into this dialog even after the field has been replaced.
        loadNativeAd(dialog);
        dialog.show();

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
                onExitConfirmed();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Each back press creates a new NativeAd and stores it in the field, which is what lets
     * onAdLoaded tell the newest request from older ones. Load errors are ignored, so the dialog
     * just shows without an ad.
     */
    private void loadNativeAd(Dialog dialog) {
        nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));

        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad that was requested last
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Inflate Native Ad into Container
                inflateNativeAd(dialog, nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Clears any earlier registration, inflates fb_native_layout without attaching it and then
     * adds it to the dialog's container, so the Facebook SDK sees exactly one registered view tree
     * per ad.
     */
    private void inflateNativeAd(Dialog dialog, NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        // removeAllViews before the insert at index 0 keeps a single AdChoices control in its
        // container.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action count as ad clicks; the media and icon views are
        // passed so the SDK can render into them, while the body and social-context text do not
        // respond to taps.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
