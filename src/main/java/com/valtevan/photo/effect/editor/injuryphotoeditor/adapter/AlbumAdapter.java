/*
 * Shows each album as a row with its cover image and name, and opens that album's photos when the
 * row is tapped. Cover images are loaded from file paths through Universal Image Loader, using
 * cached RGB_565 options built once in the constructor, and each cover is one third of the stored
 * screen height tall. A tap copies the album's photo paths into the shared imagePaths list, hides
 * two static buttons on PhotoPickupActivity, and starts AlbumImagesActivity with the paths and
 * album name as extras. If the application decides to show an interstitial ad, the start waits for
 * that ad to be dismissed or to fail, and after dismissal reloadAd prepares the next ad.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.valtevan.photo.effect.editor.injuryphotoeditor.AlbumImagesActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.MainApplication;
import com.valtevan.photo.effect.editor.injuryphotoeditor.PhotoPickupActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Album;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    /**
     * One list is reused by every row's click handler and cleared at the start of each tap, so
     * each intent carries only the tapped album's paths.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    Context context;
    private DisplayImageOptions options;
    private List<Album> albums = new ArrayList<>();

    public AlbumAdapter(Context context, Vector<Album> vector) {
        this.context = context;
        // The caller's vector is kept by reference, so later changes to it show up in this
        // adapter's rows and count.
        albums = vector;

        // While a cover loads, the progress drawable is shown; decoded images are cached in memory
        // and on disk, and RGB_565 uses 2 bytes per pixel rather than the 4 of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.progress_animation);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }

    private void reloadAd() {
        if (!MainApplication.getInstance().facebookInterstitial.isAdLoaded()) {
            MainApplication.getInstance().facebookInterstitial.setAdListener(null);
            MainApplication.getInstance().facebookInterstitial = null;
            MainApplication.getInstance().loadInterstitial();
            MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Each load error starts another attempt through reloadAd.
                    reloadAd();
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    reloadAd();
                }
            });
        }
    }

    @Override
    public AlbumAdapter.AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AlbumHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_phone_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.AlbumHolder holder, final int position) {
        // Bound rows are not recycled, so each holder keeps the click listener and final position
        // it was bound with.
        holder.setIsRecyclable(false);
        ImageLoader.getInstance().displayImage("file:///" + albums.get(position).getCoverPath(), holder.coverView, options);

        // A stored screen_height of 1920 gives a cover 640 pixels tall.
        holder.coverView.getLayoutParams().height = PrefsHelper.getInt(context, "screen_height") / 3;

        holder.nameView.setText((albums.get(position).getName()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imagePaths.clear();
                Log.e("TAG", "Images====>" + (albums.get(position).getPhotos()).size());
                for (int i = 0; i < (albums.get(position).getPhotos()).size(); i++) {
                    imagePaths.add(albums.get(position).getPhotos().get(i).getPath());
                }


                // These static views must already be set by PhotoPickupActivity, or this tap
                // throws a NullPointerException.
                PhotoPickupActivity.moreAppButton.setVisibility(View.GONE);
                PhotoPickupActivity.blastButton.setVisibility(View.GONE);

                final Intent intent = new Intent(context, AlbumImagesActivity.class);
                intent.putStringArrayListExtra("image_list", imagePaths);
                intent.putExtra("album_name", (albums.get(position).getName()));

                // When showInterstitial returns true, navigation is left to the listener: it
                // starts on dismissal, after reloadAd, or on an ad error. Otherwise it starts
                // right away.
                if (MainApplication.getInstance().showInterstitial()) {
                    MainApplication.getInstance().facebookInterstitial.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            Log.e("TAG", "--> onInterstitialDisplayed");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            reloadAd();
                            context.startActivity(intent);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            context.startActivity(intent);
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
                    context.startActivity(intent);
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }


    /**
     * Caches the album-name label and cover image views found in item_phone_photo.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView coverView;

        public AlbumHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_album_name);
            coverView = itemView.findViewById(R.id.iv_album_image);
        }
    }
}
