/*
 * Gson model for a reply holding a code, message, status, an overall percentage and one value for
 * each of five stages. It implements Serializable, so the whole object can be passed as a
 * Serializable extra in an Intent or Bundle.
 */
package com.wellevex.qualitycontrol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QualitySaveResponse implements Serializable {

    /**
     * The JSON key code is stored as ReportId, so getReportId returns the value sent under code.
     */
    @SerializedName("code")
    @Expose
    private String ReportId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Percentages are kept as Strings. A JSON number such as 87.5 is read as the text "87.5", and
     * no numeric parsing happens here.
     */
    @SerializedName("overAllPercentage")
    @Expose
    private String overAllPercentage;

    @SerializedName("Cutting")
    @Expose
    private String Cutting;

    @SerializedName("Stiching")
    @Expose
    private String Stiching;

    @SerializedName("Checking")
    @Expose
    private String Checking;

    @SerializedName("Packing")
    @Expose
    private String Packing;

    @SerializedName("Sub Store")
    @Expose
    private String Sub_Store;

    public String getOverAllPercentage() {
        return overAllPercentage;
    }

    public void setOverAllPercentage(String overAllPercentage) {
        this.overAllPercentage = overAllPercentage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCutting() {
        return Cutting;
    }

    public void setCutting(String cutting) {
        Cutting = cutting;
    }

    public String getStiching() {
        return Stiching;
    }

    public void setStiching(String stiching) {
        Stiching = stiching;
    }

    public String getChecking() {
        return Checking;
    }

    public void setChecking(String checking) {
        Checking = checking;
    }

    public String getPacking() {
        return Packing;
    }

    public void setPacking(String packing) {
        Packing = packing;
    }

    public String getSub_Store() {
        return Sub_Store;
    }

    public void setSub_Store(String sub_Store) {
        Sub_Store = sub_Store;
    }

    public String getReportId() {
        return ReportId;
    }

    public void setReportId(String reportId) {
        ReportId = reportId;
    }
}
