/*
 * Screen that lists other apps from a remote JSON feed and offers the app-wide Facebook
 * interstitial behind an animated button. Once storage permission is held, onCreate builds the
 * views, a banner and the interstitial state, then either runs MoreAppsTask to download and cache
 * the feed or rebuilds the list from the cached copy. Both paths turn each entry of the "data"
 * array into a row, append an item to ShareState.moreApps and open DrawMoreSubActivity with the
 * row index on click. The ad callbacks, the button and row taps update the static
 * interstitialPending flag, which tells onResume whether to start another load. adWithListener
 * lets onDestroy detach this screen's listener from the shared ad.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.MoreAppItem;
import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;
import com.valtevan.photo.effect.editor.injuryphotoeditor.network.HttpUtils;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.NetworkUtils;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePicsActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout appListLayout;
    private ImageView backButton;
    /**
     * True means the next onResume should call loadInterstitialAd. It is cleared by
     * loadInterstitialAd, a successful load and a button tap, and set by a failed load, a
     * dismissal reported to the loading listener, a tap with no ad to show and a row tap. Being
     * static, it outlives this instance.
     */
    public static Boolean interstitialPending = true;
    /**
     * Static so the ad callbacks and row handlers can reach them; both are reassigned on each
     * onCreate that passes the permission check.
     */
    public static ImageView moreAppButton, blastImage;
    private ProgressDialog loadingDialog;
    /**
     * Stays null when the permission check fails, which onResume and onDestroy use to tell that no
     * views were set up.
     */
    private AdView bannerAdView;
    /** The app-wide interstitial that this screen's ad listener was set on. */
    private InterstitialAd adWithListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the permission, no layout, ad or list is set up and every view field stays null.
        if (ShareState.ensureStoragePermission(this)){
            setContentView(R.layout.activity_more_pics);


            FirebaseAnalytics.getInstance(this);

            appListLayout = findViewById(R.id.ll_app_view);
            backButton = findViewById(R.id.iv_back_more_pics);
            moreAppButton = findViewById(R.id.iv_more_app);
            blastImage = findViewById(R.id.iv_blast);
            // Hidden until an interstitial is ready; the background must be an animation-list
            // drawable for the AnimationDrawable cast on the next line to succeed.
            moreAppButton.setVisibility(View.GONE);
            moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
            ((AnimationDrawable) moreAppButton.getBackground()).start();

            // Must follow the view lookups above, since it may make moreAppButton visible straight
            // away.
            loadInterstitialAd();

            // A 50 dp high Facebook banner, added to the placeholder and loaded at once.
            bannerAdView = new AdView(MorePicsActivity.this, this.getResources().getString(R.string.facebook_banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            FrameLayout adPlaceholder = findViewById(R.id.fl_adplaceholder);
            adPlaceholder.addView(bannerAdView);
            bannerAdView.loadAd();

            backButton.setOnClickListener(this);
            moreAppButton.setOnClickListener(this);
            // Offline, the list comes only from the last feed cached by MoreAppsTask.
            if (NetworkUtils.isNetworkAvailable(MorePicsActivity.this)) {
                new MoreAppsTask().execute();
            } else {
                loadOfflineMorePics();
            }
        }

    }

    private void loadInterstitialAd() {
        // Cleared first so that a resume during this load does not start a second one.
        interstitialPending = false;
        // An ad that is already loaded keeps whatever listener it has; only the button is shown.
        if (MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            moreAppButton.setVisibility(View.VISIBLE);
        } else {
            // Drop the stale ad and request a new one, showing the button once it is ready
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().googleInterstitial = null;
            MainApplication.getInstance().loadInterstitial();
            // Remembered so onDestroy can detach the listener set below from this exact ad object.
            adWithListener = MainApplication.getInstance().facebookInterstitial;
            // This replaces the listener that loadInterstitial just set, so its retry-on-error no
            // longer applies to this ad; a failure here only marks the load as pending.
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    blastImage.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    blastImage.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    // Set back to true, after which loadInterstitialAd clears it again as it
                    // starts the next load.
                    interstitialPending = true;
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    blastImage.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                    // A failed load is retried on the next resume, not at once, so a lasting
                    // failure does not turn into a stream of requests.
                    interstitialPending = true;

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialPending = false;
                    // The button becomes tappable only once the ad has loaded.
                    moreAppButton.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    blastImage.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MorePicsActivity.this.finish();
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreate.
        if (v == backButton) {
            onBackPressed();
        } else if (v == moreAppButton) {
            // Cleared because the tap uses up the ready ad; the blast animation plays in place of
            // the button.
            interstitialPending = false;
            moreAppButton.setVisibility(View.GONE);
            blastImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) blastImage.getBackground()).start();

            // showInterstitial returns true only when the shared ad was loaded and show() did not
            // throw.
            if (MainApplication.getInstance().showInterstitial()) {
                // The shown ad is recorded so onDestroy can detach the listener set next.
                adWithListener = MainApplication.getInstance().facebookInterstitial;
                MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        blastImage.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        blastImage.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                        // Setting the background again restarts the filling animation for the next
                        // ad.
                        moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
                        ((AnimationDrawable) moreAppButton.getBackground()).start();

                        // loadInterstitialAd then shows the button if the shared ad still reports
                        // loaded, and otherwise swaps in a new ad and loads it.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        blastImage.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                        // A failure reported to this listener goes straight to loadInterstitialAd
                        // for another attempt.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        blastImage.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        blastImage.setVisibility(View.GONE);
                        moreAppButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else {
                blastImage.setVisibility(View.GONE);
                moreAppButton.setVisibility(View.GONE);
                // Nothing is on screen, so the next resume may load again.
                interstitialPending = true;
            }


        }
    }

    // Downloads the more-apps list, caches it and fills the list view
    public class MoreAppsTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays null if building the URL or the download throws, and onPostExecute treats that
         * like an empty reply.
         */
        String responseBody;

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // Only spaces are percent-encoded; every other character in AppConfig.moreAppsUrl
                // passes through unchanged.
                String url = AppConfig.moreAppsUrl.replaceAll(" ", "%20");
                responseBody = HttpUtils.fetch(new URL(url));
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot cancel it; it is dismissed in onPostExecute or, if the screen pauses
            // first, in onPause.
            loadingDialog = ProgressDialog.show(MorePicsActivity.this, "", "Loading...", false, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            try {
                Log.e("Tag", "" + responseBody);
                // With no reply the list falls back to the cached feed; with no cache either, that
                // path shows an alert that closes the screen.
                if (responseBody == null || responseBody.equals("")) {
                    loadOfflineMorePics();
                    return;
                }

                // A reply that is not an object holding a data array throws here, skipping both
                // the cache write and the list update; the catch below only logs it.
                JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("data");
                // Cached only once it reads as the list, so an error page never replaces it.
                PrefsHelper.putString(MorePicsActivity.this, "offline_morepics_api", responseBody);
                // Clears the rows already shown so the list is rebuilt from this reply alone.
                appListLayout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.e("JsonArray", "" + jsonArray.get(i));
                    JSONObject rowObject = jsonArray.getJSONObject(i);
                    Log.e("row_object", "" + rowObject);

                    String icon = rowObject.getString("icon");
                    Log.e("TAG", "icon :" + rowObject.getString("icon"));
                    String packageName = rowObject.getString("package_name");

                    View rowView = getLayoutInflater().inflate(R.layout.more_app_rowview, null);
                    final ProgressBar progressBar = rowView.findViewById(R.id.progressBar);
                    ImageView appImage = rowView.findViewById(R.id.app_image);
                    TextView appName = rowView.findViewById(R.id.app_name);
                    TextView appDesc = rowView.findViewById(R.id.tv_decription);
                    // Icons are square at 18% of ShareState.width, truncated: for a width of 1080,
                    // 1080 * 0.18 = 194.4 gives 194 pixels.
                    appImage.getLayoutParams().height = (int) (ShareState.width * 0.18);
                    appImage.getLayoutParams().width = (int) (ShareState.width * 0.18);

                    MoreAppItem moreApp = new MoreAppItem();
                    moreApp.setIcon(icon);
                    moreApp.setName(rowObject.getString("name"));
                    moreApp.setPackageName(packageName);
                    // Appended for every entry, including this app's own entry, which is hidden
                    // below.
                    ShareState.moreApps.add(moreApp);

                    // The row's view id is its index in the data array.
                    rowView.setId(i);
                    // The entry for this app itself is still added to the layout, but hidden and
                    // without image, text or click handler.
                    if (getApplicationContext().getPackageName().equals(packageName)) {
                        rowView.setVisibility(View.GONE);
                    } else {
                        // The progress bar is hidden only on success, so an icon that fails to
                        // load leaves it spinning.
                        Picasso.with(MorePicsActivity.this)
                                .load(icon)
                                .into(appImage, new Callback() {
                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onSuccess() {

                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                        appName.setText(rowObject.getString("name"));
                        appDesc.setText(rowObject.getString("short_description"));
                        // Final copy of the index for the click handler; the next screen receives
                        // the array index, which counts hidden rows too.
                        final int position = i;
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moreAppButton.setVisibility(View.GONE);
                                blastImage.setVisibility(View.GONE);
                                // Marked pending so that returning to this screen reloads the
                                // interstitial in onResume.
                                interstitialPending = true;
                                Intent intent = new Intent(MorePicsActivity.this, DrawMoreSubActivity.class);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        });
                    }
                    appListLayout.addView(rowView);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window when the screen leaves the
        // foreground before the download finishes.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When ShareState.skipAdReload is true, this resume skips the reload check entirely.
        if (!ShareState.skipAdReload) {

            ShareState.skipAdReload = false;
            // bannerAdView is set only when onCreate set up the views that the load touches.
            if (interstitialPending && bannerAdView != null) {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adWithListener is null if this screen never set a listener, which releaseAdListener
        // ignores; if the shared ad has been replaced since, the newer ad is left alone.
        MainApplication.getInstance().releaseAdListener(adWithListener);
        // Null when onCreate stopped at the permission check.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

    }

    private void loadOfflineMorePics() {
        // Reads the last feed that MoreAppsTask stored under the same key.
        String offlineMorePics = PrefsHelper.getString(MorePicsActivity.this, "offline_morepics_api");
        Log.e("TAG", "offline_morepics :" + offlineMorePics);
        // An empty stored value brings up an alert that cannot be cancelled, and its button
        // finishes the screen.
        if (PrefsHelper.getString(MorePicsActivity.this, "offline_morepics_api").equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MorePicsActivity.this);
            builder.setTitle("Alert!");
            builder.setMessage("Check Internet Connection and try again.");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MorePicsActivity.this.finish();
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        } else {
            try {
                // Parsing mirrors MoreAppsTask.onPostExecute; a malformed cache is only logged and
                // leaves the list as it was.
                JSONArray jsonArray = new JSONObject(offlineMorePics).getJSONArray("data");
                appListLayout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.e("JsonArray", "" + jsonArray.get(i));
                    JSONObject rowObject = jsonArray.getJSONObject(i);
                    Log.e("row_object", "" + rowObject);
                    String icon = rowObject.getString("icon");
                    Log.e("TAG", "icon :" + rowObject.getString("icon"));
                    String packageName = rowObject.getString("package_name");

                    View rowView = getLayoutInflater().inflate(R.layout.more_app_rowview, null);
                    final ProgressBar progressBar = rowView.findViewById(R.id.progressBar);
                    ImageView appImage = rowView.findViewById(R.id.app_image);
                    TextView appName = rowView.findViewById(R.id.app_name);
                    TextView appDesc = rowView.findViewById(R.id.tv_decription);
                    appImage.getLayoutParams().height = (int) (ShareState.width * 0.18);
                    appImage.getLayoutParams().width = (int) (ShareState.width * 0.18);

                    MoreAppItem moreApp = new MoreAppItem();
                    moreApp.setIcon(icon);
                    moreApp.setName(rowObject.getString("name"));
                    moreApp.setPackageName(packageName);
                    ShareState.moreApps.add(moreApp);

                    rowView.setId(i);
                    if (getApplicationContext().getPackageName().equals(packageName)) {
                        rowView.setVisibility(View.GONE);
                    } else {
                        Picasso picasso = Picasso.with(MorePicsActivity.this);
                        RequestCreator requestCreator = picasso.load(icon);
                        // Use only the cached icon while offline
                        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                        // Icons missing from Picasso's cache fail to load, so their progress bars
                        // stay visible.
                        requestCreator.into(appImage, new Callback() {
                            public void onError() {
                            }

                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        appName.setText(rowObject.getString("name"));
                        appDesc.setText(rowObject.getString("short_description"));
                        final int position = i;
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moreAppButton.setVisibility(View.GONE);
                                blastImage.setVisibility(View.GONE);
                                // As with the online rows, the interstitial reloads when this
                                // screen resumes.
                                interstitialPending = true;
                                Intent intent = new Intent(MorePicsActivity.this, DrawMoreSubActivity.class);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        });
                    }
                    appListLayout.addView(rowView);
                }


                } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        // Only defers to the superclass; the dialog is dismissed in onPause and the banner
        // destroyed in onDestroy.
        super.onStop();

    }
}
