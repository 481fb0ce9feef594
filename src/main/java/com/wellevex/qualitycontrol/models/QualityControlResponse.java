/*
 * Top-level Gson model for the quality control data, which Helper.getPreferenceObjectJson rebuilds
 * from stored JSON. Each field holds one JSON array, mapped by its @SerializedName key, with
 * elements parsed into the matching model type.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QualityControlResponse {

    /**
     * Every list starts null, and Gson leaves it null when its key is absent. Callers must
     * null-check each getter before iterating.
     */
    @SerializedName("locationSites")
    @Expose
    private List<LocationSite> locationSites = null;

    @SerializedName("departments")
    @Expose
    private List<Department> departments = null;

    /**
     * If the JSON value under this key is not an array, Gson throws while parsing the whole
     * response.
     */
    @SerializedName("qualityControlProcessList")
    @Expose
    private List<QualityControlProcess> qualityControlProcessList = null;

    @SerializedName("locationUnits")
    @Expose
    private List<LocationUnit> locationUnits = null;

    @SerializedName("locationFloors")
    @Expose
    private List<LocationFloor> locationFloors = null;

    @SerializedName("qualityControlProcessSteps")
    @Expose
    private List<QualityControlProcessStep> qualityControlProcessSteps = null;

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes show up in this
     * object.
     */
    public List<LocationUnit> getLocationUnits() {
        return locationUnits;
    }

    public void setLocationUnits(List<LocationUnit> locationUnits) {
        this.locationUnits = locationUnits;
    }

    public List<LocationFloor> getLocationFloors() {
        return locationFloors;
    }

    public void setLocationFloors(List<LocationFloor> locationFloors) {
        this.locationFloors = locationFloors;
    }

    public List<QualityControlProcessStep> getQualityControlProcessSteps() {
        return qualityControlProcessSteps;
    }

    public void setQualityControlProcessSteps(List<QualityControlProcessStep> qualityControlProcessSteps) {
        this.qualityControlProcessSteps = qualityControlProcessSteps;
    }

    public List<LocationSite> getLocationSites() {
        return locationSites;
    }

    public void setLocationSites(List<LocationSite> locationSites) {
        this.locationSites = locationSites;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<QualityControlProcess> getQualityControlProcessList() {
        return qualityControlProcessList;
    }

    public void setQualityControlProcessList(List<QualityControlProcess> qualityControlProcessList) {
        this.qualityControlProcessList = qualityControlProcessList;
    }

}
