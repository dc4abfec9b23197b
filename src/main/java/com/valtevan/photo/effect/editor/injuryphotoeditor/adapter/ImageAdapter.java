/*
 * Shows a list of image files loaded with Picasso, with each cell one third of the screen width
 * wide and 1.2 times that tall. Each cell's progress bar is hidden once its image loads
 * successfully. Taps are not handled here but passed to the caller's OnItemClickListener along
 * with the cell position.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    final Context context;
    int screenWidth;
    private ArrayList<File> files = new ArrayList<>();
    private OnItemClickListener listener;

    public ImageAdapter(Context context, ArrayList<File> arrayList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.files = arrayList;
        // The context must be an Activity, or this cast throws a ClassCastException; the width is
        // read once, here in the constructor.
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        listener = onItemClickListener;
    }

    @Override
    public ImageAdapter.ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_name, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ImageAdapter.ImageHolder holder, int position) {
        holder.setIsRecyclable(false);

        // fit() scales the image to the ImageView's measured bounds, so Picasso waits until the
        // view has been laid out.
        RequestCreator requestCreator = Picasso.with(context).load(files.get(position));
        requestCreator.fit();
        requestCreator.into(holder.imageView, new Callback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }
        });
        holder.imageView.getLayoutParams().width = screenWidth / 3;
        // The division is integer division, done before multiplying: a width of 1000 gives 333,
        // and 333 * 1.2 = 399.6, which the cast truncates to 399.
        holder.imageView.getLayoutParams().height = (int) (screenWidth / 3 * 1.2);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from bind time, and because rows are not recycled it stays
                // tied to this cell.
                listener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    /**
     * Callers supply this to receive the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_cake_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
