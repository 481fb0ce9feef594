/*
 * Gson data model for one department entry, as listed in QualityControlResponse. @SerializedName
 * ties each field to its JSON key, so a Java field can be renamed without changing what is parsed.
 * Boxed types such as Integer and Boolean stay null when a key is missing or null in the JSON, so
 * getters may return null. Fields typed Object accept whatever JSON shape arrives.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Department {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("companyId")
    @Expose
    private Integer companyId;
    @SerializedName("functionId")
    @Expose
    private Integer functionId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("organization")
    @Expose
    private String organization;
    /**
     * Parsed as Integer, so a non-integer JSON value such as 1.5 makes Gson throw while reading.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * As Object, Gson's default handling yields null, a String, a Boolean, a Double for any
     * number, a List or a map. Callers must check the runtime type before casting.
     */
    @SerializedName("email")
    @Expose
    private Object email;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("sections")
    @Expose
    private Object sections;
    @SerializedName("hierarchyString")
    @Expose
    private Object hierarchyString;
    @SerializedName("costCenters")
    @Expose
    private Object costCenters;
    @SerializedName("locationSites")
    @Expose
    private Object locationSites;
    @SerializedName("departmentLocationSites")
    @Expose
    private Object departmentLocationSites;
    /**
     * Starts null, and Gson replaces it only when the key is present. A response without this key
     * therefore leaves the getter returning null rather than an empty list.
     */
    @SerializedName("utilitySubMeterDepartments")
    @Expose
    private List<Object> utilitySubMeterDepartments = null;
    @SerializedName("capitalizedTitle")
    @Expose
    private String capitalizedTitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getFunctionId() {
        return functionId;
    }

    public void setFunctionId(Integer functionId) {
        this.functionId = functionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    /**
     * The Boolean may be null, so unboxing it straight into a boolean throws NullPointerException
     * when the key was absent.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Object getSections() {
        return sections;
    }

    public void setSections(Object sections) {
        this.sections = sections;
    }

    public Object getHierarchyString() {
        return hierarchyString;
    }

    public void setHierarchyString(Object hierarchyString) {
        this.hierarchyString = hierarchyString;
    }

    public Object getCostCenters() {
        return costCenters;
    }

    public void setCostCenters(Object costCenters) {
        this.costCenters = costCenters;
    }

    public Object getLocationSites() {
        return locationSites;
    }

    public void setLocationSites(Object locationSites) {
        this.locationSites = locationSites;
    }

    public Object getDepartmentLocationSites() {
        return departmentLocationSites;
    }

    public void setDepartmentLocationSites(Object departmentLocationSites) {
        this.departmentLocationSites = departmentLocationSites;
    }

    public List<Object> getUtilitySubMeterDepartments() {
        return utilitySubMeterDepartments;
    }

    public void setUtilitySubMeterDepartments(List<Object> utilitySubMeterDepartments) {
        this.utilitySubMeterDepartments = utilitySubMeterDepartments;
    }

    public String getCapitalizedTitle() {
        return capitalizedTitle;
    }

    public void setCapitalizedTitle(String capitalizedTitle) {
        this.capitalizedTitle = capitalizedTitle;
    }

}
