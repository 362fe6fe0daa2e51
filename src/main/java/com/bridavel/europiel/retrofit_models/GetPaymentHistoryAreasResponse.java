/*
 * Wraps an appointment history reply: a response code and message, plus the data array decoded
 * into PaymentHistory entries.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPaymentHistoryAreasResponse {
    @SerializedName("responseCode")
    String strCode;

    @SerializedName("responseMsg")
    String strResponseMsg;

    /**
     * This stays null when the reply has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    ArrayList<PaymentHistory> darrPaymentHistory;

    public String getStrCode() {
        return strCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    public ArrayList<PaymentHistory> getDarrPaymentHistory() {
        return darrPaymentHistory;
    }
}
