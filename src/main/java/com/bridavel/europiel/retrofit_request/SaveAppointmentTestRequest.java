/*
 * Gson request body for saving an appointment, written as StartDate, EndDate, BranchId,
 * AppointmentAreas and AppointmentId; the constructor is the only place the class sets these
 * values.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.PackageArea;

import java.util.ArrayList;

public class SaveAppointmentTestRequest {

    @SerializedName("StartDate")
    String strStartDate;

    @SerializedName("EndDate")
    String strEndDate;

    @SerializedName("BranchId")
    String strBranchId;

    @SerializedName("AppointmentAreas")
    ArrayList<PackageArea> darrPackageArea;

    @SerializedName("AppointmentId")
    String strAppointmentId;

    /**
     * Stores each argument as given, without checks; under Gson's default settings a null argument
     * is left out of the JSON.
     */
    public SaveAppointmentTestRequest(String strStartDate, String strEndDate, String strBranchId, ArrayList<PackageArea> darrPackageArea, String strAppointmentId) {
        this.strStartDate = strStartDate;
        this.strEndDate = strEndDate;
        this.strBranchId = strBranchId;
        this.darrPackageArea = darrPackageArea;
        this.strAppointmentId = strAppointmentId;
    }
}
