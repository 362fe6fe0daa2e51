/*
 * Gson target for service contact numbers: a code, a message read from "reponseMsg" and a data
 * array of number models.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.ServiceClientNumberModel;

import java.util.ArrayList;

public class GetClientServiceNumberResponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("data")
    ArrayList<ServiceClientNumberModel> serviceClientNumberModel;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    /**
     * Returns the parsed list itself rather than a copy, or null when data was absent.
     */
    public ArrayList<ServiceClientNumberModel> getServiceCLientNumber() {
        return serviceClientNumberModel;
    }

}
