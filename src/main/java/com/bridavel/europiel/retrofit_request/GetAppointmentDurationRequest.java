/*
 * Gson request body that pairs a branch id with the areas to book, written as BranchId and
 * AppointmentAreas once both setters have run.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.PackageArea;

import java.util.ArrayList;

public class GetAppointmentDurationRequest {

    @SerializedName("AppointmentAreas")
    ArrayList<PackageArea> packageArea;

    @SerializedName("BranchId")
    String strBranchId;

    public String getStrBranchId() {
        return strBranchId;
    }

    public void setStrBranchId(String strBranchId) {
        this.strBranchId = strBranchId;
    }

    public ArrayList<PackageArea> getPackageArea() {
        return packageArea;
    }

    /**
     * Stores the caller's list itself, so changes made to that list later still appear when the
     * body is serialized.
     */
    public void setPackageArea(ArrayList<PackageArea> packageArea) {
        this.packageArea = packageArea;
    }
}
