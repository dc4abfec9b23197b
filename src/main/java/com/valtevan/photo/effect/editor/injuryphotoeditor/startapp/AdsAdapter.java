/*
 * Binds AdsModel entries to rows inflated from item_phone_photo, using that layout's album ids for
 * the image and the name. Each bind sets the name, asks Picasso to load imgurl into the image
 * view, and sets a click that opens playurl with ACTION_VIEW.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.startapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valtevan.photo.effect.editor.injuryphotoeditor.R;

import java.util.List;

/**
 * The remote app list: each app's name and image; a tap opens its store link.
 */
public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsHolder> {
    private final Context context;
    private final List<AdsModel> ads;

    public AdsAdapter(Context context, List<AdsModel> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public AdsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(AdsHolder holder, int position) {
        final AdsModel ad = ads.get(position);
        holder.name.setText(ad.name);
        // Picasso loads in the background. Calling into() again on a recycled view cancels its
        // earlier request, so a row does not end up showing a previous app's image.
        Picasso.with(context).load(ad.imgurl).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from the stored context even when
                // that context is not an Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.playurl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public class AdsHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public AdsHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_album_image);
            name = itemView.findViewById(R.id.tv_album_name);
        }
    }
}
