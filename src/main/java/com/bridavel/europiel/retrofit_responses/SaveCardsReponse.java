/*
 * Gson target for a card save reply that exposes the responseCode and responseMsg values; the
 * value under the data key is stored as a plain string.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

public class SaveCardsReponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("responseMsg")
    String strResponseMsg;

    @SerializedName("data")
    String strData;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }
}
