/*
 * Shows a list of image paths as cover-style cells with the name label hidden, and opens the crop
 * screen for the tapped image. It reuses the album row layout and the same Universal Image Loader
 * options as AlbumAdapter, with each image one third of the stored screen height tall. A tap does
 * not put the chosen image into the intent. Instead it writes a file Uri to the static
 * ShareState.imageUri, which CropActivity reads, and then starts CropActivity.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.valtevan.photo.effect.editor.injuryphotoeditor.CropActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

import java.util.ArrayList;
import java.util.List;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropHolder> {

    private Activity activity;
    private DisplayImageOptions options;
    private List<String> paths = new ArrayList<>();

    public CropAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        // The caller's list is kept by reference, so the adapter sees later changes to it.
        this.paths = paths;

        // Options show a progress drawable while loading, cache in memory and on disk, and decode
        // to RGB_565 to halve bitmap memory compared with ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.progress_animation);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
    }

    @Override
    public CropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CropHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_phone_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CropHolder holder, final int position) {
        // Rows are not recycled, so each one keeps the click listener bound with its own final
        // position.
        holder.setIsRecyclable(false);
        // The shared item_phone_photo layout includes an album-name label, which has no use for a
        // bare path and is hidden here.
        holder.nameView.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("file:///" + paths.get(position), holder.imageView, options);

        // With a stored screen_height of 2400, each image is 800 pixels tall.
        holder.imageView.getLayoutParams().height = PrefsHelper.getInt(activity, "screen_height") / 3;

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, CropActivity.class);
                Log.e("TAG", "al_album.get(position) :" + paths.get(position));
                // Hands the choice over through shared static state rather than the intent, so
                // CropActivity reads ShareState.imageUri.
                ShareState.imageUri = Uri.parse("file:///" + paths.get(position));
                // ShareState.imageUri is set before this call so the value is in place when
                // CropActivity starts.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Holds the image view and the label that onBindViewHolder hides.
     */
    public class CropHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        public CropHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_album_name);
            imageView = itemView.findViewById(R.id.iv_album_image);
        }
    }
}
