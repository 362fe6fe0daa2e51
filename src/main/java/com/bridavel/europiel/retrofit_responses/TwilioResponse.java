/*
 * Gson builds the outer result and, when data is present, a nested TwilioData holding the token
 * and URL, so reaching the token takes two getter calls.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

/**
 * Call-center token envelope: {"responseCode","reponseMsg","data":{"Token","Url"}}. Any field is
 * null when its key is absent.
 */
public class TwilioResponse {

    @SerializedName("responseCode")
    String strResponseCode;

    @SerializedName("reponseMsg")
    String strResponseMsg;

    @SerializedName("data")
    TwilioData twilioData;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    public TwilioData getTwilioData() {
        return twilioData;
    }

    /**
     * Declared static so that Gson can create it without an outer instance; in this code its
     * fields are set only by parsing.
     */
    public static class TwilioData {
        @SerializedName("Token")
        String strToken;

        @SerializedName("Url")
        String strUrl;

        public String getStrToken() {
            return strToken;
        }

        public String getStrUrl() {
            return strUrl;
        }
    }
}
