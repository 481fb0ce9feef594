/*
 * A site record read by Gson from the id and title JSON keys; it has no setters, and an omitted
 * key leaves its field null.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationSite {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
