/*
 * Shows an exit dialog that sizes itself from the stored screen dimensions and lists promoted apps
 * from AppConfig.adItems in a three-column grid. onCreate inflates the layout, finds the views,
 * attaches click handlers and then sizes the card and fills the grid. Each grid row loads its
 * thumbnail asynchronously through Glide and opens the item's app link when tapped. The exit
 * button returns to the splash menu and finishes the host activity, cancel just closes the dialog,
 * and the more-apps icon opens a share chooser.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.Splash_MenuActivity;
import com.valtevan.photo.effect.editor.injuryphotoeditor.model.AdItem;
import com.valtevan.photo.effect.editor.injuryphotoeditor.config.AppConfig;
import com.valtevan.photo.effect.editor.injuryphotoeditor.share.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ExitAdDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity, used as the grid's context and as the activity that is finished when the user
     * chooses exit.
     */
    public Activity activity;
    public Button exitButton, cancelButton;
    private RecyclerView adsList;
    private CardView cardView;
    private ImageView moreAppsIcon;

    public ExitAdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        adsList = findViewById(R.id.rv_load_ads);
        cardView = findViewById(R.id.card_view);
        moreAppsIcon = findViewById(R.id.iv_more_apps);
        exitButton = findViewById(R.id.btn_exit);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    private void setupLayout() {

        // Sizes come from AppConfig's stored screen size and the cast truncates, so a 1080x1920
        // screen gives a 972x1440 card.
        cardView.getLayoutParams().height = (int) (0.75 * AppConfig.screenHeight);
        cardView.getLayoutParams().width = (int) (0.9 * AppConfig.screenWidth);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        adsList.setLayoutManager(layoutManager);

        // show the ads in reverse order
        List<AdItem> reversedItems = new ArrayList<>();
        // Walks the shared list from the end into a new list, so AppConfig.adItems keeps its
        // order; items a, b, c become c, b, a, and an empty list gives an empty grid.
        for (int i = AppConfig.adItems.size() - 1; i >= 0; i--) {
            reversedItems.add(AppConfig.adItems.get(i));
        }

        AdAdapter adapter = new AdAdapter(this.activity, reversedItems);
        adsList.setAdapter(adapter);
    }

    private void setListeners() {
        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        moreAppsIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Whichever branch runs, the dismiss at the end also runs, so every tap handled here
        // closes the dialog.
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                // Starts the splash menu screen and then finishes the activity that opened the
                // dialog, so exit goes back to that screen.
                Intent intent = new Intent(activity, Splash_MenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.iv_more_apps:
                // Builds a plain-text share message ending in a Play Store link made from this
                // package name; any exception is caught and ignored, so a failed share still
                // closes the dialog.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getResources().getString(R.string.app_name));
                    String shareMessage = "Download this amazing " + getContext().getString(R.string.app_name).toLowerCase() + " app from play store" + "\n\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    getContext().startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {

                }
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog);
        // Views are looked up first because setListeners and setupLayout both read the fields that
        // initViews assigns.
        initViews();
        setListeners();
        setupLayout();
    }

    /**
     * Adapter over the reversed ad list that binds each item's thumbnail and link into a grid
     * cell.
     */
    public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {
        List<AdItem> items = new ArrayList<>();
        Context context;

        public AdAdapter(Context context, List<AdItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_row_ad_data, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            // Holders are kept out of recycling so the Glide callback for this position writes
            // into a view that is not rebound to another item.
            holder.setIsRecyclable(false);
            PrefsHelper.getString(context, "item_size");

            // Icon side is 23% of screen width, e.g. 0.23 × 1080 = 248.4, truncated to 248 pixels;
            // the download label gets the same width so it lines up under the icon.
            int iconSize = (int) (0.23 * AppConfig.screenWidth);

            ViewGroup.LayoutParams downloadParams = holder.downloadText.getLayoutParams();

            ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
            holder.icon.getLayoutParams().width = iconSize;
            iconParams.height = iconSize;
            downloadParams.width = iconSize;

            // load the icon as a bitmap and hide the progress bar once it is ready
            Glide.with(context)
                    .load(items.get(position).getThumbImage())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // The bitmap replaces the icon image and the progress bar is hidden
                            // only here, so after a failed load the spinner stays visible.
                            Log.e("bmp size", " Height => " + bitmap.getHeight() + " Width => " + bitmap.getWidth());
                            holder.icon.setImageBitmap(bitmap);
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });

            // Tapping a cell sends ACTION_VIEW with the item's app link, letting whichever app
            // handles that URI open it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getAppLink())));
                }
            });
        }

        /**
         * Looks up the icon, label and progress bar once per inflated row so binding does not
         * search the view tree again.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView downloadText;
            ProgressBar progressBar;

            public AdViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_icon);
                downloadText = itemView.findViewById(R.id.tv_download);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }

    }
}
