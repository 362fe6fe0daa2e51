/*
 * Gson target that maps Message to a string and Value to a payment balance model, returning both
 * unchanged and null for any missing key.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.PaymentBalanceValueModel;

public class PaymentBalanceResponse {

    @SerializedName("Message")
    String strMessage;

    @SerializedName("Value")
    PaymentBalanceValueModel paymentBalanceValueModel;

    public String getStrMessage() {
        return strMessage;
    }

    public PaymentBalanceValueModel getPaymentBalanceValueModel() {
        return paymentBalanceValueModel;
    }
}
