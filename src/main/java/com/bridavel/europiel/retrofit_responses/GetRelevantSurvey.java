/*
 * Gson target for the survey relevance reply; both derived accessors read only the first element
 * of the data array.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.RelevantSurvey;

import java.util.ArrayList;

public class GetRelevantSurvey {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("data")
    ArrayList<RelevantSurvey> darrRelevantSurvey;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    /**
     * Throws NullPointerException if data was missing and IndexOutOfBoundsException if it was
     * empty; strReasonMessage below has the same precondition.
     */
    public boolean getBoolIsRelevantSurvey() {
        return darrRelevantSurvey.get(0).isBoolIsRelevantSurvey();
    }

    public String strReasonMessage() {
        return darrRelevantSurvey.get(0).getStrReasonMessage();
    }

}
