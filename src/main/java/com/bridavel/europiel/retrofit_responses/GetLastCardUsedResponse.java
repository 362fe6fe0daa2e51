/*
 * Gson target for the last-used card reply: a code, a message from "reponseMsg" and a data array
 * of card models. The getters return the parsed values unchanged, including null for absent keys.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;

import java.util.ArrayList;

public class GetLastCardUsedResponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("data")
    ArrayList<GetLastCardUsedModel> darrLastCardUsedModel;

    public ArrayList<GetLastCardUsedModel> getDarrLastCardUsedModel() {
        return darrLastCardUsedModel;
    }

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }
}
