/*
 * Binds Sticker models to rows inflated from row_sticker_symbol. Each holder looks up its
 * ImageView once, and every bind sets the sticker's bitmap and a fresh click listener. Clicks go
 * to the single StickerClickListener set after construction; while none is set, taps do nothing.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.Sticker;

import java.util.ArrayList;

/**
 * Grid of sticker bitmaps; a tap reports the sticker's position to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private final Context context;
    private final ArrayList<Sticker> stickers;
    private StickerClickListener listener;

    public interface StickerClickListener {
        void onStickerClick(int position);
    }

    public StickerAdapter(Context context, ArrayList<Sticker> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.row_sticker_symbol, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        holder.imageView.setImageBitmap(stickers.get(position).getBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position captured at bind time. Binding the holder again replaces
                // the listener with one that carries the new position.
                if (listener != null) listener.onStickerClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_row_sticker_item);
        }
    }
}
