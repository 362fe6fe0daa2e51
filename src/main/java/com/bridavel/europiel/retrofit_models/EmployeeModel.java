/*
 * Describes an employee attached to a survey question, read by Gson from the TypeEmployee, id,
 * name and URL keys. QuestionsModel passes this object unchanged into FeedbackQuestion.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class EmployeeModel {
    @SerializedName("TypeEmployee")
    String strTypeEmployee;

    /**
     * This is the only lowercase key in the class, and Gson matches keys case-sensitively, so the
     * payload must send id in lowercase.
     */
    @SerializedName("id")
    String strEmployeeId;
    @SerializedName("FullName")
    String strFullName;
    @SerializedName("FirstName")
    String strFirstName;
    @SerializedName("LastName")
    String strLastName;

    @SerializedName("URL")
    String strUrl;

    public String getStrTypeEmployee() {
        return strTypeEmployee;
    }

    public String getStrEmployeeId() {
        return strEmployeeId;
    }

    public String getStrFullName() {
        return strFullName;
    }

    public String getStrFirstName() {
        return strFirstName;
    }

    public String getStrLastName() {
        return strLastName;
    }

    public String getStrUrl() {
        return strUrl;
    }
}
