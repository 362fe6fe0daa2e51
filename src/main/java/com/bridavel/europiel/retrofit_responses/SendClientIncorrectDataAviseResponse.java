/*
 * Gson target for a reply whose code, message (read from "reponseMsg") and data are all plain
 * strings, returned unchanged through getters.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

public class SendClientIncorrectDataAviseResponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;


    @SerializedName("data")
    String strData;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    public String getStrData() {
        return strData;
    }
}
