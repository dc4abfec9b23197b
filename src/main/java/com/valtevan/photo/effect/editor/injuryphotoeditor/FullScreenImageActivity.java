/*
 * Shows a swipeable full-screen pager of photos and lets the user delete, favourite or share the
 * photo on screen. The source is picked by the shared ShareState.fragmentTag: image files found in
 * an Injury/Images folder on external storage, or paths of favourites read from FavouriteDatabase.
 * onCreate runs initSetup only after a storage check, and initSetup must start ads, fill
 * imageList, build the views and the adapter over that list, then wire the clicks, in that order.
 * Swiping refreshes the page counter and the favourite icon. Delete and unfavourite steps remove
 * entries from imageList, reset the adapter and move one page back.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtevan.photo.effect.editor.injuryphotoeditor.adapter.PhotoPagerAdapter;
import com.valtevan.photo.effect.editor.injuryphotoeditor.database.FavouriteDatabase;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles the clicks of the nine action views itself through onClick, which tells them apart by
 * comparing the clicked view with each field by reference.
 */
public class FullScreenImageActivity extends Activity implements View.OnClickListener {
    PhotoPagerAdapter adapter;
    ViewPager pager;
    /**
     * Pages of the pager in display order. Every action indexes this list with
     * pager.getCurrentItem(), so after each removal the adapter and the current item must be reset
     * to keep list and pager in step.
     */
    private ArrayList<File> imageList = new ArrayList<>();
    /**
     * Favourite files gathered in cursor order by loadDbImages, then copied into imageList in
     * reverse.
     */
    private ArrayList<File> dbImagesTemp = new ArrayList<>();
    /**
     * Raw result of listing the photo folder; it stays null when the folder is missing.
     */
    private File[] imageFiles;
    private ImageView deleteButton;
    private ImageView closePager;
    private TextView currentPageText;
    private TextView totalPageText;
    private RelativeLayout pagerIndicator;
    private LinearLayout favoriteLayout;
    private ImageView favButton;
    private ImageView unfavButton;
    private ImageView facebookShare;
    private ImageView instagramShare;
    private ImageView emailShare;
    private ImageView whatsappShare;
    private ImageView shareImage;
    private FavouriteDatabase database;
    private Cursor cursor;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private AdView adView;
    /**
     * Holds the path from the last cursor row that loadDbImages read.
     */
    private String imagePath;

    /**
     * Picks the page source from the tag the opening screen left in ShareState. Any tag other than
     * MyPhotosFragment, compared ignoring case, loads favourites from the database.
     */
    private void loadImages() {
        if (ShareState.fragmentTag.equalsIgnoreCase("MyPhotosFragment")) {
            loadMyPhotos();
        } else {
            loadDbImages();
        }
    }

    /**
     * Runs once from onCreate, after the layout is set. The steps depend on each other: database
     * must exist before loadImages reads favourites, imageList must be filled before initViews
     * hands it to the adapter, and the views must be found before setClickListeners and the
     * delete-button setup use them.
     */
    private void initSetup() {
        // Both calls only ask the runtime for a collection, and it may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
        FirebaseAnalytics.getInstance(this);
        database = new FavouriteDatabase(this);
        FirebaseAnalytics.getInstance(this);
        // The Unity ads SDK is started with the app id from MainApplication. The listener
        // callbacks are empty, so ad events do not change this screen.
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
        // When the SDK already reports itself initialised, the placement is loaded and a show is
        // tried 100 ms later on this thread's looper. Otherwise only a delayed load is posted.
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

        // A load and a show are also tried at once. showUnityAd shows nothing unless
        // UnityAds.isReady reports the placement ready, so this immediate show has an effect only
        // if a load has already finished.
        UnityAds.load(MainApplication.mediaType);

        showUnityAd();


        // loadImages runs before initViews because the adapter is built from imageList there, and
        // loadDbImages assigns a new list.
        loadImages();
        initViews();
        setClickListeners();

        FirebaseAnalytics.getInstance(this);
        // A banner from the Facebook ads SDK, 50 dp high, is put into the fl_adplaceholder frame
        // and requested; onDestroy destroys it.
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        /* Only photos from the app's own folder can be deleted here. */
        if (ShareState.fragmentTag.equalsIgnoreCase("MyPhotosFragment")) {

            deleteButton.setEnabled(true);
        } else {
            deleteButton.setAlpha(0.5f);
            deleteButton.setEnabled(false);
        }

        // With no photo to show, the screen closes, as it does when its last photo is removed.
        if (imageList.isEmpty()) {
            finish();
        }
    }

