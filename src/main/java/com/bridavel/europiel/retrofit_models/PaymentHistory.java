/*
 * Describes one appointment entry in a client's history, decoded by Gson. It holds ids, start and
 * end dates, type, areas, status, branch and names. Every value is a string, with no parsing or
 * validation, and is exposed only through getters.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PaymentHistory {
    @SerializedName("AppointmentId")
    String strAppoinmentId;
    @SerializedName("AppointmentNumber")
    String strAppoinmentNumber;

    /**
     * StartDate is stored in strDate and returned by getStrDate, so the start date's accessor
     * carries no Start in its name.
     */
    @SerializedName("StartDate")
    String strDate;

    @SerializedName("EndDate")
    String strEndDate;

    @SerializedName("AppointmentType")
    String strAppointmentType;

    @SerializedName("FullName")
    String strFullName;

    /**
     * The areas arrive as a single string, not a list, so any splitting happens outside this
     * class.
     */
    @SerializedName("AppointmentAreas")
    String strAppoitmentAreas;

    /**
     * The status is free text that callers compare; this class defines no allowed values.
     */
    @SerializedName("AppointmentStatus")
    String strAppointmentStatus;

    @SerializedName("Branch")
    String strBranch;

    @SerializedName("FirstName")
    String strFirstName;

    @SerializedName("LastName")
    String strLastName;

    public String getStrAppointmentStatus() {
        return strAppointmentStatus;
    }

    public String getStrAppoinmentId() {
        return strAppoinmentId;
    }

    public String getStrAppoinmentNumber() {
        return strAppoinmentNumber;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getStrEndDate() {
        return strEndDate;
    }

    public String getStrAppointmentType() {
        return strAppointmentType;
    }

    public String getStrFullName() {
        return strFullName;
    }

    public String getStrAppoitmentAreas() {
        return strAppoitmentAreas;
    }

    public String getStrBranch() {
        return strBranch;
    }

    public String getStrFirstName() {
        return strFirstName;
    }

    public String getStrLastName() {
        return strLastName;
    }
}
