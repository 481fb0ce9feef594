/*
 * Binds a list of encoded image byte arrays to RecyclerView rows: each row inflates item_image,
 * and Glide decodes the bytes at that position into its ImageView, center-cropped, with a
 * placeholder while loading.
 */
package com.wellevex.qualitycontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellevex.qualitycontrol.R;

import java.util.ArrayList;

/**
 * One image a row, loaded from its JPEG bytes.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * The caller's list is kept by reference, so whoever adds or removes entries must notify the
     * adapter.
     */
    private final ArrayList<byte[]> images;
    private final Context context;

    public ImageAdapter(ArrayList<byte[]> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Glide loads asynchronously, and a new request into a recycled holder's view replaces its
        // earlier one.
        Glide.with(context).load(images.get(position))
                .placeholder(R.drawable.img_load)
                .apply(new RequestOptions().centerCrop())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