    /**
     * Replaces the shared Facebook interstitial in MainApplication when it holds no loaded ad. The
     * old instance's listener is cleared and the field set to null before loadInterstitial is
     * called. The setAdListener call that follows needs loadInterstitial to have stored a new
     * instance in that field. The new listener calls this method again after a dismissal or an
     * error, so each closed or failed ad leads to another replacement attempt.
     */
    private void loadInterstitialAd() {

        // Nothing is replaced while the current instance still holds a loaded ad.
        if (!MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().loadInterstitial();
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    loadInterstitialAd();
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

    /**
     * Fills imageList from the app's photo folder on external storage. The list keeps whatever it
     * held before, because this method only adds to it.
     */
    private void loadMyPhotos() {

        final File path = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Injury" + File.separator + "Images");
        Log.e("TAG", "PATH ===>" + path);
        if (path.exists()) {
            // Only names ending in .jpg, .jpeg or .png are kept. The match is case-sensitive, so a
            // name ending in .JPG is skipped.
            imageFiles = path.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
                }
            });
        }
        // imageFiles stays null when the folder is missing or cannot be listed; the pager is then
        // empty.
        if (imageFiles != null && imageFiles.length > 0) {
            for (int i = 0; i < imageFiles.length; i++) {
                imageList.add(imageFiles[i]);
            }
            // File compares by path characters, so the reversed order is descending by name.
            // IMG_3.jpg comes before IMG_2.jpg, and IMG_2.jpg comes before IMG_10.jpg, because
            // digits are compared as characters, not as numbers.
            Collections.sort(imageList, Collections.reverseOrder());
        }
        System.gc();
    }


    /**
     * Registers this activity as the click handler of the nine action views. It must run after
     * initViews, which finds those views.
     */
    private void setClickListeners() {

        closePager.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        favButton.setOnClickListener(this);
        unfavButton.setOnClickListener(this);
        facebookShare.setOnClickListener(this);
        instagramShare.setOnClickListener(this);
        emailShare.setOnClickListener(this);
        whatsappShare.setOnClickListener(this);
    }

    /**
     * Finds the views, builds the adapter, sizes the two bars and registers the Facebook share
     * callback, then selects the starting page and sets the counter.
     */
    private void initViews() {
        pager = findViewById(R.id.viewpager);
        deleteButton = findViewById(R.id.iv_delete_pager_items);
        closePager = findViewById(R.id.iv_close_pager);
        currentPageText = findViewById(R.id.tv_current_page);
        totalPageText = findViewById(R.id.tv_total_page);
        // The adapter gets the imageList object as it is now. Later removals edit this same object
        // in place and then notify the adapter.
        adapter = new PhotoPagerAdapter(FullScreenImageActivity.this, imageList);
        pagerIndicator = findViewById(R.id.ll_pager_indicator);
        favoriteLayout = findViewById(R.id.favorite_layout);
        favButton = findViewById(R.id.iv_fav);
        unfavButton = findViewById(R.id.iv_unfav);
        // Both bars get 11 percent of the screen height in pixels, truncated. On a display 1920
        // pixels high that is 211.2, so each bar is 211 pixels.
        double height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        double percent = 0.11;
        int barHeight = (int) (percent * height);
        pagerIndicator.getLayoutParams().height = barHeight;
        favoriteLayout.getLayoutParams().height = barHeight;
        facebookShare = findViewById(R.id.iv_facebook_share);
        instagramShare = findViewById(R.id.iv_instagram_share);
        emailShare = findViewById(R.id.iv_email_share);
        whatsappShare = findViewById(R.id.iv_whatsup_share);
        shareImage = findViewById(R.id.iv_share_image);
        /* Facebook Integration */
        shareDialog = new ShareDialog(this);
        // This callback manager receives results in onActivityResult and passes them on to the
        // share dialog's callback, whose methods are empty.
        callbackManager = CallbackManager.Factory.create();

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // An 'avairy' extra in the launching intent opens the first page. Otherwise the position
        // stored in ShareState is used, and both tag branches set that same position.
        pager.setAdapter(adapter);
        /** For display selected image from activity **/
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("avairy")) {
            pager.setCurrentItem(0);
        } else {
            if (ShareState.fragmentTag.equalsIgnoreCase("MyPhotosFragment")) {
                pager.setCurrentItem(ShareState.position);
            } else {
                pager.setCurrentItem(ShareState.position);
            }
        }
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        pagerIndicator.startAnimation(bottomUp);
        // Below ten the total is padded with a leading zero: 7 photos show as 07, 12 show as 12,
        // and an empty list shows as 00.
        if (imageList.size() < 10) {
            totalPageText.setText("0" + String.valueOf(imageList.size()));
        } else {
            totalPageText.setText(String.valueOf(imageList.size()));
        }
        // Only onPageScrolled does any work. ViewPager calls it many times during a swipe, with
        // the index of the leftmost visible page. The counter and the favourite icon are refreshed
        // on each call and end on the page where the swipe settles.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", "onPageScrolled");
                updatePageIndicator(position);
                updateFavIcon();
            }
        });
        System.gc();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager so that the share dialog's
        // callback can receive the outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached from the back key, from the close icon, and when the last photo is removed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The default back handling runs first. If MainApplication.showInterstitial then returns
        // true, a listener on the shared interstitial calls finish when the ad is dismissed or
        // fails, and reloads an ad after a dismissal. If it returns false, finish is called at
        // once.
        if (MainApplication.getInstance().showInterstitial()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "--> onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    loadInterstitialAd();
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    finish();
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
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // The close icon goes through onBackPressed, so the interstitial handling applies, and
        // then the slide-out transition is set.
        if (v == closePager) {
            onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (v == deleteButton) {
            // The favourite entry goes with the file, once the user confirms in the dialog.
            confirmDelete(pager.getCurrentItem());
        } else if (v == instagramShare) {
            boolean isAppInstalled = isAppInstalled("com.instagram.android");
            // FileProvider turns the file into a content URI under this authority. getUriForFile
            // throws IllegalArgumentException when the file lies outside the paths configured for
            // that provider.
            Uri uri = FileProvider.getUriForFile(this, "com.valtevan.photo.effect.editor.injuryphotoeditor.provider", imageList.get(pager.getCurrentItem()));

            if (isAppInstalled) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Make magic pic with \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                try {
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    // Without the target app installed, its store listing is opened as a web page
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.instagram.android")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.instagram.android")));
                }
            }
        } else if (v == facebookShare) {

            boolean isAppInstalled = isAppInstalled("com.facebook.katana");
            if (isAppInstalled) {
                Uri uri = FileProvider.getUriForFile(this, "com.valtevan.photo.effect.editor.injuryphotoeditor.provider", imageList.get(pager.getCurrentItem()));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Make magic pic with \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                // The read grant lets the receiving app open the content URI served by this app's
                // provider.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } else {
                try {
                    // The market scheme is tried first; if no app handles it, the same listing is
                    // opened as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.katana")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.facebook.katana")));
                }
            }
        } else if (v == emailShare) {
            Uri uri = FileProvider.getUriForFile(this, "com.valtevan.photo.effect.editor.injuryphotoeditor.provider", imageList.get(pager.getCurrentItem()));

            // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle mail. If
            // starting the chooser throws ActivityNotFoundException, a toast is shown instead.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.app_namee));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Make magic pic with \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
            // The attachment here is a file: URI built from the path, not the content URI from the
            // provider.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageList.get(pager.getCurrentItem())));
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == whatsappShare) {

            boolean isAppInstalled = isAppInstalled("com.whatsapp");
            if (isAppInstalled) {
                Uri uri = FileProvider.getUriForFile(this, "com.valtevan.photo.effect.editor.injuryphotoeditor.provider", imageList.get(pager.getCurrentItem()));
                Log.e("TAG", "iv_whatsup_share");
                Intent whatsapp = new Intent(Intent.ACTION_SEND);
                whatsapp.setType("image/jpeg");
                whatsapp.setPackage("com.whatsapp");
                whatsapp.putExtra(Intent.EXTRA_TEXT, "Try this awesome app to change your look using " + getApplicationContext().getResources().getString(R.string.app_namee) + "\n\n https://play.google.com/store/apps/details?id=" + getPackageName());
                whatsapp.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(whatsapp);
            } else {
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed", Toast.LENGTH_SHORT).show();
            }
        } else if (v == shareImage) {

            // Generic share: the chooser lists any app that accepts image/jpeg, and the stream is
            // a file: URI of the current photo.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.app_namee));

            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Make magic pic with \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageList.get(pager.getCurrentItem())));
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        } else if (v == favButton) {
            // The icons are swapped before toggleFavourite runs, because it reads favButton's
            // visibility to choose its action. A visible favButton means the photo is a favourite,
            // so pressing it hides favButton and toggleFavourite takes its removal branch.
            favButton.setVisibility(View.GONE);
            unfavButton.setVisibility(View.VISIBLE);
            toggleFavourite();
        } else if (v == unfavButton) {
            // Pressing unfavButton shows favButton first, so toggleFavourite finds it visible and
            // inserts the photo as a favourite.
            favButton.setVisibility(View.VISIBLE);
            unfavButton.setVisibility(View.GONE);
            toggleFavourite();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and setup run only when storage access is granted; both values of the
        // preference use the same check. Without access the activity has no content view.
        if (PrefsHelper.getString(this, "MY_PHOTO_FLAG").equals("false")) {

            // When the check returns false, initSetup is skipped and imageList stays empty. The
            // empty-list test in onResume then keeps onResume away from the views, which were
            // never found.
            if (ShareState.ensureStoragePermission(FullScreenImageActivity.this)) {

                setContentView(R.layout.activity_full_screen_image);
                initSetup();
            }


        } else {
            if (ShareState.ensureStoragePermission(FullScreenImageActivity.this)) {
                setContentView(R.layout.activity_full_screen_image);
                initSetup();
            }

        }



    }

    /**
     * Resets the shared skip flag so the next instance refreshes its icon on resume, releases the
     * banner, and empties the app cache directory. Failures while clearing are printed and
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ShareState.skipResumeRefresh = false;

        if (adView != null) {
            adView.destroy();
        }

        try {
            // The cache directory itself is deleted together with its contents, because
            // deleteRecursive ends by deleting the directory it was given.
            clearCache(FullScreenImageActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The favourite icon is refreshed on resume unless another step has set the skip flag, or
        // there is no page to refresh it for (no photos, or no setup without storage access).
        if (!ShareState.skipResumeRefresh && !imageList.isEmpty()) {
            ShareState.skipResumeRefresh = false;
            updateFavIcon();
        }
    }

    /**
     * Shows the Unity placement named by MainApplication.mediaType only when the SDK reports it
     * ready. Otherwise nothing happens, and no retry is scheduled here.
     */
    private void showUnityAd() {
        if (UnityAds.isReady(MainApplication.mediaType)) {
            UnityAds.show(FullScreenImageActivity.this, MainApplication.mediaType);
        }

    }

    /**
     * Stores the current page's path in ShareState.imagePath. It shows favButton when the database
     * returns that same path, ignoring case, and shows unfavButton otherwise. It indexes imageList
     * with the current item, so it needs at least one page.
     */
    private void updateFavIcon() {
        ShareState.imagePath = String.valueOf(imageList.get(pager.getCurrentItem()));
        final String favouritePath = database.findImagePath(ShareState.imagePath);
        if (ShareState.imagePath.equalsIgnoreCase(favouritePath)) {
            favButton.setVisibility(View.VISIBLE);
            unfavButton.setVisibility(View.GONE);
        } else {
            favButton.setVisibility(View.GONE);
            unfavButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills imageList with favourite files read from the database, last row first.
     */
    private void loadDbImages() {
        imageList.clear();
        // A fresh list is assigned here, so this method must run before initViews gives the list
        // to the adapter.
        imageList = new ArrayList<>();
        cursor = database.getAllImages();
        // An empty table skips the loop and leaves imageList empty, and initSetup then finishes
        // the activity.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    imagePath = cursor.getString(cursor.getColumnIndex("image_path"));

                    Log.e("PATH------", "" + cursor.getString(cursor.getColumnIndex("image_path")));
                    // A favourite whose file is gone is recreated as an empty file, so every
                    // database row still gets a page. If that creation throws IOException, the
                    // error is printed and the path is kept anyway.
                    File f = new File(imagePath).getAbsoluteFile();
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    dbImagesTemp.add(f);
                } while (cursor.moveToNext());
            }
            // Copying from the end reverses the cursor order: rows A, B, C become pages C, B, A.
            for (int i = dbImagesTemp.size() - 1; i >= 0; i--) {
                imageList.add(dbImagesTemp.get(i));
            }
        }
        cursor.close();

    }

    /**
     * Adds or removes the current photo as a favourite. onClick swaps the icons first, and the
     * branch is chosen by favButton's visibility after that swap.
     */
    public void toggleFavourite() {
        if (favButton.getVisibility() == View.VISIBLE) {
            ShareState.imagePath = String.valueOf(imageList.get(pager.getCurrentItem()));
            // The decoded bitmap of the photo is stored in ShareState next to its path before the
            // row is inserted.
            ShareState.currentBitmap = BitmapFactory.decodeFile(String.valueOf(imageList.get(pager.getCurrentItem())));
            database.insertImage(null, ShareState.imagePath);
            Log.e("count", "" + database.getImageCount());

        } else {
            ShareState.imagePath = String.valueOf(imageList.get(pager.getCurrentItem()));
            // On the favourites screen a removal needs confirmation, because it also removes the
            // page. On other screens the row is deleted at once and the page stays.
            if (ShareState.fragmentTag.equalsIgnoreCase("FavouriteFragment")) {
                if (unfavButton.getVisibility() == View.VISIBLE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);

                    builder.setMessage("Are you sure you want to unfavorite it ?");
                    builder.setCancelable(false);
                    //Setting message manually and performing action on button click
                    builder
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    database.deleteImage(ShareState.imagePath);
                                    if (imageList.size() > 0) {
                                        // The page is dropped from imageList because on the
                                        // favourites screen the list matches the table.
                                        imageList.remove(pager.getCurrentItem());

                                        // cur is read before the adapter is reset, so it is still
                                        // the removed page's index, and cur - 1 shows the previous
                                        // photo. Removing index 3 of 5 leaves 4 pages and shows
                                        // index 2. Removing index 0 asks for -1, which ViewPager
                                        // clamps to 0.
                                        int cur = pager.getCurrentItem();
                                        if (imageList.size() == 0) {
                                            onBackPressed();
                                        }
                                        adapter.notifyDataSetChanged();
                                        pager.setAdapter(adapter);
                                        pager.setCurrentItem(cur - 1);
                                        updatePageIndicator(pager.getCurrentItem());
                                    }
                                    // The icons are read again from the database instead of from
                                    // the click, so they match the stored state after the delete.
                                    final String favouritePath = database.findImagePath(ShareState.imagePath);
                                    if (ShareState.imagePath.equalsIgnoreCase(favouritePath)) {
                                        favButton.setVisibility(View.VISIBLE);
                                        unfavButton.setVisibility(View.GONE);
                                    } else {
                                        favButton.setVisibility(View.GONE);
                                        unfavButton.setVisibility(View.VISIBLE);
                                    }

                                    // When the screen is not the photo folder, an empty favourites
                                    // table closes the activity.
                                    long count = database.getImageCount();
                                    if (!ShareState.fragmentTag.equalsIgnoreCase("MyPhotosFragment")) {
                                        if (count == 0) {
                                            finish();
                                        }
                                    }
                                    Log.e("dbhelper", "" + count);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining leaves the row in place, so reading the database
                                    // again brings back the icons that onClick swapped.
                                    final String favouritePath = database.findImagePath(ShareState.imagePath);
                                    if (ShareState.imagePath.equalsIgnoreCase(favouritePath)) {
                                        favButton.setVisibility(View.VISIBLE);
                                        unfavButton.setVisibility(View.GONE);
                                    } else {
                                        favButton.setVisibility(View.GONE);
                                        unfavButton.setVisibility(View.VISIBLE);
                                    }

                                    long count = database.getImageCount();
                                    Log.e("dbhelper", "" + count);
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            } else {
                if (unfavButton.getVisibility() == View.VISIBLE) {
                    // The row is removed without a dialog and the page stays in the pager. The
                    // icons and the close-on-empty check then follow the same steps as the
                    // confirmed branch.
                    database.deleteImage(ShareState.imagePath);

                    final String favouritePath = database.findImagePath(ShareState.imagePath);
                    if (ShareState.imagePath.equalsIgnoreCase(favouritePath)) {
                        favButton.setVisibility(View.VISIBLE);
                        unfavButton.setVisibility(View.GONE);
                    } else {
                        favButton.setVisibility(View.GONE);
                        unfavButton.setVisibility(View.VISIBLE);
                    }

                    long count = database.getImageCount();
                    if (!ShareState.fragmentTag.equalsIgnoreCase("MyPhotosFragment")) {
                        if (count == 0) {
                            finish();
                        }
                    }
                    Log.e("dbhelper", "" + count);
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only way this method returns false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sets the counter to the 1-based page over the total, each as two digits. currentPage 8 gives
     * "09 / " and 9 gives "10 / ". The total follows the same padding rule as in initViews.
     */
    private void updatePageIndicator(int currentPage) {
        if (currentPage < 9) {
            currentPageText.setText("0" + (currentPage + 1) + " / ");      //display current page
        } else {
            currentPageText.setText((currentPage + 1) + " / ");
        }
        Log.e("TAG", "al_my phots==>" + imageList.size());
        if (imageList.size() < 10) {
            totalPageText.setText("0" + String.valueOf(imageList.size()));
        } else {
            totalPageText.setText(String.valueOf((imageList.size())));
        }
    }

    /**
     * The file at the given position is deleted from storage first; the list entry and its
     * favourite entry are removed only when that delete succeeds, so a failed delete keeps both.
     */
    private void confirmDelete(final int position) {
        // The position is taken when the delete icon is clicked, and the dialog's handlers use
        // that value.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
        builder.setMessage("Are you sure want to delete photo ?");

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                Log.e("TAG", "al_my_photos.size():" + imageList.size());
                if (imageList.size() > 0) {
                    boolean isDeleted = imageList.get(position).delete();
                    Log.e("TAG", "isDeleted:" + isDeleted);
                    if (isDeleted) {
                        // The favourite row is looked up by the same path string, so a deleted
                        // photo no longer shows among favourites.
                        database.deleteImage(String.valueOf(imageList.get(position)));

                        //validate if this position no longer exist, then we will delete this
                        if (imageList.get(pager.getCurrentItem()).exists()) {
                            imageList.get(pager.getCurrentItem()).delete();
                        }

                        File img = new File(String.valueOf(imageList.get(pager.getCurrentItem())));
                        if (img.exists()) {
                            Log.e("TAG", "img:" + img);
                            img.delete();
                        }
                        // The entry is removed by the position taken at click time. The pager is
                        // then reset to position - 1: deleting index 4 shows index 3, and deleting
                        // index 0 is clamped by ViewPager to the new first page.
                        imageList.remove(position);
                        if (imageList.size() == 0) {
                            onBackPressed();
                        }

                        adapter.notifyDataSetChanged();
                        pager.setAdapter(adapter);
                        pager.setCurrentItem(position - 1);
                        updatePageIndicator(pager.getCurrentItem());
                    }
                }
                // Both buttons close the dialog, whether or not anything was deleted.
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Deletes the given context's cache directory and everything in it. Any exception is printed
     * and swallowed, so callers never see a failure.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that is not empty. A plain
     * file is deleted directly. The first failure returns false at once, leaving later siblings
     * and the parent in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // After its children are gone, the directory itself is deleted, and the result of that
        // delete is the method's result.
        return fileOrDirectory.delete();
    }
}
