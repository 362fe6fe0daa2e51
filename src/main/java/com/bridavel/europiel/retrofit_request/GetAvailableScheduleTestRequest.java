/*
 * Gson request body for open schedule slots: setters fill branch, start date, filter type and
 * areas, which are written as BranchId, StartDate, FilterType and AppointmentAreas.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.PackageArea;

import java.util.ArrayList;

public class GetAvailableScheduleTestRequest {

    @SerializedName("BranchId")
    private String strBranchId;

    /**
     * Kept as a String, so the date format is whatever the caller passes; Gson neither parses nor
     * checks it.
     */
    @SerializedName("StartDate")
    private String strDate;

    @SerializedName("FilterType")
    private String strFilterType;

    @SerializedName("AppointmentAreas")
    private ArrayList<PackageArea> darrPackageAreas;

    public void setStrFilterType(String strFilterType) {
        this.strFilterType = strFilterType;
    }

    public void setStrBranchId(String strBranchId) {
        this.strBranchId = strBranchId;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public void setDarrPackageAreas(ArrayList<PackageArea> darrPackageAreas) {
        this.darrPackageAreas = darrPackageAreas;
    }
}
