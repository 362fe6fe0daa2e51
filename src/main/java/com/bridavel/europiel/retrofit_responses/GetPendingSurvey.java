/*
 * Gson target for the pending survey reply that reduces the data array to a single answered flag.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.PendingSurvey;

import java.util.ArrayList;

public class GetPendingSurvey {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("data")
    ArrayList<PendingSurvey> darrPendingSurvey;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    /**
     * Reads only the first entry, so data must be present and hold at least one element. A missing
     * array throws NullPointerException and an empty one throws IndexOutOfBoundsException.
     */
    public boolean getBoolIsSurveyAnswered() {
        return darrPendingSurvey.get(0).getBoolLastSurveyAnswered();
    }
}
