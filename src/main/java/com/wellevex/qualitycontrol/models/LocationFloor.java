/*
 * A floor record read from JSON by Gson that points to its site and unit by their ids; it has no
 * setters, so its values come from deserialization.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationFloor {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("siteId")
    @Expose
    private Integer siteId;
    @SerializedName("unitId")
    @Expose
    private Integer unitId;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when the JSON lacks the key, like every boxed field here.
     */
    public Integer getSiteId() {
        return siteId;
    }

    public Integer getUnitId() {
        return unitId;
    }
}
