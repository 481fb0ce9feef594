/*
 * Mutable holder for one step's score, remarks, chosen option and image bytes. Values are set
 * through the constructor or setters. The fields carry no @SerializedName, so Gson uses their
 * names as JSON keys, and renaming a field changes both the saved and the sent JSON.
 */
package com.wellevex.qualitycontrol.viewmodels;

import java.util.List;

/**
 * One scored step of a process screen. Kept in preferences by Helper as Gson JSON and sent as an
 * element of QualityControl's items.
 */
public class ItemModel {
    private int processId;
    private int stepId;
    private double rating;
    /**
     * Held as text rather than a number; StitchingFragment seeds each new row with "0".
     */
    private String percentage;
    private String remarks;
    private int selectedOption;
    /**
     * Holds the compressed JPEG bytes themselves; StitchingFragment sets it together with
     * imageArrayList and clears both together.
     */
    private byte[] imageUri;
    /**
     * StitchingFragment sets this to a one-element list of the same bytes as imageUri, or to null
     * when the row's image is deleted.
     */
    private List<byte[]> imageArrayList;

    public ItemModel(int processId, int stepId, double rating, String percentage, String remarks,
                     int selectedOption, byte[] imageUri, List<byte[]> imageArrayList) {
        this.processId = processId;
        this.stepId = stepId;
        this.rating = rating;
        this.percentage = percentage;
        this.remarks = remarks;
        this.selectedOption = selectedOption;
        this.imageUri = imageUri;
        this.imageArrayList = imageArrayList;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public byte[] getImageUri() {
        return imageUri;
    }

    public void setImageUri(byte[] imageUri) {
        this.imageUri = imageUri;
    }

    public List<byte[]> getImageArrayList() {
        return imageArrayList;
    }

    public void setImageArrayList(List<byte[]> imageArrayList) {
        this.imageArrayList = imageArrayList;
    }
}
