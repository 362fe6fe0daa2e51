/*
 * Gson target for the stored-card list: responseCode, responseMsg and a data array of registered
 * card models. The getters return these as parsed, so callers must check the list for null before
 * using it.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.CardRegisteredModel;

import java.util.ArrayList;

public class GetCardRegisteredResponse {
    @SerializedName("responseMsg")
    String strResponseMessage;

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("data")
    ArrayList<CardRegisteredModel> darrCardRegistered;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMessage() {
        return strResponseMessage;
    }

    public ArrayList<CardRegisteredModel> getDarrCardRegistered() {
        return darrCardRegistered;
    }

}
