/*
 * Binds one row per quality step to a card with a score dropdown, a percentage label, a remarks
 * field and a photo, and writes user edits straight back into the matching ItemModel. Rows 0 to 5
 * get fixed step names, and each model gets a step id one above its position. Photo taps and
 * deletes are passed by position to an ImageSelectionListener, which does the picking. A separate
 * helper compresses a picked image on a background thread to JPEG bytes under a size cap.
 */
package com.wellevex.qualitycontrol.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.utils.ImageSelectionListener;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ItemStepsAdapter extends RecyclerView.Adapter<ItemStepsAdapter.ItemViewHolder> {

    private final Context context;
    private final List<ItemModel> items;
    private final ImageSelectionListener imageSelectionListener;
    /**
     * Eleven score options from 0.0 to 5.0 in steps of 0.5; a model's selected option is an index
     * into this list, so it must stay between 0 and 10.
     */
    private final List<String> dropdownOptions = new ArrayList<>();
    /**
     * Adapter-wide, not per row: both hold the values from the most recent dropdown pick in any
     * row.
     */
    double percentage = 0.0;
    double selectedValue = 0.0;
    /**
     * Guards the remarks watcher against text set by the adapter itself rather than typed.
     */
    private boolean isBinding = false;



    public ItemStepsAdapter(Context context, List<ItemModel> items, ImageSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.imageSelectionListener = listener;
        dropdownOptions.add("0.0");
        dropdownOptions.add("0.5");
        dropdownOptions.add("1.0");
        dropdownOptions.add("1.5");
        dropdownOptions.add("2.0");
        dropdownOptions.add("2.5");
        dropdownOptions.add("3.0");
        dropdownOptions.add("3.5");
        dropdownOptions.add("4.0");
        dropdownOptions.add("4.5");
        dropdownOptions.add("5.0");
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_view, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        isBinding = true; // Start binding
        final ItemModel currentItem = items.get(position);
            // At this point the holder may still carry the previous step's watcher; the flag keeps
            // that watcher from writing this step's remarks into the other model.
            holder.et_remarks.setText(currentItem.getRemarks());
            // Shows the stored percentage string as it is with a percent sign appended, so "70.0"
            // becomes "70.0 %".
            holder.tvPercentage.setText(String.format("%s %%", currentItem.getPercentage()));

        isBinding = false; // End binding

        holder.scoreTextview.setText(dropdownOptions.get(currentItem.getSelectedOption()));

        // A stored image is loaded by Glide, cropped to fill the view, with a loading drawable
        // until it arrives; without one the picker drawable is set, which also clears an image
        // left by a recycled row.
        if (currentItem.getImageUri()!= null) {
            Glide.with(context).load(currentItem.getImageUri())
                    .placeholder(R.drawable.img_load)
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.image_picker);
        }

        // Step ids are one-based, so position 0 becomes step 1.
        currentItem.setStepId(position + 1);

        // Only positions 0 to 5 get a name; any other position leaves the label as it was.
        switch (position) {
            case 0:
                holder.tvItemName.setText("Sort");
                break;
            case 1:
                holder.tvItemName.setText("Set In Order");
                break;
            case 2:
                holder.tvItemName.setText("Shine");

                break;
            case 3:
                holder.tvItemName.setText("Standardize");

                break;
            case 4:
                holder.tvItemName.setText("Sustain");

                break;
            case 5:
                holder.tvItemName.setText("Safety");
                break;
            default:
                break;
        }

        // A recycled holder still carries the watcher of the step it showed before; drop it.
        holder.et_remarks.removeTextChangedListener(holder.remarksWatcher);
        // Captures currentItem, so typing updates only the model bound at this bind.
        holder.remarksWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!isBinding) {
                    currentItem.setRemarks(s.toString());
                }
            }

        };
        holder.et_remarks.addTextChangedListener(holder.remarksWatcher);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSelectionListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right if rows have moved since.
                    imageSelectionListener.onSelectImage(holder.getAdapterPosition());
                }
            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSelectionListener != null) {
                    imageSelectionListener.onDeleteImage(holder.getAdapterPosition());
                }
            }
        });

        ScoreSpinnerAdapter scoreSpinnerAdapter = new ScoreSpinnerAdapter(context, dropdownOptions);
        holder.scoreTextview.setAdapter(scoreSpinnerAdapter);

        holder.scoreTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Saves the index, the numeric rating and the percentage, which is the score out
                // of a maximum of 5: picking "3.5" gives 3.5 / 5 * 100 = 70.0, shown as "70.0 %".
                currentItem.setSelectedOption(pos);
                currentItem.setRating(Double.parseDouble(parent.getItemAtPosition(pos).toString()));
                selectedValue = Double.parseDouble(parent.getItemAtPosition(pos).toString());
                percentage = (selectedValue / 5) * 100;
                holder.tvPercentage.setText(String.valueOf(percentage) +" %");
                currentItem.setPercentage(String.valueOf(percentage));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Decodes the image, searches JPEG quality between 10 and 100 for output no bigger than
     * maxSizeKb kilobytes, and hands the bytes to onSuccess. Both callbacks run on the new worker
     * thread, not the main thread. A stream that cannot be opened or an image that cannot be
     * decoded ends in onError.
     */
    public void uriToByteArrayAsync(Context context, Uri uri, int maxSizeKb,
                                    Consumer<byte[]> onSuccess, Consumer<Exception> onError) {
        new Thread(() -> {
            try {
                int maxSizeBytes = maxSizeKb * 1024;
                Bitmap bitmap;
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }

                if (bitmap == null) {
                    throw new IOException("Failed to decode image from URI.");
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Starting at the top means an image that already fits at 100 stays at 100: min
                // becomes 101, quality stays 100, and the loop ends.
                int quality = 100;
                int minQuality = 10;
                int maxQuality = 100;

                // Binary search over JPEG quality for a size within maxSizeBytes
                while (minQuality <= maxQuality) {
                    // Each pass overwrites the buffer, so when the loop ends it holds the output
                    // of the last quality tried, which may be over the limit.
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                    int currentSize = byteArrayOutputStream.size();

                    if (currentSize > maxSizeBytes) {
                        // If quality 100 is too big, the range becomes 10 to 99 and the next try
                        // is 54; each pass halves the range until min passes max.
                        maxQuality = quality - 1;
                    } else {
                        minQuality = quality + 1;
                    }
                    quality = (minQuality + maxQuality) / 2;
                }
                // The final pass may have been too big; encode again at the quality that fit.
                if (byteArrayOutputStream.size() > maxSizeBytes) {
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                }

                onSuccess.accept(byteArrayOutputStream.toByteArray());
            } catch (IOException e) {
                onError.accept(e);
            }
        }).start();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName;
        AutoCompleteTextView scoreTextview;
        ImageView imageView;
        ImageButton deleteImage;
        EditText et_remarks;
        /**
         * Kept on the holder so the next bind can remove it before attaching its own.
         */
        TextWatcher remarksWatcher;
        TextView tvPercentage;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            scoreTextview = itemView.findViewById(R.id.score_textview);
            tvPercentage = itemView.findViewById(R.id.tv_percentage);
            et_remarks = itemView.findViewById(R.id.et_remarks);
            imageView = itemView.findViewById(R.id.img1);
            deleteImage = itemView.findViewById(R.id.delete_image);
        }
    }
}
