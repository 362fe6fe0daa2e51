/*
 * Gson target holding a result code and message; the message is filled only from the JSON key
 * "reponseMsg", and both fields stay null when their keys are missing.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;

public class UpdateCardDomiciliationRequest {

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("responseCode")
    String strResponseCode;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }
}
