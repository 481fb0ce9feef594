package com.wellevex.qualitycontrol.utils;

/**
 * Row image actions of ItemStepsAdapter, handled by the process screen that holds the rows.
 */
public interface ImageSelectionListener {
    void onSelectImage(int position);

    void onDeleteImage(int position);
}
