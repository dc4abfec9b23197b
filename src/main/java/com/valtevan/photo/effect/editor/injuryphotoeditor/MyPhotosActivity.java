/*
 * Shows the saved-photos screen: two tabs, All and Fav, swap a PhotoFragment or FavFragment into
 * the simpleFrameLayout container, and loadPhotoFiles fills the static photoFiles list from the
 * public Injury/Images folder. A tab click records filter, restyles both tabs and shows a blocking
 * dialog, then swaps the fragment two seconds later through the shared handler. onPause drops that
 * pending swap and sets skipFragmentSwitch, and onResume rebuilds the fragment from filter, so the
 * visible tab survives a pause. Views, the banner and the dialog exist only when
 * ShareState.ensureStoragePermission returned true in onCreate. Back waits for the interstitial to
 * close or fail before finishing.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.fragment.FavFragment;
import com.valtevan.photo.effect.editor.injuryphotoeditor.fragment.PhotoFragment;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPhotosActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static, so it is shared across instances; loadPhotoFiles clears and refills it, and it holds
     * whatever the last load found.
     */
    public static ArrayList<File> photoFiles = new ArrayList<>();
    /**
     * onRequestPermissionsResult reacts only to results that carry this code.
     */
    private int permissionRequestCode = 23;
    /**
     * Rebuilt on every checkPermissions call; it holds only the permissions still missing.
     */
    private List<String> missingPermissions = new ArrayList<String>();
    private ImageView backButton;
    private ImageView deleteButton;
    private File[] imageFiles;
    private AdView  adView;
    FragmentTransaction fragmentTransaction;
    private Fragment currentFragment = null;
    /**
     * One handler serves both tab runnables, so onPause can cancel whichever is pending with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Empty until a tab is clicked, then "photo" or "fav"; onResume does nothing while it is
     * empty, which leaves the fragment from onCreate in place.
     */
    private String filter = "";
    private ProgressDialog progressDialog;
    private TextView allTab,favTab;
    /**
     * Set by onPause when it cancels a pending tab switch, and cleared by onResume, which rebuilds
     * the fragment from filter itself.
     */
    boolean skipFragmentSwitch = false;
    /**
     * Shows the Unity ad only if it is ready, so an early call does nothing rather than waiting.
     */
    private void showUnityAd() {
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(MyPhotosActivity.this, MainApplication.mediaType);
        }
    }

    // Collects the storage and camera permissions that are not granted yet
    private boolean checkPermissions() {
        missingPermissions.clear();
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (storagePermission != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.CAMERA);
        Log.e("TAG", "listPermissionsNeeded===>" + missingPermissions);
        if (!missingPermissions.isEmpty())
            return false;
        return true;
    }

    /**
     * Requires deleteButton to be bound, because every branch sets its alpha and enabled state.
     */
    public void loadPhotoFiles() {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory("Injury/Images"), "");
        photoFiles.clear();
        if(mediaStorageDir.exists()) {
            // The match is case-sensitive on the name's ending, so "a.JPG" is skipped while
            // "a.jpg" is kept.
            imageFiles = mediaStorageDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File pathname, String name) {
                    return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                }
            });
            // The delete button is enabled only when at least one image matched; in every other
            // branch, an unreadable folder (null) included, it is dimmed to half alpha and disabled.
            if(imageFiles != null && imageFiles.length > 0) {

                deleteButton.setAlpha(1.0f);
                deleteButton.setEnabled(true);

                for (int i = 0; i < imageFiles.length; i++) {
                    photoFiles.add(imageFiles[i]);
                }
                // File order compares path names as text, so reversing it lists names in
                // descending order: "img_2.jpg" sorts before "img_10.jpg" because '2' is greater
                // than '1'.
                Collections.sort(photoFiles,Collections.reverseOrder());
            }else{
                deleteButton.setAlpha(0.5f);
                deleteButton.setEnabled(false);
            }

        }
        else{
            deleteButton.setAlpha(0.5f);
            deleteButton.setEnabled(false);
        }
    }
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (!MainApplication.getInstance().showInterstitial()) {
            finish();
        } else {
            // This replaces whatever listener the shared interstitial had, so these callbacks are
            // the ones that decide when this screen finishes.
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    finish();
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
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back_my_photos:
                onBackPressed();
                break;
            // Both tab cases follow the same pattern: restyle the tabs, record filter, block input
            // with the dialog, then swap after 2000 ms.
            case R.id.tvAll:
                System.gc();
                Runtime.getRuntime().gc();
                allTab.setTextColor(getResources().getColor(R.color.white));
                allTab.setBackgroundResource(R.drawable.back_txt_left_selected);
                favTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                favTab.setBackgroundResource(R.drawable.back_txt_right_unselected);
                // Recorded before the delay, so a pause during the wait still lets onResume show
                // this tab.
                filter = "photo";
                // The dialog is not cancelable, so no other tap can interleave while the swap is
                // pending.
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // With the flag set, the swap is dropped and the flag cleared so the next
                        // tab click swaps normally.
                        if (skipFragmentSwitch) {
                            skipFragmentSwitch = false;
                        } else {
                            currentFragment = PhotoFragment.newInstance();
                            showFragment(currentFragment);
                        }
                    }
                }, 2000);
                break;
            case R.id.tvFav:
                System.gc();
                Runtime.getRuntime().gc();
                favTab.setTextColor(getResources().getColor(R.color.white));
                favTab.setBackgroundResource(R.drawable.back_txt_right_selected);
                allTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                allTab.setBackgroundResource(R.drawable.back_txt_left_unselected);
                // Same role as "photo" above; onResume maps any non-empty value other than "photo"
                // to FavFragment.
                filter = "fav";
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (skipFragmentSwitch){
                            skipFragmentSwitch = false;
                        }else {
                            currentFragment = FavFragment.newInstance();
                            showFragment(currentFragment);
                        }
                    }
                }, 2000);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        // If Unity is already initialized, the ad is loaded and shown after 100 ms; if not, only a
        // load is queued. Either way, the calls straight after the branch load and try to show at
        // once.
        UnityAds.initialize(this, MainApplication.appId, MainApplication.interstitialShown);
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });
        if (UnityAds.isInitialized()) {
            UnityAds.load(MainApplication.mediaType);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUnityAd();
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityAds.load(MainApplication.mediaType);
                }
            }, 100);
        }
        UnityAds.load(MainApplication.mediaType);
        showUnityAd();
        FirebaseAnalytics.getInstance(this);

        // Everything below runs only when this returns true; otherwise backButton, deleteButton,
        // adView and progressDialog stay null, which is why onPause and onDestroy check for null.
        if (ShareState.ensureStoragePermission(this)) {
            backButton = findViewById(R.id.iv_back_my_photos);
            deleteButton = findViewById(R.id.iv_all_delete);
            allTab = findViewById(R.id.tvAll);
            favTab = findViewById(R.id.tvFav);
            allTab.setOnClickListener(this);
            favTab.setOnClickListener(this);
            checkPermissions();
            adView = new AdView(MyPhotosActivity.this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
            adContainer.addView(adView);
            adView.loadAd();
            setClickListeners();
            FirebaseAnalytics.getInstance(this);
            // The first tab is shown while filter is still empty, so the first onResume does not
            // replace it.
            showFragment(PhotoFragment.newInstance());
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);

        }
    }

    /**
     * replace leaves exactly one fragment in the container; commit schedules the transaction
     * rather than running it at once.
     */
    private void showFragment(Fragment f){
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.simpleFrameLayout, f);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag that PhotoPickupActivity.onResume checks before reloading ads.
        ShareState.active = false;
        if (adView != null) {
            adView.destroy();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // the pending tab switch is dropped; onResume shows the fragment instead
            skipFragmentSwitch = true;
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; an empty result array, as from a cancelled request,
        // also shows the toast.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MyPhotosActivity.this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so a flag left by onPause cannot drop a later tab click.
        skipFragmentSwitch = false;
        if (!filter.equals("")) {
            if (filter.equals("photo")) {
                currentFragment = PhotoFragment.newInstance();
                showFragment(currentFragment);
            } else {
                currentFragment = FavFragment.newInstance();
                showFragment(currentFragment);
            }
        }

    }
}
