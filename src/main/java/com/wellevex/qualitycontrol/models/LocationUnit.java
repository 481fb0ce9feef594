/*
 * A unit record read by Gson from the id, title and siteId JSON keys; it has no setters, and the
 * boxed fields stay null for any key the JSON omits.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationUnit {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("siteId")
    @Expose
    private Integer siteId;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSiteId() {
        return siteId;
    }
}
