/*
 * Gson target for the appointment duration reply: a code, a message read from the key "reponseMsg"
 * and the duration model under "data". The getters return each value as parsed, and a missing key
 * gives null.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.GetAppointmnetDurationModel;

public class GetAppointmentDurationResponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("data")
    GetAppointmnetDurationModel getAppointmnetDurationModel;

    @SerializedName("reponseMsg")
    String strMessage;

    public String getStrMessage() {
        return strMessage;
    }

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public GetAppointmnetDurationModel getGetAppointmnetDurationModel() {
        return getAppointmnetDurationModel;
    }
}
