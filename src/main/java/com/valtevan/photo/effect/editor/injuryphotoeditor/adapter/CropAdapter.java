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

import c.f.a.b.c_2;
import c.f.a.b.c_2.b_2;
import c.f.a.b.d_2;

import com.valtevan.photo.effect.editor.injuryphotoeditor.CropActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.ShareState;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of image paths; tapping one stores it as the selected image and opens CropActivity.
 */
public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropHolder> {

    private Activity activity;
    private c_2 options;
    private List<String> paths = new ArrayList<>();

    public CropAdapter(Activity activity, ArrayList<String> string) {
        this.activity = activity;
        paths = string;

        // Same options as the album grid: progress drawable and RGB_565 bitmaps.
        b_2 builder = new b_2();
        builder.a(R.drawable.progress_animation);
        builder.a(true);
        builder.b(true);
        builder.a(Bitmap.Config.RGB_565);
        options = builder.a();
    }

    @Override
    public CropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CropHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_phone_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CropHolder holder, final int position) {
        holder.setIsRecyclable(false);
        // Reuses the album cell layout, so the name label is hidden.
        holder.nameView.setVisibility(View.GONE);
        // The loader instance is assigned null, so the load call below throws
        // NullPointerException.
        d_2 instance = null;
        instance.b().a("file:///" + paths.get(position), holder.imageView, options);

        holder.imageView.getLayoutParams().height = PrefsHelper.getInt(activity, "screen_height") / 3;

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, CropActivity.class);
                Log.e("TAG", "al_album.get(position) :" + paths.get(position));
                // Hands the choice over through shared static state rather than the intent, so
                // CropActivity reads ShareState.selectedImageUri.
                ShareState.selectedImageUri = Uri.parse("file:///" + paths.get(position));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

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
